/*
 * Builds a custom share chooser that finds every app able to take a plain-text ACTION_SEND
 * carrying the given text and subject, shows them by name and icon in a dialog, and launches the
 * chosen app directly. showDialog drives the flow: it calls populateList, which calls
 * generateShareIntents, fills the adapter and registers this object as the click listener. When
 * the chosen app is the Facebook package and the stored course settings give a Facebook share type
 * of "install", the image at imgurl is shared as a photo through the Facebook ShareDialog instead.
 * That image comes from a local copy if one exists, or else is downloaded with Glide and saved
 * while a progress dialog shows. Only the five-argument constructor sets imgurl, childs and
 * shareDialog, which the Facebook path needs.
 */
package com.talranor.demo.customshare;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ByjiShareDialog extends AppCompatParent implements ShareDialogView, AdapterView.OnItemClickListener
{
    private Context context;
    private String imgurl;
    /**
     * Path segments of imgurl split on "/"; the last one becomes the file name when a downloaded
     * image is saved.
     */
    String[] childs;
    private String text;
    private String subject;
    private ShareIntentListAdapter adapter;
    /**
     * Created by showDialog and cancelled as soon as an item is clicked.
     */
    public Dialog dialog;
    /**
     * Progress dialog shown during the image download; showpDialog replaces it on each call.
     */
    private Dialog pDialog;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private Fragment fragment;

    /**
     * imgurl must not be null, because it is split here before anything else runs.
     */
    public ByjiShareDialog(String imgurl, String text, Context context, Fragment fragment, String subject) {
        this.imgurl = imgurl;
        this.text = text;
        this.context = context;
        this.fragment = fragment;
        this.subject = subject;

        childs = imgurl.split("/");

        init();
    }

    private void init()
    {
        // The SDK is initialised before the ShareDialog is created from it.
        FacebookSdk.sdkInitialize(context);

        shareDialog = new ShareDialog(fragment);
    }

    /**
     * Shares the bitmap as one photo when the Facebook dialog can show photo content; otherwise it
     * asks for publish permission instead of sharing.
     */
    private void shareOnFacebook(Bitmap image) {

        if (ShareDialog.canShow(SharePhotoContent.class))
        {
            List<SharePhoto> photos = new ArrayList<>();
            photos.add(new SharePhoto.Builder().setBitmap(image).build());
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhotos(photos).build();

            shareDialog.show(photoContent);
        }
        else
        {
            List<String> perms = Arrays.asList("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(fragment, perms);
        }
    }

    /**
     * Leaves imgurl, text, subject, fragment and the Facebook objects unset, so intents built
     * through this instance carry null extras.
     */
    public ByjiShareDialog(Context context) {
        super();
        this.context = context;
    }

    @Override
    public List<ShareIntentModel> generateShareIntents() {
        List<ShareIntentModel> shareIntentModelList = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        Intent shareIntent = getShareIntent();
        // With flags 0 every matching activity is returned, so one app can appear more than once,
        // which the name pass below removes.
        List activities = packageManager.queryIntentActivities(shareIntent, 0);
        ResolveInfo resolveInfo;
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            resolveInfo = (ResolveInfo) iterator.next();

            ShareIntentModel shareIntentModel = new ShareIntentModel();
            // Kept exactly as reported so that the lookups, setPackage and the Facebook check below see the real name.
            shareIntentModel.packageName = resolveInfo.activityInfo.packageName;

            PackageManager pckManager = context.getPackageManager();
            // Apps whose package can no longer be resolved are skipped
            try {
                ApplicationInfo applicationInfo = pckManager.getApplicationInfo(shareIntentModel.packageName, 0);
                // The label is a CharSequence cast to String; "???" is used only if no
                // ApplicationInfo comes back.
                shareIntentModel.appName = (String) (applicationInfo != null ? pckManager.getApplicationLabel(applicationInfo) : "???");
                shareIntentModel.appIcon = context.getPackageManager().getApplicationIcon(shareIntentModel.packageName);

                shareIntentModelList.add(shareIntentModel);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Drop entries whose app name duplicates an earlier one
        for (int j = 0; j < shareIntentModelList.size(); j++)
        {
            // Comparison ignores case and keeps the first occurrence, so a click on that name
            // launches the first entry's package.
            for (int k = (j + 1); k < shareIntentModelList.size(); k++) {
                if (shareIntentModelList.get(j).appName.equalsIgnoreCase(shareIntentModelList.get(k).appName)) {
                    shareIntentModelList.remove(k);
                    // Steps k back because remove shifts the next element into index k. For
                    // example, with names [Mail, Chat, mail, MAIL], removing index 2 moves MAIL
                    // there, k-- makes it checked next, and the result is [Mail, Chat].
                    k--;
                }
            }
        }

        return shareIntentModelList;
    }

    @Override
    public void showDialog() {
        // A new dialog and list are built on every call, so the app list is queried again each
        // time.
        dialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.about_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.listViewShareIntents);
        populateList(listView);
        dialog.setContentView(view);
        dialog.setTitle(context.getString(R.string.share_to));
        dialog.show();
    }

    @Override
    public void populateList(ListView listView) {
        List<ShareIntentModel> shareIntentModelList = generateShareIntents();
        adapter = new ShareIntentListAdapter(shareIntentModelList, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public Intent getShareIntent() {
        // A fresh intent on each call keeps the setPackage in onItemClick from affecting later
        // calls.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (dialog != null)
        {
            dialog.cancel();
        }

        ShareIntentModel shareIntentModel = null;

        if (adapter != null) {
            // Positions index the deduplicated list the adapter was built from.
            shareIntentModel = (ShareIntentModel) adapter.getItem(position);
        }

        if (shareIntentModel == null) {
            return;
        }

        Session session = new Session(context);
        // The notes redirect flag is set for every chosen target, before the branch below.
        session.setNotesRedirect(true);

        // Course settings are parsed from the JSON stored in the session.
        CourseData course = getGson().fromJson(session.getCourseData(), CourseData.class);

        // Every condition must hold for the photo route; any other app, or another share type,
        // gets the plain text intent.
        if (shareIntentModel.packageName.equals("com.facebook.katana") && course.general_settings.facebook_share_type != null && course.general_settings.facebook_share_type.equals("install"))
        {
            // An empty result means no local copy exists, which triggers the download below.
            String filePathimg = FileUtils.isFileExist(imgurl, FileUtils.getRootFolderPath(context));

            if (filePathimg.isEmpty())
            {
                showpDialog(context);

                Glide.with(context)
                    .load(imgurl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                GlideAnimation<? super Bitmap> animation) {
                            // The image is saved under the last URL segment before the progress
                            // dialog closes and sharing starts.
                            Utils.saveImgFile(bitmap, FileUtils.getRootFolderPath(context), childs[childs.length - 1]);
                            hidepDialog();
                            shareOnFacebook(bitmap);
                        }
                    });
            }
            else
            {
                // The local copy is decoded with default options.
                Bitmap image = BitmapFactory.decodeFile(filePathimg, new BitmapFactory.Options());
                shareOnFacebook(image);
            }
        }
        else
        {
            Intent shareIntent = getShareIntent();
            // Targeting the package sends the intent straight to the chosen app without a system
            // chooser.
            shareIntent.setPackage(shareIntentModel.packageName);
            context.startActivity(shareIntent);
        }
    }

    /**
     * Dismisses any showing progress dialog, shows a new one only while the activity is not
     * finishing, and then makes a spinner tinted with the course icon colour its content. context
     * must be an Activity for the cast. Any exception is printed and ignored, leaving the dialog
     * as far as setup got.
     */
    private void showpDialog(Context context) {
        try {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            pDialog = null;

            pDialog = new ProgressDialog(context);

            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

            if (!((Activity) context).isFinishing())
                pDialog.show();

            ProgressBar bar = new ProgressBar(context);

            Session session = new Session(context);
            CourseData course = getGson().fromJson(session.getCourseData(), CourseData.class);

            // Color.parseColor throws IllegalArgumentException on an unparsable string, which the
            // catch below absorbs.
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(course.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);

            pDialog.setContentView(bar);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hidepDialog() {
        // The reference is kept after dismissal; the next showpDialog call replaces it.
        if (pDialog != null)
            pDialog.dismiss();
    }
}
