/*
 * Plain holder of eight public strings for colors and a default icon. None is checked or parsed,
 * so an unset field is simply null.
 */
package com.talranor.demo.models;

public class MyProfile {
    public String body_text_color;
    public String header_text_color;
    public String button_background_color;
    public String header_background_color;
    public String body_background_color;
    public String button_text_color;
    public String link_color;
    public String profile_default_icon;
}
