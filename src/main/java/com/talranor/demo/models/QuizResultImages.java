/*
 * Plain holder of four image URL strings; each stays null until set.
 */
package com.talranor.demo.models;

public class QuizResultImages {
    public String poor_url;
    public String good_url;
    public String average_url;
    public String excellent_url;
}
