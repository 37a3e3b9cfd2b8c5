/*
 * Shows a redeem screen with a themed points banner and two tabs, both backed by RedeemOffers and
 * told apart by a "redeemData" argument of "redeemOffers" or "redeemHistory". onCreateView reads
 * the course theme and localization JSON from the session first, because tab setup, tab indicators
 * and later styling all read those two objects. Toolbar setup runs in a delayed runnable that
 * onResume posts again and onPause cancels. Selected-tab styling is applied both in onResume and
 * by the tab-change listener. onSessionChanged switches the banner between a point count and a
 * gain-points message.
 */
package com.talranor.demo.redeem;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.GetGamificationDetails;
import com.talranor.demo.widgets.GmTextView;

/**
 * Hosts an offers tab and a history tab as child fragments. Both push point totals back to it
 * through onSessionChanged.
 */
public class RedeemHome extends FragmentParent implements SessionChange {
    /**
     * Inflated layout; onSessionChanged looks up the points icon in it, so it must be set before
     * any tab reports points.
     */
    private View rootView;
    /**
     * Localized labels; any null or empty entry falls back to the matching string resource.
     */
    private LocalizationData localizationData;
    /**
     * lblAvailPoints holds the caption and is hidden at zero points; lblAvailablePoints holds the
     * number or the gain-points message.
     */
    private GmTextView lblAvailPoints, lblAvailablePoints;
    /**
     * Arguments for the two tabs, differing only in their "redeemData" value.
     */
    private Bundle redeemOffers, redeemHistory;
    private FragmentTabHost fragmentTabHost;
    /**
     * Calls initialize; at most one copy is pending, because every post is preceded by
     * removeCallbacks or follows onCreateView.
     */
    private Runnable runnable;
    /**
     * Theme colors are strings passed to Color.parseColor, which throws IllegalArgumentException
     * on a string it cannot parse.
     */
    private CourseData courseData;
    /**
     * Bound to the Looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_points, container, false);
        session = new Session(getActivity());
        courseData = getGson().fromJson(session.getCourseData(),CourseData.class);
        rootView.findViewById(R.id.llv_availPoints)
                .setBackgroundColor(Color.parseColor(
                        courseData.course.theme.screens.redeem.redeem_point_background_color));
        localizationData = getGson().fromJson(session.getStringValues("localization_data"),
                LocalizationData.class);
        // Must follow both JSON reads: setupTabHost and getTabIndicator dereference courseData and
        // localizationData.
        setupTabHost();
        // Assigned here, not in initialize: a tab's reply can reach onSessionChanged first.
        lblAvailablePoints = (GmTextView) rootView.findViewById(R.id.lblAvailablePoints);
        lblAvailPoints = (GmTextView) rootView.findViewById(R.id.lblAvailPoints);

        // Toolbar and labels are set up after a short delay
        runnable = new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        };
        // The toolbar and the label's text are only set up by initialize, 250 ms later. onPause
        // cancels this if the fragment pauses first, and onResume posts it again.
        handler.postDelayed(runnable, 250);
        // The gamification icon hidden here is shown again in onDestroyView.
        new GetGamificationDetails(getActivity()).getGamificationData();
        ((ByjiBase)getActivity()).setInVisibleGamificationIcon();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On the first resume this cancels the post made in onCreateView and restarts the 250 ms
        // delay.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 250);

        if (fragmentTabHost!= null){
            // Resets every tab's text to white before the current tab is recolored below.
            for (int i = 0; i < fragmentTabHost.getTabWidget().getChildCount(); i++) {

                ((TextView)fragmentTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView))
                        .setTextColor(getActivity().getResources().getColor(R.color.white));
                fragmentTabHost.getTabWidget().getChildAt(fragmentTabHost.getCurrentTab()).findViewById(R.id.vv_stoke).setVisibility(View.GONE);
            }
        }
        ((TextView)fragmentTabHost.getTabWidget().getChildAt(fragmentTabHost.getCurrentTab()).findViewById(R.id.textView)).setTextColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_tab_line_color));
        fragmentTabHost.getTabWidget().getChildAt(fragmentTabHost.getCurrentTab()).findViewById(R.id.vv_stoke).setVisibility(View.VISIBLE);

    }

    private void initialize() {
        // Up navigation is wired to onBackPressed, so the arrow behaves like the system back key.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase)getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Null or empty localized text falls back to the bundled string.
        if (localizationData.available_points != null && !localizationData.available_points.isEmpty())
            lblAvailPoints.setText(localizationData.available_points);
        else
            lblAvailPoints.setText(getString(R.string.available_points));
        ((ByjiBase)getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.redeem.header_background_color));
        ((ByjiBase)getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.redeem.header_text_color));
    }

    private void setupTabHost() {
        Bundle bundle = getArguments();
        // A notification id in the arguments is reported for tracking once per view creation.
        if (bundle != null && bundle.containsKey("notification_id")) {
            new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
        }
        redeemOffers = new Bundle();
        redeemOffers.putString("redeemData", "redeemOffers");
        // The tabs reach this instance as their parent fragment, not through these arguments.
        redeemHistory = new Bundle();
        redeemHistory.putString("redeemData", "redeemHistory");
        fragmentTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // FragmentTabHost needs setup before addTab, otherwise adding a tab fails.
        fragmentTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        String strOffers, strHistory;
        // Only localized titles are upper-cased; for example "Offers" becomes "OFFERS", while
        // resource fallbacks are used as they are.
        strOffers = localizationData.offers != null && !localizationData.offers.isEmpty() ? localizationData.offers.toUpperCase() : getString(R.string.offers);
        strHistory = localizationData.history != null && !localizationData.history.isEmpty() ? localizationData.history.toUpperCase() : getString(R.string.history);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec("tab1").setIndicator(getTabIndicator(getActivity(), strOffers)), RedeemOffers.class, redeemOffers);
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec("tab2").setIndicator(getTabIndicator(getActivity(), strHistory)), RedeemOffers.class, redeemHistory);

        // Only an explicit true "is_history" opens the second tab; a missing key or false opens
        // the first.
        if (bundle != null && bundle.containsKey("is_history") && bundle.getBoolean("is_history")) {
            fragmentTabHost.setCurrentTab(1);
        } else {
            fragmentTabHost.setCurrentTab(0);
        }
        // Registered after setCurrentTab, so the initial selection does not fire it; onResume
        // styles that first tab.
        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Clears every tab to white text and a hidden stroke, then highlights only the
                // current one.
                for (int i = 0; i < fragmentTabHost.getTabWidget().getChildCount(); i++) {

                    ((TextView)fragmentTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView))
                            .setTextColor(getActivity().getResources().getColor(R.color.white));
                    fragmentTabHost.getTabWidget().getChildAt(i).findViewById(R.id.vv_stoke).setVisibility(View.GONE);
                }
                ((TextView)fragmentTabHost.getTabWidget().getChildAt(fragmentTabHost.getCurrentTab()).findViewById(R.id.textView)).setTextColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_tab_line_color));
                fragmentTabHost.getTabWidget().getChildAt(fragmentTabHost.getCurrentTab()).findViewById(R.id.vv_stoke).setVisibility(View.VISIBLE);


            }
        });
    }

    private View getTabIndicator(Context context, String title) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated without a parent; the tab widget attaches it when the indicator is set.
        View view = mInflater.inflate(R.layout.inflate_custom_tab, null);

        ((RelativeLayout)view.findViewById(R.id.llv_tab)).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_tab_color));

        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        tv.setTextColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_tab_line_color));
        View view1= view.findViewById(R.id.vv_stoke);
        view1.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_tab_line_color));
        // Every indicator starts unselected; onResume or the listener shows the stroke on the
        // current tab.
        view1.setVisibility(View.GONE);

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Keeps initialize from touching the toolbar while paused; onResume posts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("DESTROY REDEEM", "DESTROY REDEEM");
        ((ByjiBase)getActivity()).setVisibleGamificationIcon();
        session.setNotesRedirect(true);

    }


    @Override
    public void onSessionChanged(int avaliablePoints) {
        // Zero points hides the icon and caption and shows an invitation to earn points instead of
        // a number.
        if (avaliablePoints==0){
            rootView.findViewById(R.id.iv_pIcon).setVisibility(View.GONE);
            lblAvailPoints.setVisibility(View.GONE);

            if (localizationData.redeem_points_gain_points_msg != null && !localizationData.redeem_points_gain_points_msg.isEmpty()){
                lblAvailablePoints.setText(localizationData.redeem_points_gain_points_msg);
            }
            else {
                lblAvailablePoints.setText(getActivity().getResources().getString(R.string.redeem_points_gain_points_msg));
            }
            // getDimension gives pixels and dividing by density converts them back to dp for
            // setTextSize, which takes sp; e.g. 32 px at density 2.0 gives 16. The int cast
            // truncates any fraction.
            lblAvailablePoints.setTextSize((int)(getResources().getDimension(R.dimen.text_medium_size) /getResources().getDisplayMetrics().density));

        }else {
            rootView.findViewById(R.id.iv_pIcon).setVisibility(View.VISIBLE);
            lblAvailPoints.setVisibility(View.VISIBLE);
            // Any nonzero value, including a negative one, is shown as plain digits at header
            // size.
            lblAvailablePoints.setText(String.valueOf(avaliablePoints));
            lblAvailablePoints.setTextSize((int)(getResources().getDimension(R.dimen.text_header_size) /getResources().getDisplayMetrics().density));
        }
    }

    @Override
    public int describeContents() {
        // Reports no special content flags for parceling.
        return 0;
    }

    /**
     * Writes nothing, so a parceled instance carries none of this fragment's state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public  static Parcelable.Creator <String> CREATOR;
}
