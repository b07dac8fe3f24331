/*
 * Stores itself in a static field readable through getInstance, starts MainActivity, and finishes
 * at once so it does not stay behind.
 */
package com.renvivex.dengzhougjj.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：打开主界面
 */
public class LoadingActivity extends BaseActivity {

	private static LoadingActivity instance;

	public static LoadingActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
