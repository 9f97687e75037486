/*
 * Opens or creates the private database file and makes sure all four tables exist before returning
 * it. The caller owns the returned handle and must close it.
 */
package jalnetro.circl.donkx.mango.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's one SQLite database: search history, bookmark categories,
 * subscribed channels and the bookmarks BookmarkDb keeps.
 */
public class DatabaseHelper {
    public static final String DB_NAME = "mango.db";

    public SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so column changes made
        // here never reach a database that was already created.
        db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY(name TEXT, data TEXT, date TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS BMCAT(cat TEXT UNIQUE, count INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Channel(name TEXT, id TEXT, des TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BookmarkDb.TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sid TEXT, sname TEXT, shr TEXT, thumb TEXT, sroll TEXT, category TEXT)");
        return db;
    }
}
