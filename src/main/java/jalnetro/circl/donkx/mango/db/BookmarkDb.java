/*
 * Wraps the BOOKMARK table. open must be called before any other method, since it sets the
 * database the other methods use, and close releases it. Queries return cursors ordered by _id,
 * which with AUTOINCREMENT is insertion order.
 */
package jalnetro.circl.donkx.mango.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The bookmarked videos: sid = title, sname = video id, shr = date, thumb = thumbnail url,
 * sroll = type, category (null for none), _id = row id.
 */
public class BookmarkDb {
    static final String TABLE = "BOOKMARK";
    private final Context context;
    private SQLiteDatabase db;

    public BookmarkDb(Context context) {
        this.context = context;
    }

    public BookmarkDb open() {
        db = new DatabaseHelper().open(context);
        return this;
    }

    public long add(String title, String vid, String date, String thumbUrl, String type, String category) {
        ContentValues values = new ContentValues();
        values.put("sid", title);
        values.put("sname", vid);
        values.put("shr", date);
        values.put("thumb", thumbUrl);
        values.put("sroll", type);
        values.put("category", category);
        // insert returns the new row's _id, or -1 when the insert fails.
        return db.insert(TABLE, null, values);
    }

    public void close() {
        db.close();
    }

    public Cursor getAll() {
        return db.query(TABLE, null, null, null, null, null, "_id");
    }

    public Cursor getByCategory(String cat) {
        return db.query(TABLE, null, "category=?", new String[]{cat}, null, null, "_id");
    }

    /** Deletes one bookmark and lowers its category's count. */
    public void delete(long id) {
        String[] args = {String.valueOf(id)};
        // The count update runs first because its subquery reads the bookmark's category, which is
        // gone after the delete. A bookmark with a null category matches no BMCAT row, so no count
        // changes.
        db.execSQL("UPDATE BMCAT SET count=count-1 WHERE cat=(SELECT category FROM " + TABLE + " WHERE _id=?)", args);
        db.delete(TABLE, "_id=?", args);
    }
}
