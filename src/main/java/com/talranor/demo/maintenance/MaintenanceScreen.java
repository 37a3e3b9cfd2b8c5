/*
 * Shows a maintenance notice whose title and message can come from the launching intent, and lets
 * the user retry by requesting app details from the server. While it is showing, the session flag
 * "maintainance_on" stays true. A successful response clears the flag, starts SplashScreen and
 * closes this screen. An error keeps the flag set and re-enables the retry button. The back key is
 * swallowed, so it cannot dismiss the screen.
 */
package com.talranor.demo.maintenance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;

public class MaintenanceScreen extends AppCompatParent implements View.OnClickListener {
    private static final String TAG = "MaintenanceScreen";

    private Button btn_retry;
    private TextView txt_maintainance, tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintaince);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        txt_maintainance = (TextView) findViewById(R.id.txt_maintainance);
        tv_title = (TextView)findViewById(R.id.tv_title);
        init();
    }


    private void init() {
        // Set on every creation so the flag marks maintenance as active before any retry;
        // onErrorResponse sets it again and onSuccessResponse clears it.
        session.putBooleanValues("maintainance_on", true);
        btn_retry.setBackgroundResource(R.drawable.rounded_button);
        ((GradientDrawable) btn_retry.getBackground()).setColor(getColor(R.color.tapright_orange));
        btn_retry.setTextColor(Color.WHITE);
        Bundle extras = getIntent().getExtras();
        // Both extras are optional; a missing key leaves the text from the layout in place.
        if(extras != null) {
            if(extras.containsKey("title")) {
                tv_title.setText(extras.getString("title"));
            }
            if(extras.containsKey("app_message")) {
                txt_maintainance.setText(extras.getString("app_message"));
            }

        }
        btn_retry.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_retry) {
            // Disabling the button first stops repeated taps from sending parallel requests until
            // onErrorResponse enables it again.
            btn_retry.setEnabled(false);
            btn_retry.setText(getString(R.string.verify_data));
            checkAppVersion();
        }
    }

    private void checkAppVersion(){
        try {
            // This activity passes itself as the listener, so the result comes back through
            // onSuccessResponse or onErrorResponse; the query parameters from UserData are
            // appended to the request address.
            WebService.getInstance(MaintenanceScreen.this).doRequestwithGET(MaintenanceScreen.this,
                    "https://api.learnapp.example/v2.0/app/appuser/app_details_new",
                    "https://api.learnapp.example/v2.0/app/appuser/app_details_new"
                    + UserData.extraParamsForGet(MaintenanceScreen.this), Utils.getHeaderCourseAuthToken(),MaintenanceScreen.this,false);
        } catch (Exception e) {
            // If building or sending the request throws, the error is only logged, and the button
            // stays disabled with the verifying text.
            byjiLog.Error(TAG,e.getMessage());
        }
    }


    @Override
    public void onSuccessResponse(String url, int requestCode, String response) {
        super.onSuccessResponse(url, requestCode, response);
        // Any successful response ends maintenance mode; the response body is not inspected here.
        startActivity(new Intent(MaintenanceScreen.this, SplashScreen.class));
        session.putBooleanValues("maintainance_on", false);
        finish();
    }

    @Override
    public void onErrorResponse(String url, int requestCode, String response) {
        super.onErrorResponse(url, requestCode, response);
        session.putBooleanValues("maintainance_on", true);
        btn_retry.setEnabled(true);
        btn_retry.setText(R.string.offline_retry_btn);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
           // Returning false for the back key, on both press and release, keeps the event from
           // reaching super, so back does nothing on this screen.
           return false;
        }
        return super.dispatchKeyEvent(event);
    }

}
