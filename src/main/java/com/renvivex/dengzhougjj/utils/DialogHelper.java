/*
 * Builds an AlertDialog with one or two buttons and returns it already showing.
 */
package com.renvivex.dengzhougjj.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 对话框
 */
public class DialogHelper {

	/**
	 * 确认对话框；isForce 时没有取消按钮，也无法关闭
	 */
	public static AlertDialog Confirm(Context context, CharSequence title,
			CharSequence message, CharSequence okText,
			final DialogInterface.OnClickListener okListener,
			CharSequence cancelText, boolean isForce,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setCancelable(!isForce);
		if (!isForce) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		final AlertDialog dialog = builder.show();
		// This must come after show, because getButton returns null before the dialog is created.
		// AlertDialog's own button closes the dialog after calling its listener. The handler
		// installed here calls okListener directly and skips that close, so a forced dialog stays
		// open after every click.
		if (isForce) {
			// 强制更新：点击后对话框保持显示
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
		}
		return dialog;
	}
}
