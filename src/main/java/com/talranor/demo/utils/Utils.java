package com.talranor.demo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.Gson;
import com.talranor.demo.R;
import com.talranor.demo.buisness.LogoutCall;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.propertychapterdetail.FullScreenAdapter;
import com.talranor.demo.propertychapterdetail.ImageSliderEmptyValuesListener;
import com.talranor.demo.session.Session;
import com.talranor.demo.widgets.CustomImageVIew;
import com.talranor.demo.widgets.EvrimexExoPlayerFragment;
import com.talranor.demo.widgets.LoadingButton;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

    /** Sent to the open screens when the user signs out (DownloadAll closes on it). */
    public static final String ACTION_LOGOUT = "com.package.ACTION_LOGOUT";

    private static Gson gson;
    /** The open full-screen image, alert or pager dialog (hideFullScreenImage, dismissAlert). */
    private static Dialog fullScreenDialog;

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

    // ---- sign-in state ----

    /**
     * Shows the backend's message. On OK a forced logout (forceLogout 1) signs out through
     * LogoutCall; otherwise, when isExit is set, the screen goes back.
     */
    public static void checkIfAccessDenied(final Activity activity, String message, final boolean isExit,
                                           final Integer forceLogout) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final boolean logout = forceLogout != null && forceLogout == 1;
        AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (logout) {
                            new LogoutCall().logoutCall(activity);
                        } else if (isExit) {
                            activity.onBackPressed();
                        }
                    }
                }).create();
        dialog.show();
        TextView text = (TextView) dialog.findViewById(android.R.id.message);
        if (text != null) {
            text.setGravity(Gravity.CENTER);
        }
    }

    /**
     * checkIfAccessDenied for like and favourite replies: the caller has stored force_logout in
     * UserData.Force_Logout.
     */
    public static void checkIfAccessDeniedFav(Activity activity, String message, boolean isExit) {
        checkIfAccessDenied(activity, message, isExit, UserData.Force_Logout);
    }

    /**
     * Clears what a sign-in stored (tokens, login flag, the user's details), tells the open
     * screens and starts InitActivity in a new task.
     */
    public static void userLogout(Activity activity) {
        if (activity == null) {
            return;
        }
        Session session = new Session(activity);
        session.setIsUserLogin(false);
        session.setUserAccessToken("");
        session.setAppAuthAccessToken("");
        session.setReferralCode("");
        session.setReferralMessage("");
        session.setShareUrl("");
        session.setLoginType("");
        session.setEmail("");
        session.setPassword("");
        session.setSocialId("");
        session.setFirstName("");
        session.setLastName("");
        session.setEmailUnSubcride("");
        session.setProfilePictureUrl("");
        session.putStringValues("time_zone", "");
        session.putStringValues("course_urls", "");
        UserData.Force_Logout = 0;

        activity.sendBroadcast(new Intent(ACTION_LOGOUT).setPackage(activity.getPackageName()));
        Intent intent = new Intent(activity, InitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * @return whole hours since the stored app version check; very large when there was none
     */
    public static long getTimeDifference(Context context) {
        long checked = 0;
        try {
            checked = Long.parseLong(new Session(context).getAppVersionTimestamp());
        } catch (NumberFormatException e) {
            checked = 0;
        }
        return (System.currentTimeMillis() - checked) / (60 * 60 * 1000L);
    }

    // ---- share texts ----

    /**
     * @param template the course's app_share_subject; "*" stands for the title
     * @return the subject, or the title alone when there is no template
     */
    public static String getEmailSubject(Context context, String template, String title) {
        String name = title == null ? "" : title;
        return TextUtils.isEmpty(template) ? name : template.replace("*", name);
    }

    /**
     * @param template the course's app_share_description; "*" stands for the title
     * @return the text with the share URL on its own line (unless the template holds it)
     */
    public static String getEmailDesp(Context context, String template, String title, String shareUrl) {
        String text = getEmailSubject(context, template, title);
        if (TextUtils.isEmpty(shareUrl) || text.contains(shareUrl)) {
            return text;
        }
        return text.isEmpty() ? shareUrl : text + "\n" + shareUrl;
    }

    // ---- images (Glide 3) ----

    /**
     * Loads an image into the view; 0 means no placeholder or error image.
     */
    public static void applyImageBackground(String url, Context context, ImageView view, int placeholder, int error) {
        applyImageBackground(url, context, view, placeholder, error, false);
    }

    /**
     * @param useDownloaded true to show the copy already downloaded into the root folder (named
     *                      by the URL's last segment) when there is one, as for intro images
     */
    public static void applyImageBackground(String url, Context context, ImageView view, int placeholder,
                                            int error, boolean useDownloaded) {
        Glide.with(context).load(useDownloaded ? downloadedOrUrl(context, url) : url)
                .placeholder(placeholder).error(error).into(view);
    }

    /**
     * Loads a picture (avatars) cropped to a circle; the URL may also be a file path.
     */
    public static void applyBackground(String url, Context context, ImageView view, int placeholder, int error) {
        Glide.with(context).load(url).transform(new CircleTransform(context))
                .placeholder(placeholder).error(error).dontAnimate().into(view);
    }

    /**
     * Loads an image as the background of any view (a layout).
     */
    public static void applyBackground(String url, Context context, View view) {
        Glide.with(context).load(url).into(new ViewTarget<View, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                getView().setBackground(resource);
            }
        });
    }

    /**
     * Loads a list image at width x height, centre-cropped.
     */
    public static void applyImagesToCourseSectionImageView(Context context, String url, ImageView view, int width,
                                                           int height, int placeholder) {
        if (width > 0 && height > 0) {
            Glide.with(context).load(url).override(width, height).centerCrop().placeholder(placeholder).into(view);
        } else {
            Glide.with(context).load(url).centerCrop().placeholder(placeholder).into(view);
        }
    }

    /**
     * Loads a slider image and hides the progress bar once it has loaded or failed.
     *
     * @param useDownloaded as in applyImageBackground
     */
    public static void applySplashImagesBackground(String url, Context context, ImageView view,
                                                   final ProgressBar progress, int placeholder, int error,
                                                   boolean useDownloaded) {
        Glide.with(context).load(useDownloaded ? downloadedOrUrl(context, url) : url)
                .placeholder(placeholder).error(error)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        hideView(progress);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        hideView(progress);
                        return false;
                    }
                }).into(view);
    }

    /**
     * Loads an image into the zoom view; the plain view shows the placeholder (or the error
     * image) until the zoom view has the image.
     */
    public static void applyZoomEnbledImageBackground(String url, Context context, final CustomImageVIew zoomView,
                                                      final int placeholder, final int error,
                                                      final ImageView plainView) {
        zoomView.setVisibility(View.GONE);
        plainView.setVisibility(View.VISIBLE);
        if (placeholder != 0) {
            plainView.setImageResource(placeholder);
        }
        // The zoom view is gone until the image is in, so it has no size to wait for.
        Glide.with(context).load(url).dontAnimate().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        if (error != 0) {
                            plainView.setImageResource(error);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        plainView.setVisibility(View.GONE);
                        zoomView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(zoomView);
    }

    /**
     * Downloads an image and saves it as folder/fileName.
     */
    public static void downloadImageOnlyGlide(Context context, String url, final String folder, final String fileName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                saveImgFile(bitmap, folder, fileName);
            }
        });
    }

    /**
     * Downloads an audio chapter's cover, saves it as folder/fileName and shows it in the player.
     */
    public static void downloadMp3Image(Context context, String url, final String folder, final String fileName,
                                        final EvrimexExoPlayerFragment player) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                saveImgFile(bitmap, folder, fileName);
                if (player.getView() != null) {
                    player.setMp3BitmapUpdate(bitmap);
                } else {
                    player.setMp3Bitmap(bitmap);
                }
            }
        });
    }

    /**
     * @return the downloaded cover of an audio chapter, or the placeholder when it isn't there
     */
    public static Bitmap getMp3Bitmap(String coverUrl, Context context) {
        String path = downloadedOrUrl(context, coverUrl);
        Bitmap bitmap = null;
        if (path != null && path.startsWith("/")) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap != null ? bitmap
                : BitmapFactory.decodeResource(context.getResources(), R.drawable.property_place_holder);
    }

    /**
     * @return the image file decoded at about width x height or larger (power-of-two sampling)
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as folder/fileName (PNG for a .png name, else JPEG).
     */
    public static void saveImgFile(Bitmap bitmap, String folder, String fileName) {
        if (bitmap == null || folder == null || fileName == null) {
            return;
        }
        File dir = new File(folder);
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            boolean png = fileName.toLowerCase(Locale.ENGLISH).endsWith(".png");
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the bitmap as JPEG in Base64 (no line breaks)
     */
    public static String encodeTobase64(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** The downloaded copy of url in the root folder (by its last segment), else url. */
    private static String downloadedOrUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("/")) {
            return url;
        }
        String[] parts = url.split("/");
        String path = FileUtils.isFileExist(parts[parts.length - 1], FileUtils.getRootFolderPath(context));
        return TextUtils.isEmpty(path) ? url : path;
    }

    // ---- device ----

    /**
     * @return true when the app's process is no longer in the foreground
     */
    public static boolean isApplicationSentToBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * @return true when the media volume is at 0
     */
    public static boolean isDeviceMuted(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Lets the volume keys control the media volume on this screen.
     */
    public static void checkAudioControllers(Activity activity) {
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Opens the system settings page of this app (notification permission etc.).
     */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    // ---- theming ----

    /**
     * Scales the button in.
     */
    public static void animationFAB(FloatingActionButton fab) {
        if (fab == null) {
            return;
        }
        fab.setScaleX(0f);
        fab.setScaleY(0f);
        fab.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Colours the status bar with the theme's header background colour.
     */
    public static void applyStatusBarColor(Activity activity) {
        CourseData courseData = getGson().fromJson(new Session(activity).getCourseData(), CourseData.class);
        if (courseData != null && courseData.course != null && courseData.course.theme != null
                && courseData.course.theme.global_settings != null) {
            applyStatusBarColor(activity, courseData.course.theme.global_settings.header_background_color);
        }
    }

    /**
     * Colours the status bar ("#RRGGBB"); an unreadable colour is ignored.
     */
    public static void applyStatusBarColor(Activity activity, String color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !isColor(color)) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(color));
    }

    /**
     * Gives the button the theme's background and text colours.
     */
    public static void setThemeToLoadingButton(Context context, LoadingButton button, String background, String text) {
        if (button == null) {
            return;
        }
        if (isColor(background)) {
            Drawable drawable = button.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable.mutate()).setColor(Color.parseColor(background));
            } else {
                button.setBackgroundColor(Color.parseColor(background));
            }
        }
        if (isColor(text)) {
            button.setTextColor(Color.parseColor(text));
        }
    }

    /**
     * Tints the menu's icons with color and puts each on a dark round background, for toolbars
     * over pictures.
     */
    public static void showRoundedMenuIcon(Menu menu, Activity activity, String color) {
        if (menu == null || activity == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon == null) {
                continue;
            }
            if (icon instanceof LayerDrawable && ((LayerDrawable) icon).getNumberOfLayers() == 2) {
                icon = ((LayerDrawable) icon).getDrawable(1);
            }
            icon = icon.mutate();
            if (isColor(color)) {
                icon.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            }
            Drawable oval = activity.getResources().getDrawable(R.drawable.transperent_oval);
            menu.getItem(i).setIcon(new LayerDrawable(new Drawable[]{oval, icon}));
        }
    }

    /**
     * @return the toolbar action view of a running download: a spinner in color and the percent
     */
    public static View getDownloadProgressView(Context context, int percent, String color) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_progress, null);
        TextView percentage = (TextView) view.findViewById(R.id.tv_percentage);
        percentage.setText(percent > 0 ? percent + "%" : "");
        if (isColor(color)) {
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
            progress.getIndeterminateDrawable().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
            percentage.setTextColor(Color.parseColor(color));
        }
        return view;
    }

    private static boolean isColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- full-screen dialogs ----

    /**
     * Shows one picture full screen, zoomable; hideFullScreenImage closes it.
     */
    public static void showFullScreenImage(Context context, String url) {
        showFullScreenPager(context, null, Collections.singletonList(url), 0, true, null);
    }

    public static void hideFullScreenImage() {
        dismissFullScreenDialog();
    }

    /**
     * Shows one picture full screen under an optional title; dismissAlert closes it.
     */
    public static void showFullScreenAlert(Activity activity, String url, String title, boolean isZoomEnabled) {
        showFullScreenPager(activity, title, Collections.singletonList(url), 0, isZoomEnabled, null);
    }

    public static void dismissAlert() {
        dismissFullScreenDialog();
    }

    /**
     * Shows the pictures full screen at index, zoomable; the page shown is reported to the
     * listener's setCurrentSliderIndex.
     */
    public static void showFullScreenViewPager(Activity activity, String title, List<String> urls, int index,
                                               FullScreenAdapter.FullScreenSliderListener listener) {
        showFullScreenPager(activity, title, urls, index, true, listener);
    }

    private static void showFullScreenPager(Context context, String title, List<String> urls, int index,
                                            boolean isZoomEnabled,
                                            final FullScreenAdapter.FullScreenSliderListener listener) {
        if (urls == null || urls.isEmpty() || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dismissFullScreenDialog();
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new FullScreenAdapter(context, urls, isZoomEnabled, listener));
        pager.setCurrentItem(Math.max(0, Math.min(index, urls.size() - 1)));
        if (listener != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    listener.setCurrentSliderIndex(position);
                }
            });
        }
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setPadding(padding, padding, padding * 4, padding);
            root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setTextSize(20);
        close.setTextColor(Color.WHITE);
        close.setPadding(padding, padding, padding, padding);
        close.setContentDescription(context.getString(R.string.close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (fullScreenDialog == dialog) {
                    fullScreenDialog = null;
                }
            }
        });
        fullScreenDialog = dialog;
        dialog.show();
    }

    private static void dismissFullScreenDialog() {
        Dialog dialog = fullScreenDialog;
        fullScreenDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window has already gone with its activity
            }
        }
    }
}
