/*
 * Describes a chapter action button: its text, background colour and redirection URL.
 */
package com.talranor.demo.models;

public class ChapterActionButton {

   public String button_text,
            background_color,
            redirection_url;
}
