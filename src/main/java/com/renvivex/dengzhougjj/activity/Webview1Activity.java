package com.renvivex.dengzhougjj.activity;

/**
 * 外部网页界面
 */
public class Webview1Activity extends WebviewActivity {
}
