/*
 * A plain dialog with no window title that shows a caller-supplied title and message in the
 * information_dialog layout.
 */
package com.rallalin.clstoeng;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class InformationDialog extends Dialog {
    public InformationDialog(Context context, String title, String message) {
        super(context);

        construct(context, title, message);
    }

    private void construct(Context context, String title, String message){

        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_dialog);

        TextView text_message = findViewById(R.id.message);
        TextView text_title = findViewById(R.id.info);

        text_message.setText(message);
        text_title.setText(title);
    }
}
