/*
 * Holds header, body and alternating-row colour values for attachments, as strings.
 */
package com.talranor.demo.models;

public class Attachments {

    public String header_background_color,
            header_text_color,
            body_background_color,
            body_text_color,
            alternative_row_background_color;
}
