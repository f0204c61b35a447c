/*
 * Wraps toast display: plain short or long system toasts, or a centered short toast whose content
 * is a layout with the given text in its single text view.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.juniorstrong.R;

public class ToastUtil {
    public static void shortToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    public static void longToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the two methods above, this one shows the layout, so the text reaches the screen only
     * through text_toast and not through the makeText argument.
     */
    public static void makeToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_item,null);
        TextView textToast = (TextView) view.findViewById(R.id.text_toast);
        textToast.setText(text);
        toast.setDuration(3000);
        toast.setView(view);
        toast.show();
    }
}
