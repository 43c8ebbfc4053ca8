/*
 * Keeps the running Application in a static field so code without a Context can reach resources
 * and preferences; getInstance returns null until onCreate has run.
 */
package com.android.tiger;

import android.app.Application;

public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
