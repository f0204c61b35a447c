/*
 * Builds a simple alert dialog in code, without a layout file. Builder collects the title,
 * message, and two button texts with their listeners through chained setters. create() lays out a
 * vertical column: title, then message, then a row with the negative button left of the positive
 * one. It returns the dialog without showing it.
 */
package com.bellevex.juniorstrong.MyViews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 自定义提示对话框：标题、内容、确定/取消按钮 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The window's own title bar is removed because the title is drawn as the first
            // TextView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp in pixels, so 32 px at density 2.0; it is used for the outer padding and the
            // gap above and below the message.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, pad, 0, pad);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            root.addView(buttons);
            // Negative is added before positive, so it sits on the left.
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            // The dialog is not shown here; callers call show() on the returned dialog.
            dialog.setContentView(root);
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout buttons, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE. Nothing
                    // here dismisses the dialog, so the listener must do that itself.
                    listener.onClick(dialog, which);
                }
            });
            // Width 0 with weight 1 gives each button an equal share of the row.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
