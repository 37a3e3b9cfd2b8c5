/*
 * Header and body colour strings for the section entry of Screens.
 */
package com.talranor.demo.models;

public class Section {
    public String header_background_color;
    public String header_text_color;
    public String body_text_color;

}
