/*
 * Holds a set of named text values, one public String per entry, such as about_us, settings and
 * sign_out. No defaults are set, so any entry that is never assigned stays null.
 */
package com.talranor.demo.models;

public class Constants {
    public String get_notifications,
            about_us,
            contactus,
            feature_request,
            faqs,
            help,
            app_invites,
            sign_out,
            no_of_chapters, notifications,
            delete_all_videos,
            opensource_libraries,
            download_all_videos,
            remember_me,
            go_to_courses,
            my_profile,
            my_favorites,
            settings,
            invite_users,
            go_to_app,
            chapters,
            course_descripton,
            no_of_sections, sections,
            courses;
}
