/*
 * Shows contacts as checkable rows in a RecyclerView and narrows them by a name search. The list
 * passed to the constructor is the one displayed and is edited in place, while originalData is a
 * separate copy that keeps every contact for filtering. ContactsFilter matches names against the
 * query, stores the query in strFilterText, then swaps the matches into the shown list, toggles
 * the activity's empty-state views and refreshes. onBindViewHolder reads strFilterText to
 * highlight the match. Check changes go to the caller's listener, with the row position in the
 * checkbox tag.
 */
package com.talranor.demo.invitefriends.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.models.ContactItems;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.utils.CircleTransform;
import com.talranor.demo.utils.ColorGenerator;
import com.talranor.demo.widgets.RecyclerViewFastScroller;
import com.talranor.demo.widgets.TextDrawable;

import java.util.ArrayList;
import java.util.Locale;

public class ListContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, RecyclerViewFastScroller.BubbleTextGetter, View.OnClickListener {
    /**
     * Supplied by the caller and attached to every bound checkbox; it also fires for the
     * setChecked done during binding, while isOnBind returns true.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * contactItemsArrayList is what the rows show, filterData holds the last non-empty match set,
     * and originalData is only written in the constructor.
     */
    private ArrayList<ContactItems> contactItemsArrayList, originalData, filterData;
    private Activity activity;
    /**
     * from picks the detail line ("sms" or "email"); strFilterText is the lowercased last query,
     * null until the first filter run.
     */
    private String from, strFilterText;
    /**
     * Bounds of the highlighted match, recomputed for each row in onBindViewHolder.
     */
    private int startPos = 0, endPos = 0;
    private boolean onBind = false;
    private LocalizationData localizationData;

    public ListContactsAdapter(ArrayList<ContactItems> contactItemsArrayList, Activity activity, String from,
                               CompoundButton.OnCheckedChangeListener onCheckedChangeListener, LocalizationData localizationData) {
        this.contactItemsArrayList = contactItemsArrayList;
        this.activity = activity;
        this.from = from;
        this.onCheckedChangeListener = onCheckedChangeListener;
        this.localizationData = localizationData;
        originalData = new ArrayList<>();
        // Copying keeps the full set intact when publishResults clears the shown list, so an empty
        // query can bring every contact back.
        originalData.addAll(contactItemsArrayList);
    }

    /**
     * Each call returns a new ContactsFilter, but all of them share the adapter's lists and
     * strFilterText.
     */
    public Filter getFilter() {
        Filter contactFilter = new ContactsFilter();
        return contactFilter;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // The bubble reads from the shown list. A name at pos must be non-empty, or
        // charAt(0) throws.
        return Character.toString(contactItemsArrayList.get(pos).getName().charAt(0));
    }


    @Override
    public void onClick(View view) {
        // Row taps land here; onBindViewHolder tagged the row with its checkbox, so toggling it
        // fires onCheckedChangeListener just as a tap on the box would.
        int id = view.getId();
        switch (id) {
            case R.id.lnrContactDetails:
                CheckBox checkBox = (CheckBox) view.getTag();
                if (checkBox.isChecked())
                    checkBox.setChecked(false);
                else
                    checkBox.setChecked(true);
                break;
            default:
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_contacts_list, parent, false);
        return new ListContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBind = true;
        ListContactsViewHolder holderContacts = (ListContactsViewHolder) holder;
        // The plain name is set first, so a recycled row with no match, or with no query, shows
        // unstyled text.
        holderContacts.lblName.setText(contactItemsArrayList.get(position).getName());
        if (strFilterText != null) {
            // Case-insensitive search for the query inside the name; for "Anna Lee" and query
            // "lee", indexOf gives 5 and endPos 8, so the span covers "Lee".
            startPos = contactItemsArrayList.get(position).getName().
                    toLowerCase(Locale.US).indexOf(strFilterText.toLowerCase(Locale.US));
            endPos = startPos + strFilterText.length();
            if (startPos != -1) {
                Spannable spannable = new SpannableString(contactItemsArrayList.get(position).getName());

                // A single empty state set matches every view state, so the highlight stays blue
                // whether or not the row is pressed.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.BLUE});
                // A null family and a size of -1 leave the font and text size as they are; only
                // bold style and color change.
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holderContacts.lblName.setText(spannable);
            }
        }

        if (from.equalsIgnoreCase("sms"))
            holderContacts.lblDetail.setText(contactItemsArrayList.get(position).getPhonenumber());
        else if (from.equalsIgnoreCase("email"))
            holderContacts.lblDetail.setText(contactItemsArrayList.get(position).getEmail());

        // round letter placeholder, colored by position
        TextDrawable drawable = null;
        String firstLetter = String.valueOf(contactItemsArrayList.get(position).getName().charAt(0));
        ColorGenerator generator = ColorGenerator.MATERIAL;
        generator.getRandomColor();
        final int color = generator.getColor(position);

        drawable = TextDrawable.builder().buildRound(firstLetter, color);

        Log.v("Photo URI", "Photo URI" + position + " " + contactItemsArrayList.get(position).getName());
        // Clearing cancels any Glide load still pending on this recycled view, so an earlier
        // contact's photo cannot replace the placeholder set next.
        Glide.clear(holderContacts.iv_contactPic);
        holderContacts.iv_contactPic.setImageDrawable(drawable);
        Uri contactUri = null;
        // Without a photo the letter placeholder stays; otherwise Glide draws the photo as a
        // circle in its place.
        if (contactItemsArrayList.get(position).getPhoto() != null)
            contactUri = Uri.parse(contactItemsArrayList.get(position).getPhoto());
        if (contactUri != null)
            Glide.with(activity).load(contactUri).transform(new CircleTransform(activity)).into(holderContacts.iv_contactPic);

        // The row carries its checkbox for onClick, and the checkbox carries its position, which
        // indexes the shown (filtered) list, not originalData.
        holderContacts.lnrContactDetails.setTag(holderContacts.checkBox);
        holderContacts.lnrContactDetails.setOnClickListener(this);
        holderContacts.checkBox.setTag(position);
        holderContacts.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        // The listener is already attached, so this call can fire it with the stored selection
        // while onBind is still true.
        holderContacts.checkBox.setChecked(contactItemsArrayList.get(position).isSelected());
        onBind = false;
    }

    @Override
    public int getItemCount() {
        return contactItemsArrayList.size();
    }

    public boolean isOnBind() {
        return onBind;
    }

    private class ListContactsViewHolder extends RecyclerView.ViewHolder {

        TextView lblName, lblDetail;
        CheckBox checkBox;
        ImageView iv_contactPic;
        LinearLayout lnrContactDetails;

        public ListContactsViewHolder(View itemView) {
            super(itemView);
            lblName = (TextView) itemView.findViewById(R.id.lblContactName);
            checkBox = (CheckBox) itemView.findViewById(R.id.chkContacts);
            lblDetail = (TextView) itemView.findViewById(R.id.lblContactDetail);
            iv_contactPic = (ImageView) itemView.findViewById(R.id.iv_contactPic);
            lnrContactDetails = (LinearLayout) itemView.findViewById(R.id.lnrContactDetails);
        }
    }


    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            CharSequence lowStr = constraint.toString().toLowerCase();
            // The default-locale lowercase query is kept for highlighting; an empty query stores
            // "" rather than null.
            strFilterText = lowStr.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // A non-empty query keeps originalData's order and matches substrings, so "an" keeps
            // both "Anna" and "Dan".
            if (lowStr != null && lowStr.toString().length() > 0) {
                filterData = new ArrayList<>();
                for (int i = 0; i < originalData.size(); i++) {
                    if (originalData.get(i).getName().toLowerCase().contains(lowStr.toString().toLowerCase()))
                        filterData.add(originalData.get(i));
                }
                result.values = filterData;
                result.count = filterData.size();
            } else {
                // An empty query returns originalData itself, which publishResults then copies
                // into the shown list.
                synchronized (this) {
                    result.values = originalData;
                    result.count = originalData.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.v("RESULTS SIZE", "RESULTS SIZE" + ((ArrayList<ContactItems>) results.values).size());
            Log.v("RESULTS COUNT", "RESULTS COUNT" + results.count);
            if (activity != null) {
                // With matches, the no-contacts panel hides and select-all and invite show; with
                // none, the panel shows the localized no_results_found and the others turn
                // INVISIBLE, keeping their layout space.
                if (results.count > 0) {
                    activity.findViewById(R.id.lnrNoContacts).setVisibility(View.GONE);
                    activity.findViewById(R.id.chkSelectAll).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.lblSelectAll).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.btnInvite).setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.lnrNoContacts).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.lblNoContact)).setText(localizationData.no_results_found);
                    activity.findViewById(R.id.chkSelectAll).setVisibility(View.INVISIBLE);
                    activity.findViewById(R.id.lblSelectAll).setVisibility(View.INVISIBLE);
                    activity.findViewById(R.id.btnInvite).setVisibility(View.INVISIBLE);
                }
            }
            // Refilling in place keeps the caller's list in step with the rows, and because
            // originalData is a separate list, clearing never empties the source.
            contactItemsArrayList.clear();
            contactItemsArrayList.addAll((ArrayList<ContactItems>) results.values);
            notifyDataSetChanged();
        }
    }
}
