-- recitationTiming.db: start of each verse (ms) in the chapter recordings of recitation 42,
-- generated as 5 seconds per verse; id = verse index.
CREATE TABLE recitationTiming (id INTEGER PRIMARY KEY, recitationId INTEGER NOT NULL, sura INTEGER NOT NULL, aya INTEGER NOT NULL, startTime INTEGER NOT NULL);
INSERT INTO recitationTiming (id, recitationId, sura, aya, startTime)
SELECT idx, 42, sura, aya, (aya - 1) * 5000 FROM verse ORDER BY sura, aya;
