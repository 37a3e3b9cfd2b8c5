/*
 * Holds one slider image reference and its caption, both strings.
 */
package com.talranor.demo.models;

public class ImageSliderData {

    public String image ;
    public String caption;
}
