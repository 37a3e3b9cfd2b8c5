/*
 * Holds header, body and alternating-row colour values for favourites, comments and likes.
 */
package com.talranor.demo.models;

public class FavsCommentsLikes {

    public String header_background_color, header_text_color,
            body_background_color,
            body_text_color,
            alternative_row_background_color;
}
