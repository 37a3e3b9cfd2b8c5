/*
 * Plain holder of six public strings, with profile_picture_url and profile_picture kept as
 * separate values; each starts null.
 */
package com.talranor.demo.models;

public class LikesData {
    public String like_id;
    public String name;
    public String profile_picture_url;
    public String profile_picture;
    public String user_time;
    public String date;
}
