/*
 * Builds and shows the app's popups: platform AlertDialogs with one, two or three buttons,
 * single-choice lists, text-entry prompts, full custom Dialog layouts and top snackbars. Most
 * builders follow the same order. They dismiss the dialog this instance already shows, store the
 * caller's DataSelectionCallback and item id in fields, and configure a fresh AlertDialog.Builder
 * or Dialog. AlertDialogs are then shown through runUiThread or an inline runOnUiThread block that
 * skips finishing activities. Button handlers read the stored fields when clicked and report
 * through alertPositiveBtn, alertNegativeBtn, alertNeutralBtn, alertPositiveBtnWithValue or
 * dataSelection. Localized texts come from a LocalizationData object that callLocalizationData
 * reloads from the session's JSON before the methods that need them.
 */
package com.talranor.demo.utils.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.login.LoginFragment;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.register.RegisterFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.DataSelectionCallback;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.VolleyCallback;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmButton;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.EvrimexExoPlayerFragment;
import com.google.gson.Gson;
import com.evrimex.inappbrowser.BrowserEvrimex;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.List;

public class DataListDialogView extends AppCompatParent {
    /**
     * Items of the list built by setValuesWithoutDoneBtn; the shared listener reads them when a
     * row is tapped. setValues keeps its own local copy and never writes this field.
     */
    CharSequence[] charSequenceItems;
    /**
     * Latest AlertDialog shown through this instance. It is assigned inside the UI-thread
     * runnable, so it stays null or stale until that runnable has run; isAlertVisible and
     * forceCloseAlert look only at this field.
     */
    public AlertDialog myAlertDialog;
    /**
     * Latest custom Dialog (web view, private access, delete account, sign out, rating and
     * others). Each custom builder overwrites it, and the close handlers dismiss whatever this
     * field holds at the moment they fire.
     */
    private Dialog customAlert;
    /**
     * Builder consumed by the show steps; runUiThread calls create() on whatever builder is stored
     * here when its runnable runs, so each public method assigns it before posting.
     */
    private AlertDialog.Builder alertDialogBuilder = null;
    /**
     * Receiver of button results. Handlers reach it through DataListDialogView.this at click time,
     * not build time, so a later call on the same instance redirects the buttons of a dialog that
     * is still open.
     */
    private DataSelectionCallback dataSelectionCallback;
    /**
     * Caller's item id, echoed back as the first argument of the callbacks so one receiver can
     * tell which request produced the answer; the VolleyCallback-based methods set it to 0, and
     * the delete dialog passes -1 directly instead.
     */
    private int selectedView;
    /**
     * Localized strings parsed by callLocalizationData; methods that read it without loading it
     * first depend on an earlier load on this same instance.
     */
    private LocalizationData localizationData;
    /**
     * Snackbar created by the retry variant of setCustomAlertAsSnackBar, kept so callers can
     * dismiss or inspect it later through getSnackbar.
     */
    private TSnackbar snackbar;




    /**
     * Row listener for setValuesWithoutDoneBtn: one tap both selects and confirms, so that list
     * needs no Done button.
     */
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int position) {
            dialog.dismiss();
            // Writing the tapped index back into the builder makes the next create() from this
            // builder open with that row already checked; for example, tapping row 2 and later
            // reopening the same builder shows row 2 marked.
            alertDialogBuilder.setSingleChoiceItems(charSequenceItems, position, this);
            dataSelectionCallback.dataSelection(selectedView, position);
        }

    };

    public DataListDialogView(Activity activity) {

        // Construction only checks whether the activity is already finishing or destroyed; the
        // constructor itself never builds or shows a dialog.
        if (checkVersions(activity))
            return;

        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }

    }

    /**
     * Reports whether the activity can no longer host a dialog. Activity.isDestroyed exists only
     * from API 17, so older devices fall back to isFinishing, which turns true as soon as finish()
     * has been called.
     */
    public Boolean checkVersions(Activity activity) {
        if (Build.VERSION.SDK_INT < 17) {
            return activity.isFinishing();
        } else {
            return activity.isDestroyed();
        }

    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public AlertDialog.Builder setValues(String title, final Activity activity,
                                         DataSelectionCallback dataSelectionCallback, List<String> itemList,
                                         int selectedItemId, int position) {

        // Strings are loaded first because the Done button label below reads
        // localizationData.done.
        callLocalizationData(activity);
        this.dataSelectionCallback = dataSelectionCallback;
        this.selectedView = selectedItemId;
        // A local array, not the field, so the Done handler keeps these exact items even if a
        // later list call replaces the field. A list of three strings becomes a CharSequence[3] in
        // the same order.
        final CharSequence[] charSequenceItems = itemList
                .toArray(new CharSequence[itemList.size()]);


        alertDialogBuilder = new AlertDialog.Builder(activity, 5);
        alertDialogBuilder.setTitle(title);
        // Not cancelable, so back presses and outside taps leave the list open; Done is the only
        // button, and a close through it always reports dataSelection.
        alertDialogBuilder.setCancelable(false);
        // A null row listener means taps only move the check mark; nothing is reported until Done
        // reads the ListView's checked position.
        alertDialogBuilder.setSingleChoiceItems(charSequenceItems, position,
                null).setPositiveButton(localizationData.done,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // The checked row is read from the dialog's ListView when Done is pressed.
                        // If position was -1 and the user never tapped a row, this is
                        // ListView.INVALID_POSITION (-1), which is forwarded to the callback
                        // unchanged.
                        int selectedPosition = ((AlertDialog) dialog)
                                .getListView().getCheckedItemPosition();
                        // Stores the confirmed row in the builder, so if the caller shows the
                        // returned builder again it starts on the last confirmed choice.
                        alertDialogBuilder.setSingleChoiceItems(
                                charSequenceItems, selectedPosition, null);
                        DataListDialogView.this.dataSelectionCallback.dataSelection(selectedView,
                                selectedPosition);
                    }
                });


        // Nothing is shown here; the caller creates and shows the returned builder, possibly after
        // adjusting it.
        return alertDialogBuilder;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setDoubleBtnAlert(final int selectedItemId, final Activity activity,
                                  DataSelectionCallback dataSelectionCallback, final String msg, final String positive, String negative) {


        // Only one AlertDialog is tracked: a dialog this instance already has on screen is closed
        // before the new one is built, so its buttons can no longer fire.
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        this.selectedView = selectedItemId;
        alertDialogBuilder = new AlertDialog.Builder(activity, 5);

        alertDialogBuilder.setCancelable(false);
        this.dataSelectionCallback = dataSelectionCallback;

        // The message is parsed as HTML, so tags such as <b> render as formatting and entities
        // like &amp; display as &. Both buttons close the dialog before reporting and both pass 0
        // as the status argument.
        alertDialogBuilder
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // msg is handed back so a receiver shared by several prompts can
                                // tell which one was confirmed.
                                DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 0, msg);
                            }
                        })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DataListDialogView.this.dataSelectionCallback.alertNegativeBtn(selectedView, 0);
                    }
                });


        // Creation and showing are posted to the UI thread, so this method can be called from a
        // worker thread such as a network callback.
        runUiThread(activity);


    }

    /**
     * Same flow as setDoubleBtnAlert with a third, neutral button that reports through
     * alertNeutralBtn with status 0.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setTribleBtnAlert(final int selectedItemId, final Activity activity,
                                  DataSelectionCallback dataSelectionCallback, final String msg, final String positive, String negative, String neutral) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        this.selectedView = selectedItemId;
        alertDialogBuilder = new AlertDialog.Builder(activity, 5);

        alertDialogBuilder.setCancelable(false);
        this.dataSelectionCallback = dataSelectionCallback;

        alertDialogBuilder
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 0, msg);
                            }
                        })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DataListDialogView.this.dataSelectionCallback.alertNegativeBtn(selectedView, 0);
                    }
                })
                .setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DataListDialogView.this.dataSelectionCallback.alertNeutralBtn(selectedView, 0);
                    }
                });


        runUiThread(activity);


    }


    /**
     * Single-button variant whose message text is centered after the dialog appears.
     */
    public void setSingleBtnAlert(int selectedItemId, final Activity activity,
                                  DataSelectionCallback dataSelectionCallback, final String msg, String positive) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        alertDialogBuilder = new AlertDialog.Builder(activity, 5);

        alertDialogBuilder.setCancelable(false);
        this.selectedView = selectedItemId;
        this.dataSelectionCallback = dataSelectionCallback;

        alertDialogBuilder
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 0, msg);
                            }
                        });
        // An inline block rather than runUiThread, because the message view only exists once
        // show() has built the dialog, and it must be looked up and centered right after that.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    myAlertDialog = alertDialogBuilder.create();
                    myAlertDialog.show();
                    // android.R.id.message is the platform AlertDialog's message TextView, which
                    // show() creates; this lookup only works after show().
                    TextView messageView = myAlertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(Gravity.CENTER);
                }
            }
        });

    }

    /**
     * Same as setSingleBtnAlert plus an HTML title, but shown through runUiThread, so the message
     * keeps the theme's default alignment instead of being centered.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSingleBtnAlertWithTitle(final int selectedItemId, final Activity activity,
                                           DataSelectionCallback dataSelectionCallback, final String msg, String positive, String title) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        alertDialogBuilder = new AlertDialog.Builder(activity, 5);

        alertDialogBuilder.setCancelable(false);
        this.selectedView = selectedItemId;
        this.dataSelectionCallback = dataSelectionCallback;

        alertDialogBuilder
                .setTitle(Html.fromHtml(title))
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 0, msg);
                            }
                        });


        runUiThread(activity);

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setDoubleBtnAlertWithTitle(final int selectedItemId, final Activity activity,
                                           DataSelectionCallback dataSelectionCallback, final String msg,
                                           final String positive, String negative, String title) {
        // Any exception while building or posting is swallowed and leaves myAlertDialog null, so
        // isAlertVisible then reports false and no dialog appears.
        try {

            if (myAlertDialog != null && myAlertDialog.isShowing()) {
                myAlertDialog.dismiss();
                myAlertDialog = null;
            }


            alertDialogBuilder = new AlertDialog.Builder(activity, 5);

            alertDialogBuilder.setCancelable(false);
            this.selectedView = selectedItemId;
            this.dataSelectionCallback = dataSelectionCallback;

            alertDialogBuilder
                    .setTitle(Html.fromHtml(title))
                    .setMessage(Html.fromHtml(msg))
                    .setPositiveButton(positive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 0, msg);
                                }
                            })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            DataListDialogView.this.dataSelectionCallback.alertNegativeBtn(selectedView, 0);
                        }
                    });


            runUiThread(activity);

        } catch (Exception e) {
            myAlertDialog = null;
        }

    }

    /**
     * Prompt with a text field whose positive button returns the trimmed entry. With
     * isEmailValidation true the entry must pass Utils.isValidEmail; otherwise it only has to be
     * non-empty. In both modes a rejected entry still closes the dialog and reports the literal
     * "NoData" instead of the text, so receivers have to check for that string.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setDoubleBtnAlertWithTitleWithEdittext(final int selectedItemId, final Activity activity,
                                                       DataSelectionCallback dataSelectionCallback, final String msg,
                                                       final String positive, String negative, String title, final Boolean isEmailValidation) {

        // Loaded before the try block because the hint and error texts below read
        // localizationData.
        callLocalizationData(activity);
        try {

            if (myAlertDialog != null && myAlertDialog.isShowing()) {
                myAlertDialog.dismiss();
                myAlertDialog = null;
            }


            alertDialogBuilder = new AlertDialog.Builder(activity, 5);

            alertDialogBuilder.setCancelable(false);
            this.selectedView = selectedItemId;
            this.dataSelectionCallback = dataSelectionCallback;


            LayoutInflater li = LayoutInflater.from(activity);
            // Inflated with a null parent because AlertDialog.setView attaches the view to the
            // dialog later.
            final View promptsView = li.inflate(R.layout.widget_alert_edittext, null);


            final GmEdittext referralEditText = promptsView.findViewById(R.id.edt_WidgetEdittext);
            final TextInputLayout textInputLayout = promptsView.findViewById(R.id.edt_LayoutWidget);


            // Email mode shows the localized email hint when one exists; the other mode clears the
            // hint so the field starts blank.
            if (isEmailValidation) {

                if (localizationData.email_address != null && !localizationData.email_address.isEmpty()) {
                    textInputLayout.setHint(localizationData.email_address);
                }
            } else {
                textInputLayout.setHint("");
            }


            alertDialogBuilder
                    .setTitle(Html.fromHtml(title))
                    .setMessage(Html.fromHtml(msg))
                    .setView(promptsView)
                    .setPositiveButton(positive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {


                                    // Read and trimmed once at click time; for example "  ab12 "
                                    // becomes "ab12", and this single value decides the outcome
                                    // below.
                                    final String value = referralEditText.getText().toString().trim();

                                    if (isEmailValidation) {
                                        referralEditText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                if (Utils.isValidEmail(value)) {
                                                    textInputLayout.setErrorEnabled(false);
                                                } else {
                                                    if (localizationData.enter_valid_email != null && !localizationData.enter_valid_email.isEmpty()) {
                                                        textInputLayout.setError(localizationData.enter_valid_email);
                                                    }

                                                    referralEditText.requestFocus();

                                                }

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });

                                        // A value that Utils.isValidEmail accepts is passed on as
                                        // typed, minus surrounding spaces; anything it rejects
                                        // closes the dialog and reports "NoData" instead.
                                        if (Utils.isValidEmail(value)) {
                                            dialog.dismiss();

                                            DataListDialogView.this.dataSelectionCallback.alertPositiveBtnWithValue(selectedView, 0, value);

                                        } else {
                                            dialog.dismiss();
                                            DataListDialogView.this.dataSelectionCallback.alertPositiveBtnWithValue(selectedView, 0, "NoData");


                                        }
                                    } else {


                                        referralEditText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                if (value.length() == 0) {

                                                    if (localizationData.valid_referral_code != null && !localizationData.valid_referral_code.isEmpty()) {
                                                        textInputLayout.setError(localizationData.valid_referral_code);
                                                    }

                                                    referralEditText.requestFocus();
                                                } else {
                                                    textInputLayout.setErrorEnabled(false);

                                                }

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });

                                        // Referral mode only needs some text: an entry that is
                                        // empty after trimming, such as "   ", reports "NoData",
                                        // while any other text such as "X7" is passed through.
                                        if (value.length() == 0) {
                                            dialog.dismiss();
                                            DataListDialogView.this.dataSelectionCallback.alertPositiveBtnWithValue(selectedView, 0, "NoData");
                                        } else {
                                            dialog.dismiss();
                                            DataListDialogView.this.dataSelectionCallback.alertPositiveBtnWithValue(selectedView, 0, value);
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            DataListDialogView.this.dataSelectionCallback.alertNegativeBtn(selectedView, 0);
                        }
                    });


            runUiThread(activity);

        } catch (Exception e) {
        } finally {
            myAlertDialog = null;
        }

    }

    /**
     * List variant without a Done button: the class-level listener reports the first tap
     * immediately. It is cancelable, so back or an outside tap closes it with no callback at all.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public AlertDialog.Builder setValuesWithoutDoneBtn(String title, Activity activity,
                                                       DataSelectionCallback dataSelectionCallback, List<String> itemList,
                                                       int selectedItemId, int position) {
        this.dataSelectionCallback = dataSelectionCallback;
        this.selectedView = selectedItemId;
        // Stored in the field rather than a local because the class-level listener reads
        // charSequenceItems when a row is tapped.
        charSequenceItems = itemList
                .toArray(new CharSequence[itemList.size()]);


        // Uses the builder's default theme, unlike the other AlertDialog builders in this class.
        alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setSingleChoiceItems(charSequenceItems, position, listener);

        return alertDialogBuilder;
    }


    /**
     * Shared show step. runOnUiThread runs the block at once when already on the UI thread and
     * queues it otherwise; the isFinishing check skips creating a dialog for an activity that is
     * closing.
     */
    private void runUiThread(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {

                    // The builder field is read when the runnable runs, not when it was posted,
                    // and myAlertDialog is assigned here, possibly after the calling method has
                    // already returned.
                    myAlertDialog = alertDialogBuilder.create();
                    myAlertDialog.show();
                }
            }
        });
    }


    /**
     * True only for an AlertDialog from this instance that is on screen right now; custom Dialogs
     * held in customAlert are not considered.
     */
    public Boolean isAlertVisible() {

        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Shows a message carried by a VolleyCallback: the activity and receiver come from that
     * object, the item id is forced to 0, and the given statusCode is echoed to alertPositiveBtn
     * together with the message text.
     */
    public void displaySingleBtnAlert(final VolleyCallback callbackPOJO, final int statusCode,
                                      final String errorMsg, String positive) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        alertDialogBuilder = new AlertDialog.Builder(callbackPOJO.activity, 5);
        alertDialogBuilder.setCancelable(false);
        selectedView = 0;
        dataSelectionCallback = callbackPOJO.dataSelectionCallback;


        alertDialogBuilder
                .setMessage(Html.fromHtml(errorMsg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dataSelectionCallback.alertPositiveBtn(selectedView, statusCode, errorMsg);
                            }
                        });
        callbackPOJO.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!callbackPOJO.activity.isFinishing()) {
                    myAlertDialog = alertDialogBuilder.create();
                    myAlertDialog.show();
                    TextView messageView = myAlertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(Gravity.CENTER);
                }
            }
        });


    }

    /**
     * Two-button version of displaySingleBtnAlert; both buttons echo statusCode, so the receiver
     * can branch on both the code and the choice.
     */
    public void displayDoubleBtnAlert(final VolleyCallback callback, final int statusCode, final String errorMsg,
                                      String positive, String negative) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        alertDialogBuilder = new AlertDialog.Builder(callback.activity, 5);
        alertDialogBuilder.setCancelable(false);
        selectedView = 0;
        dataSelectionCallback = callback.dataSelectionCallback;


        alertDialogBuilder
                .setMessage(Html.fromHtml(errorMsg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dataSelectionCallback.alertPositiveBtn(selectedView, statusCode, errorMsg);
                            }
                        })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dataSelectionCallback.alertNegativeBtn(selectedView, statusCode);
                    }
                });


        runUiThread(callback.activity);


    }

    /**
     * Same as displaySingleBtnAlert with an HTML title above the centered message.
     */
    public void displaySingleBtnWithTitle(final VolleyCallback callbackPOJO, final int statusCode, String title,
                                          final String errorMsg, String positive) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        alertDialogBuilder = new AlertDialog.Builder(callbackPOJO.activity, 5);

        alertDialogBuilder.setCancelable(false);
        selectedView = 0;
        dataSelectionCallback = callbackPOJO.dataSelectionCallback;

        alertDialogBuilder
                .setTitle(Html.fromHtml(title))
                .setMessage(Html.fromHtml(errorMsg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dataSelectionCallback.alertPositiveBtn(selectedView, statusCode, errorMsg);
                            }
                        });
        callbackPOJO.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!callbackPOJO.activity.isFinishing()) {
                    myAlertDialog = alertDialogBuilder.create();
                    myAlertDialog.show();
                    TextView messageView = myAlertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(Gravity.CENTER);
                }
            }
        });

    }


    /**
     * Repeats the steps of displaySingleBtnAlert one for one; the two differ only in name.
     */
    public void displaySingleBtnAlert1(final VolleyCallback callbackPOJO, final int statusCode,
                                       final String errorMsg, String positive) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        alertDialogBuilder = new AlertDialog.Builder(callbackPOJO.activity, 5);
        alertDialogBuilder.setCancelable(false);
        selectedView = 0;
        dataSelectionCallback = callbackPOJO.dataSelectionCallback;


        alertDialogBuilder
                .setMessage(Html.fromHtml(errorMsg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dataSelectionCallback.alertPositiveBtn(selectedView, statusCode, errorMsg);
                            }
                        });
        callbackPOJO.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!callbackPOJO.activity.isFinishing()) {
                    myAlertDialog = alertDialogBuilder.create();
                    myAlertDialog.show();
                    TextView messageView = myAlertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(Gravity.CENTER);
                }
            }
        });


    }

    /**
     * Parses the session's stored localization JSON into a new LocalizationData on every call, so
     * texts match whatever the session holds at that moment. If the stored text is null, Gson
     * returns null and the caller's first field read throws a NullPointerException.
     */
    private void callLocalizationData(Activity activity) {
        Session session = new Session(activity);
        String localizationText = session.getLocalizationData();
        Gson gson = getGson();
        localizationData = gson.fromJson(localizationText, LocalizationData.class);
    }

    /**
     * Text-prompt variant with the message in a label above the field and only a positive button.
     * It is cancelable, so back dismisses it without a callback, and the positive button always
     * reports the trimmed text, which may be an empty string, never "NoData".
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSingleBtnAlertWithTitleWithEdittext(final int selectedItemId, final Activity activity,
                                                       DataSelectionCallback dataSelectionCallback, final String msg, final String positive, String title) {
        callLocalizationData(activity);
        try {

            if (myAlertDialog != null && myAlertDialog.isShowing()) {
                myAlertDialog.dismiss();
                myAlertDialog = null;
            }


            alertDialogBuilder = new AlertDialog.Builder(activity, 5);
            alertDialogBuilder.setCancelable(true);
            this.selectedView = selectedItemId;
            this.dataSelectionCallback = dataSelectionCallback;

            LayoutInflater li = LayoutInflater.from(activity);
            View promptsView = li.inflate(R.layout.widget_alert_textview_edittext, null);


            final GmEdittext referralEditText = promptsView.findViewById(R.id.edt_WidgetEdittext);
            final GmTextView textInputLayout = promptsView.findViewById(R.id.lbl_WidgetTextview);
            // msg is set as plain text here, not parsed as HTML as in the other message dialogs.
            textInputLayout.setText(msg);
            textInputLayout.requestFocus();
            alertDialogBuilder
                    .setTitle(Html.fromHtml(title))
                    .setView(promptsView)
                    .setPositiveButton(positive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String value = referralEditText.getText().toString().trim();
                                    dialog.dismiss();
                                    DataListDialogView.this.dataSelectionCallback.alertPositiveBtnWithValue(selectedView, 0, value);
                                }
                            });


            runUiThread(activity);

        } catch (Exception e) {
        } finally {
            myAlertDialog = null;
        }
    }

    /**
     * Notice with no receiver: its only button closes the dialog and then calls onBackPressed, so
     * confirming also leaves the current screen.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSingleBtnAlertWithOutCallBack(final Activity activity, final String msg, String positive) {


        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
            myAlertDialog = null;
        }


        alertDialogBuilder = new AlertDialog.Builder(activity, 5);

        alertDialogBuilder.setCancelable(false);


        alertDialogBuilder
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                activity.onBackPressed();
                            }
                        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    myAlertDialog = alertDialogBuilder.create();
                    myAlertDialog.show();
                    TextView messageView = myAlertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(Gravity.CENTER);
                }
            }
        });

    }

    /**
     * Closes the current AlertDialog without clearing the field; isAlertVisible returns false
     * afterwards because isShowing is then false.
     */
    public void forceCloseAlert() {

        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }
    }

    /**
     * Custom dialog with a title, an image loaded from imgUrl behind a loading placeholder, and an
     * HTML body rendered in a WebView. Back, an outside tap or the close control dismisses it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setWebViewAlert(final Activity activity, String title, String msg, String imgUrl) {


        callLocalizationData(activity);
        callLocalizationData(activity);

        // Only the previous custom dialog is closed, and the field is then replaced, so one
        // instance tracks a single custom dialog at a time.
        if (customAlert != null && customAlert.isShowing()) {
            customAlert.dismiss();

        }
        customAlert = new Dialog(activity);
        customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customAlert.setContentView(R.layout.widget_webview_alert);
        customAlert.setCancelable(true);
        customAlert.setCanceledOnTouchOutside(true);
        // Window sizes are applied after setContentView so the dialog spans the screen width and
        // wraps its content height; the transparent window background leaves the layout to draw
        // its own background.
        customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customAlert.getWindow().setGravity(Gravity.CENTER);
        customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        ImageView imageView = customAlert.findViewById(R.id.imageView);
        TextView header = customAlert.findViewById(R.id.tvHeader);
        TextView tvClose = customAlert.findViewById(R.id.iv_close);

        header.setText(title);
        Utils.applyImageBackground(imgUrl, activity, imageView, R.drawable.course_loading,
                R.drawable.course_loading);
        WebView wv = customAlert.findViewById(R.id.webView);

        wv.getSettings().setDefaultTextEncodingName("utf-8");
        // msg is loaded as an HTML document declared as UTF-8, matching the default text encoding
        // set just before.
        wv.loadData(msg, "text/html; charset=utf-8", "UTF-8");
        wv.setWebViewClient(new WebViewClient() {
            // Every link tap opens in BrowserEvrimex, with the URL also used as the screen header.
            // Returning true stops the WebView from navigating itself, so the dialog always keeps
            // the original HTML.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(activity, BrowserEvrimex.class);
                intent.putExtra("url_to_load", url);
                intent.putExtra("header", url);
                activity.startActivity(intent);
                return true;
            }

        });


        // The close control only dismisses; this dialog reports nothing to a callback.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlert.dismiss();
            }
        });
        customAlert.show();
    }

    /**
     * Top snackbar for a result message. The exact localized no-internet text always gets the
     * fixed dark background, even when isSuccess is true; otherwise success uses the fixed #5471e9
     * color and failure uses red.
     */
    public void setCustomAlertAsSnackBar(Activity activity, boolean isSuccess, String message, View view) {

        callLocalizationData(activity);

        TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        // The comparison is exact, so a no-internet text with extra words falls through to the
        // success or failure colors; a null message throws here.
        if (message.equals(localizationData.no_internet_connection)) {
            snackbarView.setBackgroundColor(Color.parseColor("#D0000000"));
        } else if (isSuccess) {
            snackbarView.setBackgroundColor(Color.parseColor("#5471e9"));

        } else {
            snackbarView.setBackgroundColor(Color.RED);

        }
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Longer messages wrap up to five lines before being cut.
        textView.setMaxLines(5);

        snackbar.show();
    }

    /**
     * Retry variant: same coloring, plus a refresh icon and a tap handler on the whole snackbar
     * view that calls fragment.onRetry. The snackbar is stored in the field so getSnackbar can
     * return it later.
     */
    public void setCustomAlertAsSnackBar(final Activity activity, EvrimexExoPlayerFragment fragment, boolean isSuccess, String message, View view) {

        callLocalizationData(activity);

        snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setIconRight(R.drawable.ic_refresh_black_24dp, 24);
        snackbar.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The tap does not dismiss the snackbar; it stays until its LENGTH_LONG timeout or
                // until the caller dismisses it through getSnackbar.
                fragment.onRetry();
            }
        });
        View snackbarView = snackbar.getView();
        if (message.equals(localizationData.no_internet_connection)) {
            snackbarView.setBackgroundColor(Color.parseColor("#D0000000"));
        } else if (isSuccess) {
            snackbarView.setBackgroundColor(Color.parseColor("#5471e9"));

        } else {
            snackbarView.setBackgroundColor(Color.RED);

        }
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        snackbar.show();
    }

    /**
     * Returns null until the retry variant has run once; after that it returns the most recently
     * created retry snackbar.
     */
    public TSnackbar getSnackbar() {
        return snackbar;
    }

    /**
     * Same as the first setCustomAlertAsSnackBar with LENGTH_SHORT, for brief confirmations.
     */
    public void setCustomAlertAsSnackBarShort(Activity activity, boolean isSuccess, String message, View view) {

        callLocalizationData(activity);
        TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        if (message.equals(localizationData.no_internet_connection)) {
            snackbarView.setBackgroundColor(Color.parseColor("#D0000000"));
        } else if (isSuccess) {
            snackbarView.setBackgroundColor(Color.parseColor("#5471e9"));

        } else {
            snackbarView.setBackgroundColor(Color.RED);

        }
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);

        snackbar.show();
    }

    /**
     * Access-restricted content notice. An empty title hides the title view and an empty
     * buttonText hides the request button; a null title or buttonText throws, which the catch
     * logs, and then no dialog appears.
     */
    public void setPrivateContentAlert(final Activity activity, String title, String description, String buttonText,
                                       DataSelectionCallback dataSelectionCallback, int selectedItemId, String course_id,
                                       boolean showButton, String buttonLink) {
        try {

            callLocalizationData(activity);


            if (customAlert != null && customAlert.isShowing()) {
                customAlert.dismiss();

            }
            this.dataSelectionCallback = dataSelectionCallback;
            this.selectedView = selectedItemId;
            customAlert = new Dialog(activity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.custom_alert_private_access);
            customAlert.setCancelable(true);
            customAlert.setCanceledOnTouchOutside(true);
            customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            GmTextView tv_title = customAlert.findViewById(R.id.tv_title);

            tv_title.setText(title);

            if (title.equals("")) {
                tv_title.setVisibility(View.GONE);
            }


            GmTextView tv_desp = customAlert.findViewById(R.id.tv_desp);
            GmTextView iv_close = customAlert.findViewById(R.id.iv_close);
            iv_close.setTextColor(Color.WHITE);

            // The rounded_button and round_corner_view backgrounds must be GradientDrawable
            // shapes, so their fill can be recolored while keeping the shape; any other drawable
            // type makes the cast throw, and the catch aborts the dialog.
            iv_close.setBackgroundResource(R.drawable.round_corner_view);
            ((GradientDrawable) iv_close.getBackground()).setColor(activity.getResources().getColor(R.color.introTitle));


            tv_desp.setText(description);
            GmButton btn_send_request = customAlert.findViewById(R.id.btn_send_request);
            GmButton btn_upgrade_app = customAlert.findViewById(R.id.btn_upgrade_app);
            btn_send_request.setText(buttonText);

            if (buttonText.equals("")) {
                btn_send_request.setVisibility(View.GONE);
            }
            btn_send_request.setBackgroundResource(R.drawable.rounded_button);
            btn_upgrade_app.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) btn_send_request.getBackground()).setColor(activity.getResources().getColor(R.color.AppColor));
            ((GradientDrawable) btn_upgrade_app.getBackground()).setColor(activity.getResources().getColor(R.color.AppColor));


            if (showButton) {
                btn_upgrade_app.setVisibility(View.VISIBLE);
            } else {
                btn_upgrade_app.setVisibility(View.GONE);
            }

            // the upgrade button is hidden regardless of showButton
            btn_upgrade_app.setVisibility(View.GONE);


            // The request button closes the dialog and reports status 1 with course_id as the text
            // argument; the upgrade button would report 3, and the close control reports nothing.
            btn_send_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                    DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 1, course_id);
                }
            });

            btn_upgrade_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                    DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 3, course_id);
                }
            });


            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });
            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Account deletion confirm. isEmail chooses whether the user must retype an email or a
     * password, and a non-empty delete_my_account_link adds a tappable line that opens that link.
     * A valid entry dismisses the dialog and calls alertPositiveBtn(-1, 0, text) with the trimmed
     * entry; the selectedView field is left untouched.
     */
    public void setDeleteConfirmation(final Activity activity, DataSelectionCallback dataSelectionCallback, final Boolean isEmail, final String delete_my_account_link) {
        try {

            callLocalizationData(activity);


            if (customAlert != null && customAlert.isShowing()) {
                customAlert.dismiss();

            }
            this.dataSelectionCallback = dataSelectionCallback;
            customAlert = new Dialog(activity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.custom_alert_delete_account);
            customAlert.setCancelable(true);
            customAlert.setCanceledOnTouchOutside(true);
            customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final TextInputLayout text_input_layout = customAlert.findViewById(R.id.edt_LayoutEmail);
            // One field serves both modes; its hint, keyboard type and length filter are switched
            // below.
            final EditText edt_Email = customAlert.findViewById(R.id.edt_Password);
            final TextView txt_des_apps_email = customAlert.findViewById(R.id.tv_desp3);
            final TextView txt_des_apps_email2 = customAlert.findViewById(R.id.tv_desp4);
            TextView tv_desp2 = customAlert.findViewById(R.id.tv_desp2);
            TextView tv_desp = customAlert.findViewById(R.id.tv_desp);
            GmTextView tv_title = customAlert.findViewById(R.id.tv_title);
            tv_title.setText(localizationData.delete_header);
            tv_desp.setText(localizationData.delete_body);
            if (isEmail) {
                tv_desp2.setText(localizationData.delete_email_alert);
                text_input_layout.setHint(localizationData.email_address);
                edt_Email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                tv_desp2.setText(localizationData.delete_password_alert);
                text_input_layout.setHint(localizationData.password);
                // Password mode: masked input capped at 20 characters by the filter, while the
                // checks below require at least 8, so accepted passwords have 8 to 20 characters;
                // 7 characters shows password_min_validation, and 8 is accepted.
                edt_Email.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                edt_Email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});


            }


            // equals throws for a null link; the catch then logs the error and the dialog is not
            // shown.
            if (delete_my_account_link.equals("")) {
                txt_des_apps_email.setVisibility(View.GONE);
                txt_des_apps_email2.setVisibility(View.GONE);
            } else {
                txt_des_apps_email.setVisibility(View.VISIBLE);
                txt_des_apps_email2.setVisibility(View.VISIBLE);
                txt_des_apps_email.setText(localizationData.delete_apps_on_tapright_platform_link_text);
                txt_des_apps_email2.setText(localizationData.delete_my_accounts_for_all_apps_text);
                txt_des_apps_email2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customAlert.dismiss();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(delete_my_account_link));
                        // The dialog closes first, then the link opens for a result under request
                        // code 341, so the activity's onActivityResult can recognize the return.
                        activity.startActivityForResult(browserIntent, 341);
                    }
                });
            }

            // The keyboard's Done action runs the same checks as the delete button. Returning
            // false leaves the IME to its default handling afterwards.
            edt_Email.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {


                        String email = edt_Email.getText().toString().trim();

                        // Checks run in order and stop at the first failure: empty text first,
                        // then Utils.isValidEmail in email mode, then the 8-character minimum in
                        // password mode.
                        if (email.length() == 0) {

                            if (isEmail) {
                                text_input_layout.setError(localizationData.email_alert);
                            } else {
                                text_input_layout.setError(localizationData.password_alert);
                            }
                        } else if (isEmail && Utils.isValidEmail(email) == false) {
                            text_input_layout.setError(localizationData.enter_valid_email);
                        } else if (isEmail == false && email.length() < 8) {

                            text_input_layout.setError(localizationData.password_min_validation);
                        } else {

                            customAlert.dismiss();
                            DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(-1, 0, email);
                        }

                    }
                    return false;

                }
            });


            edt_Email.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit clears the error, so an old message does not stay under the field
                    // while the user corrects it.
                    text_input_layout.setError(null);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            GmButton btn_send_request = customAlert.findViewById(R.id.btn_send_request);
            btn_send_request.setText(localizationData.delete_button);
            GmTextView tv_no = customAlert.findViewById(R.id.tv_no);
            tv_no.setText(localizationData.no);
            btn_send_request.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) btn_send_request.getBackground()).setColor(activity.getResources().getColor(R.color.tapright_red));


            // Mirrors the keyboard Done handler above; both hold the same three checks in the same
            // order.
            btn_send_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    String email = edt_Email.getText().toString().trim();

                    if (email.length() == 0) {

                        if (isEmail) {
                            text_input_layout.setError(localizationData.email_alert);
                        } else {
                            text_input_layout.setError(localizationData.password_alert);
                        }
                    } else if (isEmail && Utils.isValidEmail(email) == false) {
                        text_input_layout.setError(localizationData.enter_valid_email);
                    } else if (isEmail == false && email.length() < 8) {

                        text_input_layout.setError(localizationData.password_min_validation);
                    } else {

                        customAlert.dismiss();
                        DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(-1, 0, email);
                    }


                }
            });

            // Declining only closes the dialog; the receiver gets no callback.
            tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });


            View iv_close = customAlert.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });
            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opt-out dialog that back presses and outside taps cannot close; submit and the close control
     * are its exits, and each reports through alertPositiveBtn with status 1 or 2.
     */
    public void setEmailUnSubcribe(Activity activity, DataSelectionCallback dataSelectionCallback, int selectedItemId) {
        try {

            callLocalizationData(activity);


            if (customAlert != null && customAlert.isShowing()) {
                customAlert.dismiss();

            }
            this.dataSelectionCallback = dataSelectionCallback;
            this.selectedView = selectedItemId;
            customAlert = new Dialog(activity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.custom_alert_email_unsubcribe);
            customAlert.setCancelable(false);
            customAlert.setCanceledOnTouchOutside(false);
            customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            GmButton btn_send_request = customAlert.findViewById(R.id.btn_send_request);
            btn_send_request.setText(localizationData.submit);
            btn_send_request.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) btn_send_request.getBackground()).setColor(activity.getResources().getColor(R.color.tapright_red));


            final StickySwitch toggle_switch_email = customAlert.findViewById(R.id.toggle_switch_email);
            GmTextView tv_opt_email = customAlert.findViewById(R.id.tv_opt_email);
            tv_opt_email.setText(localizationData.opt_out_from_emails);
            // The switch starts on LEFT, so pressing submit does nothing until the user moves it
            // to RIGHT.
            toggle_switch_email.setDirection(StickySwitch.Direction.LEFT);


            btn_send_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only RIGHT counts: submit then closes and reports status 1. With the switch
                    // on LEFT the tap is ignored and the dialog stays open.
                    if (toggle_switch_email.getDirection() == StickySwitch.Direction.RIGHT) {
                        customAlert.dismiss();
                        DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 1, "");
                    }

                }
            });


            View iv_close = customAlert.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                    // Closing reports status 2, so the receiver can tell closing apart from
                    // submitting.
                    DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 2, "");
                }
            });
            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen sign-in help form with name, email, optional phone and description. Valid input
     * goes to LoginFragment.setData together with the dialog and its main view; this method does
     * not dismiss the dialog itself on success.
     */
    public void showLoginProblemDialog(final Activity activity, DataSelectionCallback callback, final int position,
                                       final LoginFragment pFragment, String emailTxt, String button_background_color) {
        try {

            if (customAlert != null && customAlert.isShowing()) {
                customAlert.dismiss();

            }
            callLocalizationData(activity);
            // Theme_NoTitleBar_Fullscreen makes the form cover the whole screen, and the
            // transparent window and main backgrounds let the activity show where the layout draws
            // nothing.
            customAlert = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.dialog_sigin_problem);
            customAlert.setCancelable(true);
            // Back closes it, but outside taps do not, so a stray touch cannot discard the typed
            // form.
            customAlert.setCanceledOnTouchOutside(false);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final GmButton btn_submit = customAlert.findViewById(R.id.btn_submit);
            TextView txt_trouble_title = customAlert.findViewById(R.id.txt_trouble_title);
            TextView txt_trouble_body = customAlert.findViewById(R.id.txt_trouble_body);
            View main = customAlert.findViewById(R.id.main_dialog);
            main.setBackgroundColor(Color.TRANSPARENT);
            ByjiFontIcons iv_close = customAlert.findViewById(R.id.iv_close);
            final TextInputLayout edt_LayoutEmailAddress = customAlert.findViewById(R.id.edt_LayoutEmailAddress);
            final TextInputLayout edt_LayoutName = customAlert.findViewById(R.id.edt_LayoutName);
            final TextInputLayout edt_LayoutPhoneNumber = customAlert.findViewById(R.id.edt_LayoutPhoneNumber);

            final GmEdittext et_email = customAlert.findViewById(R.id.et_email);
            final GmEdittext et_phone = customAlert.findViewById(R.id.et_phone);
            final GmEdittext et_name = customAlert.findViewById(R.id.et_name);
            final TextView txt_description_error = customAlert.findViewById(R.id.txt_description_error);
            final EditText et_description = customAlert.findViewById(R.id.et_description);

            // The rounded_button shape replaces the plain background, and its fill then comes from
            // button_background_color, which must be a Color.parseColor string such as "#2196F3";
            // an unparsable value throws, and the catch aborts the dialog.
            btn_submit.setBackgroundColor(activity.getResources().getColor(R.color.blue));
            btn_submit.setTextColor(activity.getResources().getColor(R.color.white));
            btn_submit.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) btn_submit.getBackground()).setColor(Color.parseColor(button_background_color));

            txt_trouble_title.setText(localizationData.trouble_title);
            txt_trouble_body.setText(localizationData.trouble_body);
            edt_LayoutName.setHint(localizationData.name);
            edt_LayoutEmailAddress.setHint(localizationData.email_address);
            edt_LayoutPhoneNumber.setHint(localizationData.phone_number);
            et_description.setHint(localizationData.description_hint);
            // The submit label is set as a hint, not as text, so it only appears while the button
            // has no text of its own.
            btn_submit.setHint(localizationData.submit);
            txt_description_error.setTextColor(activity.getColor(R.color.error_color_material));

            et_description.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing in the description clears its error line, because validateDescription
                    // only sets it and never clears it.
                    txt_description_error.setText("");
                }
            });

            // Any editor action on the description field, not only Done, runs the full validation,
            // and returning true consumes the action in every case.
            et_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                    // Order matters: name, then email, then description. The first failing check
                    // sets its error, takes focus and stops, so only one error is raised per
                    // attempt. The phone number is passed through unchecked.
                    if (!validateFirstName(et_name, edt_LayoutName)) {
                        return true;
                    }

                    if (!validateEmail(et_email, edt_LayoutEmailAddress)) {
                        return true;
                    }

                    if (!validateDescription(et_description, txt_description_error)) {
                        return true;
                    }


                    pFragment.setData(et_email.getText().toString(),
                            et_name.getText().toString(),
                            et_description.getText().toString(),
                            et_phone.getText().toString(),
                            customAlert,
                            main);


                    return true;

                }
            });

            // Prefills the email only when the caller's text has non-space content; a null
            // emailTxt throws here, and the catch skips showing the dialog.
            if (emailTxt.trim().length() != 0) {
                et_email.setText(emailTxt);
            }

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (!validateFirstName(et_name, edt_LayoutName)) {
                        return;
                    }

                    if (!validateEmail(et_email, edt_LayoutEmailAddress)) {
                        return;
                    }

                    if (!validateDescription(et_description, txt_description_error)) {
                        return;
                    }


                    pFragment.setData(et_email.getText().toString(),
                            et_name.getText().toString(),
                            et_description.getText().toString(),
                            et_phone.getText().toString(),
                            customAlert,
                            main);

                }
            });


            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });
            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen prompt to confirm or correct the sign-up email, prefilled with emailTxt. A valid
     * address goes to RegisterFragment.updateEmail together with the dialog and its main view.
     */
    public void showDialogConfirmationEmail(final Activity activity, String emailTxt, final RegisterFragment pFragment, String button_background_color) {
        try {

            if (customAlert != null && customAlert.isShowing()) {
                customAlert.dismiss();

            }

            callLocalizationData(activity);
            customAlert = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.layout_dialog_email_confirmation);
            customAlert.setCancelable(true);
            customAlert.setCanceledOnTouchOutside(false);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final GmButton btn_submit = customAlert.findViewById(R.id.btn_submit);
            TextView txt_email_confirm_alert = customAlert.findViewById(R.id.txt_email_confirm_alert);
            TextView txt_email_confirm_body = customAlert.findViewById(R.id.txt_email_confirm_body);
            TextView txt_email_send_description = customAlert.findViewById(R.id.txt_email_send_description);
            View main = customAlert.findViewById(R.id.main);
            main.setBackgroundColor(Color.TRANSPARENT);
            ByjiFontIcons iv_close = customAlert.findViewById(R.id.iv_close);
            final TextInputLayout edt_LayoutEmailAddress = customAlert.findViewById(R.id.edt_LayoutEmailAddress);
            main.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            txt_email_confirm_alert.setText(localizationData.email_confirm_alert);
            txt_email_confirm_body.setText(localizationData.email_confirm_body);
            txt_email_send_description.setText(localizationData.email_confirm_message);
            btn_submit.setText(localizationData.submit);

            final TextInputLayout edt_LayoutPhoneNumber = customAlert.findViewById(R.id.edt_LayoutPhoneNumber);

            final GmEdittext et_email = customAlert.findViewById(R.id.et_email);

            btn_submit.setBackgroundColor(activity.getResources().getColor(R.color.blue));
            btn_submit.setTextColor(activity.getResources().getColor(R.color.white));
            btn_submit.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) btn_submit.getBackground()).setColor(Color.parseColor(button_background_color));

            et_email.setText(emailTxt);

            et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Unlike the sign-in help form, only the Done action submits here; other
                    // actions return false and keep their default behavior.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        if (!validateEmail(et_email, edt_LayoutEmailAddress)) {
                            return true;
                        }


                        pFragment.updateEmail(et_email.getText().toString(), customAlert, main);

                        return true;
                    }

                    return false;

                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!validateEmail(et_email, edt_LayoutEmailAddress)) {
                        return;
                    }

                    pFragment.updateEmail(et_email.getText().toString(), customAlert, main);
                }
            });


            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });
            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared email check. An empty trimmed value sets email_alert, a value Utils.isValidEmail
     * rejects sets enter_valid_email, and a valid one clears the error. Error texts are set only
     * when the localized string is non-empty, but focus moves to the field on any failure.
     */
    private boolean validateEmail(EditText et_email, TextInputLayout edt_LayoutEmailAddress) {
        String email = et_email.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            if (localizationData.email_alert != null && !localizationData.email_alert.isEmpty()) {
                edt_LayoutEmailAddress.setError(localizationData.email_alert);
            }
            et_email.requestFocus();
            return false;
        }

        if (!Utils.isValidEmail(email)) {
            if (localizationData.enter_valid_email != null && !localizationData.enter_valid_email.isEmpty()) {
                edt_LayoutEmailAddress.setError(localizationData.enter_valid_email);
            }
            et_email.requestFocus();

            return false;
        } else {
            edt_LayoutEmailAddress.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Two checks because TextUtils.isEmpty sees the raw text: "   " passes the first test and
     * fails the trimmed length test. The error TextView is not cleared here; the description
     * watcher clears it on the next edit.
     */
    private boolean validateDescription(EditText et_email, TextView txt_description_error) {
        String description = et_email.getText().toString();
        if (TextUtils.isEmpty(description)) {
            txt_description_error.setText(localizationData.description_alert);
            et_email.requestFocus();
            return false;
        }

        if (description.trim().length() == 0) {
            txt_description_error.setText(localizationData.description_alert);
            et_email.requestFocus();
            return false;
        }


        return true;
    }

    /**
     * Fails when the trimmed text is empty, setting enter_your_name_alert on the layout and
     * focusing the field; any other text clears the error and passes.
     */
    private boolean validateFirstName(EditText et_current_pwd, TextInputLayout edt_CurrentPwd) {
        final String currentPassword = et_current_pwd.getText().toString().trim();

        if (TextUtils.isEmpty(currentPassword)) {

            if (localizationData.name_required != null && !localizationData.name_required.isEmpty()) {
                edt_CurrentPwd.setError(localizationData.enter_your_name_alert);
            } else {
                edt_CurrentPwd.setError(localizationData.enter_your_name_alert);

            }
            et_current_pwd.requestFocus();
            return false;
        } else {
            edt_CurrentPwd.setErrorEnabled(false);
        }

        return true;

    }


    /**
     * Sign-out confirmation with OK and Cancel. OK closes and reports
     * alertPositiveBtn(selectedItemId, 0, ""); Cancel, back or an outside tap closes it without a
     * callback.
     */
    public void showConfrimationForSignOut(int selectedItemId, Activity activity,
                                           DataSelectionCallback dataSelectionCallback) {
        try {
            callLocalizationData(activity);
            customAlert = new Dialog(activity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.alert_view);
            customAlert.setCanceledOnTouchOutside(true);
            customAlert.setCancelable(true);
            this.selectedView = selectedItemId;
            this.dataSelectionCallback = dataSelectionCallback;
            customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            GmTextView tvHeader = customAlert.findViewById(R.id.tv_so);
            tvHeader.setText(localizationData.sign_out);
            tvHeader.setTextColor(activity.getResources().getColor(R.color.AppColor));

            GmTextView tvAlert = customAlert.findViewById(R.id.alert);
            tvAlert.setText(localizationData.sign_out_alert);
            tvAlert.setTextColor(activity.getResources().getColor(R.color.black));

            GmTextView btn_ok = customAlert.findViewById(R.id.btn_ok);
            btn_ok.setTextColor(activity.getResources().getColor(R.color.white));
            btn_ok.setText(localizationData.ok);
            btn_ok.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) btn_ok.getBackground()).setColor(activity.getResources().getColor(R.color.AppColor));


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                    DataListDialogView.this.dataSelectionCallback.alertPositiveBtn(selectedView, 0, "");
                }
            });

            GmTextView tvCancel = customAlert.findViewById(R.id.tv_cancel);
            tvCancel.setTextColor(activity.getResources().getColor(R.color.sign_out_cancel));
            tvCancel.setText(localizationData.cancel);
            tvCancel.setBackgroundResource(R.drawable.cancel_back);


            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });

            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rate-the-app prompt tinted with the course's button color. Back presses and outside taps
     * cannot close it; OK opens the store listing, and Cancel only closes.
     */
    public void showRatingDialgo(Activity activity, CourseData courseData) {
        try {
            callLocalizationData(activity);
            customAlert = new Dialog(activity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.alert_rate_the_app);
            customAlert.setCanceledOnTouchOutside(false);
            customAlert.setCancelable(false);
            customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            GmTextView btn_ok = customAlert.findViewById(R.id.btn_ok);

            ImageView iv_app_icon = customAlert.findViewById(R.id.iv_app_icon);


            RatingBar ratingBar = customAlert.findViewById(R.id.ratingBar);
            ratingBar.getProgressDrawable();

            // A null link anywhere in courseData.course.theme.global_settings, or an unparsable
            // color string, throws here, and the catch leaves the dialog unshown.
            ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.global_settings.button_background_color)));

            RelativeLayout rl_rating_main = customAlert.findViewById(R.id.rl_rating_main);
            RelativeLayout rl_main = customAlert.findViewById(R.id.rl_main);

            GmTextView txt_enjo_app = customAlert.findViewById(R.id.txt_enjo_app);
            GmTextView txt_enjo_app_description = customAlert.findViewById(R.id.txt_enjo_app_description);

            // Two string resources are joined with a space and a trailing question mark, so
            // resources "A" and "B" give "A B?".
            txt_enjo_app.setText(activity.getString(R.string.enjoying_app) + " " + activity.getString(R.string.app_name) + "?");

            btn_ok.setTextColor(activity.getResources().getColor(R.color.white));


            GmTextView tvCancel = customAlert.findViewById(R.id.tv_cancel);
            tvCancel.setTextColor(activity.getResources().getColor(R.color.sign_out_cancel));
            tvCancel.setBackgroundResource(R.drawable.cancel_back);
            btn_ok.setBackgroundResource(R.drawable.rounded_button);
            // The statement after this gives rl_main 46-pixel radii on every corner:
            // GradientDrawable takes eight values, an x and a y radius for each of the four
            // corners.
            GradientDrawable gradientDrawable = (GradientDrawable) btn_ok.getBackground();

            ((GradientDrawable) rl_main.getBackground()).setCornerRadii(new float[]{46, 46, 46, 46,
                    46, 46, 46, 46});

            gradientDrawable.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));


            // Rounds user ratings up to whole stars, so 3.5 becomes 4.0. The fromUser check
            // prevents a loop, since setRating fires this listener again with fromUser false.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    if (b) {
                        ratingBar.setRating((float) Math.ceil(v));
                    }
                }
            });


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showRatingDialouge(activity.getPackageName(), activity);
                    customAlert.dismiss();

                }
            });




            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });

            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Buy-now dialog styled with rounded corners and the app color; both the OK button and the
     * close icon only dismiss it, with no callback.
     */
    public void showDialogForBuy(Activity activity) {
        try {
            callLocalizationData(activity);
            customAlert = new Dialog(activity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.dialog_for_buy_now);
            customAlert.setCanceledOnTouchOutside(true);
            customAlert.setCancelable(true);
            customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            GmTextView btn_ok = customAlert.findViewById(R.id.btn_ok);
            View rl_background = customAlert.findViewById(R.id.rl_background);
            TextView txt_buynow_subscription_type = customAlert.findViewById(R.id.txt_buynow_subscription_type);

            TextView icion_close = customAlert.findViewById(R.id.icion_close);
            TextView txt_buynow_sub_price = customAlert.findViewById(R.id.txt_buynow_sub_price);
            TextView txt_buynow_sub_price_append = customAlert.findViewById(R.id.txt_buynow_sub_price_append);
            TextView txt_buy_content_text = customAlert.findViewById(R.id.txt_buy_content_text);
            ((GradientDrawable) rl_background.getBackground()).setCornerRadius(10);


            btn_ok.setTextColor(activity.getResources().getColor(R.color.white));
            btn_ok.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) btn_ok.getBackground()).setColor(activity.getResources().getColor(R.color.AppColor));


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });


            icion_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });

            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the store page in the market app, falling back to the web page
    private void showRatingDialouge(String appPackageName, Activity activity) {
        Intent intent;
        final String appPackageName1 = activity.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName1);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK open it as its own task instead of inside this app's
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName1)));
        }
    }


    /**
     * Author profile card with photo, name, tag line and bio, plus social icons. Each icon is
     * shown only when its URL is non-null and non-empty, and tapping it opens that URL in the
     * in-app browser.
     */
    public void showAuthorInfoPopUp(final Activity activity, String img_author, String str_author_name,
                                    String str_author_tag_line, String str_author_info, final String str_twitter,
                                    final String str_fb, final String str_in, final String str_youtube,
                                    final String str_instgram) {
        try {
            customAlert = new Dialog(activity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.alert_author_info);
            customAlert.setCanceledOnTouchOutside(true);
            customAlert.setCancelable(true);
            customAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            ImageView tvHeader = customAlert.findViewById(R.id.iv_author_pic);
            Utils.applyBackground(img_author, activity, tvHeader, R.drawable.no_avatar,
                    R.drawable.no_avatar);

            GmTextView tvAuthorName = customAlert.findViewById(R.id.tv_author_name);
            tvAuthorName.setText(str_author_name);
            tvAuthorName.setTextColor(activity.getResources().getColor(R.color.black));


            GmTextView tvTagName = customAlert.findViewById(R.id.tv_tag_line);
            tvTagName.setText(str_author_tag_line);
            tvTagName.setTextColor(activity.getResources().getColor(R.color.black));

            GmTextView tvInfoName = customAlert.findViewById(R.id.tv_author_info);
            tvInfoName.setTextColor(activity.getResources().getColor(R.color.black));

            tvInfoName.setText(str_author_info);

            GmTextView img_cancel = customAlert.findViewById(R.id.img_cancel);
            img_cancel.setTextColor(activity.getResources().getColor(R.color.black));

            img_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAlert.dismiss();
                }
            });

            if (str_twitter != null && !str_twitter.isEmpty()) {
                customAlert.findViewById(R.id.twitter).setVisibility(View.VISIBLE);
            } else {
                customAlert.findViewById(R.id.twitter).setVisibility(View.GONE);

            }

            if (str_fb != null && !str_fb.isEmpty()) {
                customAlert.findViewById(R.id.fb).setVisibility(View.VISIBLE);
            } else {
                customAlert.findViewById(R.id.fb).setVisibility(View.GONE);

            }

            if (str_in != null && !str_in.isEmpty()) {
                customAlert.findViewById(R.id.in).setVisibility(View.VISIBLE);
            } else {
                customAlert.findViewById(R.id.in).setVisibility(View.GONE);

            }

            if (str_youtube != null && !str_youtube.isEmpty()) {
                customAlert.findViewById(R.id.youtube).setVisibility(View.VISIBLE);
            } else {
                customAlert.findViewById(R.id.youtube).setVisibility(View.GONE);

            }

            if (str_instgram != null && !str_instgram.isEmpty()) {
                customAlert.findViewById(R.id.instagram).setVisibility(View.VISIBLE);
            } else {
                customAlert.findViewById(R.id.instagram).setVisibility(View.GONE);

            }


            // Listeners are attached even to hidden icons, but a GONE view cannot be tapped, so
            // empty URLs never reach openInAppBrowser from this dialog.
            customAlert.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInAppBrowser(activity, str_twitter);

                }
            });


            customAlert.findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInAppBrowser(activity, str_fb);
                }
            });

            customAlert.findViewById(R.id.in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInAppBrowser(activity, str_in);

                }
            });

            customAlert.findViewById(R.id.youtube).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInAppBrowser(activity, str_youtube);
                }
            });

            customAlert.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInAppBrowser(activity, str_instgram);
                }
            });




            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens str in BrowserEvrimex, passing the same string both as the page to load and as the
     * header text, the same way the WebView link handler does.
     */
    public void openInAppBrowser(Activity activity, String str) {
        Intent intent = new Intent(activity, BrowserEvrimex.class);
        intent.putExtra("url_to_load", str);
        intent.putExtra("header", str);
        activity.startActivity(intent);
    }
}
