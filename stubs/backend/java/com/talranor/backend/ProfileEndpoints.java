// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of profile/* and help/*: the profile edit (ProfileFragment), the password change
 * (ChangePasswordFragment), and the contact, feature request and bug report mails
 * (ContactUsFragment, FeatureRequestFragment). profile_details is in StartEndpoints, the account
 * deletion in SettingsEndpoints.
 */
public final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    public static void register(BackendServer server) {
        // PUT update_profile {"user":{first_name,last_name,source,profile_picture: base64 JPEG |
        // "DELETE" | "",profile_picture_url},"device":{device_key}} → as profile_details. A new
        // picture is kept in the state's uploads and served at /media/<name>.
        server.route("update_profile", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject user = call.bodyObject("user");
                Account account = call.user;
                if (str(user, "first_name").trim().isEmpty() || str(user, "last_name").trim().isEmpty()) {
                    return invalid("Please fill in your first and last name.");
                }
                account.first_name = str(user, "first_name").trim();
                account.last_name = str(user, "last_name").trim();
                String picture = str(user, "profile_picture");
                if ("DELETE".equals(picture)) {
                    account.profile_pic_url = "";
                } else if (!picture.isEmpty()) {
                    String name = "profile-" + account.id + "-" + (call.state.uploads.size() + 1) + ".jpg";
                    call.state.uploads.put(name, Base64.getMimeDecoder().decode(picture));
                    account.profile_pic_url = "{base}" + BackendServer.MEDIA_PREFIX + name;
                }
                call.state.sockets.profileChanged(account, call.deviceKey());
                JsonObject reply = valid("Your profile has been updated.");
                reply.add("user", account.profileJson());
                return reply;
            }
        });
        // PUT change_password {"user":{user_access_token,old_password:MD5,new_password:MD5,
        // login_type,source},"device":{device_key}}: the account's sign-ins end with it
        server.route("change_password", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject user = call.bodyObject("user");
                Account account = call.user;
                if (account.isSocial()) {
                    return invalid("This account signs in with " + account.login_type + " and has no password.");
                }
                if (!account.password.equalsIgnoreCase(str(user, "old_password"))) {
                    return invalid("The current password is not correct.");
                }
                account.password = str(user, "new_password").toLowerCase();
                Iterator<Map.Entry<String, BackendState.SignIn>> signIns = call.state.signIns.entrySet().iterator();
                while (signIns.hasNext()) {
                    if (signIns.next().getValue().account == account) {
                        signIns.remove();
                    }
                }
                return valid("Your password has been changed. Please sign in with the new password.");
            }
        });
        // POST send_mail {"mail_data":{mail_type,agent_name?,phone_number,to_address,from_name,
        // subject,mail_content,source},"device":{device_key}}
        server.route("send_mail", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject mail = call.bodyObject("mail_data");
                if (str(mail, "to_address").trim().isEmpty() || str(mail, "mail_content").trim().isEmpty()) {
                    return invalid("Please describe your request.");
                }
                JsonObject sent = call.state.sendMail(str(mail, "mail_type"), str(mail, "to_address"),
                        str(mail, "subject"), str(mail, "mail_content"), null);
                for (String key : new String[]{"from_name", "phone_number", "agent_name"}) {
                    if (mail.has(key)) {
                        sent.addProperty(key, str(mail, key));
                    }
                }
                sent.addProperty("from_address", call.user.email);
                return valid("Thank you! We have received your message.");
            }
        });
        // POST send_debug_log {"log_data":{debug_data,source,name,phone_number,email,description},
        // "device":{device_key}}: kept as a mail of type "debug_log"; debug_data stays as sent
        server.route("send_debug_log", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject log = call.bodyObject("log_data");
                if (str(log, "description").trim().isEmpty()) {
                    return invalid("Please describe the problem.");
                }
                JsonObject sent = call.state.sendMail("debug_log", call.state.setting("support_email", "support@example.com"),
                        "Bug report", str(log, "description"), null);
                for (String key : new String[]{"debug_data", "name", "phone_number", "email"}) {
                    sent.addProperty(key, str(log, key));
                }
                return valid("Thank you! We have received your bug report.");
            }
        });
    }
}
