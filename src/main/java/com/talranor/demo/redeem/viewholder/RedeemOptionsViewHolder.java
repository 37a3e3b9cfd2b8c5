/*
 * Binds one redeem option to a row: it sizes the course image to the screen width, sets the title
 * by redeem_type, tags the button and image with the position and option, then picks a look from
 * redeem_request_status "0" to "4". Each branch sets the status label, icon glyph, background,
 * point text and which view, if any, gets the click listener. Labels come from localization JSON
 * parsed once from the session in the constructor. When a localized value is null or empty, a
 * string resource is used instead. The current point balance is read from the session at every
 * bind.
 */
package com.talranor.demo.redeem.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.RedeemOptionsData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.GmTextView;

/**
 * ViewHolder for Redeem Offer
 * */
public class RedeemOptionsViewHolder extends RecyclerView.ViewHolder {

    private ImageView img_redeem_course;
    private GmTextView txt_course_name, txt_redeem_points, lblRedeemStatus, lblRedeemPointInfo, iconRedeemStatus;
    private LinearLayout lnrRedeem;
    private View.OnClickListener onClickListener;
    /**
     * Taken from the hosting activity. It supplies the localization and course JSON once, and the
     * gamification point balance on each bind.
     */
    Session session;
    private LocalizationData localizationData;
    private CourseData courseData;

    /**
     * Initialize all required UI for Adapter holder
     * */
    public RedeemOptionsViewHolder(Context context, View itemView, View.OnClickListener onClickListener) {
        super(itemView);

        img_redeem_course = itemView.findViewById(R.id.img_redeem_course);
        txt_course_name = itemView.findViewById(R.id.lblCourseName);
        txt_redeem_points = itemView.findViewById(R.id.lblRedeemPoints);
        lblRedeemStatus = itemView.findViewById(R.id.lblRedeemStatus);
        lblRedeemPointInfo = itemView.findViewById(R.id.lblRedeemPointInfo);
        iconRedeemStatus = itemView.findViewById(R.id.iconReddemStatus);
        lnrRedeem = itemView.findViewById(R.id.lnrRedeem);

        this.onClickListener = onClickListener;
        // Both casts throw ClassCastException unless the context is an activity that extends both
        // AppCompatParent and ByjiBase.
        session = ((AppCompatParent) context).session;
        // Parsed once per holder, so later session changes to these JSON strings are not seen by
        // rows already created.
        localizationData = ((ByjiBase) context).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = ((ByjiBase) context).getGson().fromJson(session.getCourseData(), CourseData.class);
    }

    /**
     * Bind all local variables with data
     * */
    public void OnBind(Context context, RedeemOptionsData.Redeem_option redeemOption, int position) {

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Converts the screen width to dp, then scales the height by 495/1242 with integer
        // division. Example: a 360dp wide screen at density 2 gives 495*360=178200, /1242=143dp,
        // and 286px.
        int imgWidthDp = Math.round(displayMetrics.widthPixels/displayMetrics.density);
        int noValue = 495 * imgWidthDp;
        int imgHeightDp = noValue / 1242;
        int imgHeightPixels = (int) (imgHeightDp * displayMetrics.density);
        img_redeem_course.getLayoutParams().height = imgHeightPixels;

        //Check If course image is not set then set a random color
        if(!redeemOption.course_image.isEmpty()) {
            Utils.applyImagesToCourseSectionImageView(context,
                    redeemOption.course_image,
                    img_redeem_course,
                    imgWidthDp,
                    imgHeightDp,
                    R.drawable.course_loading);
        } else {
            img_redeem_course.setBackgroundColor(Utils.getRandomHSVColor());
        }

        //If redeem_type is course
        if(redeemOption.redeem_type == 1) {
            txt_course_name.setText(redeemOption.course_name);
        }

        //If redeem_type is 2, show the description of the redeem values
        else if(redeemOption.redeem_type == 2) {
            txt_course_name.setText(redeemOption.redeem_values.description);
        }

        // The position and option are stored under the ids lblRedeemPoints and lblRedeemStatus, so
        // the shared listener can tell from the clicked view which option it belongs to.
        lnrRedeem.setTag(R.id.lblRedeemPoints, position);
        lnrRedeem.setTag(R.id.lblRedeemStatus, redeemOption);
        // Both listeners are cleared first because holders are recycled. Only the approved state
        // re-enables the image, and only the affordable "0" state re-enables the button.
        lnrRedeem.setOnClickListener(null);
        img_redeem_course.setTag(R.id.lblRedeemPoints, position);
        img_redeem_course.setTag(R.id.lblRedeemStatus, redeemOption);
        img_redeem_course.setOnClickListener(null);

        //redeem_request_status = 2 redeem_request is approved
        //So that show the simple text redeemed with a tick icon
        if(redeemOption.redeem_request_status.equals("2")) {

            txt_redeem_points.setVisibility(View.GONE);
            lblRedeemPointInfo.setVisibility(View.GONE);

            // The same rule is used for every label below: a localized value that is neither null
            // nor empty wins, otherwise the string resource is used.
            if(localizationData.redeemed != null && !localizationData.redeemed.isEmpty()) {
                lblRedeemStatus.setText(localizationData.redeemed);
            } else {
                lblRedeemStatus.setText(context.getResources().getString(R.string.redeemed));
            }

            // Only the approved state makes the course image clickable.
            img_redeem_course.setOnClickListener(onClickListener);
            iconRedeemStatus.setText(context.getResources().getString(R.string.icon_tick_bold));
            lnrRedeem.setBackgroundResource(android.R.color.transparent);
            lblRedeemPointInfo.setVisibility(View.GONE);
        }

        //redeem_request_status = 1 redeem_request is sent to admin
        //So that it shows redeemed with a tick icon and approval pending
        else if(redeemOption.redeem_request_status.equals("1")) {

            // The pending state shows the same redeemed label and tick as approved. The points
            // text shows approval pending instead.
            if(localizationData.redeemed != null && !localizationData.redeemed.isEmpty()) {
                lblRedeemStatus.setText(localizationData.redeemed);
            } else {
                lblRedeemStatus.setText(context.getResources().getString(R.string.redeemed));
            }

            iconRedeemStatus.setText(context.getResources().getString(R.string.icon_tick_bold));
            lnrRedeem.setBackgroundResource(android.R.color.transparent);
            txt_redeem_points.setVisibility(View.VISIBLE);

            if(localizationData.approval_pending != null && !localizationData.approval_pending.isEmpty()) {
                txt_redeem_points.setText(localizationData.approval_pending);
            } else {
                txt_redeem_points.setText(context.getResources().getString(R.string.approval_pending));
            }


            lblRedeemPointInfo.setVisibility(View.GONE);
        }

        //redeem_request_status = 0 redeem_request is still not sent to admin
        else if(redeemOption.redeem_request_status.equals("0")) {

            //Check if gamification point is less then redeem_point and locked it
            int gamificationPoint = session.getGamificationPoint();
            // Integer.parseInt throws NumberFormatException if points is not a plain integer. A
            // negative difference means the balance is short, and the option is shown locked.
            if((gamificationPoint - Integer.parseInt(redeemOption.redeem_values.points)) < 0) {


                // The locked layout adds a top margin of margin_5; the affordable layout below
                // uses zero top margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.width_120),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,
                        (int) context.getResources().getDimension(R.dimen.margin_5),
                        (int) context.getResources().getDimension(R.dimen.margin_10),
                        0);
                lnrRedeem.setLayoutParams(params);

                if(localizationData.redeem != null && !localizationData.redeem.isEmpty()) {
                    lblRedeemStatus.setText(localizationData.redeem);
                } else {
                    lblRedeemStatus.setText(context.getResources().getString(R.string.redeem));
                }

                iconRedeemStatus.setText(context.getResources().getString(R.string.icon_lock));
                lnrRedeem.setBackgroundResource(R.drawable.redeem_grey);
                // The cast expects the redeem_grey background to be a GradientDrawable. setColor
                // overrides its fill with the theme's disabled colour, and parseColor throws
                // IllegalArgumentException on a malformed colour string.
                GradientDrawable gd = (GradientDrawable) lnrRedeem.getBackground();
                gd.setColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_disabled_access));
                txt_redeem_points.setVisibility(View.VISIBLE);
                // Only the exact strings "0" and "1" take the singular for_point wording; any
                // other value uses the plural for_points.
                if(redeemOption.redeem_values.points.equals("0") || redeemOption.redeem_values.points.equals("1")) {

                    if(localizationData.for_point != null && !localizationData.for_point.isEmpty()) {
                        // Each "*" in the localized template is replaced by the points string,
                        // e.g. template "* pt" with points "1" becomes "1 pt".
                        String for_points = localizationData.for_point.replaceAll("\\*", redeemOption.redeem_values.points);
                        txt_redeem_points.setText(for_points);
                    } else {
                        // The singular fallback joins the pieces with no spaces, while the plural
                        // fallback adds spaces around the number.
                        txt_redeem_points.setText(context.getResources().getString(R.string.for_) + redeemOption.redeem_values.points + context.getResources().getString(R.string.point));
                    }

                } else {

                    if(localizationData.for_points != null && !localizationData.for_points.isEmpty()) {
                        String for_points = localizationData.for_points.replaceAll("\\*", redeemOption.redeem_values.points);
                        txt_redeem_points.setText(for_points);
                    } else {
                        txt_redeem_points.setText(context.getResources().getString(R.string.for_) + " " + redeemOption.redeem_values.points + " " + context.getResources().getString(R.string.points));
                    }
                }

                lblRedeemPointInfo.setVisibility(View.VISIBLE);

                // The shortfall is recomputed from the session rather than the local variable.
                // This branch runs only when the shortfall is positive, so "<= 1" means exactly 1
                // and picks the singular wording. Example: points "50" with a balance of 40 gives
                // 10, the plural text, and "*" becomes "10".
                if((Integer.parseInt(redeemOption.redeem_values.points) - session.getGamificationPoint()) <= 1) {
                    if(localizationData.earn_point_to_redeem != null && !localizationData.earn_point_to_redeem.isEmpty()) {
                        String earn_point_to_redeem = localizationData.earn_point_to_redeem.replaceAll("\\*", String.valueOf(Integer.parseInt(redeemOption.redeem_values.points) - session.getGamificationPoint()));
                        lblRedeemPointInfo.setText(earn_point_to_redeem);
                    } else {
                        lblRedeemPointInfo.setText(context.getResources().getString(R.string.earn) + (Integer.parseInt(redeemOption.redeem_values.points) - session.getGamificationPoint()) + context.getResources().getString(R.string.point_to_redeem));
                    }
                } else {
                    if(localizationData.earn_points_to_redeem != null && !localizationData.earn_points_to_redeem.isEmpty()) {
                        String earn_points_to_redeem = localizationData.earn_points_to_redeem.replaceAll("\\*", String.valueOf(Integer.parseInt(redeemOption.redeem_values.points) - session.getGamificationPoint()));
                        lblRedeemPointInfo.setText(earn_points_to_redeem);

                    } else {
                        lblRedeemPointInfo.setText(context.getResources().getString(R.string.earn) + " " + (Integer.parseInt(redeemOption.redeem_values.points) - session.getGamificationPoint()) + " " + context.getResources().getString(R.string.points_to_redeem));
                    }

                }


            }

            //show that redeem with the green background and make it clickable
            else {

                // The balance covers the cost, so the row is shown as redeemable.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.width_120),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,
                        0,
                        (int) context.getResources().getDimension(R.dimen.margin_10),
                        0);
                lnrRedeem.setLayoutParams(params);

                if(localizationData.redeem != null && !localizationData.redeem.isEmpty()) {
                    lblRedeemStatus.setText(localizationData.redeem);
                } else {
                    lblRedeemStatus.setText(context.getResources().getString(R.string.redeem));
                }

                // Clears any lock or tick glyph left from a previous binding of this recycled row.
                iconRedeemStatus.setText("");
                // This is the only state where the redeem button itself receives the click
                // listener.
                lnrRedeem.setOnClickListener(onClickListener);
                lnrRedeem.setBackgroundResource(R.drawable.redeem_green);
                GradientDrawable gd = (GradientDrawable) lnrRedeem.getBackground();
                // Like the locked case, this expects redeem_green to be a GradientDrawable and a
                // valid theme colour string.
                gd.setColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_allow_access));
                txt_redeem_points.setVisibility(View.VISIBLE);
                if(redeemOption.redeem_values.points.equals("0") || redeemOption.redeem_values.points.equals("1")) {

                    if(localizationData.for_point != null && !localizationData.for_point.isEmpty()) {
                        String for_points = localizationData.for_point.replaceAll("\\*", redeemOption.redeem_values.points);
                        txt_redeem_points.setText(for_points);
                    } else {
                        txt_redeem_points.setText(context.getResources().getString(R.string.for_) + redeemOption.redeem_values.points + context.getResources().getString(R.string.point));
                    }

                } else {

                    if(localizationData.for_points != null && !localizationData.for_points.isEmpty()) {
                        String for_points = localizationData.for_points.replaceAll("\\*", redeemOption.redeem_values.points);
                        txt_redeem_points.setText(for_points);
                    } else {
                        txt_redeem_points.setText(context.getResources().getString(R.string.for_) + " " + redeemOption.redeem_values.points + " " + context.getResources().getString(R.string.points));
                    }
                }

                // There is no shortfall to report, so the earn-more hint is hidden.
                lblRedeemPointInfo.setVisibility(View.GONE);
            }


        }

        //redeem_request_status = 3 It is rejected
        //So that It shows Rejected with a reject icon
        else if(redeemOption.redeem_request_status.equals("3")) {

            // A rejected request hides both point texts and shows a reject glyph on a transparent
            // background, with no click listener.
            txt_redeem_points.setVisibility(View.GONE);
            lblRedeemPointInfo.setVisibility(View.GONE);

            if(localizationData.rejected != null && !localizationData.rejected.isEmpty()) {
                lblRedeemStatus.setText(localizationData.rejected);
            } else {
                lblRedeemStatus.setText(context.getResources().getString(R.string.rejected));
            }

            iconRedeemStatus.setText(context.getResources().getString(R.string.icon_reject_redeem));
            lnrRedeem.setBackgroundResource(android.R.color.transparent);
            lblRedeemPointInfo.setVisibility(View.GONE);
        }

        //redeem_request_status = 4 It is cancelled
        //So that It shows cancelled with a cancel icon
        else if(redeemOption.redeem_request_status.equals("4")) {

            // A cancelled request is shown the same way as a rejected one, with the cancelled
            // label and cancel glyph.
            txt_redeem_points.setVisibility(View.GONE);
            lblRedeemPointInfo.setVisibility(View.GONE);

            if(localizationData.cancelled != null && !localizationData.cancelled.isEmpty()) {
                lblRedeemStatus.setText(localizationData.cancelled);
            } else {
                lblRedeemStatus.setText(context.getResources().getString(R.string.cancelled));
            }

            iconRedeemStatus.setText(context.getResources().getString(R.string.icon_cancel_redeem));
            lnrRedeem.setBackgroundResource(android.R.color.transparent);
            lblRedeemPointInfo.setVisibility(View.GONE);
        }
    }
}
