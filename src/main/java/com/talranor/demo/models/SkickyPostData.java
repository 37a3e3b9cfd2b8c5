/*
 * Gson model for a sticky post: id, name, description, image and creation date, plus a list of
 * action buttons.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SkickyPostData {


    @SerializedName("sticky_post_id")
    public String sticky_post_id;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("image")
    public String image;

    @SerializedName("created_date")
    public String created_date;

    @SerializedName("action_buttons")
    public List<Action_buttons> action_buttons;


    /**
     * Non-static inner class, so creating one with new needs an enclosing SkickyPostData; its
     * unannotated fields map by field name.
     */
    public class Action_buttons {

        public String button_text;

        public String redirection_url;

        public String background_color;

    }
}
