/*
 * Shows the description of a Version passed in the intent and, when the button is pressed,
 * downloads the update package through the system DownloadManager while showing progress.
 * startDownload enqueues the request, saves the download id in the "config" preferences under
 * "reference", registers a DownloadChangeObserver on the downloads provider, and registers an
 * UpgradeBroadcastReceiver for ACTION_DOWNLOAD_COMPLETE. Each provider change calls
 * queryDownloadStatus, which reads the row for downloadID and updates the bar and text on the UI
 * thread. downloadID and total_size are the state shared between the click path and the observer.
 */
package com.selretix.teajxc;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.selretix.teajxc.bean.Version;
import com.selretix.teajxc.broadcastrececeiver.UpgradeBroadcastReceiver;

public class UpgradeActivity extends AppCompatActivity {
    private static final String TAG = "UpgradeActivity";

    Context context;
    Button button_upgrade;
    ContentLoadingProgressBar progressBar;
    TextView textView_progress;
    TextView textView_description;
    /**
     * Assigned by enqueue in startDownload, and used by the observer to filter the query to this
     * download's row.
     */
    long downloadID;
    /**
     * Replaced in onCreate by versionInfo.getFileSize() before any download can start; it is the
     * divisor for the percentage, not the total that DownloadManager reports.
     */
    int total_size = 12253033;//下载文件总字节数

    Version versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry a Version under "version"; the next lines call
        // getFileSize and getDescription on it directly.
        versionInfo = (Version) bundle.getSerializable("version");
        Log.d(TAG, "onCreate: " + versionInfo);
        total_size = versionInfo.getFileSize();
        Log.d(TAG, "onCreate: " + total_size);

        setTitle("茶园助手版本升级");
        button_upgrade = findViewById(R.id.button_upgrade);
        context = this;
        progressBar = findViewById(R.id.pb_upgrade);
        textView_progress = findViewById(R.id.tv_progress);
        textView_description = findViewById(R.id.tv_description);
        textView_description.setText(versionInfo.getDescription());
        button_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressBar.setVisibility(View.VISIBLE);
                startDownload();
            }
        });

    }

    /**
     * It is built with a Handler created on the main thread in startDownload, so onChange and each
     * status query run on that thread.
     */
    class DownloadChangeObserver extends ContentObserver {

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            queryDownloadStatus();
        }

        /***
         * 查询下载状态，计算下载进度
         */
        private void queryDownloadStatus() {
            Log.d(TAG, "queryDownloadStatus: ");
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int COLUMN_TITLE = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
                int COLUMN_TOTAL = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int COLUMN_SIZE = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                String title = c.getString(COLUMN_TITLE);
                int total = c.getInt(COLUMN_TOTAL);
                int size = c.getInt(COLUMN_SIZE);
                int reason = c.getInt(columnReason);
                Log.d("tag", title + "\nDownloaded " + size + " / " + total);
                // Integer division gives whole percent; for example, 6,126,517 bytes × 100 /
                // 12,253,033 = 50. The product size × 100 fits in an int only while size stays
                // below about 21.4 million bytes.
                final int progress = size * 100 / total_size;
                UpgradeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        textView_progress.setText("下载进度：" + progress + "%");
                    }
                });

                // PAUSED and PENDING have no break and fall through into the RUNNING case, so each
                // logs every label below it until that break.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        Log.v("tag", "STATUS_PAUSED");
                    case DownloadManager.STATUS_PENDING:
                        Log.v("tag", "STATUS_PENDING");
                    case DownloadManager.STATUS_RUNNING:
                        Log.v("tag", "STATUS_RUNNING");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Log.v("tag", "下载完成");
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Log.v("tag", "STATUS_FAILED");
                        //清除已下载的内容
                        downloadManager.remove(downloadID);
                        break;
                }
            }
            // The cursor is closed whether or not a row was found.
            if (c != null) {
                c.close();
            }
        }
    }

    /***
     * 开始下载
     */
    public void startDownload() {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("http://www.teaserver.example:8084/download");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("茶园助手版本升级");
        request.setDescription("茶园助手版本升级");
        DownloadChangeObserver downloadChangeObserver = new DownloadChangeObserver(new Handler());
        getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true, downloadChangeObserver);
        // 设置下载的路径
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "teajxc.apk");
        // The returned id is the only link between this request, the observer query and the stored
        // preference.
        downloadID = downloadManager.enqueue(request);
        //存储下载ID
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("reference", downloadID);
        // commit writes the preference synchronously, so "reference" is stored before this method
        // returns and before the receiver is registered.
        editor.commit();
        //注册接收广播
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered on this activity for the system's download-complete
        // broadcast.
        registerReceiver(new UpgradeBroadcastReceiver(), filter);
    }

}
