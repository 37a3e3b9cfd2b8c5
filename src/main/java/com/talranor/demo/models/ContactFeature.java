/*
 * Holds header, body and button colour values for the contact feature, as strings.
 */
package com.talranor.demo.models;

public class ContactFeature {

    public String header_background_color,
            header_text_color,
            body_background_color,
            body_text_color,
            button_background_color,
            button_text_color;
}
