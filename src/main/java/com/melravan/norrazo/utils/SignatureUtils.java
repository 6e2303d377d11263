package com.melravan.norrazo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * Reads the signing certificates of an installed package and hashes one of them.
 */
public class SignatureUtils {

	/** The signing certificates of an installed package, or null when it is not installed. */
	@SuppressWarnings("deprecation")
	public static Signature[] getPackageSignatures(Context context, String packageName) {
		try {
			// GET_SIGNATURES is deprecated from API 28. The array may hold more than one
			// certificate.
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Lowercase hex MD5 of a certificate, the usual form of an app signature. */
	public static String hashSignature(byte[] signature) {
		// This passes GlobalConfig.context, not a caller's context.
		return com.melravan.download.FileUtils.md5Bytes(GlobalConfig.context, signature);
	}
}
