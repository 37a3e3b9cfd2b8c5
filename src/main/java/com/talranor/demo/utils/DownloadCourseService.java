/*
 * Downloads, in the background, each URL from an intent's "urls" list into the app's root folder,
 * handling one intent at a time. A file that already exists is skipped. Otherwise the file is
 * streamed into a temp-prefixed file and renamed to its final name once complete, so a partly
 * written file never carries the final name. Two static fields expose state to other code: the URL
 * being handled and how many delivered intents have not yet started. A timeout while offline
 * blocks until a mobile or Wi-Fi connection returns, and then the same file is retried.
 */
package com.talranor.demo.utils;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadCourseService extends IntentService {

    ArrayList<String> arrAllVideosDownloadUrls = new ArrayList<>();
    String rootpath;
    public static String strDownloadAllCurrentItem = "";
    /**
     * Incremented when an intent arrives and decremented when its handling starts, both under the
     * class lock, so it counts intents still queued.
     */
    public static int intWaitingIntentCount = 0;

    public DownloadCourseService() {
        super(DownloadCourseService.class.getName());
        // With redelivery, if the process is killed mid-download, the system restarts the service
        // with the last intent. Files that already finished are then skipped by the existence
        // check.
        this.setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (DownloadCourseService.class) {
            intWaitingIntentCount += 1;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized (DownloadCourseService.class) {
            intWaitingIntentCount -= 1;
        }
        // An intent without extras is consumed with no work, although the counter was already
        // decremented above.
        if (intent.getExtras() != null) {

            // Replaces the field with the intent's list, and the URLs are handled one after
            // another in list order.
            arrAllVideosDownloadUrls = intent.getStringArrayListExtra("urls");
            rootpath = FileUtils.getRootFolderPath(getApplicationContext());

            for (int i = 0; i < arrAllVideosDownloadUrls.size(); i++) {
                strDownloadAllCurrentItem = arrAllVideosDownloadUrls.get(i);
                downloadFile(arrAllVideosDownloadUrls.get(i));
            }

            arrAllVideosDownloadUrls.clear();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void downloadFile(String url) {

        boolean retry;
        do {
        retry = false;
        InputStream input = null;
        OutputStream output = null;
        try {

            // Only spaces are escaped. For example, "a b.mp4" becomes "a%20b.mp4", which is also
            // the name the file is saved under.
            if (url.contains(" ")) {
                url = url.replace(" ", "%20");
            }

            // Everything after the last slash, including any query, names both the temp file and
            // the final file.
            String[] filename = url.split("/");
            String fileExist = FileUtils.isFileExist(filename[filename.length - 1], rootpath);
            // An empty result from isFileExist is treated as not yet downloaded.
            if (TextUtils.isEmpty(fileExist)) {
                URL urlToDownload = new URL(url);

                URLConnection conection = urlToDownload.openConnection();
                conection.connect();
                int fileLength = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(
                        conection.getInputStream(), 8192);

                // Writes to rootpath/temp<name> first; for example, lesson.mp4 is written to
                // templesson.mp4 until it is complete.
                File actuallyDownloading = new File(rootpath + "/temp" + filename[filename.length - 1]);
                // Output stream
                output = new FileOutputStream(actuallyDownloading.getAbsolutePath());
                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    int progresspercent = (int) ((total * 100) / fileLength);
                    output.write(data, 0, count);


                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // Removing any existing destination first lets the rename succeed where an older
                // file was left behind.
                File destination = new File(rootpath + "/" + filename[filename.length - 1]);
                //in case something went wrong before and was left
                destination.delete();
                //rename
                actuallyDownloading.renameTo(destination);

                Log.e("Course", "Downloaded " + url);
            } else {
                Log.e("Course", "Already done " + url);
            }


        } catch (Exception e) {

            // Streams are closed here only on failure; the success path has already closed them
            // above.
            closeQuietly(output);
            closeQuietly(input);

            String errmsg = e.getMessage();

            if (errmsg != null && !errmsg.isEmpty()) {
                // Only a timeout message leads to a retry. Any other exception ends work on this
                // URL, and the caller's loop moves on to the next one.
                if (errmsg.contains("Connection timed out")) {
                    int type = NetworkUtil.getConnectivityStatus(DownloadCourseService.this);
                    if (type == NetworkUtil.TYPE_NOT_CONNECTED) {
                        // wait until a mobile or wifi connection is back
                        int count = 1;
                        // Polls once a second with no upper limit. count serves only as a loop
                        // flag and is set to 0 once mobile or Wi-Fi is back.
                        while (count > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }

                            type = NetworkUtil.getConnectivityStatus(DownloadCourseService.this);
                            if (type == NetworkUtil.TYPE_MOBILE || type == NetworkUtil.TYPE_WIFI) {
                                count = 0;
                            } else {
                                count++;
                            }
                        }
                    }

                    // Also reached when the connection is still up, so a timeout on a live
                    // connection is retried at once.
                    retry = true;
                }
            }
        }
        } while (retry);
    }

    /**
     * Close errors are swallowed, so cleanup cannot replace the exception being handled.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }


}
