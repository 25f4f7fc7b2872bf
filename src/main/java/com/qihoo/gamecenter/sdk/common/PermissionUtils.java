/*
 * Requests whichever of the phone-state and external-storage permissions are not yet granted,
 * picking a request code by which ones are missing, and checks single permissions.
 */
package com.qihoo.gamecenter.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

	public static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};


	/**
	 * Runtime permissions exist only from Android M, so older versions return without asking; the
	 * answer reaches the activity's onRequestPermissionsResult with code 101, 102 or 103.
	 */
	public static void requestPermissions(Activity activity, String[] permissions) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return;
		}
		int permissionCheckRWSD = 0;
		permissionCheckRWSD = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionCheckRP = 0;
		permissionCheckRP = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.READ_PHONE_STATE);
		String[] requestPermissions;
		int requestCode;
		// With both missing, the caller's array is passed as given; with both granted, nothing is
		// requested.
		if (permissionCheckRWSD != PackageManager.PERMISSION_GRANTED
				&& permissionCheckRP != PackageManager.PERMISSION_GRANTED) {
			requestPermissions = permissions;
			requestCode = 103;//读写存储和读电话状态
		} else if (permissionCheckRWSD != PackageManager.PERMISSION_GRANTED) {
			requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
			requestCode = 101;//读写存储
		} else if (permissionCheckRP != PackageManager.PERMISSION_GRANTED) {
			requestPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
			requestCode = 102;//读电话状态
		} else {
			return;
		}
		ActivityCompat.requestPermissions(activity, requestPermissions,
				requestCode);
	}



	/**
	 * True only when the check returns PERMISSION_GRANTED; unlike requestPermissions, it has no
	 * pre-M shortcut.
	 */
	public static boolean hasPermission(Activity activity, String permission) {
		return ActivityCompat.checkSelfPermission(activity, permission)
				== PackageManager.PERMISSION_GRANTED;
	}

}
