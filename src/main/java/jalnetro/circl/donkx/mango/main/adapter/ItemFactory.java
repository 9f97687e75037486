package jalnetro.circl.donkx.mango.main.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/** Makes the header and footer views of a result list: the given html, links clickable. */
public class ItemFactory {
    public static TextView create(Context context, String html) {
        TextView text = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(Html.fromHtml(html));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return text;
    }
}
