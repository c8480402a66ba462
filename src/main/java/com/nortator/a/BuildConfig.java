package com.nortator.a;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
