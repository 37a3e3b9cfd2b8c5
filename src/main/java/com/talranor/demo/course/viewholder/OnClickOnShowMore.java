/*
 * Callback for a "show more" tap, implemented by SkickyPostViewHolder.
 */
package com.talranor.demo.course.viewholder;

public interface OnClickOnShowMore {
    void onShowMoreClick();
}
