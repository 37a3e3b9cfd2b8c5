package com.talranor.demo.imageslider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Pages of SliderFragment, one per slide. With type "image" each string is an image URL (argument
 * "image"); with any other type it is the text of the page (argument "text"). Each page also gets
 * "is_app_sliders", "temptest" and its "position" as a String, which SliderFragment passes back
 * to the OnItemClickListner when the image is tapped.
 */
public class SliderAdapter extends FragmentStatePagerAdapter {

    private final List<String> slides;
    private final String type;
    private final boolean isAppSliders;
    /**
     * True for plain images (property pictures): SliderFragment then only loads the image, without
     * the course-intro link badge or the app-slider scaling.
     */
    private final boolean temptest;
    private final OnItemClickListner onItemClickListner;

    /**
     * Course intro slides (isAppSliders false) or the app sliders of ImageSliderActivity
     * (isAppSliders true).
     */
    public SliderAdapter(FragmentManager fm, String[] slides, String type, boolean isAppSliders, OnItemClickListner onItemClickListner) {
        super(fm);
        this.slides = slides != null ? Arrays.asList(slides) : null;
        this.type = type;
        this.isAppSliders = isAppSliders;
        this.temptest = false;
        this.onItemClickListner = onItemClickListner;
    }

    /**
     * Plain image pages, such as the pictures of a property.
     */
    public SliderAdapter(OnItemClickListner onItemClickListner, FragmentManager fm, List<String> slides, String type) {
        super(fm);
        this.slides = slides;
        this.type = type;
        this.isAppSliders = false;
        this.temptest = true;
        this.onItemClickListner = onItemClickListner;
    }

    @Override
    public Fragment getItem(int position) {
        SliderFragment fragment = new SliderFragment(onItemClickListner);
        Bundle arguments = new Bundle();
        if ("image".equalsIgnoreCase(type)) {
            arguments.putString("image", slides.get(position));
        } else {
            arguments.putString("text", slides.get(position));
        }
        arguments.putBoolean("is_app_sliders", isAppSliders);
        arguments.putBoolean("temptest", temptest);
        arguments.putString("position", String.valueOf(position));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return slides != null ? slides.size() : 0;
    }

    public interface OnItemClickListner {
        void OnItemClick(int position);
    }
}
