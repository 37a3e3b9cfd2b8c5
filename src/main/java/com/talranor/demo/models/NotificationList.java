/*
 * Plain holder of five public color strings, one for alternating rows; each starts null.
 */
package com.talranor.demo.models;

public class NotificationList {

    public String body_text_color;
    public String header_text_color;
    public String alternative_row_background_color;
    public String header_background_color;
    public String body_background_color;
}
