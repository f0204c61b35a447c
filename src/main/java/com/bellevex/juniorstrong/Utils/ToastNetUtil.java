/*
 * Shows a centered toast built from a layout that holds a message and a yes button, and returns a
 * shared flag that only that button sets. Each call clears the flag, builds and shows the view,
 * then returns the flag at once.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.juniorstrong.R;

public class ToastNetUtil {
    /**
     * Shared by all calls; only the yes button sets it, and each call sets it back to false.
     */
    private static boolean choice =false;
    public static boolean makeToast(final Context context, final String text) {
        choice =false;
        // This text never shows, because setView below swaps in the inflated layout as the toast's
        // content.
        Toast toast = Toast.makeText(context, "yes was on click11", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_wifi,null);
        TextView textToast = (TextView) view.findViewById(R.id.tv_toast);
        // Null or empty text fills the message with the built-in warning; any other text is set
        // after the button is wired.
        if (text==null||text.isEmpty()){
            textToast.setText("您当前未连接wifi网络，继续使用将会产生较大流量！");
        }
        Button yes = (Button) view.findViewById(R.id.btn_toast_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choice =true;
                ToastUtil.shortToast(context,"yes was on click");
            }
        });
        // keep the default warning when no text was given
        if (text!=null&&!text.isEmpty()){
            textToast.setText(text);
        }
        toast.setDuration(10000);
        toast.setView(view);
        toast.show();
        // A yes click after this return changes only the shared flag, not the value already
        // returned.
        return choice;
    }
}
