/*
 * Binds one pinned post shown above the course list: its image, title, HTML description, and a row
 * of action buttons. Links in the description, both HTML anchors and plain web URLs, are made
 * clickable and routed to the listener's navigateToBrowser. A "see more" label appears once the
 * laid-out description reaches five lines; tapping it asks the listener to show the post in a
 * dialog. Each action button passes its redirection URL to OnActionBtnClick, and tapping the image
 * opens it full screen.
 */
package com.talranor.demo.course.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.course.adapter.CourseAdapter;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SkickyPostData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.UnderlineSpannable;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.FlowLayout;
import com.talranor.demo.widgets.GmTextView;

public class SkickyPostViewHolder extends RecyclerView.ViewHolder implements OnClickOnShowMore, View.OnClickListener {
    private Context context;
    private ImageView iv_sticky_image;
    private GmTextView tv_sticky_title;
    private GmTextView tv_showMore, tv_stickty_desp;
    private SkickyPostData rowItem;
    private LinearLayout llv_details;
    private CourseData courseData;
    private LocalizationData localizationData;
    private CourseAdapter.OnItemClickListner onItemClickListner;
    private int position;
    private FlowLayout fl_action_btns;

    public SkickyPostViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        iv_sticky_image = (ImageView) view.findViewById(R.id.iv_sticky_image);
        tv_sticky_title = (GmTextView) view.findViewById(R.id.tv_sticky_title);
        tv_showMore = (GmTextView) view.findViewById(R.id.tv_showMore);
        llv_details = (LinearLayout) view.findViewById(R.id.llv_details);
        fl_action_btns = (FlowLayout) view.findViewById(R.id.fl_action_btns);

        // Parsed once per holder creation; the theme link colour must be parseable, or
        // Color.parseColor throws.
        courseData = Utils.getGson().fromJson(new Session(this.context).getCourseData(), CourseData.class);
        localizationData = Utils.getGson().fromJson(new Session(this.context).getLocalizationData(), LocalizationData.class);

        // The label text and colour do not depend on the row, so they are set once here rather
        // than on every bind.
        tv_showMore.setText(localizationData.see_more);
        tv_showMore.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.link_color));
        tv_showMore.setOnClickListener(this);
        iv_sticky_image.setOnClickListener(this);

    }

    public void OnBind(SkickyPostData rowItem, CourseAdapter.OnItemClickListner onItemClickListner, int position) {
        this.position = position;
        this.rowItem = rowItem;
        this.onItemClickListner = onItemClickListner;

        // image must be non-null; an empty value shows a transparent resource, replacing any image
        // left from a recycled row.
        if (!((rowItem.image).isEmpty())) {
            Utils.applyImageBackground(rowItem.image, context, iv_sticky_image, R.drawable.property_place_holder, R.drawable.course_loading);
        } else {
            iv_sticky_image.setImageResource(android.R.color.transparent);
        }
        tv_sticky_title.setText(rowItem.name);

        tv_stickty_desp = (GmTextView) this.itemView.findViewById(R.id.tv_stickty_desp);
        // Uses the mode-taking fromHtml on API 24 and above, and the one-argument form on older
        // versions.
        final Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(rowItem.description, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(rowItem.description);
        tv_stickty_desp.setText(spanned);
        // The line count is known only after layout, so the check is posted; five or more lines
        // shows "see more".
        tv_stickty_desp.post(new Runnable() {
            @Override
            public void run() {
                if (tv_stickty_desp.getLineCount() >= 5) {
                    tv_showMore.setVisibility(View.VISIBLE);
                } else {
                    tv_showMore.setVisibility(View.GONE);
                }
            }
        });

        // Copies the parsed text into a builder so that spans can be added.
        SpannableStringBuilder spanned1 = new SpannableStringBuilder(spanned);
        // Linkify.addLinks removes existing URLSpans before adding plain web URLs, so the loop
        // below puts the HTML anchors back at their original offsets.
        Linkify.addLinks(spanned1, Linkify.WEB_URLS);
        for (URLSpan htmlSpan : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            spanned1.setSpan(htmlSpan, spanned.getSpanStart(htmlSpan), spanned.getSpanEnd(htmlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Each link gets an UnderlineSpannable that sends its URL to navigateToBrowser; with no
        // links, the plain text set above stays in place.
        for (final URLSpan urlSpan : spanned1.getSpans(0, spanned1.length(), URLSpan.class)) {
            UnderlineSpannable underlineSpan = new UnderlineSpannable(true) {
                @Override
                public void onClick(View widget) {
                    onItemClickListner.navigateToBrowser(urlSpan.getURL());
                }
            };
            spanned1.setSpan(underlineSpan, spanned1.getSpanStart(urlSpan), spanned1.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_stickty_desp.setMovementMethod(LinkMovementMethod.getInstance());
            tv_stickty_desp.setText(spanned1, TextView.BufferType.SPANNABLE);
        }

        // Action buttons are built only when the list is non-null and non-empty; otherwise the row
        // is hidden.
        if ((rowItem.action_buttons != null) && (rowItem.action_buttons.size() != 0)) {
            fl_action_btns.setVisibility(View.VISIBLE);
            // A recycled holder still holds the previous post's buttons, which would pile up
            // without this.
            fl_action_btns.removeAllViews();
            TextView txt[] = new TextView[rowItem.action_buttons.size()];

            for (int i = 0; i < rowItem.action_buttons.size(); i++) {
                final int btnPosition = i;
                txt[i] = new TextView(this.context);
                txt[i].setText(rowItem.action_buttons.get(i).button_text);
                txt[i].setTextColor(context.getResources().getColor(R.color.white));
                int font = (int) (context.getResources().getDimension(R.dimen.text_medium_size) / context.getResources().getDisplayMetrics().density);
                txt[i].setTextSize(font);
                // Padding and margins are raw pixels, so they do not scale with screen density.
                txt[i].setPadding(30, 15, 30, 15);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 20;
                params.bottomMargin = 20;
                txt[i].setLayoutParams(params);
                txt[i].setBackgroundResource(R.drawable.semi_rounded_button);
                // mutate keeps this colour from reaching other views that use the same drawable
                // resource; Color.parseColor throws on an unparseable background_color.
                GradientDrawable drawable = (GradientDrawable) txt[i].getBackground().mutate();
                drawable.setColor(Color.parseColor(rowItem.action_buttons.get(i).background_color));
                txt[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads rowItem at tap time together with the captured index, so the URL
                        // comes from the post currently bound.
                        onItemClickListner.OnActionBtnClick(SkickyPostViewHolder.this.rowItem.action_buttons.get(btnPosition).redirection_url);
                    }
                });

                fl_action_btns.addView(txt[i]);

            }

        } else {
            fl_action_btns.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowMoreClick() {
        onItemClickListner.showAlertDialogForWebView(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_showMore:
                // Disabled for 250 ms so that repeated taps open only one dialog.
                tv_showMore.setEnabled(false);
                onItemClickListner.showAlertDialogForWebView(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_showMore.setEnabled(true);
                    }
                }, 250);
                break;

            case R.id.iv_sticky_image:
                // Opens whatever image value the row holds.
                Utils.showFullScreenImage(context, rowItem.image);
                break;
        }
    }
}
