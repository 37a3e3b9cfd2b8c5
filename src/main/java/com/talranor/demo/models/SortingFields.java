/*
 * Five string fields; because default is a Java keyword, the JSON key default maps to
 * defaultValue.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

public class SortingFields {

    @SerializedName("default")
    public String defaultValue;

    public String content;

    public String published;

    public String views;

    public String rating;
}
