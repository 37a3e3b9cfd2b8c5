/*
 * Describes one downloadable video; download_percentage is an int, and every other field is a
 * string.
 */
package com.talranor.demo.models;

public class DownloadData {
    public String chapter_video_id, title, description,
            video,cover, video_duration, video_type;
    public String video_download_url;
    public int download_percentage;
}
