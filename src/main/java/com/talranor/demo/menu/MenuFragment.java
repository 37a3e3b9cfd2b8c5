/*
 * Builds the side menu: a header with the user's name, email and profile image, a themed list of
 * entries chosen from course settings, and a footer that opens an in-app browser. Views are looked
 * up, themed and filled in init on every onResume, so changed session or course data shows each
 * time the fragment comes back. Item taps arrive in OnItemClick, which opens ByjiBase with a
 * "redirectTo" extra naming the destination, or opens the course intro. Sign-out first shows a
 * yes/no alert, and its positive button, handled in alertPositiveBtn, runs the logout call only
 * when the device is online.
 */
package com.talranor.demo.menu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.LogoutCall;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.courseintro.CourseIntroActivity;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.menu.adapter.MenuAdapter;
import com.talranor.demo.models.MenuData;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;
import com.evrimex.inappbrowser.BrowserEvrimex;

import java.util.ArrayList;

public class MenuFragment extends FragmentParent implements MenuAdapter.OnItemClickListener, View.OnClickListener {

    private View rootView;
    private ImageView profileImageView;
    private RelativeLayout rlv_user_details;
    private LinearLayout llv_poweredBY, rlv_root_view;
    private RecyclerView recyclerView;
    private ByjiFontIcons iv_edit_user_details;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        // The listener consumes every touch, so taps on empty parts of the menu do not fall
        // through to views underneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling init here instead of in onCreateView means the views are looked up again, the
        // adapter is rebuilt and the theme colours are reapplied on every resume.
        init();
    }

    private void init() {
        //TextView
        GmTextView txt_userName = (GmTextView) rootView.findViewById(R.id.txt_userName);
        GmTextView txt_userEmail = (GmTextView) rootView.findViewById(R.id.txt_userEmail);
        profileImageView = (ImageView) rootView.findViewById(R.id.profileimageView);
        rlv_user_details = (RelativeLayout) rootView.findViewById(R.id.rlv_user_details);
        iv_edit_user_details = (ByjiFontIcons) rootView.findViewById(R.id.iv_edit_user_details);
        llv_poweredBY = (LinearLayout) rootView.findViewById(R.id.llv_poweredBY);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        rlv_root_view = (LinearLayout) rootView.findViewById(R.id.rlv_root_view);

        // For example, the first name "Ana" and the last name "Lee" display as "Ana Lee".
        txt_userName.setText(String.format("%s %s", session.getFirstName(), session.getLastName()));
        txt_userEmail.setText(session.getEmail());

        setProfileImage();

        //root background
        rlv_root_view.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.new_menu.body_background_color));
        llv_poweredBY.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.new_menu.body_background_color));

        setUpBackgroundForUserDetails(courseData.course.theme.screens.new_menu.profile_background_start_color
                , courseData.course.theme.screens.new_menu.profile_background_end_color);

        setUpRecyclerItems();
        initListeners();
        // updateMenuTitles runs only on API 19 and above, and the cast requires the host activity
        // to be a MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((MainActivity) getActivity()).updateMenuTitles();
        }
    }

    private void initListeners() {
        iv_edit_user_details.setOnClickListener(this);
        llv_poweredBY.setOnClickListener(this);
    }

    private void setUpRecyclerItems() {
        // The list is not scrolled by itself because nested scrolling is off, so it moves with its
        // scrolling parent; fixed size lets RecyclerView skip relayout when the adapter content
        // changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Icons take the menu theme's colour, while the text takes the settings screen's body text
        // colour.
        MenuAdapter menuAdapter = new MenuAdapter(getListItems(), courseData.course.theme.screens.menu.icon_color, this, courseData.course.theme.screens.settings.body_text_color);
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * The order of the adds is the display order. History, settings, support and sign-out are
     * always present, and the three conditional entries make the list between four and seven items
     * long.
     */
    private ArrayList<MenuData> getListItems() {
        ArrayList<MenuData> list = new ArrayList<>();
        // App info is shown only when this setting is "0"; any other value hides the entry.
        if(courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("0"))
            list.add(new MenuData(localizationData.app_info,
                    getResources().getString(R.string.view_author_info), getString(R.string.icon_about), MenuData.ClickTags.AppInfo));
        list.add(new MenuData(localizationData.my_history,
                localizationData.recent_info, getString(R.string.icon_my_history), MenuData.ClickTags.MyHisotry));


        // Favorites appears only for apps of type "training" whose favorites setting is "1".
        // OnItemClick checks the same condition again before redirecting.
        if (null != courseData.appdetails.app_type && !courseData.appdetails.app_type.isEmpty() && courseData.appdetails.app_type.equals("training") && courseData.app_settings.favorites.equals("1")) {
            list.add(new MenuData(localizationData.my_favorites,
                    localizationData.fav_info, getString(R.string.icon_favorite_video_filled), MenuData.ClickTags.MyFvorites));
        }

        // One entry serves both features, so it appears if either reward or invite is "1".
        if (courseData.general_settings.reward.equals("1") || courseData.general_settings.invite.equals("1")) {
            list.add(new MenuData(localizationData.app_invites,
                    localizationData.invite_info, getString(R.string.icon_app_invite), MenuData.ClickTags.AppInvites));
        }

        list.add(new MenuData(localizationData.settings,
                localizationData.settings_info, getString(R.string.icon_settings_filled), MenuData.ClickTags.Settings));

        list.add(new MenuData(localizationData.support,
                localizationData.help_info, getString(R.string.icon_help_filled), MenuData.ClickTags.Support));

        // Sign-out has an empty subtitle.
        list.add(new MenuData(localizationData.sign_out,
                "", getString(R.string.icon_logout_outline2), MenuData.ClickTags.SignOut));

        return list;
    }





    /**
     * Start colour is at the top and end colour at the bottom; a zero radius gives square corners
     * over the user-details header.
     */
    public void setUpBackgroundForUserDetails(String startColor, String endColor) {
        int[] startEndColor = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, startEndColor);
        gradientDrawable.setCornerRadius(0);
        rlv_user_details.setBackground(gradientDrawable);
    }

    /**
     * Only the alpha channel is scaled and the RGB values are kept. For example, an opaque colour
     * (alpha 255) with ratio 0.5 gives round(127.5) = 128. A ratio between 0 and 1 keeps alpha
     * within 0..255.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int newColor;
        int alpha = Math.round(Color.alpha(color) * ratio);
        newColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        return newColor;
    }

    /**
     * Lookup order: a cached file named after the URL's last segment in the app root folder; if
     * there is none, the remote URL when online, also downloading it into that folder; if offline,
     * the theme's default icon. An empty URL goes straight to the default icon, and no_avatar is
     * the placeholder and error image in every branch.
     */
    private void setProfileImage() {
        if(!TextUtils.isEmpty(session.getProfilePictureUrl())){
            // The last path segment becomes the cache file name, so ".../avatars/u42.png" is
            // cached as "u42.png".
            String split[] = session.getProfilePictureUrl().split("/");
            String filePaths = FileUtils.isFileExist(split[split.length - 1], FileUtils.getRootFolderPath(getActivity()));
            // A non-empty result from isFileExist is used as the local image path.
            if(!TextUtils.isEmpty(filePaths)){
                Utils.applyBackground(filePaths, getActivity(), profileImageView, R.drawable.no_avatar, R.drawable.no_avatar);
            }else{
                if(InternetUtils.isConnected(getActivity())) {
                    Utils.applyBackground(session.getProfilePictureUrl(), getActivity(), profileImageView, R.drawable.no_avatar, R.drawable.no_avatar);
                    // Saving under the same segment name lets the next resume find the image
                    // through the cache branch.
                    Utils.downloadImageOnlyGlide(getActivity(), session.getProfilePictureUrl(), FileUtils.getRootFolderPath(getActivity()), split[split.length - 1]);
                }else{
                    Utils.applyBackground(courseData.course.theme.screens.my_profile.profile_default_icon, getActivity(), profileImageView, R.drawable.no_avatar, R.drawable.no_avatar);
                }
            }
        }else{
            Utils.applyBackground(courseData.course.theme.screens.my_profile.profile_default_icon, getActivity(), profileImageView, R.drawable.no_avatar, R.drawable.no_avatar);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code that links the sign-out alert to its handling in alertPositiveBtn.
     */
    private final int TAG_SIGNOUT = 6311;

    @Override
    public void OnItemClick(int position, MenuData menuData) {
        // Every case except AppInfo and SignOut starts this intent, and its "redirectTo" extra
        // tells ByjiBase which screen to open.
        Intent intent = new Intent(getActivity(), ByjiBase.class);
        switch (menuData.click) {
            case MyHisotry:
                intent.putExtra("redirectTo", "historyVideo");
                startActivity(intent);
                break;
            case MyFvorites:
                if (null != courseData.appdetails.app_type && !courseData.appdetails.app_type.isEmpty() && courseData.appdetails.app_type.equals("training") && courseData.app_settings.favorites.equals("1")) {
                    // If the condition fails, ByjiBase is started with no "redirectTo" extra.
                    intent.putExtra("redirectTo", "favoritesVideo");
                }
                startActivity(intent);
                break;
            case AppInvites:
                intent.putExtra("redirectTo", "app_invites");
                startActivity(intent);
                break;
            case Settings:
                intent.putExtra("redirectTo", "appSetting");
                startActivity(intent);
                break;
            case Support:
                intent.putExtra("redirectTo", "help");
                startActivity(intent);
                break;
            case MyProfile:
                intent.putExtra("redirectTo", "myProfile");
                startActivity(intent);
                break;
            case AppInfo:
                    startActivity(new Intent(getContext(), CourseIntroActivity.class));
                    break;
            case SignOut:
                // Sign-out is not done here: this fragment is passed as the alert callback, so the
                // "yes" button reaches alertPositiveBtn with TAG_SIGNOUT.
                dataListDialogView.setDoubleBtnAlert(TAG_SIGNOUT, getActivity(), this, localizationData.sign_out_alert, localizationData.yes, localizationData.no);
                break;
            // Any other tag falls back to the profile screen.
            default:
                intent.putExtra("redirectTo", "myProfile");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void powerByClick() {
        // Uses app_code_url as both the page and the header when it is non-empty, otherwise a
        // fixed fallback site, and colours the icon from the global theme; the footer click in
        // onClick builds the same intent.
        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
        if (null != courseData.appdetails.app_code_url && !courseData.appdetails.app_code_url.isEmpty()) {
            intent.putExtra("url_to_load", courseData.appdetails.app_code_url);
            intent.putExtra("header", courseData.appdetails.app_code_url);
        } else {
            intent.putExtra("url_to_load", "https://www.learnapp.example");
            intent.putExtra("header", "https://www.learnapp.example");
        }
        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_user_details:
                // Reuses OnItemClick with a MyProfile tag; that branch does not read the position
                // or the "P" texts.
                OnItemClick(6, new MenuData("P", "P", "P", MenuData.ClickTags.MyProfile));
                break;

            case R.id.llv_poweredBY:
                Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                if (null != courseData.appdetails.app_code_url && !courseData.appdetails.app_code_url.isEmpty()) {
                    intent.putExtra("url_to_load", courseData.appdetails.app_code_url);
                    intent.putExtra("header", courseData.appdetails.app_code_url);
                } else {
                    intent.putExtra("url_to_load", "https://www.learnapp.example");
                    intent.putExtra("header", "https://www.learnapp.example");
                }
                intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void alertPositiveBtn(int requestCode, int btn, String tag) {
        // Only the sign-out alert is handled here; other request codes are left to super.
        super.alertPositiveBtn(requestCode, btn, tag);
        if (requestCode == TAG_SIGNOUT) {
            if (InternetUtils.isConnected(getActivity())) {
                new LogoutCall().logoutCall(getActivity());
            } else {
                // When offline, only a short snackbar is shown and no logout is attempted.
                snackBarUtil.shortSnack(rootView, localizationData.no_internet_connection);
            }
        }
    }
}
