-- quran.db: six verse tables (`index`, sura, aya, text), every verse of the 114 suras.
-- The text is a generated placeholder, never verse text: "آية <word> <sura>:<aya> <tag>".
-- Word 2 is one of seven Arabic words picked by `index` % 7 (the roots table of
-- quranPropertiesAndroidV4.db points at word 2 by the same rule); the last word names the table.
CREATE TABLE `quran-simple` (`index` INTEGER PRIMARY KEY, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL);
-- c: one row per sura with its verse count n and the number of verses before it (off),
-- parsed from the list of the 114 verse counts; v: one row per verse.
INSERT INTO `quran-simple` (`index`, `sura`, `aya`, `text`)
WITH RECURSIVE c(sura, n, off, rest) AS (
SELECT 0, 0, 0, '7,286,200,176,120,165,206,75,129,109,123,111,43,52,99,128,111,110,98,135,112,78,118,64,77,227,93,88,69,60,34,30,73,54,45,83,182,88,75,85,54,53,89,59,37,35,38,29,18,45,60,49,62,55,78,96,29,22,24,13,14,11,11,18,12,12,30,52,52,44,28,28,20,56,40,31,50,40,46,42,29,19,36,25,22,17,19,26,30,20,15,21,11,8,8,19,5,8,8,11,11,8,3,9,5,4,7,3,6,3,5,4,5,6,'
UNION ALL
SELECT sura + 1, CAST(substr(rest, 1, instr(rest, ',') - 1) AS INTEGER), off + n, substr(rest, instr(rest, ',') + 1) FROM c WHERE rest <> ''
), v(sura, aya, n, off) AS (
SELECT sura, 1, n, off FROM c WHERE sura > 0
UNION ALL
SELECT sura, aya + 1, n, off FROM v WHERE aya < n
)
SELECT off + aya, sura, aya, 'آية ' || CASE (off + aya) % 7 WHEN 1 THEN 'كتاب' WHEN 2 THEN 'رحمة' WHEN 3 THEN 'نور' WHEN 4 THEN 'علم' WHEN 5 THEN 'سماء' WHEN 6 THEN 'أرض' ELSE 'هدى' END || ' ' || sura || ':' || aya || ' simple'
FROM v ORDER BY sura, aya;
CREATE TABLE `quran-simple-clean` (`index` INTEGER PRIMARY KEY, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL);
INSERT INTO `quran-simple-clean` SELECT `index`, `sura`, `aya`, replace(`text`, 'simple', 'simple-clean') FROM `quran-simple`;
CREATE TABLE `quran-simple-enhanced` (`index` INTEGER PRIMARY KEY, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL);
INSERT INTO `quran-simple-enhanced` SELECT `index`, `sura`, `aya`, replace(`text`, 'simple', 'simple-enhanced') FROM `quran-simple`;
CREATE TABLE `quran-simple-minimal` (`index` INTEGER PRIMARY KEY, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL);
INSERT INTO `quran-simple-minimal` SELECT `index`, `sura`, `aya`, replace(`text`, 'simple', 'simple-minimal') FROM `quran-simple`;
CREATE TABLE `quran-uthmani` (`index` INTEGER PRIMARY KEY, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL);
INSERT INTO `quran-uthmani` SELECT `index`, `sura`, `aya`, replace(`text`, 'simple', 'uthmani') FROM `quran-simple`;
CREATE TABLE `quran-uthmani-minimal` (`index` INTEGER PRIMARY KEY, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL);
INSERT INTO `quran-uthmani-minimal` SELECT `index`, `sura`, `aya`, replace(`text`, 'simple', 'uthmani-minimal') FROM `quran-simple`;
