/*
 * Holds one favourite entry with its id, name, date, picture URL and user time.
 */
package com.talranor.demo.models;

public class FavoriteData {
    public String favorite_id, name, date,
            profile_picture_url, user_time;
}
