package com.talranor.demo.chapterdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.attachment.Attachments;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.evrimex.inappbrowser.BrowserEvrimex;

import evrimex.exoplayer.PreviousNextClicks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener,
		ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity,
		ByjiBase.FabClickListner, ByjiBase.RedeemClickListner,
		VideoImageFragment.PlayPauseListener,
		CommentSend, OnBackPressedListener, SignOutListener,
		SparkButton.SparkAnimationEndListener,
		CustromYouTubeView.YouTubeListener,PreviousNextClicks {

	private ChapterData rowItem,selectedChapterItem;
	private CourseData courseData;
	private String course_id;
	private String sectionId;

	private LocalizationData localizationData;
	private VideoDetails obj_videoDetails;
	private VideoImageFragment videoImageFragment;

	private Runnable runnable;
	private Handler handler;
	private Boolean isClickOnUrl;
	private Menu downloadMenu;
	private CoordinatorLayout root_layout;
	private Boolean isRelated;
	private Bundle RelateVideoBundle;
    private FrameLayout flv_youtubeIcons;
	private List<ChapterData> chapterDataArrayList;
	private View rootView;

	private enum PLAYER{ImageSlider,Youtube,VideoImage}

	private void videoThumbnailClickForChapterByUrl() {

		// Only image and GIF chapters react to a thumbnail click.
		if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
			if (InternetUtils.isConnected(getActivity())) {
				showImageChapter();
				// total_watched is a numeric string and is parsed twice, so a null or non-numeric
				// value throws. For example, "4" shows 5 and is stored back as "5", keeping the
				// view and the model in step.
				videoImageFragment.updateViewsCount(Integer.parseInt(rowItem.total_watched) + 1);
				rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
				obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "1", "1");
			} else {
				// The retry action checks connectivity again and does nothing if the device is
				// still offline.
				snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (InternetUtils.isConnected(getActivity())) {
							showImageChapter();
							videoImageFragment.updateViewsCount(Integer.parseInt(rowItem.total_watched) + 1);
							rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
							obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "1", "1");
						}
					}
				});
			}
		}
	}

	@Override
	public void iv_videoThumbnailClicked() {

		if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
			videoThumbnailClickForChapterByUrl();
		}
	}

	@Override
	public void iv_attachmentClicked() {

		if (InternetUtils.isConnected(getActivity())) {
			viewAllAttachments();
		} else {
			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {
						viewAllAttachments();
					}
				}
			});
		}
	}

	@Override
	public void iv_QuizClicked() {

		if (InternetUtils.isConnected(getActivity())) {
			// A null or "0" after_quiz_id means the chapter has no quiz.
			if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0")) {
				callQuizActivity();
			}
		} else {
			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {
						if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0")) {
							callQuizActivity();
						}
					}
				}
			});
		}
	}

	private void showImageChapter() {

		// External chapters open external_url in the in-app browser, which also shows it as the
		// header. All others show rowItem.video full screen.
		if (rowItem.is_external != null && !rowItem.is_external.isEmpty() && rowItem.is_external.equals("1")) {
			Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
			intent.putExtra("url_to_load", rowItem.external_url);
			intent.putExtra("header", rowItem.external_url);
			intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
			startActivity(intent);
		} else {
			Utils.showFullScreenAlert(getActivity(), rowItem.video, rowItem.title, true);
		}
	}

	private void getPreviousChapter(){

		if (chapterDataArrayList.size()> 1) {

			for (int i = 0; i < chapterDataArrayList.size(); i++) {

				if (TextUtils.equals(chapterDataArrayList.get(i).chapter_video_id, rowItem.chapter_video_id)) {

					// The first item has no previous one. Only the first entry whose
					// chapter_video_id matches counts. If none matches, nothing happens and no
					// message is shown.
					if (i != 0 && chapterDataArrayList.size()>(i-1)) {

						// Watch progress is reported only when online. It is reported before the
						// current player is torn down and the new item is loaded.
						if (InternetUtils.isConnected(getActivity())) {
							callVideoWatched();
						}
						setUpEveryThingEnd();
						updateChapterValues();
						loadChaptersNextItem(i-1);
					} else {
						snackBarUtil.shortSnack(root_layout, "No previous items left to show");
					}
					break;
				}
			}
		}else{
			snackBarUtil.shortSnack(root_layout, "No previous items left to show");
		}
	}

	private void getNextChapter(){

		if (chapterDataArrayList.size()> 1) {

			for (int i = 0; i < chapterDataArrayList.size(); i++) {

				if (TextUtils.equals(chapterDataArrayList.get(i).chapter_video_id, rowItem.chapter_video_id)) {

					if (chapterDataArrayList.size()>(i+1)) {

						if (InternetUtils.isConnected(getActivity())) {
							callVideoWatched();
						}

						setUpEveryThingEnd();
						updateChapterValues();
						loadChaptersNextItem(i+1);

					} else {
						snackBarUtil.shortSnack(root_layout, "No items left to show");
					}
					break;
				}
			}
		}else{

			snackBarUtil.shortSnack(root_layout, "No more items");
		}

	}

	void loadChaptersNextItem(int i){

		selectedChapterItem = chapterDataArrayList.get(i);
		// The chosen index is kept in a static field, shared beyond this fragment.
		UserData.UserSelectedPosition=i;

		Bundle bundleChapter = new Bundle();
		bundleChapter.putString("course_id", course_id);
		// A chapter with a null or empty section_id falls back to this fragment's sectionId.
		if (selectedChapterItem.section_id!=null && selectedChapterItem.section_id.length()>0) {
			bundleChapter.putString("section_id", selectedChapterItem.section_id);
		}else{
			bundleChapter.putString("section_id", sectionId);
		}
		bundleChapter.putString("chapter_id", selectedChapterItem.chapter_video_id);
		bundleChapter.putString("after_quiz_id", selectedChapterItem.after_quiz_id);
		// The cast only succeeds if chapterDataArrayList is really an ArrayList. Any other List
		// implementation throws ClassCastException here.
		bundleChapter.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) chapterDataArrayList);
		bundleChapter.putParcelable("selectedChapter",selectedChapterItem);

		// These are set before initMain is called, on both the immediate and the delayed path.
		isRelated=true;
		RelateVideoBundle=bundleChapter;


		// Loading goes ahead when online, or when offline details were stored for this section and
		// chapter. Otherwise the current playback is torn down and the offline notice is shown.
		if (InternetUtils.isConnected(getActivity()) || !session.getOfflineChapterVideoDetails(selectedChapterItem.section_id, selectedChapterItem.chapter_video_id).isEmpty()) {

			// For YouTube, the VideoImage player is removed first and initMain runs 250 ms later
			// on this thread's looper. Other types load at once. A null video_type throws.
			if (selectedChapterItem.video_type.equals("Youtube")){

				if (videoImageFragment!=null) {
					removeVideoFragment(PLAYER.VideoImage);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initMain();
					}
				},250);
			}else{

				initMain();
			}


		} else {
			setUpEveryThingEnd();
			snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
		}
	}


	/**
	 * Used for autoplay. It loads the next item without first reporting progress or tearing down
	 * the player, and stays silent at the end of the list or when the current item is missing.
	 */
	private void callNextItemInPlayList() {

		if (chapterDataArrayList.size()> 1) {

			for (int i = 0; i < chapterDataArrayList.size(); i++) {

				if (TextUtils.equals(chapterDataArrayList.get(i).chapter_video_id, rowItem.chapter_video_id)) {

					if (i < chapterDataArrayList.size() - 1) {

						selectedChapterItem = chapterDataArrayList.get(i+1);
						UserData.UserSelectedPosition=i+1;

						Bundle bundleChapter = new Bundle();
						bundleChapter.putString("course_id", course_id);
						if (selectedChapterItem.section_id!=null && selectedChapterItem.section_id.length()>0) {
							bundleChapter.putString("section_id", selectedChapterItem.section_id);
						}else{
							bundleChapter.putString("section_id", sectionId);
						}
						bundleChapter.putString("chapter_id", selectedChapterItem.chapter_video_id);
						bundleChapter.putString("after_quiz_id", selectedChapterItem.after_quiz_id);
						bundleChapter.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) chapterDataArrayList);
						bundleChapter.putParcelable("selectedChapter",selectedChapterItem);

						isRelated=true;
						RelateVideoBundle=bundleChapter;

						if (InternetUtils.isConnected(getActivity()) || !session.getOfflineChapterVideoDetails(selectedChapterItem.section_id, selectedChapterItem.chapter_video_id).isEmpty()) {

							if (selectedChapterItem.video_type.equals("Youtube")){

								removeVideoFragment(PLAYER.VideoImage);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										initMain();
									}
								},250);
							}else{
								initMain();
							}
							// Stops the search once loading has started. The offline notice below
							// is reached only when offline with no stored details.
							return;

						}
						setUpEveryThingEnd();
						snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
					}
				}
			}
		}
	}

	private void viewAllAttachments() {
		
		setUpEveryThingEnd();
		// The Attachments result comes back with request code 425.
		startActivityForResult(new Intent(getActivity(), Attachments.class).putExtra("chapter_id", rowItem.chapter_video_id)
				.putExtra("chapter_name", rowItem.title), 425);
	}

	private void vimeoVideoExtrator(String videoId) {

		String videoUrl = "https://player.vimeo.com/video/" + videoId + "/config";
		WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "vimeoApi",
				videoUrl, Utils.getDefaultHeader(getActivity()), this, false);
	}

	// Play Youtube video in Custom youtube video
	private void youtubeVideo() {
		showYoutubeVideo();
	}

	private void showPDF(String pdf_url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Read permission lets the outside viewer open the FileProvider content URI. setFlags
		// replaces any flags already set.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		File fileToShow = new File(pdf_url);
		// getUriForFile throws IllegalArgumentException if the file lies outside the provider's
		// configured paths.
		Uri pdfUri = FileProvider.getUriForFile(getContext(), getString(R.string.file_provider), fileToShow);
		intent.setDataAndType(pdfUri, "application/pdf");


		PackageManager pm = getActivity().getPackageManager();
		// Checking for a matching activity first avoids ActivityNotFoundException when no PDF
		// viewer is installed.
		List<ResolveInfo> pdfAppList = pm.queryIntentActivities(intent, 0);


		if (pdfAppList.size() > 0) {


			startActivityForResult(intent, 999);
			// The view is counted only when online, after the viewer has been launched.
			if (InternetUtils.isConnected(getActivity())) {

				obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "1", "1");

			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("");
			// Not cancelable, so the user has to answer yes or no.
			builder.setCancelable(false);
			builder.setMessage("We notice that you do not have a PDF viewer to view the PDF. Would you like to be forwarded to Google Play Store to download Adobe Acrobat Reader app?");
			builder.setPositiveButton(localizationData.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.adobe.reader"));
					startActivity(i);

				}
			});
			builder.setNegativeButton(localizationData.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	private void downloadableVideo(){


		if (InternetUtils.isConnected(getActivity())) {

			downloadVideo();

		} else {

			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {

						downloadVideo();
					}
				}
			});
		}
	}

	private void downloadVideo() {

		Intent intent = new Intent(getActivity(), DownloadService.class);
		// Both branches add the URL only if it is absent, so the list never holds duplicates.
		if (Utils.arrSingleVideoDownloadUrls.size() == 0) {
			if (!Utils.arrSingleVideoDownloadUrls.contains(rowItem.download_url)) {
				Utils.arrSingleVideoDownloadUrls.add(rowItem.download_url);
			}
		} else {
			if (!Utils.arrSingleVideoDownloadUrls.contains(rowItem.download_url)) {
				Utils.arrSingleVideoDownloadUrls.add(rowItem.download_url);
			}
		}

		// Maps each download URL to its chapter so progress can be traced back to a chapter.
		Utils.arrAllChapterIDs.put(rowItem.download_url, rowItem.chapter_video_id);
		// PDFs are downloaded from rowItem.video. Everything else uses download_url.
		if (rowItem.video.endsWith(".pdf")) {
			videoImageFragment.onDownloadReciverProgress100ifPdf(false);
			intent.putExtra("url", rowItem.video);

			Log.e("ChapterDetailFragment", "downloadVideo: PDF  =   " + rowItem.video);
		} else {

			// By this point the list holds at least the URL just added, so the argument passed
			// here is always false.
			videoImageFragment.onDownloadVideoUrlAdding(Utils.arrSingleVideoDownloadUrls.size() == 0);

			intent.putExtra("url", rowItem.download_url);

			Log.e("ChapterDetailFragment", "downloadVideo: URL  =   " + rowItem.download_url);

			showHint();
		}
		intent.putExtra("isAllVideosDownload", false);
		intent.putExtra("chapter_video_id", true);
		getActivity().startService(intent);
		// A count of 0 shows the spinner without a percentage.
		showDownloadPercentage(0);

		mixpanel.track(getActivity(), "Detail-Video-Download", false);
	}

	private void showDownloadPercentage(int count) {

		if (downloadMenu != null) {
            downloadMenu.findItem(R.id.action_download).setIcon(null);
            View view = downloadMenu.findItem(R.id.action_download).getActionView();
            if (view != null) {
                // 0 leaves the text as it is. Otherwise, for example, 42 shows "42%".
                if (count != 0){
                    GmTextView tv_percentage = view.findViewById(R.id.tv_percentage);
                    tv_percentage.setText(count + "%");
                }

                ProgressBar pb = view.findViewById(R.id.progress);
                // parseColor throws IllegalArgumentException if icon_color is not a valid colour
                // string.
                pb.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);
            } else {
                // The first call only installs the progress view. Later calls fill it in.
                downloadMenu.findItem(R.id.action_download).setActionView(Utils.getDownloadProgressView(getActivity(), 0, courseData.course.theme.global_settings.icon_color));
            }


		}
	}

	private void hideDownloadToolBarIcon() {

		if (downloadMenu != null) {
			// Clearing the action view removes the progress view and puts back the plain download
			// icon.
			downloadMenu.findItem(R.id.action_download).setVisible(false);
			downloadMenu.findItem(R.id.action_download).setActionView(null);
			downloadMenu.findItem(R.id.action_download).setIcon(R.drawable.ic_arrow_down_bold_circle_outline);
		}
	}

	private void showDownloadIcon() {

		if (downloadMenu != null) {
			downloadMenu.findItem(R.id.action_download).setVisible(true);
			downloadMenu.findItem(R.id.action_download).setActionView(null);
			downloadMenu.findItem(R.id.action_download).setIcon(R.drawable.ic_arrow_down_bold_circle_outline);
		}
	}

	private void showHint() {

		((ByjiBase) getActivity()).hideToolbar();
		dataListDialogView.setCustomAlertAsSnackBarShort(getActivity(), true, localizationData.background_download_file, root_layout);
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				((ByjiBase) getActivity()).showToolbar();

			}
		}, 2000);
	}

	private void playVideo(String path) {

		if (snackBarUtil != null){

			// The pending offline snackbar is closed so it does not stay up once playback starts.
			snackBarUtil.forceCloseSnackBar();
			snackBarUtil.nullforceCloseSnackBar();
		}

		if (videoImageFragment != null){
			videoImageFragment.playVideoStart();
		}
	}

	private void streamingVideo() {

		if (InternetUtils.isConnected(getActivity())) {

			loadVideo(rowItem.video);

		} else {

			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {

						loadVideo(rowItem.video);
					}
				}
			});
		}
	}

	private void loadVideo(String url) {

		if (snackBarUtil != null) {
			snackBarUtil.forceCloseSnackBar();
			snackBarUtil.nullforceCloseSnackBar();
		}
		videoImageFragment.loadVideo(url,0);
	}

	private void setUpEveryThing(){

        // Lets the screen sleep again, cancels the pending runnable, and marks isClickOnUrl before
        // the player is paused.
        root_layout.setKeepScreenOn(false);
        handler.removeCallbacks(runnable);
        isClickOnUrl=true;

		if (rowItem.video_type.equals("Youtube")){

            flv_youtubeIcons.setVisibility(View.VISIBLE);

            // 1 is Configuration.ORIENTATION_PORTRAIT. The toolbar is restored only in portrait.
            if (getActivity().getResources().getConfiguration().orientation==1) {
                ((ByjiBase) getActivity()).showToolbar();
            }

            pauseCustomYoutubeView();
            dismissCounter();
        }else {

            if (videoImageFragment!=null) {

                videoImageFragment.setUpEveryThing();
				dismissCounter();
            }
        }
	}

    /**
     * Unlike setUpEveryThing, this leaves the YouTube icons alone and switches the video fragment
     * back to its image view for every video type.
     */
    private void setUpEveryThingEnd(){

        root_layout.setKeepScreenOn(false);
        handler.removeCallbacks(runnable);

        isClickOnUrl=true;
        if (rowItem.video_type.equals("Youtube")){

            pauseCustomYoutubeView();
			dismissCounter();

            if (videoImageFragment!=null) {

                videoImageFragment.setUpEveryThingWithShowImageView();
            }

        }else {

            if (videoImageFragment!=null) {

                videoImageFragment.setUpEveryThingWithShowImageView();
				dismissCounter();
            }
        }
    }
}
