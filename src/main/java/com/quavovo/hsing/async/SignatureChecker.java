/*
 * Runs as a task that compares the version code saved in PreferenceStore with the installed
 * version code and saves the installed one when they differ, then reads the package's signing
 * certificates.
 */
package com.quavovo.hsing.async;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.PreferenceStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureChecker implements Runnable {
    @Override
    public void run() {
        // check whether version upgrade
        int storeVersion = PreferenceStore.getInstance().getVersion();
        int versionCode = AppInfoUtil.getVersionCode(HSingApplication.getContext());
        // Writing only on a change leaves preferences untouched on a repeat run with the same
        // version; after an upgrade the stored value becomes the new version code.
        if (storeVersion != versionCode) {
            PreferenceStore.getInstance().setVersion(versionCode);
        }

        try {
            PackageInfo info = HSingApplication.getContext().getPackageManager().getPackageInfo(HSingApplication.getContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }
}
