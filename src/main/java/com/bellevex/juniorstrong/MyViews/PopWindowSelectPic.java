/*
 * Popup with take, pick and cancel buttons for choosing a picture. Take and pick both open
 * ActivityPick for a result under request code upNumber, passing "take" or "pick" plus the way and
 * upload url, then close the popup. The window behind is dimmed as soon as the popup is built, and
 * the dismiss listener restores full opacity however the popup closes.
 */
package com.bellevex.juniorstrong.MyViews;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bellevex.juniorstrong.Activity.ActivityPick;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.WindowAlphaUtils;

public class PopWindowSelectPic extends PopupWindow {
	private View mMenuView;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	private Activity activity;

	public PopWindowSelectPic(Activity context, final String way, final String url, final int upNumber,final String id) {
		super(context);
		activity=context;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Dimming starts at construction rather than when shown; poponDismissListener undoes it.
		WindowAlphaUtils.backgroundAlpha(40 ,context);
		mMenuView = inflater.inflate(R.layout.pop_updatehead, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		//取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//销毁弹出框
				dismiss();
			}
		});
		//设置按钮监听
		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent= new Intent(activity, ActivityPick.class);
				intent.putExtra("type", "take");
				intent.putExtra("way", way);
				intent.putExtra("upload_url",url);
				// upNumber is both the request code and a switch: only the value 123 adds
				// isCampusUpload and the school id to the extras.
				if (upNumber==123) {
					intent.putExtra("isCampusUpload", true);
					intent.putExtra("school", id);
				}
				// The result returns to the calling activity's onActivityResult with requestCode
				// upNumber, so that activity must handle this code.
				activity.startActivityForResult(intent, upNumber);
				dismiss();

			}
		});

		btn_pick_photo.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				Intent intent= new Intent(activity, ActivityPick.class);
				intent.putExtra("type", "pick");
				intent.putExtra("way", way);
				intent.putExtra("upload_url",url);
				if (upNumber==123) {
					intent.putExtra("isCampusUpload", true);
					intent.putExtra("school", id);
				}
				activity.startActivityForResult(intent, upNumber);
				dismiss();
			}
		});
		//设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);


		//设置SelectPicPopupWindow弹出窗体的高自适应
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);

		this.setOutsideTouchable(true);
		//关闭时恢复窗口透明度
		this.setOnDismissListener(new poponDismissListener());
	}

	/**
	 * Every dismissal runs this, whether from cancel, take, pick or elsewhere, so the dim never
	 * outlives the popup.
	 */
	class poponDismissListener implements OnDismissListener {

		public void onDismiss() {
			LogTools.v("List_noteTypeActivity:", "我是关闭事件");
			WindowAlphaUtils.backgroundAlpha(1, activity);
		}
	}

}
