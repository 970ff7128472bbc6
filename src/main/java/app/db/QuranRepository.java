/*
 * Provides one shared repository object that reads and writes several SQLite files through
 * SqliteUtils. Verse text comes from quranPath, lookup tables from dataPath, bookmarks, notes and
 * references from userPath, and timings from recitationPath, while translation and tafsir files
 * are passed in per call. initialize must run first: it sets the paths, locale and sort column,
 * then loadTables fills the in-memory cache that getTable and findTableRowById read. Lookups
 * return ContentValues rows, with single-row lookups giving the first match or null, and bookmark
 * and note writes keep the bookmarksIndex and notesIndex flag columns in step.
 */
package app.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuranRepository {
    //database(sqlite)
    private static QuranRepository instance = new QuranRepository();
    // surahNames of one locale joined with surah, ordered by a surah column.
    private static final String SURAH_NAMES_JOIN = "SELECT *,surah.id as surahId,surahNames.id as surahNamesId FROM surahNames LEFT OUTER JOIN surah ON surahNames.sura = surah.id WHERE surahNames.localeId = %d ORDER BY surah.%s ASC";
    /**
     * Each path names a SQLite file handed to SqliteUtils: quranPath holds the verse text tables,
     * dataPath the lookup tables cached by loadTables, and userPath the user's bookmarks, notes,
     * references and comparison choices.
     */
    private String quranPath;
    private String dataPath;
    private String userPath;
    private String recitationPath;
    /**
     * Never 1 once set through setLocaleId; loadTables uses it to pick which surahNames rows to
     * cache.
     */
    private int localeId;
    //variables
    private int recitationId;
    private int readerMode;
    /**
     * Reset to 1 by initialize and overwritten by every getSuraVerses call; it is not
     * range-checked.
     */
    private int currentSura;
    /**
     * Always one of id, numberOfVerses or revelationOrder (any letter case) after setSortColumn,
     * and it is placed into the ORDER BY of the surah names join.
     */
    private String sortColumn;

    //cache
    private Map<String, ArrayList<ContentValues>> tables;

    //constant
    public final int juzCount = 30;
    /**
     * surahCount is the threshold that triggers the surah names fallback in loadTables, and
     * ayaCount is the row count below which createFtsTable refills an index.
     */
    public final int surahCount = 114;
    public final int ayaCount = 6236;

    /**
     * Private so the eager instance is the only one.
     */
    private QuranRepository() {
    }

    /**
     * Any other value, including null, falls back to id; for example "name" becomes "id", while
     * "REVELATIONORDER" is kept with its own casing.
     */
    private void setSortColumn(String sortColumn) {
        if ((sortColumn == null) || (!(sortColumn.equalsIgnoreCase("id") || sortColumn.equalsIgnoreCase("numberOfVerses") || sortColumn.equalsIgnoreCase("revelationOrder")))) {
            this.sortColumn = "id";
            return;
        }
        this.sortColumn = sortColumn;
    }

    //doubles single quotes so user text can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: "it's" becomes "it''s". A null value stays null, which String.format then
        // writes into the query as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public static QuranRepository getInstance() {
        return instance;
    }

    /**
     * loadTables skips the roots table, so this method and searchRoots are the only readers of it.
     */
    public ArrayList<ContentValues> getRoots() {
        String query = "SELECT `id`,`word` FROM `roots` ORDER BY `id` ASC;";
        return SqliteUtils.queryRows(dataPath, query);
    }

    public int getCurrentSura() {
        return currentSura;
    }

    public int getRecitationId() {
        return recitationId;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    /**
     * Reads from the file given here rather than a stored path, so any translation database with a
     * translation table can be used.
     */
    public ArrayList<ContentValues> getTranslationVerses(int sura, String filePath) {
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `translation` WHERE sura = %d ORDER BY aya ASC;", sura);
        return SqliteUtils.queryRows(filePath, query);
    }

    /**
     * textTable names a table inside quranPath, such as the quran-* tables listed in search.
     * Returns null when no row matches the sura and aya.
     */
    public ContentValues getVerseText(int sura, int aya, String textTable) {
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `%s` WHERE sura = %d AND aya = %d;", textTable, sura, aya);
        ArrayList<ContentValues> result = SqliteUtils.queryRows(quranPath, query);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Same first-row-or-null pattern as getVerseText, but against a translation file chosen by the
     * caller.
     */
    public ContentValues getTranslationVerse(int sura, int aya, String filePath) {
        ArrayList<ContentValues> result;
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `translation` WHERE sura = %d AND aya = %d;", sura, aya);
        result = SqliteUtils.queryRows(filePath, query);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Order matters: dataPath, localeId and sortColumn must all be set before loadTables, since
     * its surah names queries use all three. readerMode and currentSura are reset to 1 on every
     * call.
     */
    public void initialize(String quranPath, String dataPath, String userPath, String recitationPath, int localeId, String sortColumn) {
        this.setQuranPath(quranPath);
        this.setDataPath(dataPath);
        this.setUserPath(userPath);
        this.setRecitationPath(recitationPath);
        this.setCurrentSura(1);
        this.setReaderMode(1);
        this.setLocaleId(localeId);
        this.setSortColumn(sortColumn);
        //tables
        loadTables();
    }

    /**
     * Replaces the whole cache, so lists returned by earlier getTable calls are no longer the
     * cached ones. Every table in dataPath is read except SQLite's internal tables, Android's
     * metadata table and roots.
     */
    public void loadTables() {
        tables = new HashMap<>();
        //main data tables
        String query = "SELECT name FROM sqlite_master WHERE type = 'table' AND NOT name = 'sqlite_sequence' AND NOT name = 'android_metadata';";
        ArrayList<ContentValues> tableRows = SqliteUtils.queryRows(dataPath, query);
        for (ContentValues table : tableRows) {
            // Reset for each table so a condition set for surahNames never leaks into the next
            // table's query.
            String column = "";
            String condition = "";
            String tableName = table.getAsString("name");
            // Skipped to keep it out of memory; getRoots and searchRoots query it when needed.
            if (tableName.equalsIgnoreCase("roots")) {
                continue;
            }
            // Picks the ORDER BY column per table. For example, translations is ordered by
            // language, and a table not named here is ordered by id.
            if (tableName.equalsIgnoreCase("quranFont") || tableName.equalsIgnoreCase("recitation")) {
                column = "label";
            } else if (tableName.equalsIgnoreCase("translations")) {
                column = "language";
            } else if (tableName.equalsIgnoreCase("surahNames")) {
                condition = String.format(Locale.US, "WHERE `localeId`=%d", localeId);
                column = "sura";
            } else if (tableName.equalsIgnoreCase("locale")) {
                column = "label";
            } else {
                column = "id";
            }
            // With no condition the query holds two spaces, for example SELECT * FROM `juz`  ORDER
            // BY `id` ASC; which SQLite accepts.
            query = String.format(Locale.US, "SELECT * FROM `%s` %s ORDER BY `%s` ASC;", table.get("name"), condition, column);
            // surahNames produces two cache entries: surahNamesUnsorted holds this locale's rows
            // ordered by sura, and the entry under the table's own name holds the join ordered by
            // the chosen sort column.
            if (tableName.equalsIgnoreCase("surahNames")) {
                this.tables.put("surahNamesUnsorted", SqliteUtils.queryRows(dataPath, query));
                query = String.format(Locale.US, SURAH_NAMES_JOIN, localeId, getSortColumn());
            }
            ArrayList<ContentValues> items = SqliteUtils.queryRows(dataPath, query);
            //partial surah names fall back to locale 4, both the unsorted list and the sorted join
            if (tableName.equalsIgnoreCase("surahNames") && items.size() < surahCount) {
                // The join yields one row per surahNames row of the locale. A locale with, say,
                // 100 of the 114 names triggers the reload, and the locale 4 rows are then used
                // whatever their count.
                condition = String.format(Locale.US, "WHERE `localeId`=%d", 4);
                query = String.format(Locale.US, "SELECT * FROM `%s` %s ORDER BY `%s` ASC;", table.get("name"), condition, column);
                this.tables.put("surahNamesUnsorted", SqliteUtils.queryRows(dataPath, query));
                query = String.format(Locale.US, SURAH_NAMES_JOIN, 4, getSortColumn());
                items = SqliteUtils.queryRows(dataPath, query);
            }
            // Keyed by the name exactly as sqlite_master stores it, and HashMap keys are
            // case-sensitive, so getTable must use that spelling.
            tables.put(table.get("name").toString(), items);
        }
    }

    /**
     * Removes every row for that translation, including duplicates left by repeated
     * addCompareTranslation calls.
     */
    public boolean removeCompareTranslation(int id) {
        String query = String.format(Locale.US, "DELETE FROM `compareTranslation` WHERE translationId=%d;", id);
        return SqliteUtils.executeSql(userPath, query);
    }

    public boolean removeReferencedAya(int sura, int aya, int reference) {
        String query = String.format(Locale.US, "DELETE FROM `referencedAya` WHERE sura = %d AND aya = %d AND reference = %d;", sura, aya, reference);
        return SqliteUtils.executeSql(userPath, query);
    }

    /**
     * Returns a flat list in which each source that has hits is a header row (title, database,
     * table, field, databaseType, count) followed directly by its verse rows. With useFts it
     * queries the matching -fts tables built by createFtsTable.
     */
    public ArrayList<ContentValues> search(String keyword, String translationFile, boolean regularExpression, boolean useFts) {
        ArrayList<ContentValues> sources = new ArrayList<>();
        //simple text
        ContentValues simpleText = new ContentValues();
        // index -1 and databaseType are carried into the header rows for the caller; Quran text
        // sources use type 1, the translation uses 2 and searchRoots uses 3.
        simpleText.put("index", -1);
        simpleText.put("title", "Quran simple text");
        simpleText.put("database", quranPath);
        simpleText.put("table", "quran-simple");
        simpleText.put("field", "text");
        simpleText.put("databaseType", 1);
        sources.add(simpleText);
        //simple clean text
        ContentValues simpleCleanText = new ContentValues();
        simpleCleanText.put("index", -1);
        simpleCleanText.put("title", "Quran simple clean text");
        simpleCleanText.put("database", quranPath);
        simpleCleanText.put("table", "quran-simple-clean");
        simpleCleanText.put("field", "text");
        simpleCleanText.put("databaseType", 1);
        sources.add(simpleCleanText);
        //simple enhanced text
        ContentValues simpleEnhancedText = new ContentValues();
        simpleEnhancedText.put("index", -1);
        simpleEnhancedText.put("title", "Quran simple enhanced text");
        simpleEnhancedText.put("database", quranPath);
        simpleEnhancedText.put("table", "quran-simple-enhanced");
        simpleEnhancedText.put("field", "text");
        simpleEnhancedText.put("databaseType", 1);
        sources.add(simpleEnhancedText);
        //simple minimal text
        ContentValues simpleMinimalText = new ContentValues();
        simpleMinimalText.put("index", -1);
        simpleMinimalText.put("title", "Quran simple minimal text");
        simpleMinimalText.put("database", quranPath);
        simpleMinimalText.put("table", "quran-simple-minimal");
        simpleMinimalText.put("field", "text");
        simpleMinimalText.put("databaseType", 1);
        sources.add(simpleMinimalText);
        //Uthmani text
        ContentValues uthmaniText = new ContentValues();
        uthmaniText.put("index", -1);
        uthmaniText.put("title", "Quran Uthmani text");
        uthmaniText.put("database", quranPath);
        uthmaniText.put("table", "quran-uthmani");
        uthmaniText.put("field", "text");
        uthmaniText.put("databaseType", 1);
        sources.add(uthmaniText);
        //Uthmani minimal text
        ContentValues minimalUthmaniText = new ContentValues();
        minimalUthmaniText.put("index", -1);
        minimalUthmaniText.put("title", "Quran Uthmani minimal text");
        minimalUthmaniText.put("database", quranPath);
        minimalUthmaniText.put("table", "quran-uthmani-minimal");
        minimalUthmaniText.put("field", "text");
        minimalUthmaniText.put("databaseType", 1);
        sources.add(minimalUthmaniText);
        //translation
        if (!regularExpression) {
            ContentValues translation = new ContentValues();
            translation.put("index", -1);
            translation.put("title", "Translation");
            translation.put("database", translationFile);
            translation.put("table", "translation");
            translation.put("field", "text");
            translation.put("databaseType", 2);
            sources.add(translation);
        }
        //results
        ArrayList<ContentValues> results = new ArrayList<>();
        for (ContentValues table : sources) {
            // %% gives a literal percent, so keyword rahm yields WHERE text LIKE '%rahm%'. The FTS
            // form instead targets the table name plus -fts and uses MATCH with the same escaped
            // keyword.
            String query = String.format(Locale.US, "SELECT * FROM `%s` WHERE %s LIKE '%%%s%%'",
                    table.get("table"), table.get("field"), escapeSql(keyword));
            if (useFts) {
                query = String.format(Locale.US, "SELECT * FROM `%s-fts` WHERE %s MATCH '%s'",
                        table.get("table"), table.get("field"), escapeSql(keyword));
            }

            ArrayList<ContentValues> result = SqliteUtils.queryRows(table.getAsString("database"), query);
            // A source with no hits adds neither a header nor rows, so results is empty when
            // nothing matches anywhere.
            if (result.size() <= 0) {
                continue;
            }
            // The header is added before its verses, so its count tells the caller how many of the
            // following rows belong to it.
            table.put("count", result.size());
            results.add(table);
            //verses
            for (ContentValues verse : result) {
                // Gives each verse its 1-based position within its own source, restarting at 1 for
                // the next source.
                verse.put("number", result.indexOf(verse) + 1);
                results.add(verse);
            }
        }
        return results;
    }

    //setters
    public void setLocaleId(int localeId) {
        //enforcement
        if (localeId == 1) {
            localeId = 4;
        }
        // For example, setLocaleId(1) stores 4, while 0 or any other value is stored unchanged.
        // The cached surah names follow a new locale only after loadTables runs again.
        this.localeId = localeId;
    }

    public void setQuranPath(String quranPath) {
        this.quranPath = quranPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setCurrentSura(int currentSura) {
        this.currentSura = currentSura;
    }

    public void setReaderMode(int readerMode) {
        this.readerMode = readerMode;
    }

    public void setRecitationId(int recitationId) {
        this.recitationId = recitationId;
    }

    public void setRecitationPath(String recitationPath) {
        this.recitationPath = recitationPath;
    }

    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

    /**
     * Removing first leaves one bookmark per sura and aya. removeBookmark clears the index flag,
     * and this method sets it back to 1 only if the insert succeeds. A false return can come from
     * either the insert or the index update.
     */
    public boolean addBookmark(int sura, int aya, String title) {
        //delete old one if exists
        removeBookmark(sura, aya);
        //insert new bookmark
        long unixTime = new Date().getTime();
        // Dividing the millisecond time by 1000 stores seconds; getBookmarks orders on this date,
        // newest first.
        String query = String.format(Locale.US, "INSERT OR REPLACE INTO `bookmarks` (sura,aya,title,date) VALUES (%d,%d,'%s',%d);", sura, aya, escapeSql(title), unixTime / 1000);
        //change status in the index
        boolean result = SqliteUtils.executeSql(userPath, query);
        if (result) {
            String indexQuery = String.format(Locale.US, "UPDATE `bookmarksIndex` SET hasBookmark=%d WHERE sura=%d AND aya=%d", 1, sura, aya);
            result = SqliteUtils.executeSql(userPath, indexQuery);
        }
        return result;
    }

    /**
     * No duplicate check is made; getCompareTranslations reads the ids with DISTINCT, so repeats
     * do not show twice.
     */
    public boolean addCompareTranslation(int id) {
        String query = String.format(Locale.US, "INSERT INTO `compareTranslation` (translationId) VALUES (%d);", id);
        return SqliteUtils.executeSql(userPath, query);
    }

    /**
     * The new reference is taken to be the row with the highest id, and the verse is linked to it.
     * The insert's own result is replaced by addReferencedAya's result whenever any reference row
     * exists.
     */
    public boolean addReference(String title, int sura, int aya) {
        String referenceQuery = String.format(Locale.US, "INSERT OR REPLACE INTO `reference` (title) VALUES ('%s')", escapeSql(title));
        boolean result = SqliteUtils.executeSql(userPath, referenceQuery);
        String query = "SELECT * FROM `reference` ORDER BY id DESC LIMIT 1";
        ArrayList<ContentValues> references = SqliteUtils.queryRows(userPath, query);
        if (references.size() > 0) {
            result = addReferencedAya(references.get(0).getAsInteger("id"), sura, aya);
        }
        return result;
    }

    /**
     * Same remove-then-insert pattern as addBookmark, using the notes table and the hasNote flag
     * in notesIndex.
     */
    public boolean addNote(int sura, int aya, String note) {
        //delete old one if exists
        removeNote(sura, aya);
        //insert new note
        long unixTime = new Date().getTime();
        String query = String.format(Locale.US, "INSERT OR REPLACE INTO `notes` (sura,aya,note,date) VALUES (%d,%d,'%s',%d);", sura, aya, escapeSql(note), unixTime / 1000);
        //change status in the index
        boolean result = SqliteUtils.executeSql(userPath, query);
        if (result) {
            String indexQuery = String.format(Locale.US, "UPDATE `notesIndex` SET hasNote=%d WHERE sura=%d AND aya=%d", 1, sura, aya);
            result = SqliteUtils.executeSql(userPath, indexQuery);
        }
        return result;
    }

    /**
     * Arguments come as reference, sura, aya, but the columns are written as sura, aya, reference.
     */
    public boolean addReferencedAya(int reference, int sura, int aya) {
        String query = String.format(Locale.US, "INSERT OR REPLACE INTO `referencedAya` (sura,aya,reference) VALUES (%d,%d,%d);", sura, aya, reference);
        return SqliteUtils.executeSql(userPath, query);
    }

    /**
     * Needs loadTables to have cached translations: each distinct translationId is matched to a
     * cached row, and its value column is joined to basePath. For example, basePath /files with
     * value en.db reads /files/en.db. Missing translations or verses are skipped. putAll copies
     * the translation's fields into the verse row, overwriting verse fields of the same name such
     * as id.
     */
    public ArrayList<ContentValues> getCompareTranslations(int sura, int aya, String basePath) {
        ArrayList<ContentValues> results = new ArrayList<>();
        ArrayList<ContentValues> compareRows;
        String query = "SELECT DISTINCT `translationId` FROM `compareTranslation` ORDER BY id ASC";
        compareRows = SqliteUtils.queryRows(userPath, query);
        for (ContentValues compareRow : compareRows) {
            ContentValues translation = findTableRowById("translations", compareRow.getAsInteger("translationId"));
            if (translation == null) {
                continue;
            }
            ContentValues verse = getTranslationVerse(sura, aya, basePath + "/" + translation.getAsString("value"));
            if (verse == null) {
                continue;
            }
            verse.putAll(translation);
            results.add(verse);
        }
        return results;
    }

    /**
     * The virtual table is created only if missing. It is emptied and refilled from the source
     * table whenever it holds fewer than ayaCount rows, which needs columns to list as many
     * columns as the source has for INSERT ... SELECT * to work.
     */
    public void createFtsTable(String database, String table, String columns) {
        String query = String.format(Locale.US, "CREATE VIRTUAL TABLE IF NOT EXISTS `%s-fts` USING FTS3(%s);", table, columns);
        SqliteUtils.executeSql(database, query);
        //test
        query = String.format(Locale.US, "SELECT COUNT() as rows FROM `%s-fts`;", table);
        ArrayList<ContentValues> rows = SqliteUtils.queryRows(database, query);
        if (rows.size() > 0 && rows.get(0).getAsInteger("rows") < ayaCount) {
            query = String.format(Locale.US, "DELETE FROM `%s-fts`;", table);
            SqliteUtils.executeSql(database, query);
            query = String.format(Locale.US, "INSERT INTO `%s-fts` SELECT * FROM `%s`;", table, table);
            SqliteUtils.executeSql(database, query);
        }
    }

    /**
     * The hasBookmark flag is cleared only if the delete succeeds; a delete that matches no rows
     * still clears it.
     */
    public boolean removeBookmark(int sura, int aya) {
        String query = String.format(Locale.US, "DELETE FROM `bookmarks` WHERE sura = %d AND aya = %d", sura, aya);
        boolean result = SqliteUtils.executeSql(userPath, query);
        if (result) {
            String indexQuery = String.format(Locale.US, "UPDATE `bookmarksIndex` SET hasBookmark=%d WHERE sura=%d AND aya=%d", 0, sura, aya);
            result = SqliteUtils.executeSql(userPath, indexQuery);
        }
        return result;
    }

    /**
     * Mirrors removeBookmark for notes and the hasNote flag in notesIndex.
     */
    public boolean removeNote(int sura, int aya) {
        String query = String.format(Locale.US, "DELETE FROM `notes` WHERE sura = %d AND aya = %d", sura, aya);
        boolean result = SqliteUtils.executeSql(userPath, query);
        if (result) {
            String indexQuery = String.format(Locale.US, "UPDATE `notesIndex` SET hasNote=%d WHERE sura=%d AND aya=%d", 0, sura, aya);
            result = SqliteUtils.executeSql(userPath, indexQuery);
        }
        return result;
    }

    /**
     * Linked verses are deleted first. That result is ignored, so the return value reflects only
     * the removal of the reference row.
     */
    public boolean removeReference(int id) {
        String query = String.format(Locale.US, "DELETE FROM `referencedAya` WHERE reference = %d", id);
        SqliteUtils.executeSql(userPath, query);
        query = String.format(Locale.US, "DELETE FROM `reference` WHERE id=%d;", id);
        return SqliteUtils.executeSql(userPath, query);
    }

    public ArrayList<ContentValues> getBookmarks() {
        String query = "SELECT * FROM `bookmarks` ORDER BY date DESC;";
        return SqliteUtils.queryRows(userPath, query);
    }

    public ArrayList<ContentValues> getNotes() {
        String query = "SELECT * FROM `notes` ORDER BY date DESC;";
        return SqliteUtils.queryRows(userPath, query);
    }

    /**
     * With removePreset true only rows with preset 0 are returned, in no set order; otherwise
     * every row is returned ordered by preset ascending.
     */
    public ArrayList<ContentValues> getReferences(boolean removePreset) {
        String query;
        if (removePreset) {
            query = "SELECT * FROM `reference` WHERE preset = 0;";
        } else {
            query = "SELECT * FROM `reference` ORDER BY preset ASC;";
        }
        return SqliteUtils.queryRows(userPath, query);
    }

    /**
     * Ordering by id descending returns the newest bookmark when several exist for the same verse.
     */
    public ContentValues getBookmark(int sura, int aya) {
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `bookmarks` WHERE sura=%d AND aya=%d ORDER BY id DESC;", sura, aya);
        ArrayList<ContentValues> result = SqliteUtils.queryRows(userPath, query);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Also records sura as currentSura, even when the table holds no rows for it.
     */
    public ArrayList<ContentValues> getSuraVerses(int sura, String textTable) {
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `%s` WHERE sura = %d ORDER BY aya ASC;", textTable, sura);
        ArrayList<ContentValues> result = SqliteUtils.queryRows(quranPath, query);
        this.setCurrentSura(sura);
        return result;
    }

    /**
     * Pairs the two index tables by their shared id, filtered on the sura in notesIndex. Each row
     * holds only hasNote and hasBookmark, with no sura or aya columns.
     */
    public ArrayList<ContentValues> getBookmarkNoteStatus(int sura) {
        String query = String.format(Locale.US, "SELECT notesIndex.hasNote,bookmarksIndex.hasBookmark FROM notesIndex,bookmarksIndex WHERE notesIndex.id=bookmarksIndex.id AND notesIndex.sura=%d", sura);
        return SqliteUtils.queryRows(userPath, query);
    }

    public ContentValues getTafsir(int sura, int aya, String filePath) {
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `tafsir` WHERE sura = %d AND aya = %d;", sura, aya);
        ArrayList<ContentValues> result = SqliteUtils.queryRows(filePath, query);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    public ArrayList<ContentValues> getJuz(int sura) {
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `juz` WHERE sura = %d ORDER BY id ASC;", sura);
        return SqliteUtils.queryRows(dataPath, query);
    }

    public ContentValues getNote(int sura, int aya) {
        //sqlite query
        String query = String.format(Locale.US, "SELECT * FROM `notes` WHERE sura = %d AND aya = %d;", sura, aya);
        ArrayList<ContentValues> result = SqliteUtils.queryRows(userPath, query);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Returns the cached list itself, so changes made by a caller affect every later reader. The
     * result is null before loadTables runs or for a name that was not cached.
     */
    public ArrayList<ContentValues> getTable(String name) {
        return tables.get(name);
    }

    /**
     * Linear scan over the cached rows, returning the first row whose id equals the given id, or
     * null when none matches.
     */
    public ContentValues findTableRowById(String table, int id) {
        ArrayList<ContentValues> rows = getTable(table);
        for (ContentValues row : rows) {
            if (row.getAsInteger("id") == id) {
                return row;
            }
        }
        return null;
    }

    public String getQuranPath() {
        return quranPath;
    }

    public ArrayList<ContentValues> getRecitationTimings(int sura, int recitationId) {
        String query = String.format(Locale.US, "SELECT * FROM `recitationTiming` WHERE recitationId = %d AND sura = %d ORDER BY aya ASC;", recitationId, sura);
        return SqliteUtils.queryRows(recitationPath, query);
    }

    /**
     * GROUP BY sura,aya collapses repeated links so each verse appears once.
     */
    public ArrayList<ContentValues> getReferencedAyas(int referenceId) {
        String query = String.format(Locale.US, "SELECT * FROM `referencedAya` WHERE reference = %d GROUP BY sura,aya;", referenceId);
        return SqliteUtils.queryRows(userPath, query);
    }

    /**
     * The root's aya column is a list of index:words entries split on semicolons. The index is
     * zero-based, so one is added before matching the table's `index` column; for example, entry
     * 0:2 reads the row with index 1 and stores 2 as words. Entries without a colon are skipped,
     * yet the header count uses the full entry count. The header uses databaseType 3, and number
     * advances only when a verse is found.
     */
    public ArrayList<ContentValues> searchRoots(String rootWord, String table) {
        ArrayList<ContentValues> results = new ArrayList<>();
        String query = String.format(Locale.US, "SELECT * FROM `roots` WHERE `word`='%s';", escapeSql(rootWord));
        ArrayList<ContentValues> root = SqliteUtils.queryRows(dataPath, query);
        //verses
        if (root.size() > 0) {
            String aya = root.get(0).getAsString("aya");
            String[] ayaList = aya.split(";");
            //database row
            ContentValues databaseRow = new ContentValues();
            databaseRow.put("index", -1);
            databaseRow.put("title", "Quran Roots");
            databaseRow.put("database", quranPath);
            databaseRow.put("table", "");
            databaseRow.put("field", "text");
            databaseRow.put("databaseType", 3);
            databaseRow.put("count", ayaList.length);
            results.add(databaseRow);
            //search verses in the database
            int number = 1;
            for (String entry : ayaList) {
                String[] pair = entry.split(":");
                if (pair.length > 1) {
                    String index = pair[0];
                    String words = pair[1];
                    String verseQuery = String.format(Locale.US, "SELECT * FROM `%s` WHERE `index`=%d;", table, Integer.parseInt(index) + 1);
                    ArrayList<ContentValues> verses = SqliteUtils.queryRows(quranPath, verseQuery);
                    //add to the result list
                    if (verses.size() > 0) {
                        verses.get(0).put("words", words);
                        verses.get(0).put("number", number);
                        number++;
                        results.add(verses.get(0));
                    }
                }
            }
        }
        //return
        return results;
    }
}
