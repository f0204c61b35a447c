/*
 * Popup offering two upload choices plus cancel, using the pop_updatehead2 layout, where the
 * caller supplies what the two choice buttons do. Building it dims the window behind, and any
 * dismissal restores full opacity through its listener.
 */
package com.bellevex.juniorstrong.MyViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.WindowAlphaUtils;

public class PopWindowSelectWayToUpVidio extends PopupWindow {
	private View mMenuView;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	private Activity activity;

	public PopWindowSelectWayToUpVidio(Activity context, View.OnClickListener takeListener, View.OnClickListener pickListener) {
		super(context);
		activity=context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		WindowAlphaUtils.backgroundAlpha(40 ,context);
		mMenuView = inflater.inflate(R.layout.pop_updatehead2, null);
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
		btn_take_photo.setOnClickListener(takeListener);

		btn_pick_photo.setOnClickListener(pickListener);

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
	 * Restoring alpha 1 here undoes the dimming applied in the constructor, for every way the
	 * popup can close.
	 */
	class poponDismissListener implements OnDismissListener {

		public void onDismiss() {
			LogTools.v("List_noteTypeActivity:", "我是关闭事件");
			WindowAlphaUtils.backgroundAlpha(1, activity);
		}
	}

}
