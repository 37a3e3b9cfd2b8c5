// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of the settings screens (setting/*, utils/DownloadService): the user's settings,
 * the videos to download and the download reports, the e-mail opt-out and the deletion of the
 * account. Request keys and reply fields follow the app's callers.
 */
public final class SettingsEndpoints {

    private SettingsEndpoints() {
    }

    public static void register(BackendServer server) {
        // GET get_app_user_settings → settings{is_push_notification_allow,start_time,end_time,
        // videos_wifi,audio_enabled}
        server.route("get_app_user_settings", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject settings = new JsonObject();
                settings.addProperty("is_push_notification_allow", call.user.is_push_notification_allow);
                settings.addProperty("start_time", call.user.start_time);
                settings.addProperty("end_time", call.user.end_time);
                settings.addProperty("videos_wifi", call.user.videos_wifi);
                settings.addProperty("audio_enabled", call.user.audio_enabled);
                JsonObject reply = valid("");
                reply.add("settings", settings);
                return reply;
            }
        });
        // POST app_user_settings {"settings":{audio_enabled,is_push_notification_allow,
        // notification_send_time,start_time,end_time,time_zone,videos_wifi,source},
        // "device":{device_gcm_token,device_key}}
        server.route("app_user_settings", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject settings = call.bodyObject("settings");
                if (str(settings, "start_time").compareTo(str(settings, "end_time")) >= 0) {
                    return invalid("The start time must be before the end time.");
                }
                Account user = call.user;
                user.is_push_notification_allow = str(settings, "is_push_notification_allow");
                user.start_time = str(settings, "start_time");
                user.end_time = str(settings, "end_time");
                user.videos_wifi = str(settings, "videos_wifi");
                user.audio_enabled = str(settings, "audio_enabled");
                user.time_zone = str(settings, "time_zone");
                user.device_gcm_token = str(call.bodyObject("device"), "device_gcm_token");
                return valid("Your settings were saved.");
            }
        });
        // GET get_app_download_videos → download_videos[]{chapter_video_id,title,description,video,
        // cover,video_duration,video_type,video_download_url}: the lessons with a video or audio file
        server.route("get_app_download_videos", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonArray videos = new JsonArray();
                for (JsonElement e : call.state.array("chapters")) {
                    JsonObject chapter = e.getAsJsonObject();
                    String video = str(chapter, "video");
                    if ("Download".equals(str(chapter, "video_type")) && video.matches(".*\\.(mp4|mp3)")) {
                        JsonObject item = new JsonObject();
                        for (String key : new String[]{"chapter_video_id", "title", "description", "video", "cover",
                                "video_duration", "video_type"}) {
                            item.addProperty(key, str(chapter, key));
                        }
                        item.addProperty("video_download_url", str(chapter, "download_url"));
                        videos.add(item);
                    }
                }
                JsonObject reply = valid("");
                reply.add("download_videos", videos);
                return reply;
            }
        });
        // PUT video_download_history {"video_history":{chapter_video_id,date,time_zone,source},
        // "device":{device_key}}: kept in the seed array "video_download_history" with the user's id
        server.route("video_download_history", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject report = call.bodyObject("video_history").deepCopy();
                report.addProperty("user_id", call.user.id);
                call.state.array("video_download_history").add(report);
                return valid("Download history saved.");
            }
        });
        // GET unsubscribe_email?status=1 (opt out) | 0 (opt in again)
        server.route("unsubscribe_email", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                boolean optOut = "1".equals(call.query("status"));
                call.user.is_email_subscribed = optOut ? "0" : "1";
                return valid(optOut ? "You will no longer get our e-mails." : "You will get our e-mails again.");
            }
        });
        // POST permanent_delete_single_app_user_access {"user":{password:MD5 | email (Facebook,
        // Google),login_type},"device":{device_key,source}}: removes the account and its sign-ins
        server.route("permanent_delete_single_app_user_access", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject user = call.bodyObject("user");
                Account account = call.user;
                boolean confirmed = account.isSocial()
                        ? account.email.equalsIgnoreCase(str(user, "email").trim())
                        : account.password.equalsIgnoreCase(str(user, "password"));
                if (!confirmed) {
                    return invalid(account.isSocial() ? "This is not the e-mail of your account."
                            : "The password is not correct.");
                }
                call.state.users.remove(account.id);
                Iterator<Map.Entry<String, BackendState.SignIn>> signIns = call.state.signIns.entrySet().iterator();
                while (signIns.hasNext()) {
                    if (signIns.next().getValue().account == account) {
                        signIns.remove();
                    }
                }
                return valid("Your account has been deleted.");
            }
        });
    }
}
