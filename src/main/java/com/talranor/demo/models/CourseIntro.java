/*
 * Holds a course's intro content: title, author, description, cover, intro video, splash and
 * background images, social profile URLs and nested intro sliders.
 */
package com.talranor.demo.models;

public class CourseIntro {

    public String video_duration, cover, title, author,
            description, author_info, intro_video;
    public String app_auth_background;
    public IntroSliders intro_sliders;
    public String splash_screen;
    public String author_profile_pic,tagline;
    public String facebook_url;
    public String twitter_url;
    public String youtube_url;
    public String instagram_url;
    public String linkedin_url;
}
