/*
 * Shows update notes passed in by the caller and lets the user accept or decline the update.
 * Accepting opens the given path through an ACTION_VIEW intent and returns result code 1;
 * declining returns RESULT_CANCELED. Each choice also marks the returned intent with a matching
 * extra.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;

public class VersionActivity extends BaseActivity {

    Button mVersionEnsureBtn;
    Button mVersionCancel;

    String path;
    Intent intent;
    private TextView info;
    private String updatainfo;
    private LinearLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_version);
        intent = getIntent();
        // getExtras() must be non-null, so the launching intent has to carry "path". If
        // "updatainfo" is absent, the text view shows nothing.
        path = intent.getExtras().getString("path");
        updatainfo = intent.getStringExtra("updatainfo");
        initView();
    }

    private void initView() {
        mVersionEnsureBtn = (Button) findViewById(R.id.btn_version_ensure);
        mVersionCancel = (Button) findViewById(R.id.btn_version_cancel);
        mVersionEnsureBtn.setOnClickListener(this);
        mVersionCancel.setOnClickListener(this);
        info = (TextView) findViewById(R.id.tv_version_info);
        info.setText(updatainfo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_version_ensure:
                Uri uri = Uri.parse(path);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // The activity's own launch intent is reused as the result, so the caller gets
                // back its original extras plus the "ensure" marker.
                Intent ensureIntent = getIntent();
                ensureIntent.putExtra("ensure", "ensure");
                // Code 1 equals RESULT_FIRST_USER, not RESULT_OK, so the caller must test for 1 to
                // detect acceptance.
                setResult(1, ensureIntent);
                finish();
                break;
            case R.id.btn_version_cancel:
                Intent cancelIntent = getIntent();
                cancelIntent.putExtra("cancel", "cancel");
                setResult(RESULT_CANCELED, cancelIntent);
                finish();
                break;
        }

    }
}
