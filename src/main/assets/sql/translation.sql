-- A translation file: one generated placeholder per verse, never copied text.
-- hasTafsir is 1 when aya % 3 = 1 (verses 1, 4, 7, ... of every sura), the verses of commentary.sql.
CREATE TABLE `translation` (`index` INTEGER PRIMARY KEY, `db` INTEGER NOT NULL, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL, `hasTafsir` INTEGER NOT NULL DEFAULT 0);
-- The last word glosses the Arabic placeholder word of the verse in quran.db (by index % 7).
INSERT INTO `translation` (`index`, `db`, `sura`, `aya`, `text`, `hasTafsir`)
SELECT idx, 1, sura, aya, 'Placeholder translation of verse ' || sura || ':' || aya || ' (' || CASE idx % 7 WHEN 1 THEN 'book' WHEN 2 THEN 'mercy' WHEN 3 THEN 'light' WHEN 4 THEN 'knowledge' WHEN 5 THEN 'sky' WHEN 6 THEN 'earth' ELSE 'guidance' END || ').', aya % 3 = 1
FROM verse ORDER BY sura, aya;
