-- A commentary file (<language>Commentary.db): a generated placeholder for each verse whose
-- hasTafsir is 1 in translation.sql, that is aya % 3 = 1.
CREATE TABLE `tafsir` (`sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY (`sura`, `aya`));
INSERT INTO `tafsir` (`sura`, `aya`, `text`)
SELECT sura, aya, '<p>Placeholder commentary on verse <b>' || sura || ':' || aya || '</b>.</p>' FROM verse WHERE aya % 3 = 1 ORDER BY sura, aya;
