/*
 * Pairs an int icon value with a colour code string.
 */
package com.talranor.demo.models;

public class FileTypeIcons {
    public int icon;
    public String colorCode;

}
