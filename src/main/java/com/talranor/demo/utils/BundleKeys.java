/*
 * Collects shared string constants, one per key name, so code that stores a value and code that
 * reads it use the same spelling. Interface fields are implicitly public static final, so each is
 * a compile-time constant referenced by its field name.
 */
package com.talranor.demo.utils;

public interface BundleKeys {

    /**
     * The value differs from the field name, so callers must go through the field rather than
     * retype the string.
     */
    String PRIVATE_CONTET_DES = "private_content_description";

    String section_id = "section_id";
    String chapter_id = "chapter_id";
    String quiz_id = "quiz_id";
    String screen_id = "screen_id";

    String chapter_video_id = "chapter_video_id";
    String after_quiz_id = "after_quiz_id";
    String video_type = "video_type";
    String course_id ="course_id";
    String course_data ="course_data";
    String chapters ="chapters";
    String is_history = "is_history";
    String is_section_hide = "is_section_hide";
    /**
     * The field name is camel case but the value uses an underscore, so the two spellings are not
     * interchangeable.
     */
    String listingId = "listing_id";
    String redirectTo = "redirectTo";

    /**
     * These property keys share one set of values with the course keys above; if two constants
     * ever held the same string, values stored under them in one map would overwrite each other.
     */
    String property_search_filter="property_search_filter";
    String property_status="property_status";
    String property_sort="property_sort";
    String property_type="property_type";
    String square_max="square_max";
    String square_min="square_min";
    String price_max="price_max";
    String price_min="price_min";
    String no_of_beds="no_of_beds";
    String no_of_baths="no_of_baths";
    String is_property = "is_property";
    String ZipOrAddress ="ZipOrAddress";
    String direct = "direct";
    String selectedChapter = "selectedChapter";
    /**
     * The value differs from the field name.
     */
    String SUBSCRIPTION ="subscription_check";
    String notification_id ="notification_id";
    String end_message = "end_message";
    String randomTag = "randomTag";
    String courseIntro ="courseIntro";
    String section_name ="section_name";
    String title ="title";
    String search_only_zip ="search_only_zip";
    String property_filter_name ="property_filter_name";
    String property_filter_id ="property_filter_id";
    String property_filter_notify_id = "property_filter_notify_id";

    String property_contact_us="property_contact_us";
    String property_make_offer="property_make_offer";

}
