/*
 * Plain holder of six public strings for title, colors and three icon values; each starts null.
 */
package com.talranor.demo.models;

public class MyProfilePassword {
    public String title;
    public String text_color;
    public String background;
    public String profile_default_icon;
    public String profile_camera_icon;
    public String profile_delete_icon;
}
