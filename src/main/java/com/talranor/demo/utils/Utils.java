package com.talranor.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.propertychapterdetail.ImageSliderEmptyValuesListener;
import com.talranor.demo.session.Session;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Shared state of the screens (paging offsets, download queues, flags) and helpers for
 * requests, dates, views and files.
 */
public class Utils {

    /** Header names the backend reads. */
    public static final String HEADER_APP_AUTHORIZATION = "App-Authorization";
    public static final String HEADER_USER_AUTHORIZATION = "User-Authorization";
    public static final String HEADER_DEVICE_KEY = "Device-Key";
    /** The app's own key, sent before a user signs in. */
    public static final String APP_AUTH_KEY = "YOUR_APP_AUTH_KEY";

    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    // paging offsets and totals of the lists
    public static int CourseOffset = 0;
    public static int ChapterOffset = 0;
    public static int SectionOffset = 0;
    public static int NotesOffset = 0;
    public static int NotificationOffset = 0;
    public static int FavsOffset = 0;
    public static int totalCountCourse = 0;
    public static int totalCountChapter = 0;
    public static int totalCountSection = 0;
    public static int totalCountNotify = 0;
    public static int totalCountFav = 0;

    // downloads: queued single downloads, the batch list, download URL -> chapter_video_id
    public static ArrayList<String> arrSingleVideoDownloadUrls = new ArrayList<String>();
    public static ArrayList<String> arrAllVideosDownloadUrls = new ArrayList<String>();
    public static HashMap<String, String> arrAllChapterIDs = new HashMap<String, String>();
    public static String strCurrentVideoDownloadUrl = null;

    public static ArrayList<ChapterData> arrayFavList = new ArrayList<ChapterData>();
    public static ArrayList<ChapterData> arrayHistoryList = new ArrayList<ChapterData>();

    // screen flags
    public static boolean result = false;
    public static boolean quiz_complete = false;
    public static boolean isbackpressed = false;
    public static int isSequence = 0;
    public static int sequenceposition = 0;
    public static int pausedTime = 0;
    public static int videoPlayedTime = 0;
    public static boolean isMuteFirstTime = false;
    public static boolean isChapterSelected = false;
    public static boolean isRedirectionToChapter = false;
    public static boolean isChapterFromSectionList = false;
    public static boolean isFromFav = false;
    public static boolean isFromHis = false;
    public static boolean isCourseintroDownloading = false;
    public static boolean isNotes = false;
    public static int intCurretnSliderIndex = 0;
    public static ImageSliderEmptyValuesListener mLisener;

    private static Gson gson;

    /**
     * @return the headers of a signed-in user's request: the app's and the user's tokens
     */
    public static Map<String, String> getHeaderUser(Context context) {
        Session session = new Session(context);
        Map<String, String> header = new HashMap<String, String>();
        String appToken = session.getAppAuthAccessToken();
        header.put(HEADER_APP_AUTHORIZATION, appToken == null || appToken.isEmpty() ? APP_AUTH_KEY : appToken);
        header.put(HEADER_USER_AUTHORIZATION, session.getUserAccessToken());
        header.put(HEADER_DEVICE_KEY, UserData.getDeviceKey(context));
        return header;
    }

    /**
     * @return the headers of a request made before sign-in: the app's key only
     */
    public static Map<String, String> getHeaderCourseAuthToken() {
        Map<String, String> header = new HashMap<String, String>();
        header.put(HEADER_APP_AUTHORIZATION, APP_AUTH_KEY);
        return header;
    }

    /**
     * @return plain headers for a request to another service
     */
    public static Map<String, String> getDefaultHeader(Context context) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        return header;
    }

    /**
     * @return the device's offset from UTC, such as "+05:30"
     */
    public static String getGMTTime() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        int abs = Math.abs(offsetMinutes);
        return String.format(Locale.ENGLISH, "%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
    }

    /**
     * @return the current date and time as "yyyy-MM-dd hh:mm:ss aa"
     */
    public static String checkDate() {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH).format(new Date());
    }

    /**
     * Reformats a date; returns the input when it doesn't match inPattern.
     */
    public static String formatData(String inPattern, String outPattern, String date) {
        try {
            Date parsed = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * @return milliseconds as "m min, s sec, ms ms"
     */
    public static String FormatMilliseconds(long millis) {
        return String.format(Locale.ENGLISH, "%d min, %d sec, %d ms",
                millis / 60000, (millis / 1000) % 60, millis % 1000);
    }

    /**
     * @return seconds as "mm:ss", or "h:mm:ss" from an hour on
     */
    public static String getHHMMFormat(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }

    /**
     * @param duration "ss", "mm:ss" or "hh:mm:ss"
     * @return the seconds, or 0 when it can't be read
     */
    public static int convertStringToSec(String duration) {
        if (duration == null || duration.trim().isEmpty()) {
            return 0;
        }
        int seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * @return the lowercase hex MD5 of the password, as the backend stores it
     */
    public static String getMD5Password(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the key's value read as a boolean (true, "true", "1" or 1); false when absent
     */
    public static boolean getBooleanFromObj(JSONObject object, String key) {
        Object value = object.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setViewVisiblity(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            hideKeyBoard(activity.getCurrentFocus());
        }
    }

    public static void hideKeyBoard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @param which "width" for the width, anything else for the height
     * @return the screen's size in pixels
     */
    public static int getScreenWidth(Activity activity, String which) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return "width".equals(which) ? metrics.widthPixels : metrics.heightPixels;
    }

    /**
     * @return a random bright colour
     */
    public static int getRandomHSVColor() {
        Random random = new Random();
        return Color.HSVToColor(new float[]{random.nextInt(360), 0.5f + random.nextFloat() * 0.3f, 0.8f});
    }

    /**
     * @return the file's path, or "" when it isn't in the folder
     */
    public static String isFileExist(String fileName, String folder) {
        return FileUtils.isFileExist(fileName, folder);
    }

    public static String getRootFolderPath(Context context) {
        return FileUtils.getRootFolderPath(context);
    }
}
