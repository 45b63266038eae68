/*
 * Downloads an app package over HTTP on a background thread, shows its progress in a
 * DownLoadDialog, and then hands the file to the system installer. Calling run opens the dialog
 * and starts downloadAPK. The worker thread writes the file under external storage and posts
 * DOWNLOADING, DOWNLOAD_FINISH or DOWNLOAD_FAILED to a Handler, which updates the dialog views.
 * The worker and the Handler share mProgress, length and mSavePath as plain fields. On finish the
 * Handler sets downLoadFinish and calls installAPK2, which on Android 8.0 and later may first send
 * the user to the unknown-sources settings screen.
 */
package com.dalrifen.eschool.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.dialog.DownLoadDialog;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.O)
public class UpdateManager {

    /**
     * Message codes that the worker thread posts to mUpdateProgressHandler, one per download
     * state.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAILED = 3;
    private ProgressBar mProgressBar;
    DownLoadDialog downLoadDialog;
    private String mSavePath;
    private int mProgress = 0;
    private TextView tv1, tv2;
    /**
     * Byte count from getContentLength, or -1 when the server sends none. It is a float so that
     * count / length divides as a fraction, not as integers.
     */
    private float length;
    private boolean downLoadFinish;
    private String mUrl;
    private Activity mActivity;
    /**
     * Default only: the constructor replaces it in both of its branches with the teacher or the
     * parent file name.
     */
    private String mApkName = "eschool.apk";

    /**
     * The role from MyApplication.isTeacher decides the saved file name. Nothing is downloaded
     * until run is called.
     */
    public UpdateManager(Activity context, String url) {
        if (MyApplication.isTeacher()){
            mApkName = "eschoolTeacher.apk";
        }else {
            mApkName = "eschoolParent.apk";
        }
        mActivity = context;
        mUrl = url;
    }

    public void run() {
        showDownloadDialog();
    }

    /**
     * Gets the progress bar and both text views from the dialog before downloadAPK starts, so they
     * are set before the Handler's first message uses them.
     */
    protected void showDownloadDialog() {
        downLoadDialog = new DownLoadDialog(mActivity, R.style.UpgradeDialog);
        downLoadDialog.show();
        mProgressBar = downLoadDialog.getmProgressBar();
        tv1 = downLoadDialog.getTv1();
        tv2 = downLoadDialog.getTv2();
        downloadAPK();
    }


    /**
     * Created while the object is built, so messages run on the Looper of the constructing thread,
     * normally the main thread, where view updates must happen.
     */
    private Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    mProgressBar.setProgress(mProgress);
                    tv1.setText(mProgress + "/100");
                    float megabytes = length / 1024 / 1024;
                    // Rounds to two decimals, e.g. 3,500,000 bytes is 3.3379 MB, times 100 is
                    // 333.79, rounded to 334, divided by 100f gives 3.34.
                    float roundedMegabytes = Math.round(megabytes * 100) / 100f;
                    tv2.setText(roundedMegabytes + "");
                    break;
                case DOWNLOAD_FINISH:
                    mProgressBar.setProgress(100);
                    tv1.setText("");
                    downLoadFinish = true;
                    installAPK2();
                    break;
                case DOWNLOAD_FAILED:
                    downLoadDialog.dismiss();
                    T.showShort(R.string.xiazaishibai);
                    // On failure the dialog is closed and the hosting activity is finished.
                    mActivity.finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void downloadAPK() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // If external storage is not mounted, the body is skipped and no message is
                    // posted, so the dialog stays on screen.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String sdpath = Environment.getExternalStorageDirectory() + "/";
                        mSavePath = sdpath + "eschoolload";
                        File dir = new File(mSavePath);
                        if (!dir.exists()) {
                            // mkdir creates only this one level, directly under the external
                            // storage root.
                            dir.mkdir();
                        }
                        URL url = new URL(mUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        is = conn.getInputStream();

                        length = conn.getContentLength();
                        File apkFile = new File(mSavePath, mApkName);
                        fos = new FileOutputStream(apkFile);
                        int count = 0;
                        byte buf[] = new byte[1024];
                        for (; ; ) {
                            int numread = is.read(buf);
                            count += numread;
                            // count is an int and length a float, so this divides as a fraction,
                            // e.g. 262,144 of 1,048,576 bytes gives 0.25 * 100 = 25.
                            mProgress = (int) ((count / length) * 100);
                            // 更新进度
                            mUpdateProgressHandler.sendEmptyMessage(DOWNLOADING);
                            // read returns -1 at end of stream. The progress message for that pass
                            // has already been posted, and DOWNLOAD_FINISH follows it.
                            if (numread < 0) {//下载完成
                                mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            fos.write(buf, 0, numread);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the URL, the connection, the read or the write ends the
                    // loop and posts DOWNLOAD_FAILED.
                    L.i(e.getMessage());
                    mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                } finally {
                    // A failure while closing is swallowed, and the connection is still
                    // disconnected after this block.
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (Exception ignored) {
                    }
                    if (conn != null) conn.disconnect();
                }

            }
        }).start();
    }

    protected void installAPK() {
        File apkfile = new File(mSavePath, mApkName);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + apkfile.toString());
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        mActivity.startActivity(i);
    }


    /**
     * Passed to startActivityForResult, so the activity's result callback can tell when the user
     * comes back from the install-permission screen.
     */
    public static final int REQUEST_INSTALL_APK_CODE = 10086;

    /**
     * Does nothing unless the download has finished and the file exists. On Android 7.0 and later
     * it shares the file through FileProvider, and on older versions it uses a file URI.
     */
    @SuppressLint("NewApi")
    public void installAPK2() {
        // 获取下载好的 APK 文件
        File apkFile = new File(mSavePath, mApkName);
        // 下载完成且文件存在
        if (downLoadFinish && apkFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Needed because startActivity is called with this flag set for the installer.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Android 7.0 以上要使用 FileProvider
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match a FileProvider declared with the package name plus
                    // ".fileprovider", or getUriForFile throws and the catch below only prints the
                    // error.
                    Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apkFile);
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // 该应用是否有权限安装其他来源的应用
                        boolean hasInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
                        if (!hasInstallPermission) {
                            //提醒用户开启允许安装其他来源应用的权限
                            T.showLong("");
                            // 进入设置系统应用权限界面
                            startInstallPermissionSettingActivity();
                            // Returns without installing. downLoadFinish stays true, so
                            // installAPK2 can be called again once the permission is granted.
                            return;
                        }
                    }
                    mActivity.startActivity(i);
                    // The current activity is finished right after the installer is launched.
                    mActivity.finish();
                } else {
                    i.setDataAndType(Uri.fromFile(
                            apkFile),
                            "application/vnd.android.package-archive");
                    mActivity.startActivity(i);
                    mActivity.finish();
                }


            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * 开启安装未知来源权限
     */
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Needs an Activity for startActivityForResult, which is why the class keeps mActivity and
        // not a plain Context.
        mActivity.startActivityForResult(intent, REQUEST_INSTALL_APK_CODE);
    }
}
