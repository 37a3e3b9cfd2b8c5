/*
 * Plain data holder whose twelve public string fields carry user profile, authentication token,
 * login and referral values, with no behaviour of its own.
 */
package com.talranor.demo.models;

public class User {
    public String first_name;
    public String last_name;
    public String social_auth_id;
    public String user_access_token;
    public String email;
    public String app_authorization_access_token;
    public String profile_pic_url;
    public String login_type;
    public String referral_message;
    public String referral_code;
    public String is_email_subscribed;
    public String share_url;

}
