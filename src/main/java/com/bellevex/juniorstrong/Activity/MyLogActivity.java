/*
 * Work-log screen whose onCreate only calls the parent's onCreate and sets no layout of its own.
 */
package com.bellevex.juniorstrong.Activity;

import android.os.Bundle;

/**
 * 个人工作日志查看界面
 *
 */
public class MyLogActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
