package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SqliteUtils {

    /**
     * Opens and closes the database on every call. Returns true only if the statement ran without
     * an SQLException.
     */
    public static boolean executeSql(String path, String sql) {
        boolean result = false;
        try (SQLiteDatabase databaseQuran = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE)) {
            databaseQuran.execSQL(sql);
            result = true;
        } catch (SQLException sqle){
            result = false;
        }
        return result;
    }

    /**
     * Copies each row into its own ContentValues. Both no rows and an SQLException give an empty
     * list, and the file must be openable read-write even for reads.
     */
    public static ArrayList<ContentValues> queryRows(String path, String sql) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        try (SQLiteDatabase databaseQuran = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE);
             Cursor cursorQuran = databaseQuran.rawQuery(sql, null)) {
            if (cursorQuran.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursorQuran, values);
                    rows.add(values);
                } while (cursorQuran.moveToNext());
            }
        } catch (SQLException sqle) {
            // Rows already collected before the failure are dropped.
            rows = new ArrayList<ContentValues>();
        }
        return rows;
    }
}
