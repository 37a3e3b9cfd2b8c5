// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.obj;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of start-up and sign-in (SplashScreen, InitActivity, login/*, register/*,
 * buisness/*): localization, version check, app details, share links, login, social login,
 * register, forgot password, activation mail, sign-in support mail, push settings, time zone,
 * profile details, logout and the maintenance report. Request keys and reply fields follow the
 * app's callers.
 */
public final class StartEndpoints {

    private StartEndpoints() {
    }

    public static void register(BackendServer server) {
        server.route("app_localization", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return localization(call);
            }
        });
        server.route("verify_update", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return verifyUpdate(call);
            }
        });
        server.route("app_details_new", BackendServer.Access.OPEN, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return appDetails(call);
            }
        });
        server.route("fetch_share_url_data", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return shareUrlData(call);
            }
        });
        server.route("login", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return login(call);
            }
        });
        server.route("social_login", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return socialLogin(call);
            }
        });
        server.route("register", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return register(call);
            }
        });
        server.route("forgot_password", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return forgotPassword(call);
            }
        });
        server.route("resend_activation_mail_from_app", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return resendActivation(call);
            }
        });
        server.route("send_signin_support_email", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return signInSupportMail(call);
            }
        });
        server.route("push_notification_settings", BackendServer.Access.APP, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return pushSettings(call);
            }
        });
        server.route("update_time_zone", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                call.user.time_zone = str(call.bodyObject("device"), "time_zone");
                return valid("Your time zone was updated.");
            }
        });
        server.route("profile_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject reply = valid("");
                reply.add("user", call.user.profileJson());
                return reply;
            }
        });
        server.route("unset_app_user_access", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                call.state.signOut(call.signIn.userToken);
                return valid("You have been signed out.");
            }
        });
        server.route("/get_message", BackendServer.Access.OPEN, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return maintenance(call);
            }
        });
    }

    // GET app_localization?language_code=xx → valid, language_code, localization{…}
    static JsonObject localization(Call call) {
        String code = call.query("language_code");
        if (!call.state.object("localization").has(code)) {
            code = call.state.setting("default_language", "en");
        }
        JsonObject reply = valid("");
        reply.addProperty("language_code", code);
        reply.add("localization", call.state.localization(code));
        return reply;
    }

    // GET verify_update?version_number=N → valid, or is_required/display_message for old versions
    static JsonObject verifyUpdate(Call call) {
        JsonObject version = call.state.object("version");
        int latest = version.has("latest_version_code") ? version.get("latest_version_code").getAsInt() : 0;
        int minimum = version.has("minimum_version_code") ? version.get("minimum_version_code").getAsInt() : 0;
        int app;
        try {
            app = Integer.parseInt(call.query("version_number").trim());
        } catch (NumberFormatException e) {
            app = latest;
        }
        if (app >= latest) {
            return valid("The app is up to date.");
        }
        JsonObject reply = invalid(str(version, "message"));
        reply.addProperty("is_required", app < minimum ? "1" : "0");
        reply.addProperty("display_message", str(version, "display_message"));
        reply.addProperty("latest_version_code", String.valueOf(latest));
        return reply;
    }

    // GET app_details_new → the whole CourseData; force_logout 1 for a user pair it doesn't know
    static JsonObject appDetails(Call call) {
        String app = call.header("App-Authorization");
        boolean staleUser = call.signIn == null && !call.header("User-Authorization").isEmpty()
                && !call.state.isAppKey(app);
        if (call.signIn == null && !staleUser && !call.state.isAppKey(app)) {
            JsonObject reply = invalid("This app is not allowed to use the service.");
            reply.addProperty("force_logout", 1);
            return reply;
        }
        JsonObject reply = valid("");
        for (Map.Entry<String, JsonElement> e : call.state.object("app_details").entrySet()) {
            reply.add(e.getKey(), e.getValue().deepCopy());
        }
        reply.addProperty("force_logout", staleUser ? 1 : 0);
        reply.addProperty("force_logout_message", staleUser ? "Your session has ended. Please sign in again." : "");
        return reply;
    }

    // GET fetch_share_url_data?short_code=X → url_data (an activation link activates the account)
    static JsonObject shareUrlData(Call call) {
        String code = call.query("short_code");
        JsonObject link = obj(call.state.object("share_urls"), code);
        if (code.isEmpty() || link.size() == 0) {
            return invalid("This link is not valid any more.");
        }
        JsonObject urlData = link.deepCopy();
        String message = "";
        if ("enduser_activate".equals(str(link, "page"))) {
            call.state.activate(str(link, "app_user_email"));
            message = "Your account is active now. Please sign in.";
        }
        for (String key : new String[]{"page", "referred_by", "email", "app_user_email", "first_name",
                "email_address", "last_name", "created_by"}) {
            if (!urlData.has(key)) {
                urlData.addProperty(key, "");
            }
        }
        urlData.addProperty("is_expired", "0");
        urlData.addProperty("message", message);
        urlData.addProperty("app_link", "{base}/share/" + code);
        JsonObject reply = valid(message);
        reply.add("url_data", urlData);
        return reply;
    }

    // POST login {"device":{…},"user":{email,source,login_type:"email",password:MD5}}
    static JsonObject login(Call call) {
        JsonObject user = call.bodyObject("user");
        Account account = call.state.findUserByEmail(str(user, "email"));
        if (account == null) {
            return invalid("The e-mail or password is not correct.");
        }
        if (account.isSocial()) {
            JsonObject reply = invalid("This e-mail is registered with " + provider(account)
                    + ". Please sign in with " + provider(account) + ".");
            reply.addProperty("socialmailalreadyexists", true);
            return reply;
        }
        if (!account.password.equalsIgnoreCase(str(user, "password"))) {
            return invalid("The e-mail or password is not correct.");
        }
        if (!account.activated) {
            JsonObject reply = invalid("Your account is not activated yet. Shall we send the activation mail again?");
            reply.addProperty("account_not_activated", 1);
            return reply;
        }
        return signedIn(call, account, "You are signed in.");
    }

    // POST social_login {"device":{…},"user":{first_name,last_name,email,login_type,is_custom_email,
    // social_auth_id,source,profile_picture,profile_picture_url[,referred_by]}}
    static JsonObject socialLogin(Call call) {
        JsonObject user = call.bodyObject("user");
        String type = str(user, "login_type");
        String socialId = str(user, "social_auth_id");
        String email = str(user, "email").trim();
        Account account = call.state.findUserBySocialId(type, socialId);
        if (account == null && !email.isEmpty()) {
            Account byMail = call.state.findUserByEmail(email);
            if (byMail != null && !byMail.isSocial()) {
                JsonObject reply = socialRefusal("This e-mail is already registered. Please sign in with your e-mail and password.");
                reply.addProperty("normalmailalreadyexists", true);
                return reply;
            }
            if (byMail != null && !byMail.login_type.equals(type)) {
                JsonObject reply = socialRefusal("This e-mail is already used with " + provider(byMail)
                        + ". Please enter another e-mail.");
                reply.addProperty("socialmailalreadyexists", true);
                return reply;
            }
            account = byMail;
            if (account != null) {
                account.social_auth_id = socialId;
            }
        }
        if (account == null) {
            if (email.isEmpty()) {
                JsonObject reply = socialRefusal("We could not get your e-mail address. Please enter it.");
                reply.addProperty("fbmailmissed", true);
                return reply;
            }
            if (!user.has("referred_by")) {
                JsonObject reply = socialRefusal("Do you have a referral code?");
                reply.addProperty("force_register", 1);
                return reply;
            }
            String referredBy = str(user, "referred_by").trim();
            if (!referredBy.isEmpty() && call.state.findUserByReferralCode(referredBy) == null) {
                JsonObject reply = socialRefusal("This referral code is not valid.");
                reply.addProperty("force_register", 1);
                return reply;
            }
            account = call.state.addUser(str(user, "first_name"), str(user, "last_name"), email, type);
            account.social_auth_id = socialId;
            account.referred_by = referredBy;
            account.profile_pic_url = str(user, "profile_picture_url");
            account.activated = true;
        }
        return signedIn(call, account, "You are signed in.");
    }

    // POST register {"user":{first_name,last_name,email,password:MD5,login_type,source,referred_by},
    // "device":{device_key}}. An e-mail already taken is valid:true with is_app_new_access "0" and
    // socialmailalreadyexists (RegisterFragment reads those flags only when valid is true).
    static JsonObject register(Call call) {
        JsonObject user = call.bodyObject("user");
        String email = str(user, "email").trim();
        if (str(user, "first_name").trim().isEmpty() || email.isEmpty() || str(user, "password").isEmpty()) {
            return invalid("Please fill in your name, e-mail and password.");
        }
        Account existing = call.state.findUserByEmail(email);
        if (existing != null) {
            JsonObject reply = valid(existing.isSocial()
                    ? "This e-mail is registered with " + provider(existing) + ". Please sign in with " + provider(existing) + "."
                    : "An account with this e-mail already exists. Sign in, or reset your password.");
            reply.addProperty("is_app_new_access", "0");
            reply.addProperty("socialmailalreadyexists", existing.isSocial());
            return reply;
        }
        String referredBy = str(user, "referred_by").trim();
        if (!referredBy.isEmpty() && call.state.findUserByReferralCode(referredBy) == null) {
            return invalid("This referral code is not valid.");
        }
        Account account = call.state.addUser(str(user, "first_name").trim(), str(user, "last_name").trim(), email, "email");
        account.password = str(user, "password").toLowerCase();
        account.referred_by = referredBy;
        String message;
        if (Boolean.parseBoolean(call.state.setting("activate_on_register", "false"))) {
            account.activated = true;
            message = "Your account has been created. You can sign in now.";
        } else {
            call.state.sendMail("activation", email, "Activate your account",
                    "Open the link to activate your account.", "enduser_activate");
            message = "Your account has been created. Please open the link in the mail we sent to " + email
                    + " to activate it.";
        }
        JsonObject reply = valid(message);
        reply.addProperty("is_app_new_access", "1");
        reply.addProperty("socialmailalreadyexists", false);
        return reply;
    }

    // POST forgot_password {"user":{email,source},"device":{device_key}}
    static JsonObject forgotPassword(Call call) {
        String email = str(call.bodyObject("user"), "email").trim();
        Account account = call.state.findUserByEmail(email);
        if (account == null) {
            return invalid("There is no account with this e-mail.");
        }
        if (account.isSocial()) {
            return invalid("This account signs in with " + provider(account) + " and has no password.");
        }
        if (!account.activated) {
            JsonObject reply = invalid("Your account is not activated yet. Shall we send the activation mail again?");
            reply.addProperty("account_not_activated", 1);
            return reply;
        }
        call.state.sendMail("reset_password", account.email, "Reset your password",
                "Open the link to choose a new password.", null);
        return valid("We have sent a mail to " + account.email + " with a link to reset your password.");
    }

    // POST resend_activation_mail_from_app {"user":{email,source},"device":{device_key}}
    static JsonObject resendActivation(Call call) {
        String email = str(call.bodyObject("user"), "email").trim();
        Account account = call.state.findUserByEmail(email);
        if (account == null) {
            return invalid("There is no account with this e-mail.");
        }
        if (account.activated) {
            return valid("Your account is already active. Please sign in.");
        }
        call.state.sendMail("activation", account.email, "Activate your account",
                "Open the link to activate your account.", "enduser_activate");
        return valid("We have sent the activation mail to " + account.email + " again.");
    }

    // POST send_signin_support_email {"device":{device_key},"mail_data":{subject,from_name,
    // from_address,mail_type,phone_number,mail_content,source}}
    static JsonObject signInSupportMail(Call call) {
        JsonObject mail = call.bodyObject("mail_data");
        if (str(mail, "from_address").trim().isEmpty() || str(mail, "mail_content").trim().isEmpty()) {
            return invalid("Please enter your e-mail and describe the problem.");
        }
        JsonObject sent = call.state.sendMail(str(mail, "mail_type").isEmpty() ? "signin_support" : str(mail, "mail_type"),
                "support@example.com", str(mail, "subject"), str(mail, "mail_content"), null);
        for (String key : new String[]{"from_name", "from_address", "phone_number"}) {
            sent.addProperty(key, str(mail, key));
        }
        return valid("Thank you. Our support team will contact you soon.");
    }

    // POST push_notification_settings {"device":{device_gcm_token,device_key[,source,active]}}
    static JsonObject pushSettings(Call call) {
        JsonObject device = call.bodyObject("device");
        String key = str(device, "device_key").isEmpty() ? call.deviceKey() : str(device, "device_key");
        JsonObject stored = call.state.devices.get(key);
        if (stored == null) {
            stored = new JsonObject();
            call.state.devices.put(key, stored);
        }
        for (Map.Entry<String, JsonElement> e : device.entrySet()) {
            stored.add(e.getKey(), e.getValue());
        }
        if (call.user != null) {
            call.user.device_gcm_token = str(device, "device_gcm_token");
            stored.addProperty("user_id", call.user.id);
        }
        return valid("Your notification settings were saved.");
    }

    // POST /get_message {"maintenance":{env,request_time,source,endpoint,request,response,error,user_data}}
    static JsonObject maintenance(Call call) {
        call.state.maintenanceReports.add(call.bodyObject("maintenance"));
        JsonObject settings = call.state.object("maintenance");
        boolean on = "1".equals(str(settings, "is_maintenance"));
        JsonObject result = new JsonObject();
        result.addProperty("is_maintenance", on ? "1" : "0");
        result.addProperty("title", str(settings, "title"));
        result.addProperty("app_message", on ? str(settings, "app_message") : str(settings, "error_message"));
        JsonObject reply = valid("");
        reply.add("result", result);
        return reply;
    }

    /**
     * Signs the account in on the caller's device and builds the reply LoginFragment and
     * InitActivity read.
     */
    private static JsonObject signedIn(Call call, Account account, String message) {
        BackendState.SignIn signIn = call.state.signIn(account, call.deviceKey());
        JsonObject device = call.bodyObject("device");
        if (!str(device, "device_gcm_token").isEmpty()) {
            account.device_gcm_token = str(device, "device_gcm_token");
        }
        if (!str(device, "time_zone").isEmpty()) {
            account.time_zone = str(device, "time_zone");
        }
        JsonObject reply = valid(message);
        reply.add("user", account.toUserJson(signIn));
        reply.addProperty("videos_wifi", account.videos_wifi);
        reply.addProperty("audio_enabled", account.audio_enabled);
        reply.addProperty("is_app_new_access", "0");
        JsonArray urls = new JsonArray();
        for (JsonElement course : call.state.array("courses")) {
            String background = str(course.getAsJsonObject(), "background");
            if (!background.isEmpty()) {
                urls.add(background);
            }
        }
        reply.add("course_urls", urls);
        return reply;
    }

    /**
     * An invalid social_login reply. Both e-mail flags are always there: InitActivity reads
     * fbmailmissed whenever socialmailalreadyexists is true.
     */
    private static JsonObject socialRefusal(String message) {
        JsonObject reply = invalid(message);
        reply.addProperty("fbmailmissed", false);
        reply.addProperty("socialmailalreadyexists", false);
        reply.addProperty("normalmailalreadyexists", false);
        return reply;
    }

    private static String provider(Account account) {
        return "google".equals(account.login_type) ? "Google"
                : "facebook".equals(account.login_type) ? "Facebook" : account.login_type;
    }
}
