/*
 * Runs a background thread that checks every 500 ms whether this app's own package is in the
 * foreground, in the background or gone from the running-process list, and starts or stops the
 * given InstService server to match. The volatile stop flag is shared between the caller and the
 * polling thread: startApplicationWatchdog clears it and launches the loop, and stop() sets it so
 * the loop exits.
 */
package com.google.android.testing.nativedriver.server.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import com.experitest.android.InstService;
import com.google.android.testing.nativedriver.server.web.SleepingBeauty;

import java.util.List;

public class ApplicationMonitor {
	private final ActivityManager mActivityManager;
	private String applicationPackage = null;
	/**
	 * True means no watchdog is running; volatile so the polling thread sees a stop() made from
	 * another thread.
	 */
	private volatile boolean stop = true;
	private enum ApplicationStatus {FOREGROUND,BACKGROUND,DESTROY}
	private final String TAG = "Experitest";
	private final Context context;

	public ApplicationMonitor(ActivityManager activityManager, Context context) {
		this.context = context;
		this.mActivityManager = activityManager;
		// Process entries are compared against this package name, so the monitor always watches
		// the app that owns the context.
		applicationPackage = context.getPackageName();
	}

	public void startApplicationWatchdog(final InstService instService) {
		// Refuses to start a second polling thread while the flag shows one is running.
		if(!stop){
			Log.w(TAG,"application watch dog is already running");
			return;
		}
		stop = false;
		Thread t = new Thread("application watch dog"){
			@Override
			public void run() {
				while(!stop){
					try {
						// Sleeps before each check, so the first status read happens about 500 ms
						// after start.
						SleepingBeauty.sleep(500);
						// The server call is made on every pass, not only when the status changes:
						// a foreground app gets startServer roughly twice a second, and a
						// background or gone app gets stopServer.
						switch (getApplicationStatus()) {

						case DESTROY:				
							Log.i(TAG, "The application destroyed, will kill the " + context.getPackageName() + " experitest service");
							instService.stopServer();
							break;	
						case BACKGROUND:
							instService.stopServer();
							break;
						case FOREGROUND:
							instService.startServer();
							break;

						default:
							continue;
						}   


					} catch (Exception e) {
						// Any failure is logged and the loop keeps polling; for example, an empty
						// process list makes get(0) throw here.
						Log.w(TAG,"Can not get application status");

					}

				}

			}
		};
		t.start();
	}


	/**
	 * Treats the first entry of getRunningAppProcesses as the top process; if it is this package,
	 * its importance picks FOREGROUND or BACKGROUND, and if the package appears later in the list
	 * it is BACKGROUND. Only pkgList[0] of each entry is compared.
	 */
	private ApplicationStatus getApplicationStatus() {
		mActivityManager.getAppTasks();
		List<RunningAppProcessInfo> runningAppProcessInfo = mActivityManager.getRunningAppProcesses();
		// A null list cannot be told apart from a dead app, so it counts as DESTROY and stops the
		// server.
		if(runningAppProcessInfo==null){
			Log.w(TAG,"Can not get runningAppProcessInfo");
			return ApplicationStatus.DESTROY;
		}
		if(runningAppProcessInfo.get(0).pkgList[0].equals(applicationPackage)){
			if (runningAppProcessInfo.get(0).importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return ApplicationStatus.FOREGROUND;
			}
			return ApplicationStatus.BACKGROUND;
		}
		for(RunningAppProcessInfo process : runningAppProcessInfo){
			if(process.pkgList[0].equals(applicationPackage)){
                return ApplicationStatus.BACKGROUND;

			}
		}




		// The package was in no entry, so the process is taken to be gone.
		return ApplicationStatus.DESTROY;

	}
	/**
	 * The loop exits after finishing its current sleep and check; startApplicationWatchdog can
	 * then start a new thread.
	 */
	public void stop(){
		stop = true;
	}

}
