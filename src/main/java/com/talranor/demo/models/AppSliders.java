/*
 * Holds button and body colour values for app sliders, all as strings.
 */
package com.talranor.demo.models;

public class AppSliders {

    public String button_text_color,
            button_background_color,
            body_text_color,
            body_background_color;
}
