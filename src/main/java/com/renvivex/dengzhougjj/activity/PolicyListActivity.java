package com.renvivex.dengzhougjj.activity;

/**
 * 政策列表界面
 */
public class PolicyListActivity extends WebviewActivity {
}
