/*
 * Feeds a RecyclerView menu where each non-null MenuData entry becomes a title, description and
 * icon row and each null entry becomes a footer row with a logo. getItemViewType picks the row
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands off to that
 * holder's onBind. Both holders are inner classes, so they read the adapter's colours, list and
 * listener directly, and report taps through the OnItemClickListener given at construction.
 */
package com.talranor.demo.menu.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.models.MenuData;
import com.talranor.demo.widgets.ByjiFontIcons;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the reference is stored, so the caller's later changes to the list show once the
     * adapter is notified; its size sets the row count and which row is last.
     */
    private ArrayList<MenuData> menuDataArrayList;
    /**
     * Both strings go through Color.parseColor, so they must be in a form it accepts, such as
     * "#RRGGBB", or it throws IllegalArgumentException.
     */
    private String icon_color, txt_color;
    /**
     * Type codes returned by getItemViewType and tested in onCreateViewHolder; the two must stay
     * different.
     */
    private int VIEW_ITEM = 0;
    private int VIEW_POWERED_BY = 1;

    private OnItemClickListener onItemClickListener;

    public MenuAdapter(ArrayList<MenuData> menuDataArrayList, String icon_color,
                       OnItemClickListener onItemClickListener, String txt_color) {
        this.menuDataArrayList = menuDataArrayList;
        this.icon_color = icon_color;
        this.txt_color = txt_color;
        this.onItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_menu_item, parent, false);
            holder = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_menu_tapright, parent, false);
            holder = new MyPoweredby(v);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the list entry, picks the bind path, so a footer's null entry is
        // never read here.
        if (holder instanceof MenuAdapter.MyViewHolder) {
            ((MyViewHolder) holder).onBind(menuDataArrayList.get(position), position);
        } else if (holder instanceof MenuAdapter.MyPoweredby) {
            ((MyPoweredby) holder).onBind(position);
        }
    }

    // A null entry in the list stands for the "powered by" footer row
    @Override
    public int getItemViewType(int position) {
        if (menuDataArrayList.get(position) != null) {
            return VIEW_ITEM;
        } else {
            return VIEW_POWERED_BY;
        }
    }

    @Override
    public int getItemCount() {
        return menuDataArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_description, iv_menuIcon;
        RelativeLayout rlv_menu_root;
        View view_line;
        ByjiFontIcons iv_next;

        /**
         * Text colours are applied once, when the holder is created, rather than on every bind;
         * description text is drawn at half opacity.
         */
        MyViewHolder(View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            iv_menuIcon = itemView.findViewById(R.id.iv_menuIcon);
            rlv_menu_root = itemView.findViewById(R.id.rlv_menu_root);
            view_line = itemView.findViewById(R.id.view_line);
            iv_next = itemView.findViewById(R.id.iv_next);



            tv_title.setTextColor(Color.parseColor(txt_color));
            tv_description.setTextColor(Color.parseColor(txt_color));

            tv_description.setAlpha(0.5f);
        }

        /**
         * Runs each time this holder is reused, so every view state is set in both branches to
         * clear what an earlier item left.
         */
        void onBind(final MenuData menuData, final int position) {
            tv_title.setText(menuData.title);
            tv_description.setText(menuData.description);


            if (menuData.description.equals("")) {
                tv_description.setVisibility(View.GONE);
            } else {
                tv_description.setVisibility(View.VISIBLE);
            }

            iv_menuIcon.setText(menuData.icon);
            iv_menuIcon.setTextColor(Color.parseColor(icon_color));

            // A new listener replaces the old one on each bind, so a recycled row reports the
            // position and item it was last bound with.
            rlv_menu_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.OnItemClick(position, menuData);
                }
            });

            // The last list position hides the divider and arrow; with five entries, position 4
            // does.
            if (position == menuDataArrayList.size() - 1) {
                view_line.setVisibility(View.GONE);
                iv_next.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
                iv_next.setVisibility(View.VISIBLE);
            }
        }
    }

    public class MyPoweredby extends RecyclerView.ViewHolder {

        public ImageView fImageView;
        public View cl_logo;

        public MyPoweredby(View view) {
            super(view);
            fImageView = view.findViewById(R.id.iv_logo);
            cl_logo = view.findViewById(R.id.cl_logo);
        }

        /**
         * Only the logo container takes taps, and it reports them through powerByClick with no
         * position or item.
         */
        void onBind(int position) {
            cl_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.powerByClick();
                }
            });

        }
    }

    /**
     * OnItemClick receives a row's bound position and item; powerByClick is called for the footer
     * logo.
     */
    public interface OnItemClickListener {
        void OnItemClick(int position, MenuData menuData);

        void powerByClick();
    }


}
