/*
 * Holds a slider type string and two string arrays, one for images and one for text.
 */
package com.talranor.demo.models;

public class SplashSlider {

    public String splash_slider_type;

    public String[] splash_images;

    public String[] splash_text;
}
