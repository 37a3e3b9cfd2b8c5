/*
 * Declares callbacks to send a comment and to update a count at a position.
 */
package com.talranor.demo.chapterdetail;

public interface CommentSend {
    void sendComment();

    void updateCount(int position, String commentResponse, boolean fromDialog);
}
