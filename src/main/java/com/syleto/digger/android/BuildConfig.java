package com.syleto.digger.android;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
