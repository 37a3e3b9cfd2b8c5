/*
 * Holds one comment with its author, text, date, picture, approval status and rating, all as
 * strings.
 */
package com.talranor.demo.models;

import java.io.Serializable;

public class CommentData implements Serializable {
    public String name, comment_id, comment, date,
            profile_picture, approval_status, user_time,
            profile_picture_url;
    public String rating;
}
