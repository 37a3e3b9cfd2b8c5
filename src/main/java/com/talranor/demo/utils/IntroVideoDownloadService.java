/*
 * Downloads one intro video into the app's internal root folder on an IntentService worker thread
 * and broadcasts its progress. onHandleIntent takes the URL from the intro_video_url extra and
 * hands it to downloadFile. downloadFile writes to a temp file, renames it on completion and
 * retries after connection errors. The video_url field keeps the URL as received, so each retry
 * starts from it.
 */
package com.talranor.demo.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class IntroVideoDownloadService extends IntentService {

    private String rootpath;
    private String video_url;
    public IntroVideoDownloadService() {
        super(IntroVideoDownloadService.class.getName());
        // With redelivery on, an intent whose handling was cut short by the process dying is
        // delivered again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Resolved before the extras are checked, so the folder is created even when the intent
        // carries no URL.
        rootpath = FileUtils.getRootFolderPath(getApplicationContext());

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            video_url = bundle.getString("intro_video_url");
            if (!TextUtils.isEmpty(video_url)) {
                Log.e("url is ", video_url);
                // Shares the static current-download field with DownloadService.
                Utils.strCurrentVideoDownloadUrl = video_url;
                downloadFile(video_url);
            }
        }

    }

    private void downloadFile(String url) {
        int count;
        // Each pass is one complete attempt from the first byte; finishing, or finding the file
        // already on disk, returns, and connection errors loop back.
        while (true) try {
            // Spaces are encoded in url itself, so the file name taken below also carries %20; for
            // example, intro clip.mp4 is saved as intro%20clip.mp4.
            if (url.contains(" ")) {
                url = url.replace(" ", "%20");
            }

            String extractPath[] = url.split("/");

            // When a file of that name, ignoring case, already exists, nothing is downloaded and
            // no progress is broadcast.
            if (TextUtils.isEmpty(FileUtils.isFileExist(extractPath[extractPath.length - 1], rootpath))) {
                URL url1 = new URL(url);
                URLConnection connection = url1.openConnection();
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                InputStream input = connection.getInputStream();
                InputStream inputStream = new BufferedInputStream(input,8192);
                // Writing to a temp name and renaming after the full read means the exists check
                // never matches a partial file.
                String temp = rootpath + "/" + "temp" + extractPath[extractPath.length - 1];
                File tmpFile = new File(temp);
                String pathWithStatus = tmpFile.getAbsolutePath();
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(pathWithStatus);
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        int progress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
                        if (InternetUtils.isConnected(getApplicationContext())) {
                            // Progress is broadcast only when the length is known and below 100;
                            // for example, 300 of 1,200 bytes broadcasts 25. Without a length
                            // header, receivers hear nothing until the final 100.
                            if (lenghtOfFile > 0 && progress != 100) {
                                updatePercentage(progress);
                            }
                        }
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    inputStream.close();
                }

                String filelluri = rootpath + "/" + extractPath[extractPath.length - 1];
                File file = new File(filelluri);
                // Any older file at the final name is removed before the rename.
                file.delete();
                tmpFile.renameTo(file);
                if (Utils.arrSingleVideoDownloadUrls.size() != 0) {
                    if (Utils.arrSingleVideoDownloadUrls.contains(url)) {
                        Utils.arrSingleVideoDownloadUrls.remove(url);
                    }
                }

                // The single 100 broadcast comes only after the file has its final name.
                updatePercentage(100);
            }
            return;
        } catch (Exception ex) {
            String internet_error = ex.getMessage();

            Log.e("Intro Download Service", "internet_error" + internet_error);

            // A null or empty message, or one without "connection" in any case, ends the download
            // with no retry and no broadcast.
            if (internet_error != null && !internet_error.isEmpty()) {

                if (internet_error.toLowerCase().contains("connection".toLowerCase())) {

                    Log.e("Intro Download Service", "internet called");
                    if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
                        // wait until a mobile or Wi-Fi connection is available again
                        int internetState = 0;
                        // Polls each second with no limit until mobile or Wi-Fi is reported.
                        do {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            internetState = NetworkUtil.getConnectivityStatus(this);
                            if (internetState == NetworkUtil.TYPE_MOBILE || internetState == NetworkUtil.TYPE_WIFI) {
                                break;
                            }
                        } while (true);
                        // The retry uses the stored video_url, and its spaces are encoded again at
                        // the top of the loop.
                        url = video_url;
                        continue;
                    } else {
                        // online but refused: wait a second before trying again
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        url = video_url;
                        continue;
                    }

                }
            }
            return;
        }
    }

    /**
     * Unlike DownloadService, always sends the intro action with the percentage, whether or not
     * the device is online.
     */
    private void updatePercentage(int i) {
        Intent intent = new Intent();
        intent.setAction("com.example.videoappdownload_service.INTRO_VIDEO_PERCENTAGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.videoappINTRO_VIDEO_DOWNLOAD_PERCENTAGE", i);
        sendBroadcast(intent);
    }
}
