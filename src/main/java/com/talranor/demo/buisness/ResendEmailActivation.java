/*
 * Asks the server to resend the activation email for an address and shows the outcome in a
 * one-button alert. reSendActivation stores the context, email, button label and close flag in
 * fields because the callbacks need them after the reply. The context must be an Activity for the
 * alerts, and an InitActivity if the screen is to switch to login. A success reply shows the
 * server's "message"; an error or an unparseable reply shows the generic unable_to_call_api text.
 * Confirming the alert when the close flag is set, or a reveal animation ending with this
 * request's tag, replaces the fragment with LoginFragment and passes it the email.
 */
package com.talranor.demo.buisness;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.initscreen.RevealEffects;
import com.talranor.demo.login.LoginFragment;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResendEmailActivation Webservice Handling
 */

public class ResendEmailActivation extends AppCompatParent implements RequestListener, RevealEffects.RevealListener {

    private static final String RESENDACTIVATION = "resend_activation";
    /**
     * When true, confirming the alert moves to the login screen; when false, the alert just
     * closes.
     */
    private boolean is_close_screen = false;
    private Context context;
    private String email;
    /**
     * Label for the alert's only button, used on both the success and the error path.
     */
    private String ok;
    private DataListDialogView dataListDialogView;


    public void reSendActivation(Context context, String email, String ok, boolean is_close_screen) {
        try {
            this.ok = ok;
            this.context = context;
            this.is_close_screen = is_close_screen;

            this.email = email;
            UserData userData = new UserData();

            JSONObject request = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("email", email);
            user.put("source", "android");
            request.put("user", user);
            // The device key goes at the top level under "device", next to the user object.
            request.put("device", userData.deviceKey(context));

            String url = "https://api.courseapp.example/v2.0/" + "app/appuser/resend_activation_mail_from_app";
            WebService.getInstance(context).doRequestwithPOST(context, RESENDACTIVATION, url, request, Utils.getHeaderUser(context), this, true);
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and no alert appears.
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String response) {

        try {

            dataListDialogView = new DataListDialogView((Activity) context);
            JSONObject jsonObject = new JSONObject(response);
            // A reply without "message" throws JSONException and falls into the catch below.
            dataListDialogView.setSingleBtnAlert(-1, (Activity) context, this, jsonObject.getString("message"), ok);

        } catch (JSONException e) {
            e.printStackTrace();
            // The raw reply plus the parse error is saved in the Session's response slot, the
            // value MaintainceCall later reports as "response".
            new Session(context).setResponse(response + e.getMessage());
            // Uses the error path with code 200 so the user still gets an alert; onErrorResponse
            // ignores the text passed in and always shows unable_to_call_api.
            onErrorResponse(tag, 200, context.getString(R.string.unable_to_call_api));
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String response) {
        dataListDialogView = new DataListDialogView((Activity) context);
        // The error body and code are ignored; the message is always the same resource string.
        dataListDialogView.setSingleBtnAlert(-1, (Activity) context, this, context.getResources().getString(R.string.unable_to_call_api), ok);

    }

    @Override
    public void alertPositiveBtn(int requestCode, int whichButton, String alertMessage) {
        super.alertPositiveBtn(requestCode, whichButton, alertMessage);

        // Requires the context to be an InitActivity; the email is passed under "email" so the
        // login screen receives it.
        if (is_close_screen) {
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            ((InitActivity) context).setFragment(new LoginFragment(), "login", bundle, true);

        }
    }

    @Override
    public void onRevealEnd(String tag) {

        // Unlike alertPositiveBtn, this does not check is_close_screen; only the tag has to match.
        if (RESENDACTIVATION.equals(tag)) {
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            ((InitActivity) context).setFragment(new LoginFragment(), "login", bundle, true);

        }


    }
}
