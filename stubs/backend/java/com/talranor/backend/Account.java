// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonObject;

/**
 * One user of the stand-in. Gson fills it from the {@code users} of data.json; register and
 * social_login add more. The password is the lowercase hex MD5 the app sends ("" for Facebook
 * and Google accounts).
 */
public class Account {
    public String id;
    public String first_name = "";
    public String last_name = "";
    public String email = "";
    public String password = "";
    /** "email", "facebook" or "google". */
    public String login_type = "email";
    public String social_auth_id = "";
    public boolean activated;
    public String referral_code = "";
    public String referred_by = "";
    public String profile_pic_url = "";
    public String is_email_subscribed = "1";
    public String videos_wifi = "0";
    public String audio_enabled = "1";
    /** The notification settings of get_app_user_settings / app_user_settings. */
    public String is_push_notification_allow = "1";
    public String start_time = "08:00:00";
    public String end_time = "21:00:00";
    public int points;
    public String time_zone = "";
    public String device_gcm_token = "";

    public boolean isSocial() {
        return !"email".equals(login_type);
    }

    /**
     * @return the {@code user} object of a sign-in reply (models.User), with the tokens
     */
    public JsonObject toUserJson(BackendState.SignIn signIn) {
        JsonObject user = profileJson();
        user.addProperty("user_access_token", signIn.userToken);
        user.addProperty("app_authorization_access_token", signIn.appToken);
        return user;
    }

    /**
     * @return the {@code user} object of profile_details: the fields models.User and the profile
     *     screens read
     */
    public JsonObject profileJson() {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("first_name", first_name);
        user.addProperty("last_name", last_name);
        user.addProperty("email", email);
        user.addProperty("login_type", login_type);
        user.addProperty("social_auth_id", social_auth_id);
        user.addProperty("profile_pic_url", profile_pic_url);
        user.addProperty("is_email_subscribed", is_email_subscribed);
        user.addProperty("referral_code", referral_code);
        user.addProperty("referral_message",
                "Join me on Talranor Academy and use my code " + referral_code + " to earn points.");
        user.addProperty("share_url", "{base}/share/invite/" + referral_code);
        return user;
    }
}
