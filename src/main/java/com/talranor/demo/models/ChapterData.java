/*
 * Carries one chapter's media, engagement, quiz and sharing values so they can pass through a
 * Parcel or Java serialization. An instance is built either by copying from a SectionChapter or by
 * reading a Parcel. writeToParcel writes the values back in exactly the order the Parcel
 * constructor reads them. Booleans travel as one byte each, is_new as an int, and every other
 * parcelled field as a string.
 */
package com.talranor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talranor.plugin.maps.model.Properties;

import java.io.Serializable;
import java.util.List;

public class ChapterData implements Parcelable, Serializable
{
   public String video_is_paid, likes_count, comment_id,comments_count, watched_percentage,
            video_type,media_ext_type;
   public String hide_av_duration;
   public boolean is_watched;
   public boolean is_fav;
   public String favorite_id;
   public boolean is_liked;
   public String total_watched, like_id, cover, title,
            chapter_video_id;
   public boolean is_commented;
   public String description, video_id, fav_count,
            video_duration, video;
   public String attachments_count;
   public String section_id, before_quiz_id, after_quiz_id, before_quiz_status, after_quiz_status, end_message;
   /**
    * Unlike the string counters around it, is_new is an int and goes through writeInt and readInt.
    */
   public int is_new;
   public String share_url;
    public String vimeo_response,download_url,is_external,external_url,last_watched_duration;
    public String course_id;
    public String html_description;

    public String post_sharable,hide_seek_bar;

    public List<ChapterActionButton> chapter_action_buttons;
    public Properties properties;
    public List<ImageSliderData> slider_images;

    /**
     * Copies only the fields listed. media_ext_type, attachments_count, last_watched_duration,
     * post_sharable, hide_av_duration, hide_seek_bar, course_id, html_description and the two
     * lists and properties object keep null.
     */
    public ChapterData(SectionChapter section) {
        this.video_is_paid = section.video_is_paid;
        this.likes_count = section.likes_count;
        this.comment_id = section.comment_id;
        this.comments_count = section.comments_count;
        this.watched_percentage = section.watched_percentage;
        this.video_type = section.video_type;
        this.is_watched = section.is_watched;
        this.is_fav = section.is_fav;
        this.favorite_id = section.favorite_id;
        this.is_liked = section.is_liked;
        this.total_watched = section.total_watched;
        this.like_id = section.like_id;
        this.cover = section.cover;
        this.title = section.title;
        this.chapter_video_id = section.chapter_video_id;
        this.is_commented = section.is_commented;
        this.description = section.description;
        this.video_id = section.video_id;
        this.fav_count = section.fav_count;
        this.video_duration = section.video_duration;
        this.video = section.video;
        this.section_id = section.section_id;
        this.before_quiz_id = section.before_quiz_id;
        this.after_quiz_id = section.after_quiz_id;
        this.before_quiz_status = section.before_quiz_status;
        this.after_quiz_status = section.after_quiz_status;
        this.end_message = section.end_message;
        this.is_new = section.is_new;
        this.share_url = section.share_url;
        this.vimeo_response = section.vimeo_response;
        this.download_url = section.download_url;
        this.is_external = section.is_external;
        this.external_url = section.external_url;
    }


    /**
     * A Parcel has no field names, so inserting, dropping or moving a line here but not in
     * writeToParcel shifts every later value into the wrong field.
     */
    public ChapterData(Parcel in) {
        video_is_paid = in.readString();
        likes_count = in.readString();
        comment_id = in.readString();
        comments_count = in.readString();
        watched_percentage = in.readString();
        video_type = in.readString();
        media_ext_type = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes for each
        // boolean.
        is_watched = in.readByte() != 0;
        is_fav = in.readByte() != 0;
        favorite_id = in.readString();
        is_liked = in.readByte() != 0;
        total_watched = in.readString();
        like_id = in.readString();
        cover = in.readString();
        title = in.readString();
        chapter_video_id = in.readString();
        is_commented = in.readByte() != 0;
        description = in.readString();
        video_id = in.readString();
        fav_count = in.readString();
        video_duration = in.readString();
        video = in.readString();
        attachments_count = in.readString();
        section_id = in.readString();
        before_quiz_id = in.readString();
        after_quiz_id = in.readString();
        before_quiz_status = in.readString();
        after_quiz_status = in.readString();
        end_message = in.readString();
        is_new = in.readInt();
        share_url = in.readString();
        vimeo_response = in.readString();
        download_url = in.readString();
        is_external = in.readString();
        external_url = in.readString();
        // hide_av_duration, hide_seek_bar, course_id, html_description, chapter_action_buttons,
        // properties and slider_images are never parcelled, so an instance rebuilt here has them
        // null.
        last_watched_duration = in.readString();
        post_sharable = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild ChapterData from a Parcel and to allocate typed arrays of
     * it.
     */
    public static final Creator<ChapterData> CREATOR = new Creator<ChapterData>() {
        @Override
        public ChapterData createFromParcel(Parcel in) {
            return new ChapterData(in);
        }

        @Override
        public ChapterData[] newArray(int size) {
            return new ChapterData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(video_is_paid);
        dest.writeString(likes_count);
        dest.writeString(comment_id);
        dest.writeString(comments_count);
        dest.writeString(watched_percentage);
        dest.writeString(video_type);
        dest.writeString(media_ext_type);
        dest.writeByte((byte) (is_watched ? 1 : 0));
        dest.writeByte((byte) (is_fav ? 1 : 0));
        dest.writeString(favorite_id);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeString(total_watched);
        dest.writeString(like_id);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(chapter_video_id);
        dest.writeByte((byte) (is_commented ? 1 : 0));
        dest.writeString(description);
        dest.writeString(video_id);
        dest.writeString(fav_count);
        dest.writeString(video_duration);
        dest.writeString(video);
        dest.writeString(attachments_count);
        dest.writeString(section_id);
        dest.writeString(before_quiz_id);
        dest.writeString(after_quiz_id);
        dest.writeString(before_quiz_status);
        dest.writeString(after_quiz_status);
        dest.writeString(end_message);
        dest.writeInt(is_new);
        dest.writeString(share_url);
        dest.writeString(vimeo_response);
        dest.writeString(download_url);
        dest.writeString(is_external);
        dest.writeString(external_url);
        dest.writeString(last_watched_duration);
        dest.writeString(post_sharable);
    }
}
