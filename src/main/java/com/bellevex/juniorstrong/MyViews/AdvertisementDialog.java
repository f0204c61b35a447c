/*
 * Shows a dialog holding one image that ImageLoader fetches from the given url, stretched to a
 * width the caller chooses while its height follows the content.
 */
package com.bellevex.juniorstrong.MyViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.R;

public class AdvertisementDialog extends Dialog {
	private ImageView adver;
	private boolean isBtnVisibale = false;
	private String package_id;
	private int width;
	private String url;
	/**
	 * Width and url are only stored here; they take effect in onCreate, when the dialog is first
	 * shown.
	 */
	public AdvertisementDialog(Context context, int width, String url) {
		super(context);
		this.width = width;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_advertisement);
		adver = (ImageView) findViewById(R.id.advertise);
		ImageLoader.getInstance().displayImage(url, adver);
		// The caller's width replaces the image's layout width, and WRAP_CONTENT lets the height
		// follow the loaded picture.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adver.setLayoutParams(lp);
	}


}
