/*
 * Compares the server's version code with the installed one, shows a progress dialog while an APK
 * downloads, and hands the downloaded file to the system installer. checkUpdate chooses, on the UI
 * thread, between the update dialog and an up-to-date toast. downLoad shares the isDowning flag
 * and the pd dialog with its network callbacks. Its success callback calls installApk, which ends
 * the app's process after launching the installer.
 */
package com.dradabex.baselibrary.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.model.CheckVersionModel;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class UpdateAppManager {
    private static UpdateAppManager instance;
    /**
     * The one progress dialog. Each downLoad call replaces it, and the download callbacks read it
     * when they fire.
     */
    private ProgressDialog pd;

    public static synchronized UpdateAppManager Instance() {
        if (instance == null) {
            instance = new UpdateAppManager();
        }
        return instance;
    }

    /**
     * Returns 0 if the package info lookup fails, so any server version code of 1 or more then
     * counts as newer.
     */
    private int getCurrentApkVersion(Context context) {
        int version = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Builds the request parameters with platform set to "1", and a callback whose error toast
     * shows only when showLastTip is true.
     */
    public void getNewVersionFromNet(final BaseLpActivity baseLpActivity, final boolean showLastTip) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "1");
        OkHttpCallBack<CheckVersionModel> callback = new OkHttpCallBack<CheckVersionModel>(baseLpActivity) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(CheckVersionModel data) {
            }
        };
        callback.setShowErrorToast(showLastTip);
    }

    /**
     * Both version codes are read on the calling thread; only the dialog or toast is posted to the
     * UI thread. Example: server 12 and local 11 show the dialog; server 11 and local 11 show the
     * toast, and only when showLastTip is set.
     */
    private void checkUpdate(final BaseLpActivity activity, final CheckVersionModel data, final boolean showLastTip) {
        int vercode = data.getVersionCode();
        final int localCode = getCurrentApkVersion(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vercode > localCode) {
                    showUpdateDialog(activity, data);
                } else {
                    if (showLastTip) {
                        ToastUtils.toast(activity, "已经是最新版本");
                    }
                }
            }
        });
    }

    private void showUpdateDialog(final BaseLpActivity activity, final CheckVersionModel model) {
    }

    /**
     * True from the start of a download until its error or success callback runs; while it is set,
     * downLoad does not start a second download.
     */
    public boolean isDowning;

    /**
     * 安装apk
     */
    public void installApk(Context context, File file) {
        Intent intent = new Intent();
        /* 调用系统安装程序安装 */
        intent.setAction(Intent.ACTION_VIEW);

        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //  通过FileProvider创建一个content类型的Uri
            apkUri = FileProvider.getUriForFile(context, "com.qingtime.icare.FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, context.getContentResolver().getType(apkUri));
        } else {
            apkUri = Uri.fromFile(file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(intent);
            // The process is killed right after the installer starts, so the caller's code after
            // this call does not run. If startActivity throws, the exception is printed and the
            // app keeps running.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 下载APK
     *
     * @param model 模型
     */
    private void downLoad(final BaseLpActivity activity, CheckVersionModel model) {
        // While a download is running, a repeat call only swaps in a fresh dialog at 0%. Because
        // the callbacks read pd when they fire, later progress updates drive the new dialog.
        if (isDowning) {
            pd.dismiss();
            pd = new ProgressDialog(activity);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMax(100);
            pd.setProgress(0);
            pd.show();
        } else {
            isDowning = true;
            pd = new ProgressDialog(activity);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMax(100);
            pd.setProgress(0);
            pd.show();
            // Saves the file as qingTime.apk under FileManager.getDownloadPath(). Each dialog
            // change is posted with runOnUiThread so it happens on the UI thread, whichever thread
            // calls back.
            NetManager.download(model.getUrl(), new FileCallBack(FileManager.getDownloadPath(), "qingTime.apk") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Clearing the flag lets the next downLoad call start a new download.
                    isDowning = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                        }
                    });
                }

                @Override
                public void onResponse(final File response, int id) {
                    isDowning = false;
                    if (pd != null && pd.isShowing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.cancel();
                                pd.dismiss();
                            }
                        });
                    }
                    // installApk runs on the callback's thread without waiting for the posted
                    // dismiss, and it ends the process.
                    installApk(activity, response);
                }

                @Override
                public void inProgress(final float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    if (pd != null && pd.isShowing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress value is multiplied by 100 to match setMax(100), so
                                // 0.42 shows as 42.
                                pd.setProgress((int) ((progress) * 100));
                            }
                        });
                    }
                }
            });
        }
    }
}
