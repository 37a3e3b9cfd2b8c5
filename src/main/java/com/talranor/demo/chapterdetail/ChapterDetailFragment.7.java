package com.talranor.demo.chapterdetail;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.chapterdetail.bottomsheet.CommentsBottomSheet;
import com.talranor.demo.chapterdetail.bottomsheet.FavoritesBottomSheet;
import com.talranor.demo.chapterdetail.bottomsheet.LikesBottomSheet;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;

/**
 * Chapter detail screen. One click handler serves the favourite, like and comment icons, the "view
 * all" count labels, the quiz menu and the custom YouTube controls. Each network action is checked
 * for connectivity when tapped; when offline, a snackbar's action runs the same step again if the
 * connection is back.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener,
        ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner,
        CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner,
        ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener,
        SignOutListener,SparkButton.SparkAnimationEndListener,
        CustromYouTubeView.YouTubeListener,PreviousNextClicks {

    /**
     * A new sheet instance is created on every open and replaces the field, so each field holds
     * only the most recently shown sheet.
     */
    BottomSheetDialogFragment favoritesBottomSheet, likeBottomSheet, commentsBottomSheet;

    private GmTextView ivSelect_completedworkout, ic_favourite, ic_like, ic_comment, iv_quizMenu;
    private boolean isWorkOutCompletedSelected;
    private Dialog quizAlert;
    private CourseData courseData;
    private ChapterData rowItem;
    private GmTextView txt_comments, txt_like, txt_favorites, txt_noComments, btn_ok;
    private LocalizationData localizationData;

    private SparkButton ic_favourite_anim, ic_like_anim, ic_comment_anim;
    /**
     * Before the favourite, like or comment action runs, label_current_anim is pointed at the
     * matching point label. It keeps that value after the action ends.
     */
    TextView label_current_anim, label_fav_point, label_like_point, label_comment_point;

    private CustromYouTubeView customYoutubeView;
    private ImageView iv_youtubePlay,iv_youtubePause,iv_youtubePre,iv_youtubeNext;
    private Handler youtubeHandler;
    private Runnable youtubeRunnable;
    private CoordinatorLayout root_layout;
    private Menu menu;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_ok:
                OnShareClicked();
                break;
            case R.id.ivSelect_completedworkout:
                // This toggles between the filled and unselected icon. expand() and collapse()
                // follow the new state, and the colours come from the course theme strings.
                if (!isWorkOutCompletedSelected) {
                    ivSelect_completedworkout.setText(R.string.icon_right_filled);
                    ivSelect_completedworkout.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
                    isWorkOutCompletedSelected = true;
                    expand();
                } else {
                    ivSelect_completedworkout.setText(R.string.icon_unselected);
                    ivSelect_completedworkout.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
                    isWorkOutCompletedSelected = false;
                    collapse();
                }
                break;

            case R.id.iv_quizMenu:
                // Setup and video pause run before the connectivity check, so the video stops even
                // when the alert cannot open yet.
                setUpEveryThing();
                pauseVideos();
                if (InternetUtils.isConnected(getActivity())) {
                    showQuizAlert();
                } else
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(getActivity()))
                                showQuizAlert();
                        }
                    });
                break;

            case R.id.ic_favourite:
                label_current_anim = label_fav_point;
                favChapter();

                break;

            case R.id.ic_favourite_anim:
                label_current_anim = label_fav_point;
                favChapter();
                break;
            case R.id.ic_like:
                label_current_anim = label_like_point;
                likeChapter();

                break;

            case R.id.ic_like_anim:
                label_current_anim = label_like_point;
                likeChapter();
                break;
            case R.id.ic_comment:
                label_current_anim = label_comment_point;
                commentChapter();
                break;
            case R.id.ic_comment_anim:
                label_current_anim = label_comment_point;
                commentChapter();
                break;


            case R.id.txt_comments:
                /**
                 * User clicked on view all comments button
                 */
                if(!TextUtils.equals(rowItem.comments_count,"0")) {
                    // Disabling the label stops a second sheet from being stacked by a fast double
                    // tap. It is enabled again 100 ms later, whether the sheet opened or the
                    // snackbar was shown.
                    txt_comments.setEnabled(false);
                    setUpEveryThing();
                    pauseVideos();
                    mixpanel.track(getActivity(), "Detail-All-Comments", false);

                    // The bundle is final so the snackbar retry can build the same sheet later
                    // without rebuilding its arguments.
                    final Bundle bundleAllComments = new Bundle();
                    bundleAllComments.putParcelable("chapterData", rowItem);

                    // comment_id is added only for a user who has already commented; otherwise
                    // neither key is present.
                    if (rowItem.is_commented) {
                        bundleAllComments.putBoolean("is_commented", true);
                        bundleAllComments.putString("comment_id", rowItem.comment_id);
                    }
                    if (InternetUtils.isConnected(getActivity())) {
                        commentsBottomSheet = new CommentsBottomSheet(getActivity(),
                                bundleAllComments, session, this);
                        commentsBottomSheet.show(getActivity().getSupportFragmentManager(),
                                commentsBottomSheet.getTag());
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    commentsBottomSheet = new CommentsBottomSheet(getActivity(),
                                            bundleAllComments, session, ChapterDetailFragment.this);
                                    commentsBottomSheet.show(getActivity().getSupportFragmentManager(),
                                            commentsBottomSheet.getTag());
                                }
                            }
                        });
                    // To prevent multiple clicks simultaneously for view all comments
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_comments.setEnabled(true);
                        }
                    }, 100);
                }
                break;
            case R.id.txt_favorites:

                if(!TextUtils.equals(rowItem.fav_count,"0")) {
                    txt_favorites.setEnabled(false);
                    setUpEveryThing();
                    pauseVideos();

                    final Bundle bundleAllFav = new Bundle();
                    // The "chapter_id" key carries chapter_video_id, not another chapter id.
                    bundleAllFav.putString("chapter_id", rowItem.chapter_video_id);
                    if (InternetUtils.isConnected(getActivity())) {
                        favoritesBottomSheet = new FavoritesBottomSheet(getActivity(),
                                bundleAllFav, session, this);
                        favoritesBottomSheet.show(getActivity().getSupportFragmentManager(),
                                favoritesBottomSheet.getTag());
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    favoritesBottomSheet = new FavoritesBottomSheet(getActivity(),
                                            bundleAllFav, session, ChapterDetailFragment.this);
                                    favoritesBottomSheet.show(getActivity().getSupportFragmentManager(),
                                            favoritesBottomSheet.getTag());
                                }
                            }
                        });
                    // To prevent multiple clicks simultaneously for view all favourites
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_favorites.setEnabled(true);
                        }
                    }, 100);
                }
                break;

            case R.id.txt_like:
                    /*
                     * User clicked on view all likes button
					 */
                if(!TextUtils.equals(rowItem.likes_count,"0")) {
                    txt_like.setEnabled(false);
                    setUpEveryThing();
                    pauseVideos();

                    final Bundle bundleAllLikes = new Bundle();
                    // As for favourites, "chapter_id" is filled from chapter_video_id.
                    bundleAllLikes.putString("chapter_id", rowItem.chapter_video_id);
                    if (InternetUtils.isConnected(getActivity())) {
                        likeBottomSheet = new LikesBottomSheet(getActivity(),
                                bundleAllLikes, session, this);
                        likeBottomSheet.show(getActivity().getSupportFragmentManager(),
                                likeBottomSheet.getTag());
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    likeBottomSheet = new LikesBottomSheet(getActivity(),
                                            bundleAllLikes, session, ChapterDetailFragment.this);
                                    likeBottomSheet.show(getActivity().getSupportFragmentManager(),
                                            likeBottomSheet.getTag());
                                }
                            }
                        });
                    // To prevent multiple clicks simultaneously for view more likes
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_like.setEnabled(true);
                        }
                    }, 100);
                }
                break;

            case R.id.txt_noComments:

                label_current_anim = label_comment_point;
                txt_noComments.setEnabled(false);
                // Same comments-enabled rule as commentChapter(): only "1" opens the comment flow.
                if (courseData.app_settings.comments.equals("1")) {
                    setUpEveryThing();
                    pauseVideos();

                    byjiLog.Info("ChapterDetailFragment", "Clicked on 'No Comments' text");
                    if (InternetUtils.isConnected(getActivity()))
                        clickedComment();
                    else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity()))
                                    clickedComment();
                            }
                        });
                    // To prevent multiple clicks simultaneously for no Comment
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_noComments.setEnabled(true);
                        }
                    }, 100);
                }
                break;
            case R.id.iv_youtubePlay:
                playCustomYoutubeVideo();
                break;
            case R.id.iv_youtubePause:
                pauseCustomYoutubeView();
                break;
            case R.id.iv_youtubePre:
                // The YouTube view is hidden before the chapter changes, so it is not left showing
                // while the next chapter loads.
                customYoutubeView.setVisibility(View.GONE);
                onPreviousChapterClicked();
                break;
            case R.id.iv_youtubeNext:
                // Hidden for the same reason as the previous-chapter button.
                customYoutubeView.setVisibility(View.GONE);
                onNextChapterClicked();
                break;

        }

    }

    /**
     * Play swaps the play icon for the pause icon before starting playback.
     */
    private void playCustomYoutubeVideo() {
        iv_youtubePlay.setVisibility(View.GONE);
        iv_youtubePause.setVisibility(View.VISIBLE);
        customYoutubeView.play();
        // Every play posts youtubeRunnable once more, 5000 ms later. Runs already pending are not
        // removed here or on pause.
        youtubeHandler.postDelayed(youtubeRunnable, 5000);
    }

    /**
     * Pause restores the play icon. It does not cancel youtubeRunnable.
     */
    private void pauseCustomYoutubeView() {
        iv_youtubePlay.setVisibility(View.VISIBLE);
        iv_youtubePause.setVisibility(View.GONE);
        customYoutubeView.pause();
    }

    private void favChapter() {

        byjiLog.Info("ChapterDetailFragment", "Clicked on 'favourites' Button");
        if (InternetUtils.isConnected(getActivity())) {
            clickedFavorites();
            // is_fav is read after clickedFavorites() has run, so the heart plays only when the
            // chapter is not marked favourite at that point. The snackbar retry calls
            // clickedFavorites() alone, with no animation.
            if (!rowItem.is_fav)
                playHeartAnimation();
        } else
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity()))
                        clickedFavorites();
                }
            });
    }

    private void likeChapter() {
        byjiLog.Info("ChapterDetailFragment", "Clicked on 'like' Button");

        if (InternetUtils.isConnected(getActivity())) {
            clickedLike();
            // Same order as for favourites: clickedLike() runs first, then is_liked decides the
            // animation. The retry path skips the animation.
            if (!rowItem.is_liked)
                playLikeAnimation();
        } else
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity()))
                        clickedLike();
                }
            });
    }

    private void commentChapter() {
        // A comments setting of "1" enables commenting; any other value makes the icon do nothing.
        // The setting must be non-null, since equals is called on it.
        if (courseData.app_settings.comments.equals("1")) {
            // Setup and video pause happen only when the user has not commented yet. Otherwise the
            // call goes straight to clickedComment().
            if (!rowItem.is_commented) {
                setUpEveryThing();
                pauseVideos();
            }

            byjiLog.Info("ChapterDetailFragment", "Clicked on 'comment' Button");
            if (InternetUtils.isConnected(getActivity())) {
                clickedComment();
            } else
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity()))
                            clickedComment();
                    }
                });

        }
    }

    //This Is Quiz Alert Popup
    private void showQuizAlert() {
        try {
            // Dismiss a quiz alert that is still showing before the field is replaced, so only one
            // alert is on screen at a time.
            if (quizAlert != null) {
                if (quizAlert.isShowing())
                    quizAlert.dismiss();
            }
            quizAlert = new Dialog(getActivity());
            // requestWindowFeature must run before setContentView. Android throws if a window
            // feature is requested after content has been added.
            quizAlert.requestWindowFeature(quizAlert.getWindow().FEATURE_NO_TITLE);
            quizAlert.setContentView(R.layout.quiz_alert);
            // The alert spans the full width and wraps its content height; with BOTTOM gravity it
            // sits at the bottom like a sheet.
            quizAlert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            quizAlert.getWindow().setGravity(Gravity.BOTTOM);
            quizAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // A transparent window background leaves only the layout's own backgrounds visible
            // around the bottom-aligned sheet.
            quizAlert.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            quizAlert.setCancelable(true);
            RelativeLayout quizLayout = (RelativeLayout) quizAlert.findViewById(R.id.quiz_layout),
                    shareLayout = (RelativeLayout) quizAlert.findViewById(R.id.share_layout);
            LinearLayout quizRowLayout = (LinearLayout) quizAlert.findViewById(R.id.rrl_quiz);

            RelativeLayout closeLayout = (RelativeLayout) quizAlert.findViewById(R.id.close_layout);

            final TextView shareText = (TextView) quizAlert.findViewById(R.id.tv_share), quizText = (TextView) quizAlert.findViewById(R.id.tv_quiz);
            final TextView close = (TextView) quizAlert.findViewById(R.id.tv_close);

            final GmTextView quizSelect = (GmTextView) quizAlert.findViewById(R.id.ivQuiz), closeSelect = (GmTextView) quizAlert.findViewById(R.id.ivClose), share = (GmTextView) quizAlert.findViewById(R.id.ivShare);
            quizText.setText(localizationData.quiz);
            shareText.setText(localizationData.report);

            quizRowLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_background_color));
            quizText.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            shareText.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            close.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            quizSelect.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
            share.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
            closeSelect.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
            // The localized close label is used when it is present and non-empty; otherwise the
            // bundled string is shown.
            if (localizationData.close != null && !localizationData.close.isEmpty())
                close.setText(localizationData.close);
            else
                close.setText(getResources().getString(R.string.close));

            /**
             * after_quiz_id detection: after_quiz_id when "0" means no quiz for this chapter
             */
            if (rowItem.after_quiz_id != null) {
                if (rowItem.after_quiz_id.equals("0"))
                    quizLayout.setVisibility(View.GONE);
                else
                    quizLayout.setVisibility(View.VISIBLE);
            } else
                quizLayout.setVisibility(View.GONE);
            // The close row and the close icon both only dismiss the alert. They read the
            // quizAlert field when clicked, which by then holds this dialog.
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quizAlert.dismiss();
                }
            });
            quizAlert.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quizAlert.dismiss();
                }
            });
            quizLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alert closes before the connectivity check, so it is gone whether or not
                    // the quiz opens. after_quiz_id is read again at click time and in the retry,
                    // so a null or "0" id never starts the quiz.
                    quizAlert.dismiss();
                    if (InternetUtils.isConnected(getActivity())) {
                        if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0"))
                            callQuizActivity();
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0"))
                                        callQuizActivity();
                                }
                            }
                        });

                }
            });

            // Reporting closes the alert first, then opens the report flow, with no connectivity
            // check here.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    quizAlert.dismiss();
                    showReportSpam();
                }
            });

            quizAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
            byjiLog.Error("ChapterDetailFragment", e.getMessage());
        }
    }

}
