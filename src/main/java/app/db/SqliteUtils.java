/*
 * Opens the database file at a path for read-write access, runs one SQL statement, and closes the
 * database through try-with-resources. executeSql reports success only when execSQL completes
 * without an SQLException. queryRows copies each cursor row into a ContentValues.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SqliteUtils {

    public static boolean executeSql(String path, String sql) {
        boolean result = false;
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE)) {
            database.execSQL(sql);
            result = true;
        } catch (SQLException sqle){
            result = false;
        }
        return result;
    }

    public static ArrayList<ContentValues> queryRows(String path, String sql) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        // The cursor is declared after the database, so it is closed first.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE);
             Cursor cursor = database.rawQuery(sql, null)) {
            // moveToFirst returns false on an empty result, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    rows.add(values);
                } while (cursor.moveToNext());
            }
        } catch (SQLException sqle) {
            // Any rows already copied are discarded, so an error looks the same as a query with no
            // rows.
            rows = new ArrayList<ContentValues>();
        }
        return rows;
    }
}
