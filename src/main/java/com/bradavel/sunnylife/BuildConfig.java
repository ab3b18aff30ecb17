package com.bradavel.sunnylife;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
