/*
 * String constants naming media and content kinds; the exact spelling and case matter, as with
 * "Youtube" versus lowercase "mp3" and "pdf".
 */
package com.talranor.demo.models;

public class VideoTypeByji {
    public static final String youtube = "Youtube";
    public static final String vimeo = "Vimeo";
    public static final String stream = "Stream";
    public static final String download = "Download";
    public static final String wistia = "Wistia";
    public static final String mp3 = "mp3";
    public static final String pdf = "pdf";
    public static final String page = "Page";
    public static final String property = "Property";
    public static final String imageSlider = "ImageSlider";
}
