/*
 * Runs the home screen: a bottom navigation bar whose tabs open Today, My progress or My
 * favorites, the course list, notifications and the account menu, all themed from course data kept
 * in the session. setValues parses that data into parallel title and icon lists.
 * onCreateOptionsMenu turns the lists into tabs whose ids are their list indexes, and
 * selectFragment maps a tab id plus the tab count to a fragment, header title and header colours.
 * A socket taken from the application object registers this user on each connect and turns pushed
 * events into session refresh flags. Shared preference changes drive the notification badge and
 * the gamification points button.
 */
package com.talranor.demo.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.app.ByjiApp;
import com.talranor.demo.buisness.AppDetailsCall;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.course.CourseFragment;
import com.talranor.demo.courseintro.CourseIntroActivity;
import com.talranor.demo.favorites.FavoritesFragment;
import com.talranor.demo.menu.MenuFragment;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SocketData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.notification.NotificationFragment;
import com.talranor.demo.progress.MyProgressFragment;
import com.talranor.demo.search.SearchActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.today.TodayFragment;
import com.talranor.demo.utils.GetGamificationDetails;
import com.talranor.demo.utils.SameScreenReload;
import com.talranor.demo.utils.SocketServiceProvider;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.CustomTypeFaceSpan;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatParent implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String SELECTED_ITEM = "arg_selected_item";
    ImageView iv_search;
    public FloatingActionButton fab;
    /**
     * The bottom navigation's menu, not the toolbar's options menu; onCreateOptionsMenu clears and
     * refills it, and its size tells which tab layout is in use.
     */
    private Menu menuItem;
    public ByjiFontIcons iv_delete;
    private GmTextView tv_home_title;
    private BottomNavigationView mBottomNav;
    /**
     * The last badge view inflated by addBadge; removeBadge hides it.
     */
    private View badge;
    private RelativeLayout rlv_header;
    private ImageView iv_author_pic;
    /**
     * Id of the open tab, which is its index in name; once Today is removed this differs from its
     * position in the menu.
     */
    private int mSelectedItem;
    /**
     * Tab titles in tab order: Today, then My progress for training apps or My favorites when
     * favorites is "1", then the course heading, notifications and the account title. Index i
     * pairs with image.get(i).
     */
    private ArrayList<String> name;
    private ArrayList<Integer> image;
    private LocalizationData localizationData;
    private LinearLayout activity_main;
    private CourseData courseData;
    /**
     * False until onCreateOptionsMenu has run once; that first run picks the starting tab, and
     * later runs only re-check the open one.
     */
    private boolean isFirst = false;
    private Socket mSocket;
    private Emitter.Listener onConnect;
    private ByjiApp byjiApp;
    /**
     * True after a pushed course event has already reloaded the open course list, or on the first
     * menu build; the next course tab load then sets the session's course refresh flag to true
     * once and clears this, otherwise that flag is set false.
     */
    private boolean isCourseSamePageReload = false;
    private GamificationData gamificationData;
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Set by the screen that owns the floating button's action; while null, taps on the button do
     * nothing.
     */
    private FabClickListner fabClickListner;
    private FrameLayout frameLayout;
    private TextView lblGamification;

    public ByjiFontIcons getIv_delete() {
        return iv_delete;
    }

    public RelativeLayout getRlv_header() {
        return rlv_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // On API 19 and later the action bar is hidden as well, and tv_home_title shows the tab
        // name instead.
        if (Build.VERSION.SDK_INT >= 19) {
            getSupportActionBar().hide();
        }
        // setValues must run before the views below are themed, since every colour and the author
        // picture come from the courseData it parses.
        setValues();

        iv_author_pic = findViewById(R.id.iv_author_pic);
        tv_home_title = findViewById(R.id.tv_home_title);
        mBottomNav = findViewById(R.id.navigation);
        iv_delete = findViewById(R.id.iv_delete);
        iv_search = findViewById(R.id.iv_search);
        fab = findViewById(R.id.fab);
        frameLayout = findViewById(R.id.frameLayout);
        lblGamification = findViewById(R.id.lblNotifyCount);
        activity_main = findViewById(R.id.activity_main);
        rlv_header = findViewById(R.id.rlv_header);
        // Empty until onCreateOptionsMenu fills it with tabs.
        menuItem = mBottomNav.getMenu();

        // Registering here lets onSharedPreferenceChanged refresh the badge and points button
        // whenever those session keys are written.
        session.getPreference(this).registerOnSharedPreferenceChangeListener(this);

        new GetGamificationDetails(this).getGamificationData();

        Glide.with(MainActivity.this).load(courseData.course.course_intro.author_profile_pic).into(iv_author_pic);

        // Color.parseColor throws IllegalArgumentException for a theme value it cannot read, which
        // would end onCreate.
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.global_settings.icon_background_color)));

        iv_delete.setTextColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));
        iv_search.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));

        mBottomNav.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.tab_menu.body_background_color));

        mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Tapping the open tab again builds nothing, but returning true still leaves it
                // marked as selected.
                if (item.getItemId() != mSelectedItem) {
                    selectFragment(item);
                }
                return true;
            }
        });
        iv_author_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CourseIntroActivity.class));
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 100 ms after a tap, so a quick second tap does not
                // run the listener twice.
                if (fabClickListner != null) {
                    fab.setEnabled(false);
                    fabClickListner.onfabClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fab.setEnabled(true);
                        }
                    }, 100);
                }
            }
        });

        // byjiApp must be set before updateRedeemPointsCount below, which asks it for the current
        // fragment.
        byjiApp = new ByjiApp();

        // The connect listener is kept in onConnect so onDestroy can remove this exact instance;
        // it registers the user each time the socket connects.
        if (mSocket == null) {
            mSocket = ((ByjiApp) getApplication()).getSocket();
            mSocket.on(Socket.EVENT_CONNECT, onConnect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendDataToSocket();
                }
            });
        }
        startService(new Intent(this, SocketServiceProvider.class));

        // Sets the points button from whatever gamification data the session already holds; later
        // preference writes update it again.
        updateRedeemPointsCount();
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ByjiBase with redirectTo set to "redeemHome".
                Intent intent = new Intent(MainActivity.this, ByjiBase.class);
                intent.putExtra("redirectTo", "redeemHome");
                startActivity(intent);
            }
        });

    }

    /**
     * Only "notification", and "hot_updates" when hot updates are shown, switch tabs. Any other
     * redirectTo value, or none, leaves the current tab and returns false.
     */
    private boolean redirectset(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {
            if (b.containsKey("redirectTo")) {
                String redirectTo = b.getString("redirectTo");
                if (redirectTo != null && redirectTo.equals("notification")) {
                    // Notifications sits second to last: position 3 of five tabs, 2 of four, 1 of
                    // three.
                    MenuItem item = mBottomNav.getMenu().getItem(menuItem.size() - 2);
                    selectFragment(item);
                    item.setChecked(true);
                    return true;
                } else if (redirectTo != null && redirectTo.equals("hot_updates") && courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("1")) {
                    MenuItem item = mBottomNav.getMenu().getItem(0);
                    selectFragment(item);
                    item.setChecked(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the localization and course JSON stored in the session, then rebuilds name and image
     * in step. Training takes precedence over favorites, so a training app with favorites "1"
     * still gets My progress. The lists hold five entries when an optional tab is present and four
     * without one.
     */
    private void setValues() {
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        name = new ArrayList<>();
        name.add(localizationData.today);
        if (courseData.appdetails.app_type != null && !courseData.appdetails.app_type.isEmpty() && courseData.appdetails.app_type.equals("training")) {
            name.add(getString(R.string.my_progress));
        } else if (courseData.app_settings.favorites.equals("1")) {
            name.add(localizationData.my_favorites);
        }
        name.add(localizationData.category_heading);
        name.add(localizationData.notifications);
        // Names longer than 10 characters are replaced by the localized account label: an
        // 11-character name shows my_account, a 10-character name is shown as it is.
        if (session.getFirstName().length() > 10) {
            name.add(localizationData.my_account);
        } else {
            name.add(session.getFirstName());
        }

        image = new ArrayList<>();
        // Icons go in the same order as the titles above, so the first icon pairs with the Today
        // title and so on.
        image.add(R.drawable.categories_inactive);
        if (courseData.appdetails.app_type != null && !courseData.appdetails.app_type.isEmpty() && courseData.appdetails.app_type.equals("training")) {
            image.add(R.drawable.progress_inactive);
        } else if (courseData.app_settings.favorites.equals("1")) {
            image.add(R.drawable.favourite_inactive);
        }
        image.add(R.drawable.ic_homeicon_before);
        image.add(R.drawable.notifications_inactive);
        image.add(R.drawable.profile_inactive);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("reload")) {
            setValues();
            MenuItem item;
            if (courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("1")) {
                // Picked by menu position: with Today shown the course tab is position 1 without
                // an optional tab and 2 with one; with Today removed it is 1 or 0.
                item = mBottomNav.getMenu().getItem(!courseData.appdetails.app_type.equals("training") && !courseData.app_settings.favorites.equals("1") ? 1 : 2);
            } else {
                item = mBottomNav.getMenu().getItem(courseData.appdetails.app_type.equals("training") || courseData.app_settings.favorites.equals("1") ? 1 : 0);
            }
            selectFragment(item);
            item.setChecked(true);

            // Menu positions shift by one when Today was removed: position 0 then holds the entry
            // at name index 1, so titles come from name.get(i + 1).
            if (menuItem.size() > 0) {
                for (int i = 0; i < menuItem.size(); i++) {
                    MenuItem item_loop = menuItem.getItem(i);
                    if (courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("0")) {
                        item_loop.setTitle(name.get(i + 1));
                    } else {
                        item_loop.setTitle(name.get(i));
                    }
                }
            }
        } else {
            redirectset(intent);
        }
    }

    /**
     * Shows the points button only when gamification_enabled is "Y" in any case and the fragment
     * recorded in byjiApp is a CourseFragment; missing data at any level hides it.
     */
    private void updateRedeemPointsCount() {
        Session session = new Session(this);
        String jsonData = session.getGamificationData();
        gamificationData = new Gson().fromJson(jsonData, GamificationData.class);
        if (gamificationData == null || gamificationData.data == null || gamificationData.data.gamification_enabled == null || !gamificationData.data.gamification_enabled.equalsIgnoreCase("Y")) {
            frameLayout.setVisibility(View.GONE);
            return;
        }
        frameLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the count label's space in the layout when the session
        // holds zero points.
        if (session.getGamificationPoint() > 0) {
            lblGamification.setVisibility(View.VISIBLE);
        } else {
            lblGamification.setVisibility(View.INVISIBLE);
        }
        // Runs after the checks above, so on any screen but the course list the button ends hidden
        // even with gamification on.
        if (byjiApp.getmCurrentFragment() instanceof CourseFragment) {
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Emits register-socket-client with the app auth value, the user's access token, the platform
     * name and the device key, then subscribes to get-socket-data. A JSONException is only
     * printed, and the partly filled object is still sent.
     */
    private void sendDataToSocket() {
        Log.e("Socket", mSocket.id());
        Log.e("Socket", "Connected");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appauth", "YOUR_APP_AUTH_KEY");
            jsonObject.put("userauth", session.getAppAuthAccessToken());
            jsonObject.put("source", "android");
            jsonObject.put("device_key", UserData.getDeviceKey(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSocket.emit("register-socket-client", jsonObject);
        Log.e("Socket", "emit");

        // Removing onReceive before adding it keeps one registration across reconnects, so each
        // pushed event is parsed once.
        mSocket.off("get-socket-data", onReceive);
        mSocket.on("get-socket-data", onReceive);
        // The session flag socket_called records that registration was emitted; onDestroy sets it
        // back to false.
        session.putBooleanValues("socket_called", true);
    }

    /**
     * Sends the same payload as sendDataToSocket under disconnect-socket-client; it does not close
     * the socket itself.
     */
    private void sendDataToSocketDisconnect() {
        Log.e("Socket", "Disconnect");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appauth", "YOUR_APP_AUTH_KEY");
            jsonObject.put("userauth", session.getAppAuthAccessToken());
            jsonObject.put("source", "android");
            jsonObject.put("device_key", UserData.getDeviceKey(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSocket.emit("disconnect-socket-client", jsonObject);
        Log.e("Socket", "disconnect emit");
    }

    /**
     * Only the first argument is read; its string form is the JSON handed to parseSocketResponse.
     */
    private Emitter.Listener onReceive = new Emitter.Listener() {
        @Override
        public void call(final Object... args1) {
            Log.e("Socket", args1[0].toString());
            parseSocketResponse(args1[0].toString());
        }
    };

    /**
     * Turns one pushed event into session refresh flags that screens read later; only a course
     * event can reload the open screen at once. A type matching no case leaves everything as it
     * was.
     */
    private void parseSocketResponse(String response) {
        SocketData socketData = getGson().fromJson(response, SocketData.class);
        Fragment fragment = ((ByjiApp) getApplication()).getmCurrentFragment();
        switch (socketData.type) {

            // Category and sticky post changes always mark the course list for refresh. If the
            // open fragment is a CourseFragment that is also a SameScreenReload it reloads now,
            // and the flag records that so the next course tab load keeps the refresh.
            case "category":
            case "stickyposts":
                session.setCourseRefresh(true);
                if (fragment != null && fragment instanceof SameScreenReload) {
                    if (fragment instanceof CourseFragment) {
                        ((SameScreenReload) fragment).reload();
                        isCourseSamePageReload = true;
                    } else {
                        isCourseSamePageReload = false;
                    }
                } else {
                    isCourseSamePageReload = false;
                }
                break;
            case "profile_update":
                session.setProfileRefresh(true);
                break;
            case "app_details":
                new AppDetailsCall().getAppDetails(MainActivity.this);
                break;
            // A section-count event also marks the course list; the section list is marked only
            // when the event's course_id equals the course open in the session.
            case "subcategory":
                if (socketData.event_type.equals("section-count"))
                    session.setCourseRefresh(true);
                if (socketData.course_id.equals(session.getCourseID())) {
                    session.setSectionRefresh(true);
                }
                break;

            // chapter-count marks both the section and course lists. Chapters are marked when the
            // event matches the open section or the open course, and is_section_hide "1" then
            // marks the section list too.
            case "content":
                if (socketData.event_type.equals("chapter-count")) {
                    session.setSectionRefresh(true);
                    session.setCourseRefresh(true);
                }
                if (socketData.section_id.equals(session.getSectionID()) || socketData.course_id.equals(session.getCourseID())) {
                    if (socketData.is_section_hide != null && socketData.is_section_hide.equals("1"))
                        session.setSectionRefresh(true);
                    session.setChapterRefresh(true);
                }
                break;
        }
    }

    /**
     * Uses the same tab-to-screen mapping as selectFragment, but adds the new fragment on top of
     * what the container holds instead of replacing it, and with four tabs id 2 opens the course
     * list in every case.
     */
    private void selectFragmentHotUpdate(MenuItem item) {
        // init corresponding fragment
        Utils.isSequence = 0;
        // activity_main stays disabled while the screen switches and is enabled again 500 ms
        // later.
        activity_main.setEnabled(false);
        fabHide();

        frameLayout.setVisibility(View.GONE);
        iv_delete.setVisibility(View.GONE);
        iv_author_pic.setVisibility(View.GONE);

        Fragment fragment = null;
        switch (item.getItemId()) {
            case 0:
                setBackGroundColor(1);
                if (courseData.general_settings.is_search_feature_display.equals("1")) {
                    iv_search.setVisibility(View.VISIBLE);
                } else {
                    iv_search.setVisibility(View.GONE);
                }
                iv_author_pic.setVisibility(View.VISIBLE);
                tv_home_title.setText(localizationData.today);
                fragment = new TodayFragment();
                break;
            case 1:
                iv_search.setVisibility(View.GONE);
                if (courseData.appdetails.app_type != null && !courseData.appdetails.app_type.isEmpty() && courseData.appdetails.app_type.equals("training")) {
                    tv_home_title.setText(localizationData.my_progress);
                    fragment = new MyProgressFragment();
                    setBackGroundColor(2);
                } else {
                    if (courseData.app_settings.favorites.equals("1")) {
                        tv_home_title.setText(localizationData.my_favorites);
                        fragment = new FavoritesFragment();
                        setBackGroundColor(6);
                    } else {
                        setBackGroundColor(3);
                        iv_search.setVisibility(View.VISIBLE);
                        if (isCourseSamePageReload) {
                            isCourseSamePageReload = false;
                            session.setCourseRefresh(true);
                        } else {
                            session.setCourseRefresh(false);
                        }
                        Utils.CourseOffset = 0;
                        Utils.totalCountCourse = 0;
                        tv_home_title.setText(localizationData.category_heading);
                        fragment = new CourseFragment();
                        byjiApp.setmCurrentFragment(fragment);
                        updateRedeemPointsCount();
                    }
                }
                break;
            case 2:
                if (menuItem.size() == 5) {
                    setBackGroundColor(3);
                    if (courseData.general_settings.is_search_feature_display.equals("1")) {
                        iv_search.setVisibility(View.VISIBLE);
                    } else {
                        iv_search.setVisibility(View.GONE);
                    }
                    if (isCourseSamePageReload) {
                        isCourseSamePageReload = false;
                        session.setCourseRefresh(true);
                    } else {
                        session.setCourseRefresh(false);
                    }
                    Utils.CourseOffset = 0;
                    Utils.totalCountCourse = 0;
                    tv_home_title.setText(localizationData.category_heading);
                    fragment = new CourseFragment();
                    byjiApp.setmCurrentFragment(fragment);
                    updateRedeemPointsCount();
                } else {
                    if (menuItem.size() == 4) {
                        if (courseData.general_settings.is_search_feature_display.equals("1")) {
                            iv_search.setVisibility(View.VISIBLE);
                        } else {
                            iv_search.setVisibility(View.GONE);
                        }
                        if (isCourseSamePageReload) {
                            isCourseSamePageReload = false;
                            session.setCourseRefresh(true);
                        } else {
                            session.setCourseRefresh(false);
                        }
                        Utils.CourseOffset = 0;
                        Utils.totalCountCourse = 0;
                        tv_home_title.setText(localizationData.category_heading);
                        fragment = new CourseFragment();
                        byjiApp.setmCurrentFragment(fragment);
                        updateRedeemPointsCount();
                    } else {
                        setBackGroundColor(4);
                        iv_search.setVisibility(View.GONE);
                        removeBadge();
                        Utils.NotificationOffset = 0;
                        Utils.totalCountNotify = 0;
                        iv_delete.setVisibility(View.VISIBLE);
                        tv_home_title.setText(localizationData.notifications);
                        fragment = new NotificationFragment();
                    }
                }
                break;
            case 3:
                iv_search.setVisibility(View.GONE);
                if (menuItem.size() == 5) {
                    setBackGroundColor(4);
                    removeBadge();
                    Utils.NotificationOffset = 0;
                    Utils.totalCountNotify = 0;
                    iv_delete.setVisibility(View.VISIBLE);
                    tv_home_title.setText(localizationData.notifications);
                    fragment = new NotificationFragment();
                } else {
                    setBackGroundColor(5);
                    tv_home_title.setText(localizationData.my_account);
                    fragment = new MenuFragment();
                }
                break;
            case 4:
                setBackGroundColor(5);
                iv_search.setVisibility(View.GONE);
                tv_home_title.setText(localizationData.my_account);
                fragment = new MenuFragment();
                break;
            default:
                Log.e(TAG, "selectFragment: " + "default");
                break;
        }
        // The id is stored and the tab checked even when no fragment was built.
        mSelectedItem = item.getItemId();
        item.setChecked(true);
        byjiApp.setmCurrentFragment(fragment);

        if (fragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager
                    .beginTransaction();
            fragmentTransaction.add(R.id.container, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity_main.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Tab ids are indexes in name, not menu positions, so an id alone cannot name the screen: with
     * Today removed ids run 1 to 4, and the tab count, plus the title when there are four tabs,
     * tells which list shape is in use. Each call first hides the button, delete icon, author
     * picture and points button, then shows what the chosen screen needs.
     */
    private void selectFragment(MenuItem item) {
        // init corresponding fragment
        Utils.isSequence = 0;
        activity_main.setEnabled(false);
        fabHide();

        frameLayout.setVisibility(View.GONE);
        iv_delete.setVisibility(View.GONE);
        iv_author_pic.setVisibility(View.GONE);
        Fragment fragment = null;

        switch (item.getItemId()) {
            case 0:
                setBackGroundColor(1);
                if (courseData.general_settings.is_search_feature_display.equals("1")) {
                    iv_search.setVisibility(View.VISIBLE);
                } else {
                    iv_search.setVisibility(View.GONE);
                }
                iv_author_pic.setVisibility(View.VISIBLE);
                tv_home_title.setText(localizationData.today);
                fragment = new TodayFragment();
                break;
            // Id 1 is My progress for training apps, My favorites when favorites is "1", and
            // otherwise the course list, because without an optional tab the course heading sits
            // at name index 1.
            case 1:
                iv_search.setVisibility(View.GONE);
                if (courseData.appdetails.app_type != null && !courseData.appdetails.app_type.isEmpty() && courseData.appdetails.app_type.equals("training")) {
                    tv_home_title.setText(localizationData.my_progress);
                    fragment = new MyProgressFragment();
                    setBackGroundColor(2);
                } else {
                    if (courseData.app_settings.favorites.equals("1")) {
                        tv_home_title.setText(localizationData.my_favorites);
                        fragment = new FavoritesFragment();
                        setBackGroundColor(6);
                    } else {
                        setBackGroundColor(3);
                        iv_search.setVisibility(View.VISIBLE);
                        // A pushed reload or the first menu build left this set, so this load asks
                        // for fresh course data once and clears it.
                        if (isCourseSamePageReload) {
                            isCourseSamePageReload = false;
                            session.setCourseRefresh(true);
                        } else {
                            session.setCourseRefresh(false);
                        }
                        if (courseData.general_settings.is_search_feature_display.equals("1")) {
                            iv_search.setVisibility(View.VISIBLE);
                        } else {
                            iv_search.setVisibility(View.GONE);
                        }
                        // Shared counters are reset to zero before the new course list is made.
                        Utils.CourseOffset = 0;
                        Utils.totalCountCourse = 0;
                        tv_home_title.setText(localizationData.category_heading);
                        fragment = new CourseFragment();
                        // The CourseFragment is recorded before updateRedeemPointsCount so that
                        // method sees the course list and shows the points button.
                        byjiApp.setmCurrentFragment(fragment);
                        updateRedeemPointsCount();
                    }
                }
                break;
            case 2:
                // With five tabs ids 0 to 4 map one to one onto Today, the optional tab, courses,
                // notifications and the account menu.
                if (menuItem.size() == 5) {
                    setBackGroundColor(3);
                    if (courseData.general_settings.is_search_feature_display.equals("1")) {
                        iv_search.setVisibility(View.VISIBLE);
                    } else {
                        iv_search.setVisibility(View.GONE);
                    }
                    if (isCourseSamePageReload) {
                        isCourseSamePageReload = false;
                        session.setCourseRefresh(true);
                    } else {
                        session.setCourseRefresh(false);
                    }
                    if (courseData.general_settings.is_search_feature_display.equals("1")) {
                        iv_search.setVisibility(View.VISIBLE);
                    } else {
                        iv_search.setVisibility(View.GONE);
                    }
                    Utils.CourseOffset = 0;
                    Utils.totalCountCourse = 0;
                    tv_home_title.setText(localizationData.category_heading);
                    fragment = new CourseFragment();
                    byjiApp.setmCurrentFragment(fragment);
                    updateRedeemPointsCount();
                } else {
                    // With four tabs id 2 is the course list when Today is removed and an optional
                    // tab remains (ids 1 to 4), but notifications when Today is kept with no
                    // optional tab (ids 0 to 3), so the title decides.
                    if (menuItem.size() == 4) {
                        if (item.getTitle().toString().equals(localizationData.category_heading)) {
                            item.getIcon();
                            setBackGroundColor(3);
                            if (courseData.general_settings.is_search_feature_display.equals("1")) {
                                iv_search.setVisibility(View.VISIBLE);
                            } else {
                                iv_search.setVisibility(View.GONE);
                            }
                            if (isCourseSamePageReload) {
                                isCourseSamePageReload = false;
                                session.setCourseRefresh(true);
                            } else {
                                session.setCourseRefresh(false);
                            }
                            if (courseData.general_settings.is_search_feature_display.equals("1")) {
                                iv_search.setVisibility(View.VISIBLE);
                            } else {
                                iv_search.setVisibility(View.GONE);
                            }
                            Utils.CourseOffset = 0;
                            Utils.totalCountCourse = 0;
                            tv_home_title.setText(localizationData.category_heading);
                            fragment = new CourseFragment();
                            byjiApp.setmCurrentFragment(fragment);
                            updateRedeemPointsCount();
                        } else {
                            setBackGroundColor(4);
                            iv_search.setVisibility(View.GONE);
                            // Opening notifications hides the unread badge and resets the
                            // notification counters to zero.
                            removeBadge();
                            Utils.NotificationOffset = 0;
                            Utils.totalCountNotify = 0;
                            iv_delete.setVisibility(View.VISIBLE);
                            tv_home_title.setText(localizationData.notifications);
                            fragment = new NotificationFragment();
                        }
                    } else {
                        setBackGroundColor(4);
                        iv_search.setVisibility(View.GONE);
                        removeBadge();
                        Utils.NotificationOffset = 0;
                        Utils.totalCountNotify = 0;
                        iv_delete.setVisibility(View.VISIBLE);
                        tv_home_title.setText(localizationData.notifications);
                        fragment = new NotificationFragment();
                    }
                }
                break;
            case 3:
                iv_search.setVisibility(View.GONE);
                if (menuItem.size() == 5) {
                    setBackGroundColor(4);
                    removeBadge();
                    Utils.NotificationOffset = 0;
                    Utils.totalCountNotify = 0;
                    iv_delete.setVisibility(View.VISIBLE);
                    tv_home_title.setText(localizationData.notifications);
                    fragment = new NotificationFragment();
                } else {
                    // With four tabs id 3 is notifications when Today is removed (ids 1 to 4) and
                    // the account menu when Today is kept (ids 0 to 3); with three tabs (ids 1 to
                    // 3) it is always the account menu.
                    if (menuItem.size() == 4) {
                        if (item.getTitle().toString().equalsIgnoreCase(localizationData.notifications)) {
                            setBackGroundColor(4);
                            removeBadge();
                            Utils.NotificationOffset = 0;
                            Utils.totalCountNotify = 0;
                            iv_delete.setVisibility(View.VISIBLE);
                            tv_home_title.setText(localizationData.notifications);
                            fragment = new NotificationFragment();
                        } else {
                            setBackGroundColor(5);
                            tv_home_title.setText(localizationData.my_account);
                            fragment = new MenuFragment();
                        }
                    } else {
                        setBackGroundColor(5);
                        tv_home_title.setText(localizationData.my_account);
                        fragment = new MenuFragment();
                    }
                }
                break;
            case 4:
                setBackGroundColor(5);
                iv_search.setVisibility(View.GONE);
                tv_home_title.setText(localizationData.my_account);
                fragment = new MenuFragment();
                break;
            // Ids outside 0 to 4 only log; fragment stays null, so no transaction runs.
            default:
                Log.e(TAG, "selectFragment: " + "default");
                break;
        }
        // The stored id lets the tab listener and onBackPressed tell whether a tab is already
        // open.
        mSelectedItem = item.getItemId();
        item.setChecked(true);
        byjiApp.setmCurrentFragment(fragment);

        if (fragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager
                    .beginTransaction();
            // replace removes the previous tab's fragment from the container before the new one is
            // shown.
            fragmentTransaction.replace(R.id.container, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity_main.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Codes outside 1 to 6 leave the header unchanged; a theme colour Color.parseColor cannot read
     * throws IllegalArgumentException.
     */
    void setBackGroundColor(int num) {
        switch (num) {
            case 1://hot updates
                tv_home_title.setTextColor(Color.parseColor(courseData.course.theme.screens.hot_updates.header_text_color));
                rlv_header.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.hot_updates.header_background_color));
                break;
            case 2://my_progress
                tv_home_title.setTextColor(Color.parseColor(courseData.course.theme.screens.myprogress.header_text_color));
                rlv_header.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myprogress.header_background_color));
                break;
            case 3://course
                tv_home_title.setTextColor(Color.parseColor(courseData.course.theme.screens.course.header_text_color));
                rlv_header.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.course.header_background_color));
                break;
            case 4://notification
                tv_home_title.setTextColor(Color.parseColor(courseData.course.theme.screens.notification_list.header_text_color));
                rlv_header.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notification_list.header_background_color));
                break;
            case 5://menu
                tv_home_title.setTextColor(Color.parseColor(courseData.course.theme.screens.new_menu.header_text_color));
                rlv_header.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.new_menu.header_background_color));
                break;
            case 6://favorite
                tv_home_title.setTextColor(Color.parseColor(courseData.course.theme.screens.myfavorites.header_text_color));
                rlv_header.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myfavorites.header_background_color));
                break;
        }
    }

    /**
     * Back first returns to the course tab by menu position: 2 of five tabs, 1 of four, 0 of
     * three. On that tab one press shows a toast and a second within 2 seconds exits, so presses
     * 1.5 s apart exit while presses 2.5 s apart show the toast again.
     */
    @Override
    public void onBackPressed() {
        MenuItem menuItem1;
        if (mBottomNav.getMenu().size() == 4)
            menuItem1 = mBottomNav.getMenu().getItem(1);
        else if (mBottomNav.getMenu().size() == 3)
            menuItem1 = mBottomNav.getMenu().getItem(0);
        else
            menuItem1 = mBottomNav.getMenu().getItem(2);
        if (mSelectedItem != menuItem1.getItemId()) {
            selectFragment(menuItem1);
            menuItem1.setChecked(true);
        } else {
            if (System.currentTimeMillis() - onRecentBackPressedTime > 2 * 1000L) {
                onRecentBackPressedTime = System.currentTimeMillis();
                Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Time of the last back press that showed the toast; 0 before any, so the first press on the
     * course tab always shows it.
     */
    long onRecentBackPressedTime = 0L;

    /**
     * Builds a new Gson on each call that reads dates with the SimpleDateFormat pattern "M/d/yy
     * hh:mm a"; setValues and parseSocketResponse parse through it.
     */
    @Override
    public Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        return gsonBuilder.create();
    }

    /**
     * Opens menu position 0, which is Today only while that tab is shown; with Today removed it
     * opens whichever tab comes first.
     */
    public void setFragmentHotUpdate() {
        MenuItem item;
        item = mBottomNav.getMenu().getItem(0);
        selectFragment(item);
        item.setChecked(true);
    }

    /**
     * One ColorStateList serves tab text and icons: unchecked tabs take tab_menu.tab_icon_color
     * and the checked tab takes menu.icon_color.
     */
    private void colors() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] colors = new int[]{
                Color.parseColor(courseData.course.theme.screens.tab_menu.tab_icon_color),
                Color.parseColor(courseData.course.theme.screens.menu.icon_color),
        };
        ColorStateList myList = new ColorStateList(states, colors);
        mBottomNav.setItemTextColor(myList);
        mBottomNav.setItemIconTintList(myList);
    }

    /**
     * Builds the bottom tabs as well as the options menu, running after onCreate and again on each
     * menu rebuild. Tabs get ids equal to their index in name, and Today (id 0) is removed
     * afterwards when hot updates are off, so ids stop matching positions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        super.onCreateOptionsMenu(menu1);
        this.getMenuInflater().inflate(R.menu.menu_item, menu1);
        menuItem.clear();
        // create menu
        for (int i = 0; i < name.size(); i++) {
            menuItem
                    .add(Menu.NONE, i, Menu.NONE, name.get(i))
                    .setIcon(image.get(i))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            applyFontToMenuItem(menuItem.getItem(i));
        }
        if (courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("0"))
            mBottomNav.getMenu().removeItem(0);
        BottomNavigationViewHelper.removeShiftMode(mBottomNav);
        colors();
        // Refilling the tabs checks the first one, and a tab change that removes a fragment with
        // its own menu comes back here, so the open tab is checked again.
        if (isFirst && mBottomNav.getMenu().findItem(mSelectedItem) != null)
            mBottomNav.getMenu().findItem(mSelectedItem).setChecked(true);
        // On the first build only, a redirectTo in the launch intent wins; otherwise the course
        // tab opens with isCourseSamePageReload set so it loads fresh data, at position 2 of five
        // tabs, 1 of four, 0 of three.
        if (!isFirst) {
            if (!redirectset(getIntent())) {
                isCourseSamePageReload = true;
                if (courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("1")) {
                    MenuItem item = mBottomNav.getMenu().getItem(!courseData.appdetails.app_type.equals("training") && !courseData.app_settings.favorites.equals("1") ? 1 : 2);
                    selectFragment(item);
                    item.setChecked(true);
                } else {
                    MenuItem item = mBottomNav.getMenu().getItem(courseData.appdetails.app_type.equals("training") || courseData.app_settings.favorites.equals("1") ? 1 : 0);
                    selectFragment(item);
                    item.setChecked(true);
                }
            }
            isFirst = true;
        }
        return true;
    }

    /**
     * Loads Roboto-Regular from assets on each call and spans it over the whole title; titles set
     * later by onNewIntent or updateMenuTitles are plain text.
     */
    private void applyFontToMenuItem(MenuItem item) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    /**
     * Keeps the last tab's title in line with the session's first name, using the same
     * 10-character rule as setValues; it does nothing with fewer than two tabs.
     */
    public void updateMenuTitles() {
        if (menuItem.size() > 1) {
            MenuItem bedMenuItem = menuItem.getItem(menuItem.size() - 1);
            if (session.getFirstName().length() > 10) {
                bedMenuItem.setTitle(localizationData.my_account);
            } else {
                bedMenuItem.setTitle(session.getFirstName());
            }
        }
    }

    private void addBadge() {
        // Notifications is always the tab before the account tab, whichever optional tabs (Today,
        // My progress or My favorites) are shown; with five tabs it is child 3.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) mBottomNav.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(mBottomNav.getMenu().size() - 2);
        Log.d(TAG, "addBadge: " + bottomNavigationMenuView.getChildCount());
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;
        removeBadge();
        badge = LayoutInflater.from(this).inflate(R.layout.badge, bottomNavigationMenuView, false);
        // Each call hides the previous badge and inflates a new one, attached only when the
        // session's badge count is non-empty and not "0".
        if (!TextUtils.isEmpty(session.getBAdgeCount()) && !session.getBAdgeCount().equalsIgnoreCase("0")) {
            if (itemView != null)
                itemView.addView(badge);
        } else {
            removeBadge();
        }
    }

    /**
     * Hides rather than removes: the view found by notifications_badge and the last inflated badge
     * both go GONE, then the bar is redrawn.
     */
    private void removeBadge() {
        View v = findViewById(R.id.notifications_badge);
        if (v != null)
            v.setVisibility(View.GONE);
        if (badge != null)
            badge.setVisibility(View.GONE);
        mBottomNav.invalidate();
    }

    /**
     * Refreshes the last tab's title in case the name changed, calls the recorded fragment's
     * onResume directly, and rebuilds the badge from the session count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (menuItem.size() > 0) {
            updateMenuTitles();
        }
        Fragment fragment = byjiApp.getmCurrentFragment();
        if (fragment != null) {
            fragment.onResume();
        }
        addBadge();
    }

    /**
     * Runs for every write to the session preferences registered in onCreate; keys compare without
     * regard to case.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equalsIgnoreCase("badge_count")) {
            addBadge();
        } else if (key.equalsIgnoreCase("gamification_points") || key.equalsIgnoreCase("gamification_data")) {
            updateRedeemPointsCount();
        }
    }

    /**
     * Plays animation resource resId on the first child of the tab view whose id is itemId; if the
     * menu view, tab or child is missing nothing runs.
     */
    private void animate(int itemId, int resId) {

        Animation scaleAnim = AnimationUtils.loadAnimation(this, resId);
        View v = mBottomNav.getChildAt(0);
        if (v != null) {
            ViewGroup button = (ViewGroup) v.findViewById(itemId);
            if (button != null) {
                View view = button.getChildAt(0);
                if (view != null) {

                    view.startAnimation(scaleAnim);
                }
            }
        }
    }

    /**
     * Animates through Utils.animationFAB only when the button was GONE, so repeated calls do not
     * replay the animation.
     */
    public void fabShow() {
        if (fab.getVisibility() == View.GONE) {
            Utils.animationFAB(fab);
            fab.setVisibility(View.VISIBLE);
        }
    }

    public void fabHide() {
        if (fab.getVisibility() == View.VISIBLE) {
            fab.setVisibility(View.GONE);
        }
    }

    public void setFabIcon(int drawableId) {
        fab.setImageResource(drawableId);
    }

    /**
     * Opens the course tab with the same position rule as the first menu build: position 2 of five
     * tabs, 1 of four, 0 of three.
     */
    public void loadCourse() {
        if (courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("1")) {
            MenuItem item = mBottomNav.getMenu().getItem(!courseData.appdetails.app_type.equals("training") && !courseData.app_settings.favorites.equals("1") ? 1 : 2);
            selectFragment(item);
            item.setChecked(true);
        } else {
            MenuItem item = mBottomNav.getMenu().getItem(courseData.appdetails.app_type.equals("training") || courseData.app_settings.favorites.equals("1") ? 1 : 0);
            selectFragment(item);
            item.setChecked(true);
        }
    }

    /**
     * The listener stays until replaced; passing null makes button taps do nothing.
     */
    public void setFabClickListner(FabClickListner fabClickListner) {
        this.fabClickListner = fabClickListner;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataListDialogView.forceCloseAlert();
        // The disconnect event is emitted before disconnect() so it goes out over the open
        // connection. The listeners are then removed and the flag cleared.
        sendDataToSocketDisconnect();
        mSocket.disconnect();
        mSocket.off("get-socket-data", onReceive);
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        session.putBooleanValues("socket_called", false);
    }

    /**
     * Returns null only before onCreate has found the view.
     */
    public BottomNavigationView getmBottomNav() {
        if (mBottomNav != null) {
            return mBottomNav;
        } else {
            return null;
        }
    }

    /**
     * Implemented by screens that own the floating button; onfabClick runs once per accepted tap,
     * as taps within 100 ms of it are blocked.
     */
    public interface FabClickListner {
        void onfabClick();
    }

}
