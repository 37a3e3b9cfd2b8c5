/*
 * Holds header, title and body colour values for app invites, as strings.
 */
package com.talranor.demo.models;

public class AppInvites {

    public String header_background_color,
            header_text_color,
            title_text_color,
            body_background_color,
            body_text_color;
}
