// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.obj;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of a locked course in the course list (course/CourseFragment,
 * pricing/PricingActivity): the access or wish-list request of a private course, kept in
 * {@code access_requests} (user_id, course_id, is_wish_list; HomeEndpoints.courseJson answers
 * is_pending_approval and is_wish_list from it), and the check of an in-app purchase, kept in
 * {@code purchases} (user_id, course_id, product_id, receipt_token): the course whose
 * {@code subscription.subscription_types[]} names the product is then authorized for that user.
 */
public final class CourseEndpoints {

    private CourseEndpoints() {
    }

    public static void register(BackendServer server) {
        server.route("send_private_course_access_request", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return accessRequest(call);
            }
        });
        server.route("verify_inapp_receipts", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return verifyReceipt(call);
            }
        });
    }

    // POST send_private_course_access_request/<course_id> {"device":{device_key,source[,is_wish_list:"1"]}}
    // → is_pending, message
    static JsonObject accessRequest(Call call) {
        JsonObject course = call.state.course(call.pathParam(0));
        if (course == null || !"private".equals(str(course, "course_type"))) {
            return invalid("There is no such private course.");
        }
        if ("true".equals(str(HomeEndpoints.courseJson(call.state, call.user, course), "is_authorized"))) {
            return invalid("You already have access to this course.");
        }
        boolean wishList = "1".equals(str(call.bodyObject("device"), "is_wish_list"));
        JsonObject request = new JsonObject();
        request.addProperty("user_id", call.user.id);
        request.addProperty("course_id", str(course, "course_id"));
        request.addProperty("is_wish_list", wishList ? "1" : "0");
        call.state.array("access_requests").add(request);
        JsonObject reply = valid(wishList ? "The course was added to your wishlist."
                : "Your request was sent. You will hear from us once it is reviewed.");
        reply.addProperty("is_pending",
                str(HomeEndpoints.courseJson(call.state, call.user, course), "is_pending_approval"));
        return reply;
    }

    // POST verify_inapp_receipts {"user":{receipt_token,package_name,product_id,source},"device":{device_key}}
    // (the app reads no field of the reply)
    static JsonObject verifyReceipt(Call call) {
        JsonObject user = call.bodyObject("user");
        String productId = str(user, "product_id");
        String token = str(user, "receipt_token");
        JsonObject course = planCourse(call.state, productId);
        if (course == null || token.isEmpty()) {
            return invalid("The purchase could not be verified.");
        }
        String courseId = str(course, "course_id");
        if (!hasBought(call.state, call.user, courseId)) {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("user_id", call.user.id);
            purchase.addProperty("course_id", courseId);
            purchase.addProperty("product_id", productId);
            purchase.addProperty("receipt_token", token);
            call.state.array("purchases").add(purchase);
        }
        return valid("Thank you. " + str(course, "name") + " is now unlocked.");
    }

    /**
     * @return whether the user bought a plan of the course
     */
    static boolean hasBought(BackendState state, Account user, String courseId) {
        for (JsonElement e : state.array("purchases")) {
            JsonObject o = e.getAsJsonObject();
            if (user.id.equals(str(o, "user_id")) && courseId.equals(str(o, "course_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the course with a plan of that Play Store product, or null
     */
    private static JsonObject planCourse(BackendState state, String productId) {
        for (JsonElement c : state.array("courses")) {
            JsonElement types = obj(c.getAsJsonObject(), "subscription").get("subscription_types");
            if (types == null || !types.isJsonArray()) {
                continue;
            }
            for (JsonElement t : types.getAsJsonArray()) {
                if (!productId.isEmpty() && productId.equals(str(t.getAsJsonObject(), "play_store_product_id"))) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
