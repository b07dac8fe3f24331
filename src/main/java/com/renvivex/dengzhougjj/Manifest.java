/*
 * Holds the fully qualified name of the app's custom JPush message permission.
 */
package com.renvivex.dengzhougjj;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.renvivex.dengzhougjj.permission.JPUSH_MESSAGE";
	}
}
