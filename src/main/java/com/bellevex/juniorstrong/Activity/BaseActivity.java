/*
 * Base activity that implements View.OnClickListener with an empty onClick that subclasses
 * inherit.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity implements View.OnClickListener {

    private static final String MODIFY_PORT = "user/user_update";

   @Override
    public void onClick(View v) {

    }
}
