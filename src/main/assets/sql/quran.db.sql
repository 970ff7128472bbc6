-- quran.db: six verse tables (`index`, sura, aya, text), every verse of the 114 suras.
-- The text is a generated placeholder, never verse text: "آية <word> <sura>:<aya> <tag>".
-- Word 2 is one of seven Arabic words picked by `index` % 7 (the roots table of
-- quranPropertiesAndroidV4.db points at word 2 by the same rule); the last word names the table.
CREATE TABLE `quran-simple` (`index` INTEGER PRIMARY KEY, `sura` INTEGER NOT NULL, `aya` INTEGER NOT NULL, `text` TEXT NOT NULL);
INSERT INTO `quran-simple` (`index`, `sura`, `aya`, `text`)
SELECT idx, sura, aya, 'آية ' || CASE idx % 7 WHEN 1 THEN 'كتاب' WHEN 2 THEN 'رحمة' WHEN 3 THEN 'نور' WHEN 4 THEN 'علم' WHEN 5 THEN 'سماء' WHEN 6 THEN 'أرض' ELSE 'هدى' END || ' ' || sura || ':' || aya || ' simple'
FROM verse ORDER BY sura, aya;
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
