-- userData.db: the user's bookmarks, notes, references and compared translations.
CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, sura INTEGER NOT NULL, aya INTEGER NOT NULL, title TEXT, date INTEGER);
CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, sura INTEGER NOT NULL, aya INTEGER NOT NULL, note TEXT, date INTEGER);
-- bookmarksIndex and notesIndex: one row per verse, id = verse index, the same in both tables.
CREATE TABLE bookmarksIndex (id INTEGER PRIMARY KEY, sura INTEGER NOT NULL, aya INTEGER NOT NULL, hasBookmark INTEGER NOT NULL DEFAULT 0);
-- c: one row per sura with its verse count n and the number of verses before it (off),
-- parsed from the list of the 114 verse counts; v: one row per verse, off + aya is its index.
INSERT INTO bookmarksIndex (id, sura, aya)
WITH RECURSIVE c(sura, n, off, rest) AS (
SELECT 0, 0, 0, '7,286,200,176,120,165,206,75,129,109,123,111,43,52,99,128,111,110,98,135,112,78,118,64,77,227,93,88,69,60,34,30,73,54,45,83,182,88,75,85,54,53,89,59,37,35,38,29,18,45,60,49,62,55,78,96,29,22,24,13,14,11,11,18,12,12,30,52,52,44,28,28,20,56,40,31,50,40,46,42,29,19,36,25,22,17,19,26,30,20,15,21,11,8,8,19,5,8,8,11,11,8,3,9,5,4,7,3,6,3,5,4,5,6,'
UNION ALL
SELECT sura + 1, CAST(substr(rest, 1, instr(rest, ',') - 1) AS INTEGER), off + n, substr(rest, instr(rest, ',') + 1) FROM c WHERE rest <> ''
), v(sura, aya, n, off) AS (
SELECT sura, 1, n, off FROM c WHERE sura > 0
UNION ALL
SELECT sura, aya + 1, n, off FROM v WHERE aya < n
)
SELECT off + aya, sura, aya FROM v ORDER BY sura, aya;
CREATE TABLE notesIndex (id INTEGER PRIMARY KEY, sura INTEGER NOT NULL, aya INTEGER NOT NULL, hasNote INTEGER NOT NULL DEFAULT 0);
INSERT INTO notesIndex (id, sura, aya) SELECT id, sura, aya FROM bookmarksIndex ORDER BY id;
CREATE TABLE reference (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, preset INTEGER NOT NULL DEFAULT 0);
CREATE TABLE referencedAya (id INTEGER PRIMARY KEY AUTOINCREMENT, sura INTEGER NOT NULL, aya INTEGER NOT NULL, reference INTEGER NOT NULL);
-- One preset reference (preset = 1) with a few verses.
INSERT INTO reference (id, title, preset) VALUES (1, 'Sample reference', 1);
INSERT INTO referencedAya (sura, aya, reference) VALUES (1, 1, 1), (1, 2, 1), (2, 255, 1), (112, 1, 1);
CREATE TABLE compareTranslation (id INTEGER PRIMARY KEY AUTOINCREMENT, translationId INTEGER NOT NULL);
