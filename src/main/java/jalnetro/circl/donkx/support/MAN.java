/*
 * Shows a message box whose send button builds a mailto intent to the support address from string
 * resources, with a subject formatted from the starting intent's "from" extra and the typed text
 * as the body; when no app can take the intent, a short toast is shown instead.
 */
package jalnetro.circl.donkx.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jalnetro.circl.donkx.R;

/**
 * The contact screen: sends the typed message to the support address through a mail app.
 */
public class MAN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_support);
        final EditText message = (EditText) findViewById(R.id.web_message);
        // Read once at creation; when the extra is absent, getString formats null into the subject
        // as the text "null".
        final String from = getIntent().getStringExtra("from");
        findViewById(R.id.web_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + getString(R.string.support_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.web_support_subject, from));
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MAN.this, R.string.web_no_mail_app, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
