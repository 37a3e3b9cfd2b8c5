/*
 * Holds two private-content display values as strings and is Serializable.
 */
package com.talranor.demo.models;

import java.io.Serializable;

public class GeneralSettinsCourseDetail implements Serializable {

    public String is_private_content_display,private_content_display_text;

}
