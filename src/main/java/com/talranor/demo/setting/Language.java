/*
 * Lets the user pick one of the course's languages from a themed list and switch the app's
 * localization to it. The list is built from course and localization data saved in the session.
 * Tapping an unchecked row opens a yes/no alert; confirming it marks the row, shows a dimmed
 * overlay with a looping dot-and-ring animation, and requests the localization for that locale. A
 * valid reply is saved to the session with the chosen locale and the app reopens at MainActivity.
 * An error or invalid reply hides the overlay and redraws the list from the saved locale.
 * adapterPosition and str_locale carry the choice between these asynchronous steps.
 */
package com.talranor.demo.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.Languages;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.CenteredToolbar;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.DonutProgress;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Language extends AppCompatParent {

    private static final String TAG = "Language";
    private ListView lv_lang;
    private final static String TAG_GET_LANGUAGE = "getLanguage";
    /**
     * Tag passed to the confirmation alert; alertPositiveBtn does not check it and acts on
     * adapterPosition instead.
     */
    private final static int TAG_CHANGE_LANGUAGE = 111;
    private List<Languages> langArrayList = new ArrayList<>();
    /**
     * Row picked in the list, kept between the tap and the alert's positive button, because that
     * callback receives no position.
     */
    private int adapterPosition;
    private Dialog tapRightDialog;
    private GmTextView tv_languageChangeText;
    private Handler handler;
    private LinearLayout llv_horizontalDots, llv_verticalDots, llv_langLayout;
    private Runnable runnable;
    private RelativeLayout rlv_transparent;
    /**
     * Step counter of DotsRunnable: values 0 to 4 each add one dot, and 5 switches to the progress
     * ring; it is reset to 0 when a cycle ends.
     */
    private int intCurrentIndex = 0;
    private DonutProgress pbr_custom;
    /**
     * Set once the ring reaches 100, so the next run clears the dots and restarts the cycle
     * instead of advancing the ring.
     */
    private boolean isEndofAniamtion = false;
    private CourseData courseData;
    private LocalizationData localizationData;
    /**
     * Locale of the pending request; it is written to the session only after the server accepts
     * it, so a failed request leaves the saved locale unchanged.
     */
    private String str_locale = "";
    private CenteredToolbar toolbar;
    private LinearLayout llv_logoViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be removed before setContentView, because the framework rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.language);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        lv_lang = (ListView) findViewById(R.id.lang_listview);
        llv_langLayout = (LinearLayout) findViewById(R.id.llv_langLayout);
        // init reads localizationData from the session and initLogoViews uses it, so init has to
        // run first.
        init();
        initLogoViews();
    }

    private void init() {
        session = new Session(this);

        // Both objects are parsed from JSON stored in the session and are expected to be present.
        // Every theme color below is read from courseData, and Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        toolbar = (CenteredToolbar) findViewById(R.id.toolbar);
        llv_langLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        findViewById(R.id.rl_language_background).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        setSupportActionBar(toolbar);
        // Uses the localized title when it has non-blank text, else the bundled string resource;
        // for example, "  " trims to empty and falls back.
        if (localizationData.language != null && localizationData.language.trim().length() != 0)
            getSupportActionBar().setTitle(localizationData.language);
        else getSupportActionBar().setTitle(getString(R.string.language));

        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.settings.header_text_color));
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.header_background_color));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.arrow);
            if (upArrow != null) {
                byjiLog.Info("Drawable", "NOT null");
                // mutate gives this drawable its own state, so the tint does not spread to other
                // users of the same arrow resource.
                upArrow.mutate();
                upArrow.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
            } else
                byjiLog.Info("Drawable", "null");
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // The adapter reads langArrayList directly, so assigning the list before creating the
        // adapter is what fills the rows. onErrorResponse runs init again, which builds a fresh
        // adapter from the session.
        langArrayList = courseData.languages;
        LangAdapter langAdapter = new LangAdapter(this);
        lv_lang.setAdapter(langAdapter);

        lv_lang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                GmTextView tv_lang_check = (GmTextView) view.findViewById(R.id.rb_language);

                // Only rows whose icon shows the unselected glyph react, so tapping the language
                // already in use does nothing.
                if (tv_lang_check.getText().toString().equals(getResources().getString(R.string.icon_unselected))) {

                    if (InternetUtils.isConnected(Language.this)) {
                        // The alert text is the localized prompt followed by the language name and
                        // " ?". The position is stored so alertPositiveBtn can find the row.
                        dataListDialogView.setDoubleBtnAlert(TAG_CHANGE_LANGUAGE, Language.this, Language.this,
                                localizationData.change_language_alert + " " + langArrayList.get(position).name + " ?",
                                localizationData.yes, localizationData.no);
                        adapterPosition = position;
                    } else {
                        // When offline, a snackbar is shown and its action checks the connection
                        // again before opening the same alert.
                        snackBarUtil.internetSnackBar(llv_langLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(Language.this))
                                    dataListDialogView.setDoubleBtnAlert(TAG_CHANGE_LANGUAGE, Language.this, Language.this,
                                            localizationData.change_language_alert + " " + langArrayList.get(position).name + " ?",
                                            localizationData.yes, localizationData.no);
                                adapterPosition = position;
                            }
                        });

                    }
                }
            }
        });
    }

    private void initLogoViews() {

        // One handler and one runnable instance are shared, so removeCallbacks(runnable) can
        // cancel any pending animation step.
        handler = new Handler();
        runnable = new DotsRunnable();

        rlv_transparent = (RelativeLayout) findViewById(R.id.rlv_transparent);
        // The overlay stays hidden until a language change request starts.
        rlv_transparent.setVisibility(View.GONE);

        llv_horizontalDots = (LinearLayout) findViewById(R.id.llv_horizontalDots);
        llv_verticalDots = (LinearLayout) findViewById(R.id.llv_verticalDots);

        pbr_custom = (DonutProgress) findViewById(R.id.pbr_custom);
        tv_languageChangeText = (GmTextView) findViewById(R.id.tv_languageChangeText);
        // Replaces the layout's default overlay text only when a non-empty localized string
        // exists.
        if (localizationData.language_set_up != null && !localizationData.language_set_up.isEmpty())
            tv_languageChangeText.setText(localizationData.language_set_up);
    }

    /**
     * Called when the user confirms the language change in the alert
     */

    @Override
    public void alertPositiveBtn(int tag, int statusCode, String msg) {
        super.alertPositiveBtn(tag, statusCode, msg);

        // Sends the request for the row saved in adapterPosition when online; otherwise the
        // snackbar action retries once connectivity is back.
        if (InternetUtils.isConnected(this))
            callLanguageChangeAPI(adapterPosition);
        else
            snackBarUtil.internetSnackBar(llv_langLayout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(Language.this))
                        callLanguageChangeAPI(adapterPosition);
                }
            });
    }

    /**
     * Animation loop that reposts itself on the shared handler. With the counter at 0 and 1 it
     * adds a horizontal dot, at 2 the white horizontal dot, and at 3 and 4 vertical dots, each run
     * 400 ms apart. At 5 the ring appears and grows by 5 every 25 ms, so 20 steps take it from 0
     * to 100. It then holds for 1000 ms, clears the dots and restarts after 400 ms, running until
     * its callbacks are removed.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private class DotsRunnable implements Runnable {
        @Override
        public void run() {
            if (intCurrentIndex <= 4) {
                // Resetting here also clears the ring left at 100 by the previous cycle, since the
                // counter is back at 0 after the restart branch.
                pbr_custom.setProgress(0);
                pbr_custom.setVisibility(View.GONE);
                if (intCurrentIndex <= 2)
                    if (intCurrentIndex == 2) {
                        // Inflating with a parent attaches the new dot to that container, so each
                        // call appends one more dot.
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(Language.this).
                                inflate(R.layout.white_horizontal_dot, (ViewGroup) llv_horizontalDots);
                    } else {
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(Language.this).
                                inflate(R.layout.horizontal_dot, (ViewGroup) llv_horizontalDots);
                    }
                else {
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(Language.this).
                            inflate(R.layout.vertical_dot, (ViewGroup) llv_verticalDots);
                }
                intCurrentIndex++;
                handler.postDelayed(runnable, 400);
            } else if (isEndofAniamtion) {
                pbr_custom.setVisibility(View.GONE);
                removeDots();
                intCurrentIndex = 0;
                isEndofAniamtion = false;
                handler.postDelayed(runnable, 400);
            } else {
                pbr_custom.setVisibility(View.VISIBLE);
                // Progress steps by 5, so starting from 0 it lands exactly on 100 after 20 steps.
                if (pbr_custom.getProgress() < 100) {
                    pbr_custom.setProgress(pbr_custom.getProgress() + 5);
                    pbr_custom.setFinishedStrokeColor(Color.parseColor("#F74F07"));
                    handler.postDelayed(runnable, 25);
                } else {
                    isEndofAniamtion = true;
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }

    /**
     * Empties both dot rows so the next cycle starts with none.
     */
    private void removeDots() {
        llv_horizontalDots.removeAllViews();
        llv_verticalDots.removeAllViews();
    }

    /**
     * Adapter over langArrayList. Each row's check icon and colors depend on the locale saved in
     * the session, not on the pending choice.
     */
    private class LangAdapter extends BaseAdapter {

        LayoutInflater inflater;
        String root;
        ViewHolder holder;
        Activity activity;
        SparseArray<ViewHolder> list_holderMap = new SparseArray<>();

        LangAdapter(Activity activity) {
            this.activity = activity;
            inflater = (LayoutInflater) this.activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            root = Utils.getRootFolderPath(activity);
        }

        @Override
        public int getCount() {
            return langArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return langArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            GmTextView tv_lang_name, rb_select_lang;
            RelativeLayout rlLanguageItem;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            holder = new ViewHolder();
            // A null view means a new row, so its child views are looked up once and kept in the
            // tag; a recycled row takes its holder back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.language_listview, null);
                holder.tv_lang_name = (GmTextView) view.findViewById(R.id.tv_lang_name);
                holder.rb_select_lang = (GmTextView) view.findViewById(R.id.rb_language);
                holder.rlLanguageItem = (RelativeLayout) view.findViewById(R.id.rl_languageitem_main);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
                int getFromMap = list_holderMap.indexOfValue(holder);
                if (getFromMap >= 0)
                    list_holderMap.remove(getFromMap);
            }

            final Languages languages = langArrayList.get(position);
            // The device language can relabel a row below, while the session locale decides which
            // row is checked.
            String deviceLanguage = Locale.getDefault().getLanguage();
            String getLocale = session.getLocale();

            holder.tv_lang_name.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
            holder.rlLanguageItem.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));

            // With no saved locale every row is unchecked. Otherwise only the row whose locale
            // equals the saved one gets the filled icon and the icon color.
            if (getLocale.equals("")) {
                holder.rb_select_lang.setText(getString(R.string.icon_unselected));
                holder.rb_select_lang.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
                holder.tv_lang_name.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
                holder.tv_lang_name.setText(languages.name + " (" + languages.locale + ")");
            } else {
                if (getLocale.equals(languages.locale)) {
                    holder.rb_select_lang.setText(getString(R.string.icon_right_filled));
                    holder.rb_select_lang.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
                    holder.tv_lang_name.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
                    holder.tv_lang_name.setText(languages.name + " (" + languages.locale + ")");
                } else {
                    holder.rb_select_lang.setText(getString(R.string.icon_unselected));
                    holder.rb_select_lang.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
                    holder.tv_lang_name.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
                    holder.tv_lang_name.setText(languages.name + " (" + languages.locale + ")");
                }
            }

            // A case-insensitive match with the device language replaces the stored name with the
            // device's own display name. For example, device "en" and locale "EN" match, and the
            // label becomes that display language followed by " (EN)".
            if (deviceLanguage.equalsIgnoreCase(languages.locale)) {
                holder.tv_lang_name.setText(Locale.getDefault().getDisplayLanguage() + " (" + languages.locale + ")");
            }

            // The divider is hidden on the last row and shown on all others, since a recycled view
            // may carry either state.
            if (position == langArrayList.size() - 1) {
                view.findViewById(R.id.view_language_divider).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.view_language_divider).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * changing the language from api server
     */

    private void callLanguageChangeAPI(final int position) {

        // Dims the header and shows the overlay while the request runs; parseResponse restores
        // both.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.black_half_transparent)));
        rlv_transparent.setVisibility(View.VISIBLE);
        // Removing pending steps first keeps a single chain of posts. Without it, a second request
        // would run two chains and double the animation speed.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 400);
        // Only the visible child views are updated here; rows off screen are drawn later by the
        // adapter from the saved locale.
        final Languages languages = langArrayList.get(position);
        // child views only cover the visible rows, so offset by the first visible position
        int firstVisible = lv_lang.getFirstVisiblePosition();
        for (int i = 0; i < lv_lang.getChildCount(); i++) {

            GmTextView tv_lang_check = (GmTextView) lv_lang.getChildAt(i).findViewById(R.id.rb_language);
            GmTextView tv_lang_name = (GmTextView) lv_lang.getChildAt(i).findViewById(R.id.tv_lang_name);

            // Child index plus first visible position gives the adapter position. For example,
            // first visible 3 and child 2 give row 5.
            if (i + firstVisible == position) {
                tv_lang_check.setText(getString(R.string.icon_right_filled));
                tv_lang_check.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
                tv_lang_name.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
            } else {
                tv_lang_check.setText(getString(R.string.icon_unselected));
                tv_lang_check.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
                tv_lang_name.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
            }
        }
        // Kept so parseResponse can save it once the server accepts the change.
        str_locale = languages.locale;
        callLanguageAPI(languages.locale);
    }

    /**
     * Call getLanguage API to get language details
     */

    private void callLanguageAPI(String languageCode) {
        try {
            String extraParams = UserData.extraParamsForGet(this);
            // The request URL already starts its query with language_code, so every "?" in the
            // extra parameters becomes "&"; for example, "?a=1&b=2" becomes "&a=1&b=2".
            extraParams = extraParams.replace("?", "&");

            String url = "https://api.demoapp.example/v2.0/app/appuser/app_localization?language_code=" + languageCode + extraParams;
            Map<String, String> header = Utils.getHeaderCourseAuthToken();
            // This activity is passed as the listener, so its onSuccessResponse and
            // onErrorResponse handle the reply.
            WebService.getInstance(this).doRequestwithGET(this, TAG_GET_LANGUAGE, url, header, this, false);
        } catch (Exception e) {
            // Any failure while building or sending the request is only logged.
            byjiLog.Error(TAG, e.getMessage());
        }
    }


    /**
     * On success response from api server
     *
     * @param TAG
     * @param httpStatus_code
     * @param message
     */

    @Override
    public void onSuccessResponse(String TAG, int httpStatus_code, String message) {
        super.onSuccessResponse(TAG, httpStatus_code, message);
        // Every successful reply is parsed the same way; the tag is not checked.
        parseResponse(message);
    }

    /**
     * onErrorResponse while calling api from sever
     *
     * @param TAG
     * @param httpStatus_code
     * @param message
     */

    @Override
    public void onErrorResponse(String TAG, int httpStatus_code, String message) {
        super.onErrorResponse(TAG, httpStatus_code, message);
        // Hides the overlay and reruns init, which rebuilds the adapter from the session so the
        // check marks return to the saved locale.
        rlv_transparent.setVisibility(View.GONE);
        init();
    }

    private void parseResponse(String response) {

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/dd/yyyy hh:mm a");

        // Create a Gson instance.
        Gson gson = builder.create();

        try {
            // The header color and overlay are restored before parsing, so they reset for valid,
            // invalid and malformed replies alike.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(courseData.course.theme.screens.settings.header_background_color)));
            rlv_transparent.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject(response);
            // A missing "valid" key throws JSONException, which is handled as an error below.
            if (jsonObject.getBoolean("valid")) {

                // Saves the locale, the whole reply for offline use and the localization object,
                // then reopens MainActivity with the reload extra and flag and finishes this
                // screen.
                session.setLocale(str_locale);
                session.setOfflineLocalizationData(response);
                JSONObject getObjResponse = jsonObject.getJSONObject("localization");
                LocalizationData localizationData = gson.fromJson(getObjResponse.toString(), LocalizationData.class);

                session.setLocalizationData(getObjResponse.toString());
                session.putStringValues("localization_loading", localizationData.localization_loading);
                session.putBooleanValues("is_reload_menu", true);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("reload", true);
                // CLEAR_TOP removes activities above an existing MainActivity, so the app reopens
                // at it with the new text.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // On an invalid reply, force_logout is stored when present and the list is redrawn
                // from the saved locale, undoing the check mark set before the request. The
                // message then goes to Utils.checkIfAccessDenied.
                if (jsonObject.has("force_logout")) UserData.Force_Logout = jsonObject.getInt("force_logout");
                ((BaseAdapter) lv_lang.getAdapter()).notifyDataSetChanged();
                Utils.checkIfAccessDenied(this, jsonObject.getString("message"), false, UserData.Force_Logout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON, the raw reply plus the error text is saved to the session and
            // handled through onErrorResponse with status 200.
            session.setResponse(response + e.getMessage());
            onErrorResponse("getLanguage", 200, getString(R.string.unable_to_call_api));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending animation steps so the runnable does not touch views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        rlv_transparent.setVisibility(View.GONE);
    }
}
