/*
 * Holds header background, header text and body text colour values for a course.
 */
package com.talranor.demo.models;

public class Course {

    public String header_background_color;
    public String header_text_color;
    public String body_text_color;
}
