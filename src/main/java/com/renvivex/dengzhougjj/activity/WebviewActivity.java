/*
 * Puts a WebViewFragment built from the intent's title and url extras in place of the whole
 * content view; no layout of its own is set.
 */
package com.renvivex.dengzhougjj.activity;

import android.os.Bundle;

import com.renvivex.dengzhougjj.fragment.WebViewFragment;

/**
 * 网页界面：显示 title 与 url
 */
public class WebviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content,
				new WebViewFragment(getIntent().getStringExtra("title"),
						getIntent().getStringExtra("url"))).commit();
	}
}
