/*
 * Handles broadcasts that carry a DownloadManager download id and, when that id matches the one
 * stored under "reference" in the "config" preferences, launches the package installer for the
 * downloaded APK. onReceive does the id check. installAPK builds the install intent from the file
 * that queryDownloadedApk resolves, by asking DownloadManager for a successful download with the
 * stored id. openFile and getMIMEType open any file with a viewer chosen by its extension.
 */
package com.selretix.teajxc.broadcastrececeiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selretix.teajxc.MyApplication;

import java.io.File;

public class UpgradeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "UpgradeBroadcastReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: 接收到广播");
        // Id of the download this broadcast reports, or -1 when the extra is absent.
        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        long reference = sharedPreferences.getLong("reference", -1);
        // Only the download saved under "reference" is handled; broadcasts for any other download
        // stop here with no side effects.
        if (reference != myDwonloadID) {
            return;
        }
        Log.d(TAG, "onReceive: reference:" + reference + "myDwonloadID" + myDwonloadID);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // installAPK locates the file again through queryDownloadedApk, using the stored id.
        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(myDwonloadID);
        installAPK(context, downloadFileUri);
    }

    /*打开安装程序*/
    private void installAPK(Context context, Uri downloadFileUri) {
        // Builds an ACTION_VIEW intent for the APK found by queryDownloadedApk and starts it.
        Log.d(TAG, "installAPK: ");
        Uri uri;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        //查询文件
        File myFile = queryDownloadedApk(context);
        // Null means no successful download with the stored id has a local URI, so a
        // download-failure toast is shown instead.
        if (myFile == null) {
            Toast.makeText(context, "下载失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
            return;
        }
        //根据版本号来判断
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.selretix.teajxc.fileprovider", myFile);
            Log.d(TAG, "installAPK: 24");
        } else {
            uri = Uri.fromFile(myFile);
            Log.d(TAG, "installAPK: 23");
        }
        // A receiver's context is not an activity, so startActivity needs the new-task flag here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //增加读取权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The APK MIME type routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns the local file of the download saved under "reference", or null when no id is
     * stored, the cursor is null, no successful download matches, or the local URI is empty. It is
     * static and reads preferences through the application context, so the caller only supplies a
     * context for the DownloadManager service.
     */
    public static File queryDownloadedApk(Context context) {
        File targetApkFile = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        long downloadId = sharedPreferences.getLong("reference", -1);
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Filtering by STATUS_SUCCESSFUL makes pending, paused or failed downloads give an
            // empty cursor, and so null.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // COLUMN_LOCAL_URI holds a URI string; its path part becomes the File
                        // path.
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return targetApkFile;
    }


    /**
     * Opens a file with whatever activity handles the MIME type derived from its extension, and
     * shows a toast when none is found.
     */
    private void openFile(File file, Context context) {

        Intent intent = new Intent();
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //获取文件file的MIME类型
        String type = getMIMEType(file);
        Uri uri;
        FileProvider.getUriForFile(context, "com.selretix.teajxc.fileprovider", file);
        uri = Uri.fromFile(file);
        //设置intent的data和Type属性。
        intent.setDataAndType(uri, type);
        //增加读取权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        //跳转
        try {
            // startActivity throws when no activity matches; the catch turns that into a toast.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param file
     */
    private String getMIMEType(File file) {

        // The text after the last dot, lowercased, is the extension: "a.APK" gives "apk". A name
        // without a dot makes lastIndexOf return -1, so the whole name is used. The lookup returns
        // null for unknown extensions.
        String fName = file.getName();
        /* 获取文件的后缀名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }
}
