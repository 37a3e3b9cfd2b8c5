/*
 * Holds title, body, link and button colour values for the intro, as strings.
 */
package com.talranor.demo.models;

public class Intro {

    public String title_text_color,
            body_text_color,
            link_color,
            button_text_color,
            button_background_color,
            body_background_color;
}
