/*
 * Interface fields are implicitly public static final, so these string constants are shared across
 * the app as keys and tags.
 */
package com.talranor.demo.initscreen;

public interface InitConstants {
    String LastName = "lastName";
    String FirstName = "firstName";
    String BUNDLE_EMAIL = "email";
    String URL_DATA = "url_data";
    String SOCIALLOGIN = "socialLogin";
    String REGISTER = "register";
    String FORGETPASSWORD = "forgetPassword";
    String TAG_SOCIAL_API = "socialApiCall";
    String LOGIN = "login";
    String TAG_GETPROFILE = "getprofile";
    String ReferredBY = "referred_by";
}
