/*
 * Edits one profile field, chosen by the "port" extra. Its position in a fixed key list picks both
 * the title and the current value pre-filled from UserInfo. Saving passes the field key and the
 * new text to ModifyUtil, then closes with RESULT_OK.
 */
package com.bellevex.juniorstrong.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ModifyUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.Arrays;

/**
 * 修改一项个人资料（port：nichen/email/tel/qq）
 */
public class MyInfoModifyActivity extends BaseActivity {

    private EditText etValue;
    private String port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_modify);
        port = getIntent().getStringExtra("port");
        UserInfo userInfo = UserInfo.sharedUserInfo();
        // i indexes the parallel arrays below. For example, "tel" gives 2, so the title becomes
        // "修改电话" and the box starts with userInfo.getTel().
        int i = Arrays.asList("nichen", "email", "tel", "qq").indexOf(port);
        ((TextView) findViewById(R.id.tv_title_text)).setText("修改" + new String[]{"昵称", "邮箱", "电话", "QQ"}[i]);
        etValue = (EditText) findViewById(R.id.et_modify_value);
        etValue.setText(new String[]{userInfo.getNichen(), userInfo.getEmail(), userInfo.getTel(), userInfo.getQq()}[i]);
        findViewById(R.id.ll_title_left).setOnClickListener(this);
        findViewById(R.id.btn_modify_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify_save:
                ModifyUtil.modify(this, "account/update_profile2", port, etValue.getText().toString());
                // RESULT_OK tells the caller a save was requested. Leaving by the title bar keeps
                // the default cancel result.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_title_left:
                finish();
                break;
        }
    }
}
