/*
 * Stand-in for the Tencent Bugly upgrade SDK's Beta (com.tencent.bugly.beta), which no public
 * registry serves. The upgrade check is an outside service: it answers that there is no newer
 * version, so nothing is shown or downloaded.
 */
package com.tencent.bugly.beta;

public class Beta {

	/**
	 * Both flags are ignored, unlike Bugly's.
	 */
	public static void checkUpgrade(boolean isManual, boolean isSilence) {
	}
}
