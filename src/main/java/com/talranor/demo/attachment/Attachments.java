/*
 * Shows a chapter's attachments as a paged list, loads them from the web service 20 at a time, and
 * colours the screen from the course theme stored in the session. Each row is in one of three
 * states. Its file is on disk when the last segment of file_path is found under the root folder.
 * It is downloading when file_path is in Utils.arrSingleVideoDownloadUrls. Otherwise it can be
 * downloaded. Tapping a stored file opens it through FileProvider with a MIME type taken from its
 * extension, and tapping a missing one starts DownloadService. The FAB switches share mode on, in
 * which stored rows are picked by their index in attachValues and sent as email attachments. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, opens a file once its
 * download reaches 100 percent.
 */
package com.talranor.demo.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.AttachData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.FileTypeIcons;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chapter-wise attachments.
 */

public class Attachments extends AppCompatParent implements View.OnClickListener {

    /**
     * Tag sent with every page request, and reused as the tag when a parse failure is reported
     * through onErrorResponse.
     */
    private final String TAG_GET_CHAPTER_VIDEO_ATTACHMENTS = "getChapterVideoAttachments";
    public FloatingActionButton fab;
    /**
     * The filter and receiver are kept so the same receiver instance registered in onCreate can be
     * unregistered in onDestroy.
     */
    private IntentFilter intentFilter;
    private AttachmentProgressReceiver objProgressReceiver;
    private Toolbar toolbar;
    private RelativeLayout rlv_attachments;
    private ListView lv_attach;
    private GmTextView tv_downloadToShare;
    /**
     * Last percentage read from a progress broadcast; only a value of exactly 100 triggers any
     * action.
     */
    private int intAttachmentDownloadPercentage;
    /**
     * Guards against duplicate page requests. It is set true before each scroll-triggered request
     * and reset to false in parseResponse on both success and failure; the first page request from
     * init does not set it.
     */
    private Boolean isLoading = false;
    /**
     * Copied from the response's has_records key, and only when that key is present. While false,
     * scrolling to the end requests no more pages.
     */
    private boolean is_hasRecords;
    /**
     * Both come from the launching intent's extras. chapter_video_id becomes a path segment of the
     * request URL, and chapter_name feeds the share email subject.
     */
    private String chapter_video_id, chapter_name;
    /**
     * Every loaded page is appended here in order. Adapter positions and the entries of
     * arrMultiSelect are indexes into this list.
     */
    private ArrayList<AttachData> attachValues = new ArrayList<AttachData>();
    /**
     * Keyed by lowercase extension and filled by addIcons; an extension with no entry gets a blank
     * icon in its row.
     */
    private HashMap<String, FileTypeIcons> arrFileTypeIcons = new HashMap<>();
    private CommentAdapter adapter;
    /**
     * True while the list is in share selection mode. It changes how row taps, the FAB and the
     * tick icons behave.
     */
    private boolean isShareClicked;
    /**
     * Positions into attachValues, stored as Integer objects. Removal uses Integer.valueOf so the
     * value is removed, not the element at that index.
     */
    private ArrayList<Integer> arrMultiSelect;
    private CourseData courseData;
    private LocalizationData localizationData;
    /**
     * Used by checkForViewAttachment to decide whether a finished download is opened when more
     * than one spinner is on screen; reset in onDestroy.
     */
    private boolean isFirstTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before init runs, because init themes them and shows snackbars on
        // rlv_attachments.
        setContentView(R.layout.attachments);
        toolbar = findViewById(R.id.toolbar);
        rlv_attachments = findViewById(R.id.rlv_attachments);
        lv_attach = findViewById(R.id.lv_attach);
        tv_downloadToShare = findViewById(R.id.tv_downloadToShare);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.toolbar_title);

        // Applies the bundled font to each TextView that is a child of the toolbar at this moment;
        // views the toolbar adds later are not covered.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
            }
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // init may return early when no course data is stored, but the receiver is still
        // registered afterwards, so the unregister in onDestroy always has a matching
        // registration.
        init();
        AddAttachmentReceiver();
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with an empty intent, whether or not anything was downloaded or
        // shared.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void AddAttachmentReceiver() {
        objProgressReceiver = new AttachmentProgressReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.videoappdownload_service.PERCENTAGE");
        // For a broadcast to match, every category on the incoming intent must appear in this
        // filter.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(objProgressReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException; here
        // it is always paired with the registration in onCreate.
        unregisterReceiver(objProgressReceiver);
        isFirstTime = false;
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            chapter_video_id = bundle.getString("chapter_id");
            chapter_name = bundle.getString("chapter_name");
        }
        // Course and localization data are stored in the session as JSON strings. If the course
        // data is missing, the method stops before any theming, adapter setup or network request.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        if (courseData == null)
            return;
        arrMultiSelect = new ArrayList<>();
        arrMultiSelect.clear();
        addIcons();
        // Color.parseColor throws IllegalArgumentException for a malformed string, so every theme
        // colour read here and in the adapter must be a valid colour string such as "#RRGGBB".
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.global_settings.icon_background_color)));
        rlv_attachments.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.attachments.body_background_color));
        // The localized title and hint replace the layout defaults only when they are non-empty.
        if (localizationData.attachments != null && !localizationData.attachments.isEmpty())
            getSupportActionBar().setTitle(localizationData.attachments);
        if (localizationData.download_file_share_hint != null && !localizationData.download_file_share_hint.isEmpty())
            tv_downloadToShare.setText(localizationData.download_file_share_hint);
        tv_downloadToShare.setTextColor(Color.parseColor(courseData.course.theme.screens.attachments.body_text_color));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.arrow);
        if (drawable != null) {
            byjiLog.Info("Drawable", "NOT null");
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same arrow resource.
            drawable.mutate();
            drawable.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            byjiLog.Info("Drawable", "null");
        }
        // Passing null here falls back to the theme's default up indicator.
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.attachments.header_background_color));
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.attachments.header_text_color));
        // Starts the list empty so the first page at offset 0 fills it from scratch.
        if (attachValues.size() != 0)
            attachValues.clear();
        if (InternetUtils.isConnected(this)) {
            allAttachments(0);
        } else {
            // When offline, the snackbar action retries the first page only if a connection is
            // present at the time it is tapped.
            snackBarUtil.internetSnackBar(rlv_attachments, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(Attachments.this))
                        allAttachments(0);
                }
            });
        }
    }

    /**
     * Maps each lowercase extension to an icon-font string resource and a colour. Keys must be
     * lowercase because getView lowercases file_type before the lookup. jpg and jpeg share an
     * icon, and so do the word-processor and spreadsheet families.
     */
    private void addIcons() {
        FileTypeIcons pdf_icon = new FileTypeIcons();
        pdf_icon.icon = R.string.icon_pdf_extension;
        pdf_icon.colorCode = "#ff4848";
        arrFileTypeIcons.put("pdf", pdf_icon);

        FileTypeIcons png_icon = new FileTypeIcons();
        png_icon.icon = R.string.icon_png_extension;
        png_icon.colorCode = "#f06292";
        arrFileTypeIcons.put("png", png_icon);

        FileTypeIcons mp3_icon = new FileTypeIcons();
        mp3_icon.icon = R.string.icon_mp3_extension;
        mp3_icon.colorCode = "#00d4a0";
        arrFileTypeIcons.put("mp3", mp3_icon);

        FileTypeIcons mp4_icon = new FileTypeIcons();
        mp4_icon.icon = R.string.icon_mp4_extension;
        mp4_icon.colorCode = "#9a58bc";
        arrFileTypeIcons.put("mp4", mp4_icon);

        FileTypeIcons jpg_icon = new FileTypeIcons();
        jpg_icon.icon = R.string.icon_jpg_extension;
        jpg_icon.colorCode = "#8bc34a";
        arrFileTypeIcons.put("jpg", jpg_icon);

        FileTypeIcons jpg_icon1 = new FileTypeIcons();
        jpg_icon1.icon = R.string.icon_jpg_extension;
        jpg_icon1.colorCode = "#8bc34a";
        arrFileTypeIcons.put("jpeg", jpg_icon1);

        FileTypeIcons gif_icon = new FileTypeIcons();
        gif_icon.icon = R.string.icon_gif_extension;
        gif_icon.colorCode = "#4c6685";
        arrFileTypeIcons.put("gif", gif_icon);

        FileTypeIcons doc_icon = new FileTypeIcons();
        doc_icon.icon = R.string.icon_word_extension;
        doc_icon.colorCode = "#3179e1";
        arrFileTypeIcons.put("doc", doc_icon);

        FileTypeIcons rtf_icon = new FileTypeIcons();
        rtf_icon.icon = R.string.icon_word_extension;
        rtf_icon.colorCode = "#3179e1";
        arrFileTypeIcons.put("rtf", rtf_icon);

        FileTypeIcons docx_icon = new FileTypeIcons();
        docx_icon.icon = R.string.icon_word_extension;
        docx_icon.colorCode = "#3179e1";
        arrFileTypeIcons.put("docx", doc_icon);

        FileTypeIcons xls_icon = new FileTypeIcons();
        xls_icon.icon = R.string.icon_xls_extension;
        xls_icon.colorCode = "#1ba083";
        arrFileTypeIcons.put("xls", xls_icon);

        FileTypeIcons xlsx_icon = new FileTypeIcons();
        xlsx_icon.icon = R.string.icon_xls_extension;
        xlsx_icon.colorCode = "#1ba083";
        arrFileTypeIcons.put("xlsx", xlsx_icon);

        FileTypeIcons zip_icon = new FileTypeIcons();
        zip_icon.icon = R.string.icon_zip_extension;
        zip_icon.colorCode = "#f68e56";
        arrFileTypeIcons.put("zip", zip_icon);

        FileTypeIcons txt_icon = new FileTypeIcons();
        txt_icon.icon = R.string.icon_txt_extension;
        txt_icon.colorCode = "#835C3B";
        arrFileTypeIcons.put("txt", txt_icon);

        FileTypeIcons ppt_icon = new FileTypeIcons();
        ppt_icon.icon = R.string.icon_ppt_extension;
        ppt_icon.colorCode = "#ffc30d";
        arrFileTypeIcons.put("ppt", ppt_icon);
    }

    @Override
    public void onClick(View v) {
        // FAB state machine, and nothing happens while no attachments are loaded. Outside share
        // mode with at least one stored file, it enters share mode; with none, it shows the
        // download hint. In share mode with a selection, it sends the selected files, clears the
        // selection and stays in share mode. With no selection, it shows the select hint if files
        // are stored, otherwise the download hint, and leaves share mode.
        switch (v.getId()) {
            case R.id.fab:
                if (attachValues.size() != 0) {
                    if (isShareClicked) {
                        if (arrMultiSelect.size() > 0) {
                            sendEmailMulipleFiles(this, session.getEmail(), "");
                            arrMultiSelect.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            if (getDowloadedAttachmentsCount() > 0) {
                                if (localizationData.attachment_select != null && !localizationData.attachment_select.isEmpty())
                                    dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.attachment_select, rlv_attachments);
                            } else {
                                if (localizationData.attachment_download != null && !localizationData.attachment_download.isEmpty())
                                    dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.attachment_download, rlv_attachments);
                                isShareClicked = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (getDowloadedAttachmentsCount() == 0) {
                        isShareClicked = false;
                        if (localizationData.attachment_download != null && !localizationData.attachment_download.isEmpty())
                            dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.attachment_download, rlv_attachments);
                    } else {
                        isShareClicked = true;
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Counts attachments whose file is on disk. The local name is the text after the last "/", so
     * "a/b/notes.pdf" looks up "notes.pdf". A file counts as found when FileUtils.isFileExist
     * returns a non-empty path.
     */
    private int getDowloadedAttachmentsCount() {
        int count = 0;
        for (int i = 0; i < attachValues.size(); i++) {
            String name = attachValues.get(i).file_path;
            String[] strName = name.split("/");
            if (!TextUtils.isEmpty(FileUtils.isFileExist(strName[strName.length - 1], FileUtils.getRootFolderPath(this))))
                count++;
        }
        return count;
    }


    /**
     * Builds one ACTION_SEND_MULTIPLE intent typed message/rfc822, attaching a content Uri for
     * each selected position. If an email activity matching the name test is found, the intent is
     * pinned to it before being wrapped in a chooser titled with the localized text. Any exception
     * is printed and rethrown to the caller.
     */
    private void sendEmailMulipleFiles(Context ctx, String email, String message) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Utils.getEmailSubject(this, courseData.general_settings.app_share_subject, chapter_name));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType("message/rfc822");
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> act = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // When several activities match, the last one in the query result wins.
            for (ResolveInfo info : act)
                if (info.activityInfo.packageName.contains(".gm.") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            ArrayList<Uri> uris = new ArrayList<>();
            // Each selected position is expected to have a stored file, because onItemClick only
            // adds positions whose file exists and a delete removes its position from the
            // selection.
            for (int i = 0; i < arrMultiSelect.size(); i++) {
                String name = attachValues.get(arrMultiSelect.get(i)).file_path;
                String[] strName = name.split("/");
                String filePath = FileUtils.isFileExist(strName[strName.length - 1], FileUtils.getRootFolderPath(this));
                // The authority string must match a FileProvider declared for the app, and the
                // file must sit under one of its configured paths, or getUriForFile throws.
                Uri path = FileProvider.getUriForFile(this, getString(R.string.file_provider), new File(filePath));
                uris.add(path);
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            ctx.startActivity(Intent.createChooser(emailIntent, localizationData.choose_your_action));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void allAttachments(int offset) {
        // Requests up to 20 attachments starting at offset, which is the number already loaded.
        // The response comes back through onSuccessResponse because this activity is passed as the
        // listener.
        WebService.getInstance(this).doRequestwithGET(this, TAG_GET_CHAPTER_VIDEO_ATTACHMENTS, "https://api.courseapp.example/v2.0/app/appuser/get_chapter_video_attachments/" + chapter_video_id + UserData.extraParamsForGet(this) + "&offset=" + offset + "&limit=20", Utils.getHeaderUser(this), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int method, String response) {
        // Every successful response is parsed as an attachment page; this screen issues only the
        // one request tag.
        super.onSuccessResponse(tag, method, response);
        parseResponse(response);
    }

    private void parseResponse(String response) {
        GsonBuilder builder = new GsonBuilder();
        // The date pattern only affects Date-typed fields Gson fills in AttachData.
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();
        JSONObject objJson;
        try {
            objJson = new JSONObject(response);
            JSONArray jsonArray;
            if (objJson.has("has_records"))
                is_hasRecords = objJson.getBoolean("has_records");
            // Items are appended before the valid flag is checked, so they are added even when
            // valid is false.
            if (objJson.has("attachment")) {
                jsonArray = objJson.getJSONArray("attachment");
                JSONObject object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);
                    AttachData attachData = gson.fromJson(object.toString(), AttachData.class);
                    attachValues.add(attachData);
                }
            }
            // Cleared before the valid check so the next scroll can request again, whatever the
            // outcome.
            isLoading = false;
            // A missing valid key throws JSONException and ends in the catch block. When valid is
            // false, force_logout is stored globally before the access-denied check uses it.
            if (objJson.getBoolean("valid"))
                addView();
            else {
                if (objJson.has("force_logout"))
                    UserData.Force_Logout = objJson.getInt("force_logout");
                Utils.checkIfAccessDenied(this, objJson.getString("message"), false, UserData.Force_Logout);
            }
        } catch (Exception e) {
            // On any parse failure, the raw response plus the exception message is saved in the
            // session and the error is reported under this screen's tag with code 200.
            byjiLog.Error(getClass().getSimpleName(), e.getMessage());
            session.setResponse(response + e.getMessage());
            isLoading = false;
            onErrorResponse(TAG_GET_CHAPTER_VIDEO_ATTACHMENTS, 200, getString(R.string.unable_to_call_api));
        }
    }

    private void addView() {
        // The first successful page creates the adapter, animates the FAB and installs the scroll
        // and click listeners; later pages only refresh the list.
        if (adapter == null) {
            Utils.animationFAB(fab);
            adapter = new CommentAdapter(this);
            lv_attach.setAdapter(adapter);
            lv_attach.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                    Log.i("Main", totalItemCount + "");
                    // Loads the next page when the last row is on screen, no request is pending
                    // and the server reported more records. For example, with 20 rows, first
                    // visible 12 and 8 visible, 12+8 >= 20, so offset 20 is requested. onScroll
                    // fires repeatedly, and isLoading stops duplicate requests until the response
                    // is parsed.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !isLoading && is_hasRecords) {
                        if (InternetUtils.isConnected(Attachments.this)) {
                            isLoading = true;
                            allAttachments(totalItemCount);
                        } else {
                            snackBarUtil.internetSnackBar(rlv_attachments, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (InternetUtils.isConnected(Attachments.this)) {
                                        isLoading = true;
                                        // totalItemCount is final, so a retry from the snackbar
                                        // requests the offset seen when the end was reached.
                                        allAttachments(totalItemCount);
                                    }
                                }
                            });
                        }
                    }
                }
            });
            lv_attach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    String name = attachValues.get(position).file_path;
                    String[] Str = name.split("/");
                    String filePath = FileUtils.isFileExist(Str[Str.length - 1], FileUtils.getRootFolderPath(Attachments.this));
                    // A non-empty path means the file is on disk. In share mode such a tap toggles
                    // the row's selection, and outside it the file is opened.
                    if (!TextUtils.isEmpty(filePath.trim())) {
                        File file = new File(filePath);
                        if (isShareClicked) {
                            if (arrMultiSelect.size() != 0 && arrMultiSelect.contains(position)) {
                                if (arrMultiSelect.size() != 0 && arrMultiSelect.contains(position)) {
                                    arrMultiSelect.remove(Integer.valueOf(position));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                arrMultiSelect.add(position);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            /****** Open any format file in android **********/
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                // The extension comes from the file URI and is lowercased before
                                // the lookup, so "notes.PDF" becomes "pdf" and then
                                // "application/pdf". If the extension has no known MIME type,
                                // nothing is opened.
                                String fileext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileext.toLowerCase());
                                if (mimeType != null) {
                                    // The read grant lets the chosen viewer read the content Uri
                                    // that FileProvider produced.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(FileProvider.getUriForFile(Attachments.this, getString(R.string.file_provider), file), mimeType);
                                    startActivity(intent);
                                }
                            } catch (ActivityNotFoundException ex) {
                                byjiLog.Error(getClass().getSimpleName(), ex.getMessage());
                                // Shown when no installed app handles the MIME type, with the
                                // extension taken from the local path.
                                showAlert(MimeTypeMap.getFileExtensionFromUrl(filePath));
                            }
                        }
                    } else {
                        // A missing file is downloaded only outside share mode; in share mode the
                        // tap is ignored.
                        if (!isShareClicked) {
                            final String atachmetn_url = attachValues.get(position).file_path;
                            if (InternetUtils.isConnected(Attachments.this))
                                downloadAttachment(atachmetn_url);
                            else {
                                snackBarUtil.internetSnackBar(rlv_attachments, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (InternetUtils.isConnected(Attachments.this))
                                            downloadAttachment(atachmetn_url);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } else
            adapter.notifyDataSetChanged();
    }

    private void downloadAttachment(String atachmetn_url) {
        // Skips URLs already in the shared in-progress list, so repeated taps do not start a
        // second download. Otherwise it records the URL, starts DownloadService flagged as an
        // attachment, and refreshes the list so the row shows its spinner.
        if (!(Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(atachmetn_url))) {
            Intent downloadIntent = new Intent(this, DownloadService.class);
            downloadIntent.putExtra("url", atachmetn_url);
            downloadIntent.putExtra("isAttach", true);
            Utils.arrSingleVideoDownloadUrls.add(atachmetn_url);
            downloadIntent.putExtra("isAllVideosDownload", false);
            startService(downloadIntent);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void downloadMultipleAttachments(String strUrl, Activity activity) {
        // Same duplicate check and bookkeeping as downloadAttachment, but without the isAttach
        // extra or a list refresh. The per-row download button that calls it updates its own row
        // views instead.
        if (!(Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(strUrl))) {
            Intent downloadIntent = new Intent(activity, DownloadService.class);
            downloadIntent.putExtra("url", strUrl);
            Utils.arrSingleVideoDownloadUrls.add(strUrl);
            downloadIntent.putExtra("isAllVideosDownload", false);
            activity.startService(downloadIntent);
        }
    }

    private void showAlert(final String file_type) {
        // The dialog cannot be dismissed by back or outside touch, so the user must pick yes or
        // no. Yes opens a store page chosen by file type, and types outside the listed ones open
        // it with an empty app id.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setCancelable(false);
        builder.setMessage("We notice that you do not have a app to view the " + file_type + ". Would you like to be forwarded to Google Play Store to download?");
        builder.setPositiveButton(localizationData.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (file_type.equalsIgnoreCase("pdf"))
                    navigateToPlatStore("com.adobe.reader");
                else if (file_type.equalsIgnoreCase("doc") || file_type.equalsIgnoreCase("rtf") || file_type.equalsIgnoreCase("docx") || file_type.equalsIgnoreCase("xls") || file_type.equalsIgnoreCase("xlsx") || file_type.equalsIgnoreCase("ppt"))
                    navigateToPlatStore("cn.wps.moffice_eng");
                else
                    navigateToPlatStore("");
            }
        });
        builder.setNegativeButton(localizationData.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void navigateToPlatStore(String packageName) {
        try {
            // Tries the store app's market: scheme first and falls back to the web page when no
            // activity handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /* it will check for list view items progress visibility  */
    private void checkForViewAttachment(int position) {
        // Counts spinners only among rows currently on screen. With exactly one visible, the file
        // opens unless isFirstTime is set, and the flag is cleared. With more, only the first
        // completion opens its file and sets the flag. Trace: two downloads spinning, the first
        // finishes (count 2), opens, flag set; the list refresh hides its spinner; the second
        // finishes (count 1), is not opened, flag cleared.
        int vis_progress = 0;
        for (int i = 0; i < lv_attach.getChildCount(); i++) {
            View v = lv_attach.getChildAt(i);
            ProgressBar progressBar = v.findViewById(R.id.pb_loading);
            if (progressBar.getVisibility() == View.VISIBLE)
                ++vis_progress;
        }
        if (vis_progress == 1) {
            if (!isFirstTime)
                viewAttachment(attachValues.get(position));
            isFirstTime = false;
        } else {
            if (!isFirstTime) {
                isFirstTime = true;
                viewAttachment(attachValues.get(position));
            }
        }
    }

    /**
     * Same open path as tapping a stored row, but on a missing viewer the alert uses the
     * attachment's declared file_type rather than the path's extension.
     */
    private void viewAttachment(AttachData objAttachData) {
        String path = objAttachData.file_path;
        String[] str = path.split("/");
        String filePath = FileUtils.isFileExist(str[str.length - 1], FileUtils.getRootFolderPath(this));
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String fileext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileext.toLowerCase());
            if (mimeType != null) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(Attachments.this, getString(R.string.file_provider), file), mimeType);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            byjiLog.Error(getClass().getSimpleName(), ex.getMessage());
            showAlert(objAttachData.file_type);
        }
    }

    /**
     * Returns the first index whose file_path equals the current download URL, or 0 when none
     * matches. The receiver re-checks the URL at the returned index, so the fallback 0 is acted on
     * only if row 0 really matches.
     */
    private int getDownloadIndexValue() {
        int index = 0;
        for (int i = 0; i < attachValues.size(); i++) {
            String imgUrl = attachValues.get(i).file_path;
            if (imgUrl.equals(Utils.strCurrentVideoDownloadUrl)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Binds attachValues to rows. list_holderMap tracks which holder currently shows each
     * position, so the row buttons' click handlers can change the views of their own position
     * after rows are recycled.
     */
    private class CommentAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity activity;
        private String root;
        ViewHolder holder;
        SparseArray<ViewHolder> list_holderMap = new SparseArray<>();

        public CommentAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = FileUtils.getRootFolderPath(activity);
        }

        @Override
        public int getCount() {
            return attachValues.size();
        }

        @Override
        public Object getItem(int position) {
            return attachValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /* private view holder class*/
        public class ViewHolder {
            GmTextView tv_name;
            GmTextView tv_size;
            GmTextView iv_icon, iv_download, iv_open, iv_delete, ivMultiSelectTick;
            ProgressBar pd_bar;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            // A fresh holder is made on every call and dropped when a recycled view already
            // carries one. The shared holder field is overwritten each time, so later code looks
            // holders up by position instead.
            holder = new ViewHolder();
            if (view == null) {
                view = inflater.inflate(R.layout.attach_items, null);
                holder.tv_name = view.findViewById(R.id.tv_filename);
                holder.tv_size = view.findViewById(R.id.tv_filesize);
                holder.iv_icon = view.findViewById(R.id.img_icon);
                holder.iv_download = view.findViewById(R.id.img_open);
                holder.iv_open = view.findViewById(R.id.img_open1);
                holder.iv_delete = view.findViewById(R.id.img_open2);
                holder.pd_bar = view.findViewById(R.id.pb_loading);
                holder.ivMultiSelectTick = view.findViewById(R.id.ivMultiSelectTick);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                // SparseArray.indexOfValue compares by identity. Removing the recycled holder's
                // old position first keeps each holder mapped to at most one position.
                int index = list_holderMap.indexOfValue(holder);
                if (index >= 0) {
                    list_holderMap.removeAt(index);
                }
            }
            list_holderMap.put(position, holder);
            final AttachData allAttachValues = attachValues.get(position);
            holder.tv_name.setText(allAttachValues.display_name);
            holder.tv_size.setText(allAttachValues.size);
            // Lowercased to match the keys from addIcons, so "PDF" finds the "pdf" entry.
            String file_type = allAttachValues.file_type.toLowerCase();
            final FileTypeIcons fileTypeIcons = arrFileTypeIcons.get(file_type);
            if (fileTypeIcons != null) {
                holder.iv_icon.setText(fileTypeIcons.icon);
                holder.iv_icon.setTextColor(Color.parseColor(fileTypeIcons.colorCode));
            } else {
                holder.iv_icon.setText("");
            }
            // The local path is computed once per bind and captured by the delete handler below.
            String str[] = allAttachValues.file_path.split("/");
            final String strPath = FileUtils.isFileExist(str[str.length - 1], root);
            // Theme colours are applied on every bind because a recycled view may come from any
            // row.
            holder.pd_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);
            holder.tv_name.setTextColor(Color.parseColor(courseData.course.theme.screens.attachments.body_text_color));
            holder.tv_size.setTextColor(Color.parseColor(courseData.course.theme.screens.attachments.body_text_color));
            holder.iv_delete.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
            holder.iv_open.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
            holder.iv_download.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
            holder.ivMultiSelectTick.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
            holder.iv_delete.setText(R.string.icon_delete);
            holder.iv_download.setText(R.string.icon_download);
            holder.iv_open.setText(R.string.icon_view);
            // Stored files show open and delete, files in the in-progress list show only the
            // spinner, and the rest show only the download button.
            if (!TextUtils.isEmpty(strPath)) {
                holder.pd_bar.setVisibility(View.GONE);
                holder.iv_download.setVisibility(View.GONE);
                holder.iv_open.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else {
                if (Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(allAttachValues.file_path)) {
                    holder.pd_bar.setVisibility(View.VISIBLE);
                    holder.iv_open.setVisibility(View.GONE);
                    holder.iv_delete.setVisibility(View.GONE);
                    holder.iv_download.setVisibility(View.GONE);
                } else {
                    holder.pd_bar.setVisibility(View.GONE);
                    holder.iv_download.setVisibility(View.VISIBLE);
                    holder.iv_open.setVisibility(View.GONE);
                    holder.iv_delete.setVisibility(View.GONE);
                }
            }
            holder.iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(Attachments.this)) {
                        Log.e("position is", position + "");
                        // Goes through list_holderMap rather than the holder field, which by click
                        // time may belong to another row.
                        list_holderMap.get(position).iv_download.setVisibility(View.GONE);
                        list_holderMap.get(position).pd_bar.setVisibility(View.VISIBLE);
                        list_holderMap.get(position).ivMultiSelectTick.setVisibility(View.INVISIBLE);
                        downloadMultipleAttachments(allAttachValues.file_path, activity);
                    } else {
                        snackBarUtil.internetSnackBar(rlv_attachments, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(Attachments.this)) {
                                    Log.e("position is", position + "");
                                    list_holderMap.get(position).iv_download.setVisibility(View.GONE);
                                    list_holderMap.get(position).pd_bar.setVisibility(View.VISIBLE);
                                    list_holderMap.get(position).ivMultiSelectTick.setVisibility(View.INVISIBLE);
                                    downloadMultipleAttachments(allAttachValues.file_path, activity);
                                }
                            }
                        });
                    }
                }
            });


            holder.iv_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAttachment(allAttachValues);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("position is", position + "");
                    // Deletes the stored file. On success it resets the row to the download state,
                    // drops the position from the selection, leaves share mode once nothing is
                    // selected, and refreshes. If delete returns false, nothing changes.
                    File file = new File(strPath);
                    if (file.delete()) {
                        list_holderMap.get(position).iv_delete.setVisibility(View.GONE);
                        list_holderMap.get(position).iv_open.setVisibility(View.GONE);
                        list_holderMap.get(position).iv_download.setVisibility(View.VISIBLE);
                        list_holderMap.get(position).ivMultiSelectTick.setVisibility(View.INVISIBLE);
                        if (arrMultiSelect.size() != 0 && arrMultiSelect.contains(position))
                            arrMultiSelect.remove(Integer.valueOf(position));
                        if (arrMultiSelect.size() == 0)
                            isShareClicked = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // In share mode, a selected row shows the filled tick, a stored but unselected row
            // shows the empty tick, and a row without a file hides the tick. INVISIBLE keeps its
            // layout space so rows do not shift.
            if (isShareClicked) {
                if (arrMultiSelect.size() != 0 && arrMultiSelect.contains(position)) {
                    holder.ivMultiSelectTick.setText(R.string.icon_right_outline);
                    holder.ivMultiSelectTick.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(strPath)) {
                        holder.ivMultiSelectTick.setText(R.string.icon_unselected);
                        holder.ivMultiSelectTick.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivMultiSelectTick.setText(R.string.icon_unselected);
                        holder.ivMultiSelectTick.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.ivMultiSelectTick.setText(R.string.icon_unselected);
                holder.ivMultiSelectTick.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /* receives the download progress broadcasts and opens the attachment once its download completes */
    private class AttachmentProgressReceiver extends BroadcastReceiver {

        /**
         * Does nothing but show a snackbar while offline. Otherwise it reads the percentage,
         * defaulting to 0, and acts only when the current download URL belongs to a loaded
         * attachment and has reached 100. checkForViewAttachment runs before the refresh so the
         * finished row's spinner is still counted.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (InternetUtils.isConnected(Attachments.this)) {
                intAttachmentDownloadPercentage = intent.getIntExtra("com.example.videoappDOWNLOAD_PERCENTAGE", 0);
                if (Utils.strCurrentVideoDownloadUrl != null && !Utils.strCurrentVideoDownloadUrl.isEmpty() && attachValues.size() > 0) {
                    int index = getDownloadIndexValue();
                    if (Utils.strCurrentVideoDownloadUrl.equals(attachValues.get(index).file_path) && intAttachmentDownloadPercentage == 100) {
                        checkForViewAttachment(index);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else
                snackBarUtil.shortSnack(rlv_attachments, localizationData.no_internet_connection);
        }
    }
}
