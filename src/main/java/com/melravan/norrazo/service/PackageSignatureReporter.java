/*
 * Sends one analytics event that describes the app's own package: its name, the Logger debug flag
 * and, for each signing certificate, a hash paired with the installer name. Nothing is sent when
 * no signatures are found.
 */
package com.melravan.norrazo.service;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.thirdparty.sdk.core.PackageInfoTool;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.utils.Logger;
import com.melravan.norrazo.utils.SignatureUtils;

public class PackageSignatureReporter {

    /**
     * 统计程序签名信息
     */
    public static void reportPackageSignature(Context c) {
        StringBuilder sb = new StringBuilder();
        String pack = c.getPackageName();
        Signature[] sigs = SignatureUtils.getPackageSignatures(c, pack);
        if (sigs == null || sigs.length == 0) {
            return;
        }

        String installer = PackageInfoTool.getInstaller(c, pack);
        sb.append(pack);
        sb.append("(Debug: " + Logger.isDebug() + ")");
        for (int i = 0; i < sigs.length; i++) {
            String sig = SignatureUtils.hashSignature(sigs[i].toByteArray());
            if (!TextUtils.isEmpty(sig)) {
                // Signatures with an empty hash are skipped, and the same installer string repeats
                // in every entry, e.g. "pkg(Debug: false) [<hash>: <installer>]" for one
                // signature.
                sb.append(" [").append(sig).append(": ").append(installer).append("]");
            }
        }

        AnalyticsHelper.trackEventWithParam(
                c,
                "package_signature4",
                "package_info",
                sb.toString());

    }
}
