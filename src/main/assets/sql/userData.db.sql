-- userData.db: the user's bookmarks, notes, references and compared translations.
CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, sura INTEGER NOT NULL, aya INTEGER NOT NULL, title TEXT, date INTEGER);
CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, sura INTEGER NOT NULL, aya INTEGER NOT NULL, note TEXT, date INTEGER);
-- bookmarksIndex and notesIndex: one row per verse, id = verse index, the same in both tables.
CREATE TABLE bookmarksIndex (id INTEGER PRIMARY KEY, sura INTEGER NOT NULL, aya INTEGER NOT NULL, hasBookmark INTEGER NOT NULL DEFAULT 0);
INSERT INTO bookmarksIndex (id, sura, aya)
SELECT idx, sura, aya FROM verse ORDER BY sura, aya;
CREATE TABLE notesIndex (id INTEGER PRIMARY KEY, sura INTEGER NOT NULL, aya INTEGER NOT NULL, hasNote INTEGER NOT NULL DEFAULT 0);
INSERT INTO notesIndex (id, sura, aya) SELECT id, sura, aya FROM bookmarksIndex ORDER BY id;
CREATE TABLE reference (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, preset INTEGER NOT NULL DEFAULT 0);
CREATE TABLE referencedAya (id INTEGER PRIMARY KEY AUTOINCREMENT, sura INTEGER NOT NULL, aya INTEGER NOT NULL, reference INTEGER NOT NULL);
-- One preset reference (preset = 1) with a few verses.
INSERT INTO reference (id, title, preset) VALUES (1, 'Sample reference', 1);
INSERT INTO referencedAya (sura, aya, reference) VALUES (1, 1, 1), (1, 2, 1), (2, 255, 1), (112, 1, 1);
CREATE TABLE compareTranslation (id INTEGER PRIMARY KEY AUTOINCREMENT, translationId INTEGER NOT NULL);
