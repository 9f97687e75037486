/*
 * Opens one BookmarkDb for the screen's life and binds its getAll cursor to a two-line list. A
 * confirmed delete goes through BookmarkDb.delete, which also lowers the category count, and then
 * swaps in a fresh cursor. The click's id is the row's _id, a column SimpleCursorAdapter requires
 * the cursor to have.
 */
package jalnetro.circl.donkx.mango.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jalnetro.circl.donkx.R;

/**
 * The bookmark settings screen: lists the stored bookmarks (title and category) and deletes
 * the tapped one after a confirm.
 */
public class view extends Activity {
    private BookmarkDb bookmarkDb;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cltmoc_bm_view);
        bookmarkDb = new BookmarkDb(this).open();
        // Flags 0 means the adapter never requeries on its own; the list refreshes only through
        // changeCursor.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, bookmarkDb.getAll(),
                new String[]{"sid", "category"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView list = (ListView) findViewById(R.id.bm_list);
        list.setEmptyView(findViewById(R.id.bm_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, final long id) {
                // The dialog's message is the tapped row's title, read back from its text1 view.
                new AlertDialog.Builder(view.this)
                        .setTitle(R.string.cltmoc_bm_delete)
                        .setMessage(((TextView) v.findViewById(android.R.id.text1)).getText())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bookmarkDb.delete(id);
                                // changeCursor closes the previous cursor.
                                adapter.changeCursor(bookmarkDb.getAll());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Passing null closes the last cursor when the screen is destroyed.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
