/*
 * Downloads videos into the app's internal root folder on an IntentService worker thread, either
 * the single URL in the intent or every URL in the shared batch list, and broadcasts progress and
 * batch counts. onStartCommand and onHandleIntent keep a static count of queued intents in step.
 * downloadFile writes through a temp file and retries after connection errors. When the intent's
 * flag is set and the URL has an entry in Utils.arrAllChapterIDs, downloadFile reports download
 * history once through callAPI. The static collections in Utils decide what is downloaded and
 * reported, and this service changes them.
 */
package com.talranor.demo.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talranor.demo.models.UserData;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends IntentService implements RequestListener {

    /**
     * Counts intents that onStartCommand has accepted but onHandleIntent has not yet begun. Both
     * sides update it under the class lock because they run on different threads.
     */
    public static int intWaitingIntentCount;
    /**
     * URL of the batch item being downloaded now, set before each batch download and left at the
     * last item afterwards.
     */
    public static String strDownloadAllCurrentItem = "";
    String url;
    boolean isAllVideosDownload;
    String isSplash;
    /**
     * Set for each intent from its boolean extra; while false, downloadFile never calls callAPI.
     */
    boolean isDownlaodVideo = true;
    /**
     * Set at the start of each handled intent, before any download, because downloadFile builds
     * every path from it.
     */
    String rootpath;
    public final String TAG_PUT_DOWNLOAD_HISTORY = "putDownloadHistory";

    public DownloadService() {
        super(DownloadService.class.getName());
        // With redelivery on, an intent whose onHandleIntent had not returned when the process
        // died is delivered again, so an interrupted download starts over.
        setIntentRedelivery(true);
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued for the worker,
     * so the count rises as soon as work is queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (DownloadService.class) {
            intWaitingIntentCount = intWaitingIntentCount + 1;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Decremented as soon as the worker takes the intent, so the count excludes the one now
        // running.
        synchronized (DownloadService.class) {
            intWaitingIntentCount = intWaitingIntentCount - 1;
        }
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // The chapter_video_id extra is read as a boolean flag; an intent without it turns
            // history reporting off.
            if (intent.hasExtra("chapter_video_id")) {
                isDownlaodVideo = intent.getBooleanExtra("chapter_video_id", false);
            } else {
                isDownlaodVideo = false;
            }

            rootpath = FileUtils.getRootFolderPath(getApplicationContext());
            isAllVideosDownload = bundle.getBoolean("isAllVideosDownload");
            if (isAllVideosDownload) {
                // The list size is re-read on each pass, and items are numbered from 1 in the
                // broadcasts; for three URLs the counts sent are 1, 2, 3.
                for (int i = 0; i < Utils.arrAllVideosDownloadUrls.size(); i++) {
                    strDownloadAllCurrentItem = Utils.arrAllVideosDownloadUrls.get(i);
                    String strUrl = Utils.arrAllVideosDownloadUrls.get(i);
                    int index = i + 1;
                    // Each item runs through the full retry loop, so a connection error on one
                    // item holds the whole batch on that item until it finishes or fails.
                    downloadFile(strUrl, 1, index, false);
                    updateCount(index);
                }
                // Emptied once every item has been tried, including items that failed or were
                // already on disk.
                Utils.arrAllVideosDownloadUrls.clear();

                if (intent.hasExtra("isSplash")) {
                    Utils.arrAllVideosDownloadUrls.clear();
                }
            } else {
                url = bundle.getString("url");
                // A missing or empty url extra makes the intent do nothing.
                if (!TextUtils.isEmpty(url)) {
                    Log.e("url is ", url);
                    Utils.strCurrentVideoDownloadUrl = url;
                    downloadFile(url, 2, 0, false);
                }
            }

        }
    }

    /**
     * intSingleVideo is 1 for batch and 2 for single. The local file name is the last path segment
     * as queued; for example "a/my clip.mp4" gives "my clip.mp4" (only the request has %20).
     */
    private void downloadFile(String url, int intSingleVideo, int currentIndexPosition, boolean isAlreadyDownloading) {
        int count;
        // Each pass of this loop is one complete attempt from the first byte; a normal finish
        // returns, and a connection error continues into a fresh attempt.
        while (true) try {
            // The queue and chapter lookups below keep the URL as the callers queued it.
            String encodedUrl = url.replace(" ", "%20");
            String extractPath[] = url.split("/");

            // Downloading is skipped when a regular file with the same name, ignoring case, is
            // already in the root folder.
            if (TextUtils.isEmpty(FileUtils.isFileExist(extractPath[extractPath.length - 1], rootpath))) {
                URL url1 = new URL(encodedUrl);
                URLConnection connection = url1.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length, which keeps
                // progress at 0 below.
                int lenghtOfFile = connection.getContentLength();
                InputStream input = connection.getInputStream();
                InputStream inputStream = new BufferedInputStream(input, 8192);
                // Bytes go to a temp name and take the real name only after a complete read, so
                // the exists check above never matches a half-written video.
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
                        // The product is computed as a long so large files don't overflow an int;
                        // for example, 500,000 of 2,000,000 bytes gives 25. Integer division
                        // reaches 100 only once total equals the length.
                        int progress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
                        if (InternetUtils.isConnected(getApplicationContext())) {
                            // Progress 100 is never broadcast from here; the final 100 is sent
                            // after the rename below.
                            if (progress != 100) {
                                updatePercentage(progress, intSingleVideo, currentIndexPosition);
                            } else if (progress == 100) {
                                // History is reported when the last chunk has been read, before
                                // that chunk is written; removing the map entry limits the report
                                // to one per URL.
                                if (isDownlaodVideo) {
                                    if (Utils.arrAllChapterIDs.containsKey(url)) {
                                        String videoId = Utils.arrAllChapterIDs.get(url);
                                        callAPI(videoId);
                                        Utils.arrAllChapterIDs.remove(url);
                                    }
                                }
                            }
                        }
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                }
                // With an unknown length, progress stays 0 and the report above never fires, so it
                // is made here after the stream ends.
                if (lenghtOfFile <= 0 && isDownlaodVideo && Utils.arrAllChapterIDs.containsKey(url)) {
                    String videoId = Utils.arrAllChapterIDs.get(url);
                    callAPI(videoId);
                    Utils.arrAllChapterIDs.remove(url);
                }

                // Any older file under the final name is deleted before the temp file is renamed
                // onto it.
                String filelluri = rootpath + "/" + extractPath[extractPath.length - 1];
                File file = new File(filelluri);
                file.delete();
                tmpFile.renameTo(file);
                // The URL leaves the single-download queue only after the file is in place.
                if (Utils.arrSingleVideoDownloadUrls.size() != 0) {
                    if (Utils.arrSingleVideoDownloadUrls.contains(url)) {
                        Utils.arrSingleVideoDownloadUrls.remove(url);
                    }
                }
                Thread.sleep(100);
                // Receivers get 100 only at this point, when the file already carries its final
                // name.
                updatePercentage(100, intSingleVideo, currentIndexPosition);
            } else {
                Log.e("Download Service", "NO Path");
            }
            return;
        } catch (Exception ex) {
            String internet_error = ex.getMessage();

            Log.e("Download Service", "internet_error" + internet_error);

            // Only errors whose message contains "connection", in any case, are retried; a null or
            // other message ends the attempt.
            if (internet_error != null && !internet_error.isEmpty()
                    && internet_error.toLowerCase().contains("connection".toLowerCase())) {

                Log.e("Download Service", "internet called");
                if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
                    // wait until a mobile or Wi-Fi connection is available again
                    int internetState = 0;
                    // Polls once a second with no limit until mobile or Wi-Fi is reported, then
                    // repeats the whole download.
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
                    continue;
                } else {
                    // online but refused: wait a second before trying again
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            } else {
                // Any other failure drops the URL from the single-download queue and gives up on
                // it; a batch loop then moves to its next item.
                Utils.arrSingleVideoDownloadUrls.remove(url);
                return;
            }
        }
    }

    /**
     * Sends a PUT whose body holds a video_history object (chapter id, date, time zone, source)
     * and a device key, with this service as the listener. A JSONException is only printed, and
     * the request still goes out with whatever fields were set.
     */
    private void callAPI(String strVideoID) {

        UserData userData = new UserData();

        JSONObject main = new JSONObject();

        JSONObject params = new JSONObject();

        try {
            params.put("chapter_video_id", strVideoID);
            params.put("date", Utils.checkDate());
            params.put("time_zone", Utils.getGMTTime());
            params.put("source", "android");

            main.put("video_history", params);
            main.put("device", userData.deviceKey(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getApplicationContext()).doRequestwithPUT(getApplicationContext(), TAG_PUT_DOWNLOAD_HISTORY, "https://api.backend.example/v2.0/app/appuser/video_download_history", main, Utils.getHeaderUser(getApplicationContext()), this, false);

    }

    /**
     * When connected, the broadcast carries the action, the percentage and the mode, plus the item
     * index in batch mode 1. When offline, it carries no action, only isNetConnected as read
     * again.
     */
    private void updatePercentage(int i, int intSingleVideo, int currentIndexPosition) {
        Intent intent = new Intent();
        if (InternetUtils.isConnected(getApplicationContext())) {
            intent.setAction("com.example.videoappdownload_service.PERCENTAGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.example.videoappDOWNLOAD_PERCENTAGE", i);
            intent.putExtra("isSingleVideoDownloadStatus", intSingleVideo);
            if (intSingleVideo == 1) {
                intent.putExtra("currentVideoIndex", currentIndexPosition);
            }
        } else {
            intent.putExtra("isNetConnected", InternetUtils.isConnected(getApplicationContext()));
        }
        sendBroadcast(intent);
    }

    /**
     * Has the same shape as updatePercentage and reports how many batch items have been processed
     * so far.
     */
    private void updateCount(int i) {
        Intent intent = new Intent();
        if (InternetUtils.isConnected(getApplicationContext())) {
            intent.setAction("com.example.videoappdownload_service.RESPONSE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.example.videoappDOWNLOAD_COUNT", i);
        } else {
            intent.putExtra("isNetConnected", InternetUtils.isConnected(getApplicationContext()));
        }
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The result of the history PUT is only logged; a failed report is not retried.
     */
    @Override
    public void onSuccessResponse(String requestTag, int responseCode, String responseMsg) {

        Log.e("download", "sucess");
    }

    @Override
    public void onErrorResponse(String requestTag, int responseCode, String errorMessage) {
        Log.e("download API", "Failed");

    }
}
