/*
 * Stand-in for com.thirdparty.sdk.core.PackageInfoTool, part of an outside SDK that no public
 * registry serves. It asks the package manager which store installed a package.
 */
package com.thirdparty.sdk.core;

import android.content.Context;

public class PackageInfoTool {

	/**
	 * Returns the installer's package name, or null when none is recorded (installed by adb, say).
	 */
	public static String getInstaller(Context context, String packageName) {
		return context.getPackageManager().getInstallerPackageName(packageName);
	}
}
