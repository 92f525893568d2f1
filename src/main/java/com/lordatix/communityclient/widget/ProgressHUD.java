/*
 * Shows a modal loading dialog built in code, with a spinner above a message. Both methods share
 * one static field, so at most one such dialog stays open.
 */
package com.lordatix.communityclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** One loading dialog for the whole app: showing a new one replaces the old, dismiss() closes it. */
public class ProgressHUD {
    private static Dialog dialog;

    public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
        // Closing any previous dialog first keeps the single-dialog rule.
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        layout.addView(text);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call finds nothing left to
        // close.
        dialog = null;
    }
}
