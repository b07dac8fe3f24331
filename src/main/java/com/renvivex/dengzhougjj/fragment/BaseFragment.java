/*
 * Lets subclasses build their view the way an activity does. The framework's onCreateView stores
 * the container, creates a progress dialog, calls the one-argument hook, and returns whatever
 * setContentView inflated.
 */
package com.renvivex.dengzhougjj.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类在 onCreateView(Bundle) 中调用 setContentView
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected ProgressDialog mProgressDialog;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so setContentView can inflate against the real parent for layout params without
		// attaching to it.
		this.container = container;
		mProgressDialog = new ProgressDialog(getActivity());
		onCreateView(savedInstanceState);
		return contentView;
	}

	/**
	 * Subclasses must call setContentView here. Otherwise contentView stays null, the fragment has
	 * no view, and findViewById throws.
	 */
	public void onCreateView(Bundle savedInstanceState) {
	}

	public void setContentView(Fragment fragment, int layoutResID) {
		contentView = LayoutInflater.from(fragment.getActivity()).inflate(
				layoutResID, container, false);
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}
}
