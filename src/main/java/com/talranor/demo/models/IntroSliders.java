/*
 * Plain holder of two public string arrays, image_urls and slider; both start null.
 */
package com.talranor.demo.models;

public class IntroSliders {
    public String[] image_urls;
    public String[] slider;
}
