/*
 * Holds string tags as interface constants, which Java makes public, static and final, so any
 * class can read them as FragmentTAG.TAG_COURSE or by implementing the interface. Some values
 * differ from their constant names; for example, TAG_REFERAL is referalCode and TAG_SETTING is
 * appSetting.
 */
package com.talranor.demo.utils;

/**
 * FRAGMENT TAG
 */

public interface FragmentTAG {

    String TAG_SLIDING_MENU = "SlidingMenu";
    String TAG_COURSE = "course";
    String TAG_CHAPTER = "chapter";
    String TAG_SECTION = "section";
    String TAG_CHAPTER_DETAIL = "chapterDetail";
    String TAG_PAGE_CHAPTER_DETAIL = "pagechapterDetail";
    String TAG_PROPERTY_CHAPTER_DETAIL = "propertychapterDetail";
    String TAG_PROGRESS = "progress";
    String TAG_REFERAL = "referalCode";
    String TAG_PROFILE = "myProfile";
    String TAG_ADD_NOTE = "addNote";
    String TAG_HISTORY_VIDEO = "historyVideo";
    String TAG_FAVORITES_VIDEO = "favoritesVideo";
    String TAG_CHANGE_PASSWORD = "changePassword";
    String TAG_HELP = "help";
    String TAG_NOTIFICATION = "notification";
    String TAG_SETTING = "appSetting";
    String TAG_CONTACT_US = "contactUs";
    String TAG_APP_INVITES = "app_invites";
    String TAG_FEATURE_REQUEST = "fetureRequest";
    String TAG_NOTE = "note";
    String TAG_HOT_UPDATES = "hot_updates";
    String TAG_INVITE_FRIENDS = "inviteFriends";
    String TAG_REDEEM_HOME = "redeemHome";
    String TAG_MAPS = "maps";

}
