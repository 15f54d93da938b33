/*
 * Downloads an update package over HTTP with xUtils and shows progress in a dialog the caller
 * supplies. It opens the system installer only when the file belongs to this app and is signed
 * with the same certificates. download starts the transfer and its callback drives the dialog.
 * matchesInstalledApp is the gate between a finished download and the install intent.
 */
package com.cyrotec.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本更新
 */
public class UpdataAppUtils {
    public static void download(final Context context, String urlstring, String savepath, final ProgressDialog dialog) {
        Log.e("url", urlstring);
        Log.e("savepath", savepath);
        HttpUtils httpUtils = new HttpUtils();
        // The file name under savepath is fixed. Any earlier copy is removed first, so the new
        // download starts from an empty file rather than resuming onto old data.
        File file = new File(savepath + "/moretaonew");
        if (file.exists()) {
            file.delete();
        }
        httpUtils.download(urlstring, savepath + "/moretaonew", true, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                // A result that fails the check is deleted and nothing is launched.
                if (arg0.result == null || !matchesInstalledApp(context, arg0.result)) {
                    if (arg0.result != null && arg0.result.exists()) {
                        arg0.result.delete();
                    }
                    return;
                }
                Uri uri = Uri.fromFile(arg0.result);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed because context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                Log.e("curr/total", current + "/" + total);
                // Both longs are cast to int: total 5,000,000 with current 1,250,000 shows as 25
                // percent. show runs on each tick, so the dialog appears with the first progress
                // update.
                dialog.setMax((int) total);
                dialog.setProgress((int) current);
                dialog.show();
            }
        });
    }

    /**
     * Compares the package name and the full set of signatures of the archive and of the installed
     * app. Sets make order irrelevant: installed {A} and archive {A} match, but archive {A, B}
     * does not.
     */
    private static boolean matchesInstalledApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed package can't be found, the download is rejected.
            return false;
        }
    }

}
