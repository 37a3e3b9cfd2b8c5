/*
 * Maps incoming notification data to an Intent that opens the matching screen, or to a Bundle of
 * routing extras. The three redirect overloads take a parsed push object, a raw extras Bundle or a
 * bare screen id. Each picks a target activity and a "redirectTo" extra by testing which ids are
 * present, most specific combination first. Course and section screens go to ByjiBase, and the
 * home activity is the fallback when nothing usable is present. getBundleByScreenId builds most of
 * the same screen-id extras as the string overload, but as a Bundle with no target class. Every
 * returned intent gets the CLEAR_TOP and NEW_TASK flags so it can be started from outside an
 * activity.
 */
package com.talranor.demo.redirect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.courseintro.CourseIntroActivity;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.models.PushNotificationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.setting.DownloadAll;

public class RedirectionHandler implements DeepLinkRedirection {
    /**
     * Context passed to every Intent constructor here; a non-activity context still works because
     * NEW_TASK is added to each returned intent.
     */
    private Context mContext;
    private Session session ;

    public RedirectionHandler(Context mContext) {
        this.mContext = mContext;
        session = new Session(mContext);
    }

    /**
     * Returns null when data is null and otherwise always returns an intent. The if/else chain
     * tests id combinations from most to least specific, so a payload with course, section and
     * chapter ids opens chapter detail and never reaches the course-only branch. Every ByjiBase
     * intent here carries courseIntro false and the push id as notification_id. Example: course
     * "5", section "", chapter "9" fails the first three tests because section is empty, and lands
     * in the course-only branch with redirectTo section.
     */
    @Override
    public Intent redirect(PushNotificationData data) {
        Log.e("Redirect", "redirect: PushNotificationData" + data);
        Intent intent = null;
        if (data != null) {
            // All three ids must be non-null and non-empty, so an empty string counts the same as
            // a missing field.
            if (data.course_id != null && !data.course_id.equals("") && data.section_id != null && !data.section_id.equals("") && (data.chapter_id != null && !data.chapter_id.equals(""))) {
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("course_id", data.course_id);
                intent.putExtra("section_id", data.section_id);
                intent.putExtra("courseIntro", false);
                intent.putExtra("chapter_id", data.chapter_id);
                intent.putExtra("notification_id", data.id);
                if (data.property_search_filter != null) {
                    String property_filter_id = data.property_search_filter;
                    // Only the exact value "Y" selects the property chapter detail screen; empty
                    // or any other value, including lowercase "y", falls back to ordinary chapter
                    // detail.
                    if (!property_filter_id.isEmpty() && property_filter_id.equals("Y")) {
                        intent.putExtra("redirectTo", "propertychapterDetail");
                    } else {
                        intent.putExtra("redirectTo", "chapterDetail");
                    }
                } else {
                    intent.putExtra("redirectTo", "chapterDetail");
                }
            } else if (data.course_id != null && !data.course_id.equals("") && data.section_id != null && !data.section_id.equals("")) {
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("course_id", data.course_id);
                intent.putExtra("section_id", data.section_id);
                intent.putExtra("courseIntro", false);
                intent.putExtra("notification_id", data.id);
                // Property filter extras are added only when a filter id exists; the notification
                // text and tracking id travel with it as the filter name and notify id.
                if (data.property_filter_id != null && !data.property_filter_id.isEmpty()) {
                    intent.putExtra("property_filter_id", data.property_filter_id);
                    intent.putExtra("property_filter_name", data.notification);
                    intent.putExtra("property_filter_notify_id", data.notify_tracking_id);
                }
                if (data.is_section_hide != null && !data.is_section_hide.isEmpty()) {
                    String section_hide = data.is_section_hide;
                    // "1" routes to the section screen; any other non-empty value, or a missing
                    // value, routes to the chapter list.
                    if (section_hide.equals("1")) {
                        intent.putExtra("redirectTo", "section");
                    } else {
                        intent.putExtra("redirectTo", "chapter");
                    }
                } else {
                    intent.putExtra("redirectTo", "chapter");
                }

            } else if (data.section_id != null && !data.section_id.equals("") && data.chapter_id != null && !data.chapter_id.equals("")) {
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("chapter_id", data.chapter_id);
                intent.putExtra("section_id", data.section_id);
                intent.putExtra("courseIntro", false);
                intent.putExtra("notification_id", data.id);
                if (data.property_search_filter != null && !data.property_search_filter.isEmpty() && data.property_search_filter.equals("Y")) {
                    intent.putExtra("redirectTo", "propertychapterDetail");
                } else {
                    intent.putExtra("redirectTo", "chapterDetail");
                }
            } else if (data.course_id != null && !data.course_id.equals("")) {
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("courseIntro", false);
                intent.putExtra("course_id", data.course_id);
                intent.putExtra("notification_id", data.id);
                intent.putExtra("redirectTo", "section");
            } else if (!TextUtils.isEmpty(data.section_id)) {
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("courseIntro", false);
                intent.putExtra("section_id", data.section_id);
                intent.putExtra("notification_id", data.id);
                if (data.property_filter_id != null && !data.property_filter_id.isEmpty()) {
                    intent.putExtra("property_filter_id", data.property_filter_id);
                    intent.putExtra("property_filter_name", data.notification);
                    intent.putExtra("property_filter_notify_id", data.notify_tracking_id);
                }
                if (data.is_section_hide != null && !data.is_section_hide.isEmpty()) {
                    String section_hide = data.is_section_hide;
                    if (section_hide.equals("1")) {
                        intent.putExtra("redirectTo", "section");
                    } else {
                        intent.putExtra("redirectTo", "chapter");
                    }
                } else {
                    intent.putExtra("redirectTo", "chapter");
                }
            } else {
                // No usable ids: open the home activity with only the notification id and no
                // redirectTo extra.
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("notification_id", data.id);
            }
        }
        if (intent != null) {
            // CLEAR_TOP finishes activities above an existing instance of the target in its task,
            // and NEW_TASK is required when starting an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Same routing idea as the push overload, but the outer tests only check which keys exist and
     * the inner tests check that values are non-empty, so a present but empty key drops to a less
     * specific inner branch or to the home activity. Every ByjiBase intent here carries
     * courseIntro true. Returns null only for a null bundle, since every branch assigns an intent.
     */
    @Override
    public Intent redirect(Bundle bundle) {
        Log.e("Redirect", "redirect: All" + bundle);
        Intent intent = null;
        if (bundle != null) {
            // Any of chapter_id, chapter_video_id or video_type marks the chapter path, but only
            // the first two supply a value; with only video_type present, getString returns null
            // for the absent key and the inner chain falls through to the course/section case.
            if (bundle.containsKey("course_id") && bundle.containsKey("section_id") && (bundle.containsKey("chapter_id") || bundle.containsKey("chapter_video_id") || bundle.containsKey("video_type"))) {
                String course = bundle.getString("course_id");
                String section = bundle.getString("section_id");
                String chapter_video_id;
                // chapter_id wins when both chapter keys are present.
                if (bundle.containsKey("chapter_id"))
                    chapter_video_id = bundle.getString("chapter_id");
                else
                    chapter_video_id = bundle.getString("chapter_video_id");

                // Example: {course_id "3", section_id "", video_type "v"} enters this block with a
                // null chapter id, the first two inner tests fail on the empty section, and the
                // course-only branch opens the section screen.
                if (course != null && !course.equals("") && section != null && !section.equals("") && chapter_video_id != null && !chapter_video_id.equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("course_id", course);
                    intent.putExtra("section_id", section);
                    intent.putExtra("chapter_id", chapter_video_id);

                    if (bundle.containsKey("property_search_filter")) {
                        String property_search_filter = bundle.getString("property_search_filter");
                        if (property_search_filter != null && !property_search_filter.isEmpty() && property_search_filter.equals("Y")) {
                            intent.putExtra("redirectTo", "propertychapterDetail");
                        } else {
                            intent.putExtra("redirectTo", "chapterDetail");
                        }
                    } else {
                        intent.putExtra("redirectTo", "chapterDetail");
                    }
                    // The chapter help flag is set in Session only when a full chapter link is
                    // opened; the other branches leave it unchanged.
                    new Session(mContext).setChapterHelp(true);
                } else if (course != null && !course.equals("") && section != null && !section.equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("course_id", course);
                    intent.putExtra("section_id", section);
                    // Only the filter id is copied here; its display name is taken from
                    // notification_message after the branch chain.
                    if (bundle.containsKey("property_filter_id") && bundle.getString("property_filter_id") != null && !bundle.getString("property_filter_id").isEmpty()) {
                        intent.putExtra("property_filter_id", bundle.getString("property_filter_id"));
                    }
                    if (bundle.containsKey("is_section_hide") && bundle.getString("is_section_hide") != null && !bundle.getString("is_section_hide").isEmpty()) {
                        String section_hide = bundle.getString("is_section_hide");
                        if (section_hide.equals("1")) {
                            intent.putExtra("redirectTo", "section");
                        } else {
                            intent.putExtra("redirectTo", "chapter");
                        }
                    } else {
                        intent.putExtra("redirectTo", "chapter");
                    }
                } else if (course != null && !course.equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("course_id", course);
                    intent.putExtra("redirectTo", "section");
                } else {
                    // Fallback copies every incoming extra onto the home intent, then sets
                    // redirectTo to course, overriding any redirectTo the bundle already held.
                    intent = new Intent(mContext, MainActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("redirectTo", "course");
                }
            } else if (bundle.containsKey("course_id") && bundle.containsKey("section_id")) {
                String course = bundle.getString("course_id");
                String section = bundle.getString("section_id");
                if (course != null && !course.equals("") && section != null && !section.equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("course_id", course);
                    intent.putExtra("section_id", section);
                    if (bundle.containsKey("property_filter_id") && bundle.getString("property_filter_id") != null && !bundle.getString("property_filter_id").isEmpty()) {
                        intent.putExtra("property_filter_id", bundle.getString("property_filter_id"));
                    }
                    if (bundle.containsKey("is_section_hide") && bundle.getString("is_section_hide") != null && !bundle.getString("is_section_hide").isEmpty()) {
                        String section_hide = bundle.getString("is_section_hide");
                        if (section_hide.equals("1")) {
                            intent.putExtra("redirectTo", "section");
                        } else {
                            intent.putExtra("redirectTo", "chapter");
                        }
                    } else {
                        intent.putExtra("redirectTo", "chapter");
                    }
                } else if (course != null && !course.equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("course_id", course);
                    intent.putExtra("redirectTo", "section");
                } else {
                    intent = new Intent(mContext, MainActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("redirectTo", "course");
                }
            } else if (bundle.containsKey("section_id") && bundle.containsKey("chapter_id")) {
                String section_chapter = bundle.getString("chapter_id");
                String section = bundle.getString("section_id");
                if (section_chapter != null && !section_chapter.equals("") && section != null && !section.equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("chapter_id", section_chapter);
                    intent.putExtra("section_id", section);

                    if (bundle.containsKey("property_search_filter")) {
                        String property_search_filter = bundle.getString("property_search_filter");
                        if (property_search_filter != null && !property_search_filter.isEmpty() && property_search_filter.equals("Y")) {
                            intent.putExtra("redirectTo", "propertychapterDetail");
                        } else {
                            intent.putExtra("redirectTo", "chapterDetail");
                        }
                    } else {
                        intent.putExtra("redirectTo", "chapterDetail");
                    }
                } else if (section != null && !section.equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("section_id", section);
                    if (bundle.containsKey("property_filter_id") && bundle.getString("property_filter_id") != null && !bundle.getString("property_filter_id").isEmpty()) {
                        intent.putExtra("property_filter_id", bundle.getString("property_filter_id"));
                    }
                    if (bundle.containsKey("is_section_hide") && bundle.getString("is_section_hide") != null && !bundle.getString("is_section_hide").isEmpty()) {
                        String section_hide = bundle.getString("is_section_hide");
                        if (section_hide.equals("1")) {
                            intent.putExtra("redirectTo", "section");
                        } else {
                            intent.putExtra("redirectTo", "chapter");
                        }
                    } else {
                        intent.putExtra("redirectTo", "chapter");
                    }
                } else {
                    intent = new Intent(mContext, MainActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("redirectTo", "course");
                }
            } else if (bundle.containsKey("course_id")) {
                if (bundle.getString("course_id") != null && !bundle.getString("course_id").equals("")) {
                    intent = new Intent(mContext, ByjiBase.class);
                    intent.putExtra("courseIntro", true);
                    intent.putExtra("course_id", bundle.getString("course_id"));
                    intent.putExtra("redirectTo", "section");
                } else {
                    intent = new Intent(mContext, MainActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("redirectTo", "course");
                }
            } else if (bundle.containsKey("section_id") && !TextUtils.isEmpty(bundle.getString("section_id"))) {
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("courseIntro", true);
                intent.putExtra("section_id", bundle.getString("section_id"));
                if (bundle.containsKey("property_filter_id") && bundle.getString("property_filter_id") != null && !bundle.getString("property_filter_id").isEmpty()) {
                    intent.putExtra("property_filter_id", bundle.getString("property_filter_id"));
                }
                if (bundle.containsKey("is_section_hide") && bundle.getString("is_section_hide") != null && !bundle.getString("is_section_hide").isEmpty()) {
                    String section_hide = bundle.getString("is_section_hide");
                    if (section_hide.equals("1")) {
                        intent.putExtra("redirectTo", "section");
                    } else {
                        intent.putExtra("redirectTo", "chapter");
                    }
                } else {
                    intent.putExtra("redirectTo", "chapter");
                }
            } else {
                // No routing keys: all extras pass through unchanged, including any redirectTo
                // already in the bundle. A bundle from getBundleByScreenId never holds course or
                // section keys, so it always lands here.
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtras(bundle);
            }
            // Runs after every branch, including the home fallbacks; the tracking id, not an
            // incoming notification_id key, becomes notification_id.
            if (bundle.containsKey("notify_tracking_id")) {
                intent.putExtra("notification_id", bundle.getString("notify_tracking_id"));
            }
            if (bundle.containsKey("notification_message")) {
                // notification_message is delivered as property_filter_name, the same extra the
                // push overload fills from the notification text.
                intent.putExtra("property_filter_name", bundle.getString("notification_message"));
            }
        }


        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Maps a screen id to a fixed screen and always returns a non-null intent. type must not be
     * null, because a Java switch on a null String throws NullPointerException. Unlisted ids, for
     * example "5", open the home activity with no redirectTo.
     */
    @Override
    public Intent redirect(String type, String notification_id) {
        Intent intent;
        // type is the screen id sent with the notification
        switch (type) {
            // Screen id 6 opens the course intro activity directly and adds no redirectTo.
            case "6":
                intent = new Intent(mContext, CourseIntroActivity.class);
                break;
            case "7":
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("redirectTo", "course");
                break;
            case "21":
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("redirectTo", "appSetting");
                break;
            case "23":
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("redirectTo", "contactUs");
                break;
            case "19":
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("redirectTo", "myProfile");
                break;
            case "34":
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("redirectTo", "redeemHome");
                // getBundleByScreenId sets the same redeemHome and is_history pair for id 34.
                intent.putExtra("is_history", true);
                break;
            case "33":
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("redirectTo", "notification");
                break;
            case "24":
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("redirectTo", "fetureRequest");
                break;
            case "27":
                intent = new Intent(mContext, ByjiBase.class);
                intent.putExtra("redirectTo", "inviteFriends");
                break;
            case "22":
                // The download screen is its own activity rather than a ByjiBase route, marked
                // with isFromDownload.
                intent = new Intent(mContext, DownloadAll.class);
                intent.putExtra("isFromDownload", true);
                break;
            case "38":
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("redirectTo", "hot_updates");
                break;
            default:
                intent = new Intent(mContext, MainActivity.class);
                break;
        }

        // A null or empty notification_id is skipped, so the receiver sees no extra rather than an
        // empty string.
        if (notification_id != null && !notification_id.isEmpty()) {
            intent.putExtra("notification_id", notification_id);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Builds routing extras without choosing an activity; the caller supplies the target. type
     * must be non-null for the same switch reason as above. Example: ("34", "n1") gives redirectTo
     * redeemHome, is_history true and notification_id n1, while "7", "6", "38" or any unlisted id
     * yields a bundle holding at most notification_id.
     */
    @Override
    public Bundle getBundleByScreenId(String type, String notification_id) {
        Bundle bundle = new Bundle();
        switch (type) {
            // Id 7 adds no keys here, unlike the intent overload, which sets redirectTo course for
            // it.
            case "7":
                break;
            case "21":
                bundle.putString("redirectTo", "appSetting");
                break;
            case "23":
                bundle.putString("redirectTo", "contactUs");
                break;
            case "19":
                bundle.putString("redirectTo", "myProfile");
                break;
            case "34":
                bundle.putString("redirectTo", "redeemHome");
                bundle.putBoolean("is_history", true);
                break;
            case "33":
                bundle.putString("redirectTo", "notification");
                break;
            case "24":
                bundle.putString("redirectTo", "fetureRequest");
                break;
            case "27":
                bundle.putString("redirectTo", "inviteFriends");
                break;
            case "22":
                bundle.putBoolean("isFromDownload", true);
                break;
        }

        if (notification_id != null && !notification_id.isEmpty()) {
            bundle.putString("notification_id", notification_id);
        }
        return bundle;
    }
}
