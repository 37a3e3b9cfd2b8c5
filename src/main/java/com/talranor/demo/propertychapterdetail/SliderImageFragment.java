/*
 * Shows a list of image URLs in a ViewPager with an "N of M" counter, a view count and an overlay
 * toggled by taps. The URL list comes from the two-argument constructor or, after the system
 * recreates the fragment, from saved state, and init builds the SliderAdapter once
 * onActivityCreated has the list. The fragment registers itself in the static Utils.mLisener while
 * its view exists and passes itself to SliderAdapter as the item-click target. A shared Handler
 * and runnable hide the overlay five seconds after it is shown, and the hide is cancelled on a
 * second tap, on pause and on emptying.
 */
package com.talranor.demo.propertychapterdetail;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.imageslider.SliderAdapter;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.viewpagerindigator.CirclePageIndicator;
import com.talranor.demo.viewpagerindigator.PageIndicator;
import com.talranor.demo.widgets.GmTextView;

import java.util.ArrayList;
import java.util.List;

public class SliderImageFragment extends FragmentParent implements OnPageChangeListener, ImageSliderEmptyValuesListener, SliderAdapter.OnItemClickListner {
    private View rootView;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    private ImageView iv_placeHolder;
    private SliderAdapter mAdapter;
    private List<String> urls;
    private CirclePageIndicator indicator;
    private TextView txtCount, txtViewCount;
    private String totalWatched = "";
    private RelativeLayout rlv_bottom_layer;
    private GmTextView ic_view;
    private Runnable runnable;
    /**
     * Created on the thread that builds the fragment, so the hide runnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private CourseData courseData;
    public SliderImageFragment() {
    }

    /**
     * urls is set here, or restored from the saved instance state when the system recreates the
     * fragment through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public SliderImageFragment(List<String> urls, String totalWatched) {
        this.urls = urls;
        this.totalWatched = totalWatched;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slider_image, container, false);
        iv_placeHolder = rootView.findViewById(R.id.iv_placeHolder);
        iv_placeHolder.setVisibility(View.GONE);
        mPager = rootView.findViewById(R.id.pager);
        mPager.setVisibility(View.VISIBLE);
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator = rootView.findViewById(R.id.indicator);
        txtCount = rootView.findViewById(R.id.txtCount);
        txtViewCount = rootView.findViewById(R.id.txtViewCount);
        rlv_bottom_layer = (RelativeLayout) rootView.findViewById(R.id.rlv_bottom_layer);
        ic_view = (GmTextView) rootView.findViewById(R.id.ic_view);
        // The static reference outlives the view, which is why onDestroyView clears it.
        Utils.mLisener = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Constructor arguments win, and saved state is read only when urls is still null, as
        // after a recreation through the no-argument constructor.
        if (urls == null && savedInstanceState != null) {
            urls = savedInstanceState.getStringArrayList("urls");
            totalWatched = savedInstanceState.getString("totalWatched", totalWatched);
        }
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        init();
    }

    private void init() {
        mAdapter = new SliderAdapter(this, getChildFragmentManager(), urls, "image");
        mPager.setVisibility(View.VISIBLE);
        iv_placeHolder.setVisibility(View.GONE);
        mPager.setAdapter(mAdapter);
        // mIndicator and indicator refer to the same R.id.indicator view, so the second
        // setViewPager call repeats the first, and the page listener set on it is this fragment.
        mIndicator.setViewPager(mPager);
        mIndicator = indicator;
        indicator.setViewPager(mPager);
        indicator.setPageColor(Color.GRAY);
        indicator.setVisibility(View.INVISIBLE);
        indicator.setOnPageChangeListener(this);

        txtViewCount.setText("Views : " + totalWatched);
        // Only an exact "0" hides the view count; an empty totalWatched still shows "Views : ".
        if (totalWatched.equals("0")) {
            txtViewCount.setVisibility(View.GONE);
        }
        // The counter starts at "1 of M" and is hidden when there are no URLs; urls must be
        // non-null by this point.
        if (urls.size() > 0) {
            txtCount.setText("1" + " of " + urls.size());
        } else {
            txtCount.setVisibility(View.GONE);
        }

        ic_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int orientation = getActivity().getResources().getConfiguration().orientation;
                // The full-screen preview opens only in portrait and shows the page currently
                // selected.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Utils.showFullScreenAlert(getActivity(), urls.get(mPager.getCurrentItem()), null, true);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages are zero-based, so position 2 of 5 shows "3 of 5".
        txtCount.setText((position + 1) + " of " + urls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setEmptyValues() {
        // getActivity() may be null, and the cast needs a ByjiBase host; any exception is printed
        // and the remaining steps are skipped.
        try {
            mPager.setVisibility(View.GONE);
            iv_placeHolder.setVisibility(View.VISIBLE);
            // Cancels a pending overlay hide so it cannot run on the emptied screen.
            handler.removeCallbacks(runnable);

            rlv_bottom_layer.setVisibility(View.GONE);
            ic_view.setVisibility(View.GONE);
            ((ByjiBase) getActivity()).hideToolbar();
            // Removing the adapter drops all pages.
            mPager.setAdapter(null);
            txtViewCount.setText("");
            txtCount.setText("");
            Log.e("called", "yes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void OnItemClick(int pos) {
        // GONE means the overlay is hidden, so this tap shows it; any other state hides it at
        // once.
        if (rlv_bottom_layer.getVisibility() == View.GONE) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ByjiBase) getActivity()).showToolbar();
                ic_view.setVisibility(View.VISIBLE);
            }
            rlv_bottom_layer.setVisibility(View.VISIBLE);
            // hide the overlay again after a delay
            runnable = new Runnable() {
                @Override
                public void run() {
                    ic_view.setVisibility(View.GONE);
                    rlv_bottom_layer.setVisibility(View.GONE);
                    ((ByjiBase) getActivity()).hideToolbar();
                }
            };
            // Each show creates a new runnable, and the field keeps the latest one so the next
            // tap, onPause or setEmptyValues can cancel it.
            handler.postDelayed(runnable, 5000);
        } else {
            handler.removeCallbacks(runnable);
            rlv_bottom_layer.setVisibility(View.GONE);
            ic_view.setVisibility(View.GONE);
            ((ByjiBase) getActivity()).hideToolbar();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the full-screen button, which matches the portrait-only checks in
            // init and OnItemClick.
            ic_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 5000 ms hide from running while the fragment is paused or after its activity
        // is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (urls != null) {
            // Copied into an ArrayList because putStringArrayList takes that type.
            outState.putStringArrayList("urls", new ArrayList<>(urls));
        }
        outState.putString("totalWatched", totalWatched);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static only if it still points here, so a newer fragment's registration
        // survives.
        if (Utils.mLisener == this) {
            Utils.mLisener = null;
        }
    }
}
