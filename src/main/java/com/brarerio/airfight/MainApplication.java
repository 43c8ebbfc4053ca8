/*
 * Starts crash reporting through Bugly when the application process is created.
 */
package com.brarerio.airfight;

import com.android.tiger.MyApplication;
import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends MyApplication {
	public void onCreate(){
		super.onCreate();
		CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",false);
	}
}
