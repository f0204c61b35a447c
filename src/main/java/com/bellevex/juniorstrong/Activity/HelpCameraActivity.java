/*
 * Shows a camera help screen and records in the "fristrun" preferences that the camera prompt has
 * been shown. Its cancel button returns RESULT_OK to the caller and closes the screen.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellevex.juniorstrong.R;

public class HelpCameraActivity extends Activity {

	private ImageView cancle_btn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_camera);
		cancle_btn = (ImageView) findViewById(R.id.cancelBtn);
		
		SharedPreferences sp = getSharedPreferences("fristrun",Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		// isCameraPrompt is set to false when the screen opens, not when it is dismissed. commit
		// writes the value synchronously.
		sharedata.putBoolean("isCameraPrompt", false);
		sharedata.commit();
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpCameraActivity.this.setResult(RESULT_OK);
				HelpCameraActivity.this.finish();
			}
		});
		
	
	}
}
