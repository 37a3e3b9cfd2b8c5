/*
 * Plain holder of six public color strings; no color format is parsed or checked here.
 */
package com.talranor.demo.models;

public class Menu {
    public String body_text_color;
    public String header_text_color;
    public String sub_menu_background_color;
    public String header_background_color;
    public String icon_color;
    public String body_background_color;
}
