// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.obj;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of points, invites and referral codes (redeem/*, invitefriends/*,
 * referalcode/*): the redeem offers and history, a redeem request, a redeemed course, the
 * e-mail invites, and the code the user joined with.
 * <p>
 * data.json's {@code redeem_options} are the offers (the fields of
 * models.RedeemOptionsData.Redeem_option but the status); {@code redeem_requests} entries name
 * user_id, redeem_id and redeem_request_status ("1" pending, "2" approved, "3" rejected,
 * "4" cancelled). A request costs the offer's points at once and waits for approval ("1").
 * {@code email_invites} entries name user_id, email and name.
 */
public final class RedeemEndpoints {

    private RedeemEndpoints() {
    }

    public static void register(BackendServer server) {
        server.route("gamification/redeem_option", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return redeemOptions(call, false);
            }
        });
        server.route("gamification/redeem_history", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return redeemOptions(call, true);
            }
        });
        server.route("gamification/request_redeem", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return requestRedeem(call);
            }
        });
        server.route("gamification/redeem_course_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return redeemCourse(call);
            }
        });
        server.route("email_invite", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return emailInvite(call);
            }
        });
        server.route("get_referred_by_status", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return referredByStatus(call);
            }
        });
        server.route("update_referred_by", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return updateReferredBy(call);
            }
        });
    }

    // GET gamification/redeem_option | redeem_history → gamification{user_points, redeem_option[]
    // {…, redeem_request_status}}; the history holds only the offers the user asked for.
    static JsonObject redeemOptions(Call call, boolean history) {
        JsonArray options = new JsonArray();
        for (JsonElement e : call.state.array("redeem_options")) {
            JsonObject option = e.getAsJsonObject().deepCopy();
            String status = status(call, str(option, "id"));
            if (!history || !"0".equals(status)) {
                option.addProperty("redeem_request_status", status);
                options.add(option);
            }
        }
        JsonObject gamification = new JsonObject();
        gamification.addProperty("user_points", call.user.points);
        gamification.add("redeem_option", options);
        JsonObject reply = valid("");
        reply.add("gamification", gamification);
        return reply;
    }

    // POST gamification/request_redeem {"redeem":{device_key,source,redeem_id}} → valid, message
    static JsonObject requestRedeem(Call call) {
        String id = str(call.bodyObject("redeem"), "redeem_id");
        JsonObject option = call.state.find("redeem_options", "id", id);
        if (option == null) {
            return invalid("This offer is no longer available.");
        }
        String status = status(call, id);
        if ("1".equals(status) || "2".equals(status)) {
            return invalid("You have already redeemed this offer.");
        }
        int points = Integer.parseInt(str(obj(option, "redeem_values"), "points"));
        if (call.user.points < points) {
            return invalid("You don't have enough points for this offer.");
        }
        call.user.points -= points;
        JsonObject request = new JsonObject();
        request.addProperty("user_id", call.user.id);
        request.addProperty("redeem_id", id);
        request.addProperty("redeem_request_status", "1");
        call.state.array("redeem_requests").add(request);
        return valid("Your request was sent. You can use it once it is approved.");
    }

    // GET gamification/redeem_course_details?course_id → course (models.SubCourseData), for a
    // course the user redeemed and was approved
    static JsonObject redeemCourse(Call call) {
        String courseId = call.query("course_id");
        JsonObject course = call.state.course(courseId);
        for (JsonElement e : call.state.array("redeem_options")) {
            JsonObject option = e.getAsJsonObject();
            if (course != null && courseId.equals(str(option, "course_id")) && "2".equals(status(call, str(option, "id")))) {
                JsonObject reply = valid("");
                reply.add("course", HomeEndpoints.courseJson(call.state, call.user, course));
                return reply;
            }
        }
        return invalid("This course is not redeemed yet.");
    }

    // POST email_invite {"user":{device_key,source,email_data{<email>:<name>}}} → valid, message
    static JsonObject emailInvite(Call call) {
        JsonObject emails = obj(call.bodyObject("user"), "email_data");
        if (emails.size() == 0) {
            return invalid("Please select at least one contact.");
        }
        for (String email : emails.keySet()) {
            JsonObject invite = new JsonObject();
            invite.addProperty("user_id", call.user.id);
            invite.addProperty("email", email);
            invite.addProperty("name", str(emails, email));
            call.state.array("email_invites").add(invite);
        }
        return valid("Your invitations were sent.");
    }

    // GET get_referred_by_status → valid (a code is applied), message, referred_by
    static JsonObject referredByStatus(Call call) {
        if (call.user.referred_by.isEmpty()) {
            return invalid("No referral code applied yet.");
        }
        JsonObject reply = valid("You joined with this referral code.");
        reply.addProperty("referred_by", call.user.referred_by);
        return reply;
    }

    // PUT update_referred_by {"user":{device_key,source,referred_by}} → valid, message
    static JsonObject updateReferredBy(Call call) {
        String code = str(call.bodyObject("user"), "referred_by").trim();
        Account referrer = call.state.findUserByReferralCode(code);
        if (!call.user.referred_by.isEmpty()) {
            return invalid("A referral code is already applied.");
        }
        if (code.isEmpty() || referrer == null || referrer == call.user) {
            return invalid("This referral code is not valid.");
        }
        call.user.referred_by = referrer.referral_code;
        return valid("Referral code applied. Thank you!");
    }

    /**
     * @return the status of the user's last request for the offer, or "0"
     */
    private static String status(Call call, String redeemId) {
        String status = "0";
        for (JsonElement e : call.state.array("redeem_requests")) {
            JsonObject request = e.getAsJsonObject();
            if (call.user.id.equals(str(request, "user_id")) && redeemId.equals(str(request, "redeem_id"))) {
                status = str(request, "redeem_request_status");
            }
        }
        return status;
    }
}
