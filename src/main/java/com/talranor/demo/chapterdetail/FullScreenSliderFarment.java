package com.talranor.demo.chapterdetail;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.propertychapterdetail.FullScreenAdapter;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustomPagerIndicator.PageIndicatorView;
import com.talranor.demo.widgets.GmTextView;

import evrimex.exoplayer.PreviousNextClicks;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image pager over a list of URLs. It shows an "n of total" counter and a view-count
 * label, plus an overlay that a tap toggles and that hides itself after a delay.
 */
public class FullScreenSliderFarment extends FragmentParent implements ViewPager.OnPageChangeListener, FullScreenAdapter.FullScreenSliderListener {

    private View rootView;
    private PageIndicatorView mIndicator;
    private ViewPager mPager;
    private ImageView iv_placeHolder;
    private FullScreenAdapter mAdapter;
    private TextView txtCount,txtViewCount;
    private List<String> urls;
    private String totalWatched = "";
    private PreviousNextClicks listener;
    private RelativeLayout rlv_bottom_layer,blackTransLayout;
    private GmTextView ic_view;
    private CourseData courseData;
    private Handler handler =new Handler();
    private Runnable runnable;
    /**
     * urls and totalWatched must be non-null, because init reads the list's size and calls equals
     * on the string. Both are kept in the arguments too, for a fragment the system recreates.
     */
    public FullScreenSliderFarment(List<String> urls, String totalWatched, PreviousNextClicks listener) {
        this.urls =urls;
        this.totalWatched= totalWatched;
        this.listener=listener;
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("urls", new ArrayList<>(urls));
        arguments.putString("totalWatched", totalWatched);
        setArguments(arguments);
    }

    public FullScreenSliderFarment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_slider_image,container,false);
        iv_placeHolder=rootView.findViewById(R.id.iv_placeHolder);
        iv_placeHolder.setVisibility(View.GONE);
        mPager=rootView.findViewById(R.id.pager);
        mPager.setVisibility(View.VISIBLE);
        mIndicator=rootView.findViewById(R.id.indicator);
        txtCount=rootView.findViewById(R.id.txtCount);
        txtViewCount=rootView.findViewById(R.id.txtViewCount);
        rlv_bottom_layer=rootView.findViewById(R.id.rlv_bottom_layer);
        blackTransLayout=rootView.findViewById(R.id.blackTransLayout);
        ic_view=rootView.findViewById(R.id.ic_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The course data is parsed from the session before init runs. init itself does not read
        // it.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // Recreated by the system through the empty constructor: the list and count come from the
        // arguments.
        if (urls == null) {
            urls = getArguments().getStringArrayList("urls");
            totalWatched = getArguments().getString("totalWatched");
        }
        init();
    }

    private void init(){
        mAdapter=new FullScreenAdapter(getActivity(),urls,false,this);
        mPager.setVisibility(View.VISIBLE);
        iv_placeHolder.setVisibility(View.GONE);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        mPager.addOnPageChangeListener(this);
        txtViewCount.setText("Views : " + totalWatched);
        // Only the exact string "0" hides the label. Any other value, including an empty string,
        // is shown after "Views : ".
        if(totalWatched.equals("0")){
            txtViewCount.setVisibility(View.GONE);
        }
        // The counter starts at page one. With no URLs it is hidden instead.
        if(urls.size() > 0){
            txtCount.setText("1 of "  + urls.size());
        } else {
            txtCount.setVisibility(View.GONE);
        }
        ic_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleViewClick();
            }
        });
    }

    private void handleViewClick(){
        // The full-screen viewer opens only in portrait. It starts at the page currently shown,
        // and this fragment is passed to it as the slider listener.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Utils.showFullScreenViewPager(getActivity(), "", urls,mPager.getCurrentItem(),this);
        }
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        ic_view.setVisibility(View.VISIBLE);
        // position is zero-based, so page 0 reads "1 of N".
        txtCount.setText(""+(position+1) + " of " + urls.size());
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setCurrentSliderIndex(int index) {
        // Guards against a call that arrives before onCreateView has set the pager.
        if(mPager!=null) {
            mPager.setCurrentItem(index);
        }
    }

    @Override

    public void OnItemClick(int position) {

        // Overlay state is read from rlv_bottom_layer alone. GONE means hidden, so the tap shows
        // the overlay; any other state means the tap hides it.
        if(rlv_bottom_layer.getVisibility() == View.GONE) {
            // The toolbar and the view icon come back only in portrait. The dark layer and the
            // bottom bar are shown in either orientation.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ByjiBase) getActivity()).showToolbar();
                ic_view.setVisibility(View.VISIBLE);
            }
            blackTransLayout.setVisibility(View.VISIBLE);
            rlv_bottom_layer.setVisibility(View.VISIBLE);

            // A new runnable is built on each show. The field holds only the latest one, and that
            // is the one removeCallbacks cancels here and in onPause.
            runnable = new Runnable() {
                @Override
                public void run() {
                    ic_view.setVisibility(View.GONE);
                    blackTransLayout.setVisibility(View.GONE);
                    rlv_bottom_layer.setVisibility(View.GONE);
                    ((ByjiBase) getActivity()).hideToolbar();
                }
            };
            // hide the overlay again after five seconds
            handler.postDelayed(runnable, 5000L);
        } else{
            // Cancelling the pending auto-hide keeps it from running after this manual hide. The
            // toolbar is left as it is on this path.
            handler.removeCallbacks(runnable);
            blackTransLayout.setVisibility(View.GONE);
            rlv_bottom_layer.setVisibility(View.GONE);
            ic_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending auto-hide from touching the views and the activity while the fragment is
        // paused.
        handler.removeCallbacks(runnable);
    }
}
