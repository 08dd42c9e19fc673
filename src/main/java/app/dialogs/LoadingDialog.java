/*
 * Builds a borderless progress dialog entirely in code: a centred vertical layout holds a spinner
 * and, when a message is given, white text beneath it. The static show method creates, configures
 * and displays the dialog in one call. It returns the dialog so the caller can dismiss it later.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner shown over the screen while the app waits for the network.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /** Builds the dialog, with the message under the spinner when there is one, and shows it. */
    public static LoadingDialog show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        // The no-title feature has to be requested before setContentView further down, because
        // Android refuses window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window only the spinner and the text are drawn, which is why the
        // message text is set to white.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            content.addView(text);
        }
        dialog.setContentView(content);
        // When cancelable is false, back presses no longer cancel the dialog, so the listener runs
        // only when code calls cancel() on it.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
