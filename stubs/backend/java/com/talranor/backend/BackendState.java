// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything the stand-in knows, in memory: the seed read from data.json (app details,
 * localization, courses, sections, chapters, quizzes, notifications, share links; each course,
 * section and chapter completed from data.json's "defaults"), the users,
 * their sign-ins (token pairs), the device settings, and what the app sent that a test may
 * check (mails, maintenance reports, the request log). The server locks this object while an
 * endpoint runs; endpoints may change the seed's objects in place.
 */
public class BackendState {

    /** A signed-in device: the token pair the app sends as User- and App-Authorization. */
    public static class SignIn {
        public final String userToken;
        public final String appToken;
        public final Account account;
        public final String deviceKey;

        SignIn(String userToken, String appToken, Account account, String deviceKey) {
            this.userToken = userToken;
            this.appToken = appToken;
            this.account = account;
            this.deviceKey = deviceKey;
        }
    }

    private final JsonObject data;
    public final Map<String, Account> users = new LinkedHashMap<String, Account>();
    /** Sign-ins by user token. */
    public final Map<String, SignIn> signIns = new LinkedHashMap<String, SignIn>();
    /** Push settings by device key, as push_notification_settings sent them. */
    public final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
    /** Mails the stand-in "sent": type, to, subject, text and, for links, short_code. */
    public final List<JsonObject> mails = new ArrayList<JsonObject>();
    /** Files the app uploaded (profile pictures) by name; the server serves them at /media/<name>. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** The maintenance objects of the reports sent to /get_message. */
    public final List<JsonObject> maintenanceReports = new ArrayList<JsonObject>();
    /** "METHOD endpoint" of every answered request, in order. */
    public final List<String> requestLog = new ArrayList<String>();
    /** The socket.io clients: live refresh events (get-socket-data) go out through them. */
    public final SocketIo sockets = new SocketIo(this);

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;

    public BackendState(JsonObject data) {
        this.data = data;
        if (!data.has("share_urls")) {
            data.add("share_urls", new JsonObject());
        }
        // "defaults": {"chapters": {...}} fills the fields a chapter (course, section) doesn't name
        for (Map.Entry<String, JsonElement> d : object("defaults").entrySet()) {
            for (JsonElement item : array(d.getKey())) {
                for (Map.Entry<String, JsonElement> field : d.getValue().getAsJsonObject().entrySet()) {
                    if (item.isJsonObject() && !item.getAsJsonObject().has(field.getKey())) {
                        item.getAsJsonObject().add(field.getKey(), field.getValue().deepCopy());
                    }
                }
            }
        }
        Gson gson = new Gson();
        for (JsonElement e : array("users")) {
            Account account = gson.fromJson(e, Account.class);
            users.put(account.id, account);
            nextUserId = Math.max(nextUserId, Integer.parseInt(account.id) + 1);
        }
    }

    /**
     * Reads the seed file (UTF-8 JSON).
     */
    public static BackendState load(File dataFile) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            return new BackendState(new JsonParser().parse(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
    }

    // ---- the seed

    /**
     * @return the seed's top-level object of that name (the live one), or an empty object
     */
    public JsonObject object(String name) {
        return Call.obj(data, name);
    }

    /**
     * @return the seed's top-level array of that name (the live one), or an empty array
     */
    public JsonArray array(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray empty = new JsonArray();
            data.add(name, empty);
            return empty;
        }
        return e.getAsJsonArray();
    }

    /**
     * @return a text of {@code settings} in data.json, or the fallback
     */
    public String setting(String name, String fallback) {
        String value = Call.str(object("settings"), name);
        return value.isEmpty() ? fallback : value;
    }

    public boolean isAppKey(String key) {
        return !key.isEmpty() && key.equals(setting("app_auth_key", "YOUR_APP_AUTH_KEY"));
    }

    /**
     * @return the texts of the language, laid over the default language's (an unknown code gets
     *     the default language)
     */
    public JsonObject localization(String languageCode) {
        JsonObject all = object("localization");
        String fallback = setting("default_language", "en");
        JsonObject texts = Call.obj(all, fallback).deepCopy();
        JsonObject own = Call.obj(all, languageCode);
        for (Map.Entry<String, JsonElement> e : own.entrySet()) {
            texts.add(e.getKey(), e.getValue());
        }
        return texts;
    }

    /**
     * @return the first object of the seed array whose member {@code key} has that value, or null
     */
    public JsonObject find(String arrayName, String key, String value) {
        for (JsonElement e : array(arrayName)) {
            if (e.isJsonObject() && value.equals(Call.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * @return the objects of the seed array whose member {@code key} has that value
     */
    public List<JsonObject> filter(String arrayName, String key, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : array(arrayName)) {
            if (e.isJsonObject() && value.equals(Call.str(e.getAsJsonObject(), key))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    public JsonObject course(String courseId) {
        return find("courses", "course_id", courseId);
    }

    public List<JsonObject> sectionsOf(String courseId) {
        return filter("sections", "course_id", courseId);
    }

    public List<JsonObject> chaptersOf(String sectionId) {
        return filter("chapters", "section_id", sectionId);
    }

    public JsonObject chapter(String chapterId) {
        return find("chapters", "chapter_video_id", chapterId);
    }

    public JsonObject quiz(String quizId) {
        return find("quizzes", "quiz_id", quizId);
    }

    // ---- users and sign-ins

    public Account findUserByEmail(String email) {
        for (Account a : users.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    public Account findUserBySocialId(String loginType, String socialId) {
        for (Account a : users.values()) {
            if (a.login_type.equals(loginType) && !socialId.isEmpty() && a.social_auth_id.equals(socialId)) {
                return a;
            }
        }
        return null;
    }

    public Account findUserByReferralCode(String code) {
        for (Account a : users.values()) {
            if (a.referral_code.equalsIgnoreCase(code.trim())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Adds a user with a new id and referral code.
     */
    public Account addUser(String firstName, String lastName, String email, String loginType) {
        Account a = new Account();
        a.id = String.valueOf(nextUserId++);
        a.first_name = firstName;
        a.last_name = lastName;
        a.email = email.trim();
        a.login_type = loginType;
        String letters = firstName.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ENGLISH);
        a.referral_code = (letters.length() > 4 ? letters.substring(0, 4) : letters) + a.id + "0";
        users.put(a.id, a);
        return a;
    }

    /**
     * Signs the account in on a device: a new random token pair.
     */
    public SignIn signIn(Account account, String deviceKey) {
        SignIn signIn = new SignIn(token(), token(), account, deviceKey);
        signIns.put(signIn.userToken, signIn);
        return signIn;
    }

    /**
     * @return the sign-in of that token pair, or null
     */
    public SignIn findSignIn(String appToken, String userToken) {
        SignIn signIn = signIns.get(userToken);
        return signIn != null && signIn.appToken.equals(appToken) ? signIn : null;
    }

    public void signOut(String userToken) {
        signIns.remove(userToken);
    }

    /**
     * Activates the account of that e-mail (what the link in the activation mail does).
     *
     * @return false when there is no such account
     */
    public boolean activate(String email) {
        Account a = findUserByEmail(email);
        if (a == null) {
            return false;
        }
        a.activated = true;
        return true;
    }

    // ---- mails and share links

    /**
     * Records a mail; a non-null page also makes a short code that fetch_share_url_data resolves.
     *
     * @return the mail
     */
    public JsonObject sendMail(String type, String to, String subject, String text, String page) {
        JsonObject mail = new JsonObject();
        mail.addProperty("type", type);
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("text", text);
        if (page != null) {
            String code = token().substring(0, 8).toUpperCase(Locale.ENGLISH);
            JsonObject link = new JsonObject();
            link.addProperty("page", page);
            link.addProperty("app_user_email", to);
            object("share_urls").add(code, link);
            mail.addProperty("short_code", code);
        }
        mails.add(mail);
        return mail;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        }
        return hex.toString();
    }
}
