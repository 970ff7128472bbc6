-- Runs before every other data script, on the same connection: verse(sura, aya, idx), one row
-- per verse of the 114 suras, idx being its index over the whole Quran (1-6236). The table is
-- TEMP, so no database file keeps it.
-- c: one row per sura with its verse count n and the number of verses before it (off),
-- parsed from the list of the 114 verse counts; v: one row per verse.
CREATE TEMP TABLE verse AS
WITH RECURSIVE c(sura, n, off, rest) AS (
SELECT 0, 0, 0, '7,286,200,176,120,165,206,75,129,109,123,111,43,52,99,128,111,110,98,135,112,78,118,64,77,227,93,88,69,60,34,30,73,54,45,83,182,88,75,85,54,53,89,59,37,35,38,29,18,45,60,49,62,55,78,96,29,22,24,13,14,11,11,18,12,12,30,52,52,44,28,28,20,56,40,31,50,40,46,42,29,19,36,25,22,17,19,26,30,20,15,21,11,8,8,19,5,8,8,11,11,8,3,9,5,4,7,3,6,3,5,4,5,6,'
UNION ALL
SELECT sura + 1, CAST(substr(rest, 1, instr(rest, ',') - 1) AS INTEGER), off + n, substr(rest, instr(rest, ',') + 1) FROM c WHERE rest <> ''
), v(sura, aya, n, off) AS (
SELECT sura, 1, n, off FROM c WHERE sura > 0
UNION ALL
SELECT sura, aya + 1, n, off FROM v WHERE aya < n
)
SELECT sura, aya, off + aya AS idx FROM v ORDER BY sura, aya;
