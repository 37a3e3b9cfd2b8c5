/*
 * Holds button and body colour values for the chapter menu, as strings.
 */
package com.talranor.demo.models;

public class ChapterMenu {

    public String button_background_color, button_text_color, body_text_color, body_background_color;
}
