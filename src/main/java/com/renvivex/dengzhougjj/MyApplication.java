/*
 * Process-wide setup: onCreate starts JPush, ZXing's display settings and the universal image
 * loader, creates one shared Volley queue and stores this instance statically. getInstance and
 * getHttpQueues just return those statics, so they yield null before onCreate runs.
 */
package com.renvivex.dengzhougjj;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class MyApplication extends Application {

	private static final String TAG = "JPush";

	public static ImageLoader imageLoader;
	public static RequestQueue queues;
	private static MyApplication myapp;

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		// Stored before super.onCreate so getInstance already works during the rest of setup.
		myapp = this;
		super.onCreate();

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// Keeps at most the five newest JPush notifications in the tray.
		JPushInterface.setLatestNotificationNumber(this, 5);

		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		ZXingLibrary.initDisplayOpinion(this);
		// Must run before any displayImage call, including setImageLoader's.
		ImageLoader.getInstance().init(config);

		queues = Volley.newRequestQueue(this);
	}

	/**
	 * 获取实例
	 */
	public static MyApplication getInstance() {
		return myapp;
	}

	/**
	 * 设置image属性
	 * 
	 * @param url
	 * @param imageView
	 */
	public void setImageLoader(String url, ImageView imageView, int emptyUrl,
			int onfail) {
		// Options are built per call; RGB_565 decodes at two bytes per pixel instead of
		// ARGB_8888's four, halving bitmap memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(emptyUrl) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(emptyUrl) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(onfail) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static RequestQueue getHttpQueues() {
		return queues;
	}

}
