/*
 * Plain holder of seven public color strings for several regions; nothing is validated.
 */
package com.talranor.demo.models;

public class Quiz {
    public String body_text_color;
    public String header_text_color;
    public String header_background_color;
    public String title_background_color;
    public String title_text_color;
    public String body_background_color;
    public String link_color;
}
