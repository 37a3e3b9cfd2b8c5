package com.talranor.demo.chapterdetail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.ByjiLinkSpan;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.UnderlineSpannable;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.FlowLayout;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.evrimex.inappbrowser.BrowserEvrimex;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one chapter: its video, description, related videos, action buttons and comments, with
 * toolbar items for attachments, sharing and download.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner,
        CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner,
        ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener,SignOutListener, SparkButton.SparkAnimationEndListener,CustromYouTubeView.YouTubeListener,PreviousNextClicks {
    private Menu attachMenu;
    private Menu shareMenu;
    private Menu downloadMenu;
    private GmTextView txt_heading, txt_overAllComment, txt_comments, txt_relatedVideosTitle;
    FlowLayout llv_chapterbtns;
    private RecyclerView commentRecyclerView, videosRecyclerView;
    private View rootView;
    private LocalizationData localizationData;
    private ChapterAdapter adapterOtherVideo;
    private List<ChapterData> chapterDataArrayList, relatedDataArrayList;
    private List<ChapterData> arrTemp;
    private List<CommentData> arrCommentTemp;
    private CommentAdapter adapterComment;
    private LinearLayout ll_share_myworkout;
    private WebView wv_chapterdetail_description;
    private CourseData courseData;
    private GradientDrawable drawable;
    private FrameLayout flv_youtubeIcons;
    private ImageView iv_youtubePre,iv_youtubeNext;
    private Boolean isClickOnUrl;
    private GmTextView iv_quizMenu;
    private Handler youtubeHandler ;
    private Runnable youtubeRunnable;
    private RelativeLayout rlv_tranparent;
    private ChapterData rowItem;

    /**
     * Picks the label by the exact count string. "0" hides the overall view and disables the
     * label. "1" uses the singular text. Anything else, including "00", uses the plural text and
     * leaves the enabled state as it was. A null count throws, as any switch on a String does. If
     * the localized text is null or empty, the previous label stays.
     */
    private void updateCommentCount(String comment) {
        switch (comment) {
            case "0":
                txt_overAllComment.setVisibility(View.INVISIBLE);
                if (localizationData.no_comments != null && !localizationData.no_comments.isEmpty()) {
                    txt_comments.setText(localizationData.no_comments);
                }
                txt_comments.setEnabled(false);
                break;
            case "1":
                overallCommentView();
                if (localizationData.comment != null && !localizationData.comment.isEmpty()) {
                    txt_comments.setText(comment + " " + localizationData.comment);
                }
                txt_comments.setEnabled(true);
                break;
            default:
                overallCommentView();
                if (localizationData.comments != null && !localizationData.comments.isEmpty()) {
                    txt_comments.setText(comment + " " + localizationData.comments);
                }
                break;
        }
    }

    // request the next page of five comments starting at the given offset
    private void allComments(int offset) {
        // offset and limit are appended last, after the query string from extraParamsForGet.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "commentLL", "https://api.courses.example/v2.0/app/appuser/comment_details/" + rowItem.chapter_video_id + UserData.extraParamsForGet(getActivity()) + "&offset=" + offset + "&limit=5", Utils.getHeaderUser(getActivity()), this, false);
    }

    //show download progress view with empty values
    private void showProgressWithEmptyValues() {
        // Nothing happens until the options menu has been captured into downloadMenu. The icon is
        // cleared and replaced by a progress layout with no values filled in yet.
        if (downloadMenu != null) {
            downloadMenu.findItem(R.id.action_download).setVisible(true);
            downloadMenu.findItem(R.id.action_download).setIcon(null);
            downloadMenu.findItem(R.id.action_download).setActionView(LayoutInflater.from(getActivity()).inflate(R.layout.download_progress, null));
        }
    }

    private void assignToView() {
        // enable user perticular view
        userView();
        // show/hide complete course workout icon
        if (courseData.general_settings.enable_share_completing_post.equalsIgnoreCase("1")) {
            if (rowItem.post_sharable != null) {
                if (rowItem.post_sharable.equalsIgnoreCase("2")) {
                    if (courseData.general_settings.show_share_completing_post.equals("1")) {
                        ll_share_myworkout.setVisibility(View.VISIBLE);
                    } else {
                        ll_share_myworkout.setVisibility(View.GONE);
                    }
                } else if (rowItem.post_sharable.equalsIgnoreCase("0")) {
                    ll_share_myworkout.setVisibility(View.VISIBLE);
                } else {
                    ll_share_myworkout.setVisibility(View.GONE);
                }
            } else {
                ll_share_myworkout.setVisibility(View.GONE);
            }
        } else {
            ll_share_myworkout.setVisibility(View.GONE);
        }
        iv_quizMenu.setVisibility(View.VISIBLE);
        // add adapter and arraylist to recyclerview of comments
        adapterComment = new CommentAdapter(getActivity(), this, this, arrCommentTemp, commentRecyclerView, rowItem.is_commented, rowItem.comment_id,rowItem,true);
        commentRecyclerView.setAdapter(adapterComment);
        // add adapter and arraylist to recyclerview of videos
        if (!arrTemp.isEmpty()) {
            arrTemp.clear();
        }
        if (relatedDataArrayList != null) {
            for (int i = 0; i < relatedDataArrayList.size(); i++) {
                if (relatedDataArrayList.get(i) != null) {
                    if (!relatedDataArrayList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                        arrTemp.add(relatedDataArrayList.get(i));
                    }
                }
            }
        }
        adapterOtherVideo = new ChapterAdapter(getActivity(), this, arrTemp, videosRecyclerView, true,false,false,courseData.general_settings);
        adapterOtherVideo.changeLayout(2, videosRecyclerView);
        videosRecyclerView.setAdapter(adapterOtherVideo);
        adapterOtherVideo.notifyDataSetChanged();
        // Assign title heading
        txt_heading.setText(rowItem.title);
        // A null title also passes this check; only an exactly empty title skips the description.
        // The description must be non-null, since contains is called on it.
        if (!TextUtils.equals(rowItem.title, "")) {
            String haha = rowItem.description;
            // Html.fromHtml collapses raw line breaks into whitespace. Each CRLF is therefore
            // replaced by a dot drawn in the chapter body background colour plus a br tag, so the
            // break survives in the rendered text.
            String theme_color_hex_for_description = "<font color=\"" + courseData.course.theme.screens.chapter_details.body_background_color + "\">.</font><br/>";
            if (haha.contains("\r\n")) {
                haha = haha.replace("\r\n", theme_color_hex_for_description);
            }
            Spannable spannableHaha = new SpannableString(Html.fromHtml(haha));
            Linkify.addLinks(spannableHaha, Linkify.WEB_URLS);

            URLSpan[] urls = spannableHaha.getSpans(0, spannableHaha.length(), URLSpan.class);

            // The span array is fetched before the loop, so removing each URLSpan while iterating
            // does not disturb it. Each link keeps its range but is swapped for an underlined span
            // that opens the in-app browser.
            for (final URLSpan span : urls) {
                new ByjiLinkSpan(span.getURL(), getActivity(), courseData.course.theme.global_settings.icon_color);

                int start = spannableHaha.getSpanStart(span);
                int end = spannableHaha.getSpanEnd(span);

                UnderlineSpannable under = new UnderlineSpannable(true) {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                        intent.putExtra("url_to_load", span.getURL());
                        intent.putExtra("header", span.getURL());
                        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                        startActivity(intent);
                    }
                };
                spannableHaha.setSpan(under, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableHaha.removeSpan(span);
            }


            /**
             * load html code in webview for descriptions of chapter
             */

            if (rowItem.html_description != null) {
                // In the Dark theme the HTML is wrapped in a span with white text; other themes
                // load it unchanged.
                if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {
                    wv_chapterdetail_description.loadData("<span style='color :#ffffff;' >" + rowItem.html_description + "</span>", "text/html", "UTF-8");
                } else {
                    wv_chapterdetail_description.loadData(rowItem.html_description, "text/html", "UTF-8");
                }
                wv_chapterdetail_description.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The background is cleared after each load so the fragment background
                        // shows through.
                        wv_chapterdetail_description.setBackgroundColor(Color.TRANSPARENT);
                        Pattern p = Patterns.WEB_URL;
                        Matcher m = p.matcher(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri url = request.getUrl();
                        Intent intent = new Intent(getContext(), BrowserEvrimex.class);
                        intent.putExtra("url_to_load", "https://" + url.getHost());
                        intent.putExtra("header", "https://" + url.getHost());
                        startActivity(intent);
                        return true;
                    }
                });

            }

        }
        // Visibility follows the unfiltered related list, so a list holding only the current
        // chapter still shows the section with no items. A null list leaves both views unchanged.
        if (relatedDataArrayList != null) {
            if (relatedDataArrayList.size() == 0) {
                txt_relatedVideosTitle.setVisibility(View.GONE);
                videosRecyclerView.setVisibility(View.GONE);
            } else {
                videosRecyclerView.setVisibility(View.VISIBLE);
                txt_relatedVideosTitle.setVisibility(View.VISIBLE);
            }
        }
        // add action buttons
        if (rowItem.chapter_action_buttons != null && rowItem.chapter_action_buttons.size() != 0) {

            llv_chapterbtns.setVisibility(View.VISIBLE);
            // Clearing first keeps buttons from a previously shown chapter from stacking up when
            // this method runs again.
            llv_chapterbtns.removeAllViews();
            TextView[] views = new TextView[rowItem.chapter_action_buttons.size()];
            for (int i = 0; i < rowItem.chapter_action_buttons.size(); i++) {

                views[i] = new TextView(getActivity());

                views[i].setText(rowItem.chapter_action_buttons.get(i).button_text);//set button name
                views[i].setTextColor(getResources().getColor(R.color.white));
                // getDimension returns pixels, and dividing by density turns that back into the
                // declared value, which setTextSize reads as sp. A 16dp dimension at density 3
                // gives 48 / 3 = 16. The int cast drops any fraction.
                views[i].setTextSize((int) (getResources().getDimension(R.dimen.text_medium_size) / getResources().getDisplayMetrics().density));
                views[i].setPadding(30, 15, 30, 15);

                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 20;
                params.bottomMargin = 20;
                views[i].setLayoutParams(params);
                views[i].setBackgroundResource(R.drawable.semi_rounded_button);
                ((GradientDrawable) views[i].getBackground()).setColor(Color.parseColor(rowItem.chapter_action_buttons.get(i).background_color));

                // A final copy of the loop index, so the listener looks up its own button's URL
                // when clicked.
                final int finalI = i;
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isClickOnUrl=true;
                        setUpEveryThing();
                        pauseVideos();
                        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                        intent.putExtra("url_to_load", rowItem.chapter_action_buttons.get(finalI).redirection_url);
                        intent.putExtra("header", rowItem.chapter_action_buttons.get(finalI).redirection_url);
                        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                        startActivity(intent);
                    }
                });

                llv_chapterbtns.addView(views[i]);
            }
        } else {
            llv_chapterbtns.setVisibility(View.GONE);
        }
        // Each assignment starts with the scroll view back at the top.
        rootView.findViewById(R.id.scrollView).scrollTo(0, 0);

        rlv_tranparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the overlay toggles the controls. Hiding them cancels the pending
                // auto-hide so a stale runnable does not fire later. The toolbar follows the
                // controls only in portrait.
                if(flv_youtubeIcons.getVisibility()==View.VISIBLE){
                    flv_youtubeIcons.setVisibility(View.GONE);
                    iv_youtubePre.setVisibility(View.GONE);
                    iv_youtubeNext.setVisibility(View.GONE);
                    youtubeHandler.removeCallbacks(youtubeRunnable);
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((ByjiBase) getActivity()).hideToolbar();
                    }
                }else{
                    flv_youtubeIcons.setVisibility(View.VISIBLE);
                    // Previous/next buttons appear only when there is more than one chapter, the
                    // navigation setting is "1" and Utils.isSequence is 0. A direction with no
                    // chapter is disabled and greyed. If neither direction is available, both
                    // buttons become invisible but keep their space. With one chapter or fewer,
                    // their visibility is left as it was.
                    if (chapterDataArrayList!=null && chapterDataArrayList.size()>1) {
                        if (courseData.general_settings.is_next_previous_navigation_button != null && courseData.general_settings.is_next_previous_navigation_button.equals("1") && Utils.isSequence == 0 ) {
                            iv_youtubePre.setVisibility(View.VISIBLE);
                            iv_youtubeNext.setVisibility(View.VISIBLE);
                            boolean preIconIsVisible = getPreIconIsVisible();
                            boolean nextIconIsVisible = getNextIconIsVisible();
                            if (preIconIsVisible){
                                iv_youtubePre.setEnabled(true);
                                iv_youtubePre.setImageResource(R.drawable.ic_previous);
                            } else {
                                iv_youtubePre.setEnabled(false);
                                iv_youtubePre.setImageResource(R.drawable.ic_previous_gray);
                            }
                            if (nextIconIsVisible) {
                                iv_youtubeNext.setEnabled(true);
                                iv_youtubeNext.setImageResource(R.drawable.ic_skip);
                            } else {
                                iv_youtubeNext.setEnabled(false);
                                iv_youtubeNext.setImageResource(R.drawable.ic_skip_gray);
                            }
                            if (!preIconIsVisible && !nextIconIsVisible){
                                iv_youtubePre.setVisibility(View.INVISIBLE);
                                iv_youtubeNext.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            iv_youtubePre.setVisibility(View.INVISIBLE);
                            iv_youtubeNext.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((ByjiBase) getActivity()).showToolbar();
                    }
                    // The controls hide themselves after five seconds unless the overlay is tapped
                    // again first.
                    youtubeHandler.postDelayed(youtubeRunnable,5000);
                }
            }
        });


        flv_youtubeIcons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the controls layer hides it at once and cancels the pending five-second
                // auto-hide.
                flv_youtubeIcons.setVisibility(View.GONE);
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((ByjiBase) getActivity()).hideToolbar();
                }
                youtubeHandler.removeCallbacks(youtubeRunnable);
            }
        });
        // update the toolbar menu icons when online
        if (InternetUtils.isConnected(getActivity())) {
            showMenuIcons();
        }
    }

    @Override
    public boolean getPreIconIsVisible() {
        boolean show = true;
        if (chapterDataArrayList!=null && chapterDataArrayList.size()>1) {
            for (int i = 0; i < chapterDataArrayList.size(); i++) {
                if (rowItem.chapter_video_id.equals(chapterDataArrayList.get(i).chapter_video_id)) {
                    if (i != 0) {
                        show = true;
                    } else {
                        show = false;
                    }
                    break;
                }
            }
        }else{
           return false;
        }
        return show;
    }

    @Override
    public boolean getNextIconIsVisible() {
        boolean show = true;
        if (chapterDataArrayList!=null && chapterDataArrayList.size()>1) {
            for (int i = 0; i < chapterDataArrayList.size(); i++) {
                if (rowItem.chapter_video_id.equals(chapterDataArrayList.get(i).chapter_video_id)) {
                    if (i != chapterDataArrayList.size() - 1) {
                        show = true;
                    } else {
                        show = false;
                    }
                    break;
                }
            }
        } else {
            return false;
        }
        return show;
    }

    private void showMenuIcons() {
        if (rowItem != null) {

            /**
             * Here we hide or show attach menu
             */
            //Hide or show the attachment menu icon according to the attachment count
            if (rowItem.attachments_count != null && rowItem.attachments_count.equals("0")) {
                // The attach icon is hidden only when the count is exactly "0"; a null count shows
                // it.
                if (attachMenu != null && attachMenu.findItem(R.id.action_attach) != null) {
                    attachMenu.findItem(R.id.action_attach).setVisible(false);
                }
            } else {
                if (attachMenu != null && attachMenu.findItem(R.id.action_attach) != null) {
                    attachMenu.findItem(R.id.action_attach).setVisible(true);
                }
            }

            /**
             * Here we hide or show share menu
             */
            //Hide or show the share menu icon according to the share url and the general settings
            if (courseData.general_settings.is_share_feature_display.equals("1")) {
                // An empty share_url leaves the share item as it was.
                if (TextUtils.isEmpty(rowItem.share_url)) {
                    // can't share any pages
                } else {
                    if (shareMenu != null && shareMenu.findItem(R.id.action_share) != null) {
                        shareMenu.findItem(R.id.action_share).setVisible(true);
                    } else {
                        if (shareMenu != null && shareMenu.findItem(R.id.action_share) != null) {
                            shareMenu.findItem(R.id.action_share).setVisible(false);
                        }
                    }
                }
            } else {
                shareMenu.findItem(R.id.action_share).setVisible(false);
            }

            /**
             * Here we hide or show download menu
             */
            //Hide or show the download menu icon according to the download url
            if (rowItem.download_url != null && !rowItem.download_url.equals("")) {
                //download url is not null then it means we have to check whether the downloaded file is available or not.
                //Hide if downloaded otherwise show
                String offlineVideoFileName = rowItem.download_url.split("/")[rowItem.download_url.split("/").length - 1];
                String localFileAvailable = Utils.isFileExist(offlineVideoFileName, FileUtils.getRootFolderPath(getActivity()));
                // If a local copy exists, the download icon is hidden. If the URL is already
                // queued in arrSingleVideoDownloadUrls, the progress view is shown. Otherwise the
                // download icon is shown.
                if (localFileAvailable != null && !localFileAvailable.isEmpty()) {
                    hideDownloadToolBarIcon();
                } else {
                    //if the download is already in progress then show the empty progress icon
                    if (Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(rowItem.download_url)) {
                        showProgressWithEmptyValues();
                    } else {
                        //show download icon
                        showDownloadIcon();
                    }
                }

            } else {
                //hide download menu
                if (downloadMenu != null && downloadMenu.findItem(R.id.action_download) != null) {
                    downloadMenu.findItem(R.id.action_download).setVisible(false);
                }
            }

            // Image files outside an image slider are re-tagged "Download" on the shared row item,
            // so later checks of video_type see that value.
            if (FileUtils.isFileImage(rowItem.video) && !TextUtils.equals(rowItem.video_type, "ImageSlider")) {
                rowItem.video_type = "Download";
            }
        }
    }


}
