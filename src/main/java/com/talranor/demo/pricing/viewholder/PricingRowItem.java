/*
 * Holds the views of one subscription row and fills them from a plan: title, price, a per-period
 * suffix, description, and a selected or unselected icon coloured from the course theme. The
 * constructor looks up the views once and rounds only the top corners of the row background.
 * Binding runs again for each position the row is reused for. It also wires a click on the whole
 * row to the adapter's callback.
 */
package com.talranor.demo.pricing.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.SubscriptionCourses;
import com.talranor.demo.pricing.adapter.PricingAdapter;
import com.talranor.demo.widgets.GmTextView;

public class PricingRowItem extends RecyclerView.ViewHolder {
    private final View rl_main_container;
    private View rl_background;
    private GmTextView txt_sub_price_append;
    private GmTextView fSubscriptionType;
    private GmTextView fType;
    private GmTextView fPrice;
    private Context fContext;
    private GmTextView txt_pricing_description;
    private TextView ivSelect;


    public PricingRowItem(Context context, View cardview) {
        super(cardview);
        fContext = context;
        fType = cardview.findViewById(R.id.txt_sub_type);
        fPrice = cardview.findViewById(R.id.txt_sub_price);
        ivSelect = cardview.findViewById(R.id.ivSelect);
        txt_pricing_description = cardview.findViewById(R.id.txt_pricing_description);
        fSubscriptionType = cardview.findViewById(R.id.txt_sub_price);
        txt_sub_price_append = cardview.findViewById(R.id.txt_sub_price_append);
        rl_background = cardview.findViewById(R.id.rl_background);
        rl_main_container = cardview.findViewById(R.id.rl_main_container);
        GradientDrawable gd = (GradientDrawable) rl_background.getBackground();
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners get a 50 px radius. The cast requires the row background to be a
        // GradientDrawable.
        gd.setCornerRadii(new float[]{50, 50, 50, 50, 0, 0, 0, 0});

    }

    public void onBindViewHolder(SubscriptionCourses.Subscription_types subscription_types, final PricingAdapter.OnItemClickPirceAdatpter pAdatpter, final int position, CourseData courseData) {

        fType.setText(subscription_types.title);
        fSubscriptionType.setText(subscription_types.price);
        // Recurring plans get a period suffix, e.g. type "month" shows "/month". A
        // case-insensitive "one time" match shows a blank instead, and a null type throws here.
        if (!subscription_types.type.equalsIgnoreCase("one time")) {
            txt_sub_price_append.setText("/" + subscription_types.type);
        } else {
            txt_sub_price_append.setText(" ");
        }

        txt_pricing_description.setText(subscription_types.discription);
        int arrayIndex = (position + 1);
        // Cycles 1, 2, 0 down the list: position 0 gives 1, position 2 gives 0 and position 3
        // gives 1 again.
        final int blueBackground = arrayIndex % 3;
        // Only a status of 1 counts as selected; any other value draws the unselected icon in the
        // chapter-menu button colour.
        if (subscription_types.itemClickedStatus == 1) {
            ivSelect.setText(R.string.icon_right_filled);
            ivSelect.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        } else {
            ivSelect.setText(R.string.icon_unselected);
            ivSelect.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_background_color));
        }

        rl_main_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pAdatpter.onItemClick(position, blueBackground);
            }
        });
    }
}
