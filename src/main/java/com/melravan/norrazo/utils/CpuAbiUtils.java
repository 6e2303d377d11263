package com.melravan.norrazo.utils;

import android.os.Build;

import java.util.Arrays;

public class CpuAbiUtils {

	/** Whether the device runs code built for this ABI, e.g. "armeabi-v7a". */
	@SuppressWarnings("deprecation")
	public static boolean isAbiSupported(String abi) {
		// SUPPORTED_ABIS exists from API 21; older devices give at most two ABIs.
		String[] abis = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
		return Arrays.asList(abis).contains(abi);
	}
}
