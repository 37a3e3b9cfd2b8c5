/*
 * Plain holder of three public strings, title, text_color and background; each starts null.
 */
package com.talranor.demo.models;

public class LikesCommentsFavs {
    public String title;
    public String text_color;
    public String background;
}
