/*
 * Shows connectivity and offline-content snackbars, taking message text from localization JSON
 * stored in Session and falling back to string resources when a localized value is missing or
 * empty. The bars live in static fields, so all instances share and replace the same current
 * snackbar, and forceCloseSnackBar closes whatever was last shown, even by another instance. Every
 * show method re-parses the localization data first. The indefinite no-connection bars rebuild
 * themselves on dismissal while InternetUtils reports no connection, and the short offline bars
 * follow a timeout with a second message.
 */
package com.talranor.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SnackBarUtil {

    private SnackBarUtil ourInstance = null;
    private Session session;
    private Context context;

    /**
     * Shared by every instance; each show method except OfflineDataAvailableForProperty overwrites
     * it.
     */
    private static Snackbar snackbar;
    /**
     * Kept apart from snackbar so forceCloseSnackBar leaves the property bar alone;
     * forceCloseSnackBarProperty closes it.
     */
    private static Snackbar propertysnackbar;
    /**
     * Refreshed by callLocalizationData and null when Session holds no JSON.
     */
    private LocalizationData localizationData;
    /**
     * Action button of the last internet bar, kept so clickRetry can press it.
     */
    private Button snackbarActionButton;
    /**
     * Set true by the two internet methods and cleared only through setShowing.
     */
    private Boolean isShowing = false;

    public SnackBarUtil(Context ctx) {
        this.context = ctx;
        session = new Session(context);
        // Dismisses a bar another instance may have left showing, since the field is static.
        forceCloseSnackBar();
    }

    private View baseLayoutView;

    public void internetSnackBar(final View finalbaseLayout, View.OnClickListener onclicklistener) {
        if (finalbaseLayout != null) {
            // Remembered so dismissClickEvent can rebuild the bar on the same layout.
            baseLayoutView = finalbaseLayout;
            isShowing = true;
            callLocalizationData();
            final View.OnClickListener finalOnClickListener;
            // A no-op listener replaces null because Snackbar hides the action button when the
            // listener is null.
            if (onclicklistener != null) {
                finalOnClickListener = onclicklistener;
            } else {
                finalOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
            }
            // The localized message is used only when non-empty, and the Retry label then also
            // comes from localizationData; otherwise both come from resources.
            if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                snackbar = Snackbar.make(finalbaseLayout, localizationData.no_internet_connection,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(localizationData.retry, finalOnClickListener);
            } else {
                snackbar = Snackbar.make(finalbaseLayout, context.getString(R.string.no_internet_connection),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(context.getString(R.string.offline_retry_btn), finalOnClickListener);
            }
            snackbar.setActionTextColor(Color.WHITE);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            snackbarActionButton = (Button) sbView.findViewById(R.id.snackbar_action);
            textView.setTextColor(Color.WHITE);
            // Allows up to five lines so long localized messages are not cut at the default limit.
            textView.setMaxLines(5);
            // While offline the bar keeps coming back: tapping Retry dismisses it, and if
            // InternetUtils still reports no connection and no bar is showing, a new one is built
            // with the same layout and listener. Once connected, dismissal just closes it.
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar dismissedSnackbar, int event) {
                    try {
                        if (InternetUtils.isConnected(context)) {
                            super.onDismissed(snackbar, event);
                            forceCloseSnackBar();
                        } else {
                            // Still offline: show the message again unless it is already visible
                            if (!snackbar.isShown()) {
                                forceCloseSnackBar();
                                internetSnackBar(finalbaseLayout, finalOnClickListener);
                            }
                        }
                    } catch (Exception e) {
                        // A failure during the check ends the cycle by closing the bar instead of
                        // rebuilding it.
                        e.printStackTrace();
                        forceCloseSnackBar();
                    }
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);

                }
            });
            snackbar.show();
        }
    }

    /**
     * Same flow as internetSnackBar but with an OK action and no null check, so the layout must be
     * non-null.
     */
    public void internetSnackBarClose(final View finalbaseLayout, final View.OnClickListener onclicklistener) {
        baseLayoutView = finalbaseLayout;
        isShowing = true;
        callLocalizationData();
        final View.OnClickListener finalOnClickListener;
        if (onclicklistener != null) {
            finalOnClickListener = onclicklistener;
        } else {
            finalOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };
        }
        // Unlike internetSnackBar, the action label is always the OK resource, localized text or
        // not.
        if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
            snackbar = Snackbar.make(finalbaseLayout, localizationData.no_internet_connection,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(context.getString(R.string.ok), finalOnClickListener);
        } else {
            snackbar = Snackbar.make(finalbaseLayout, context.getString(R.string.no_internet_connection),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(context.getString(R.string.ok), finalOnClickListener);
        }
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        snackbarActionButton = (Button) sbView.findViewById(R.id.snackbar_action);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar dismissedSnackbar, int event) {
                try {
                    if (InternetUtils.isConnected(context)) {
                        super.onDismissed(snackbar, event);
                        forceCloseSnackBar();
                    } else {
                        if (!snackbar.isShown()) {
                            forceCloseSnackBar();
                            // The rebuilt bar comes from internetSnackBar, so after the first
                            // offline dismissal the action reads Retry instead of OK.
                            internetSnackBar(finalbaseLayout, finalOnClickListener);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    forceCloseSnackBar();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);

            }
        });
        snackbar.show();
    }

    /**
     * Indefinite bar with no action or callback; it stays until forceCloseSnackBar dismisses it or
     * another snackbar takes its place.
     */
    public void noOfflineDataAvailable(View view, Activity activity) {
        callLocalizationData();
        if (localizationData != null && localizationData.offline_data_not_available != null && !localizationData.offline_data_not_available.isEmpty()) {
            snackbar = Snackbar.make(view, localizationData.offline_data_not_available,
                    Snackbar.LENGTH_INDEFINITE);
        } else {
            snackbar = Snackbar.make(view, context.getString(R.string.offline_data_not_available),
                    Snackbar.LENGTH_INDEFINITE);
        }
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        snackbar.show();
    }

    /**
     * Uses propertysnackbar, so forceCloseSnackBar does not close it. Only when the short bar
     * times out does a second bar say content can still be watched offline; swipes, action taps or
     * manual dismissal show nothing more.
     */
    public void OfflineDataAvailableForProperty(final View baseLayout
    ) {
        callLocalizationData();
        if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
            propertysnackbar = Snackbar.make(baseLayout, localizationData.no_internet_connection,
                    Snackbar.LENGTH_SHORT
            );
        } else {
            propertysnackbar = Snackbar.make(baseLayout, context.getString(R.string.no_internet_connection),
                    Snackbar.LENGTH_SHORT
            );
        }
        View sbView = propertysnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        propertysnackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    // If localizationData is null, the NullPointerException is caught and no
                    // follow-up appears.
                    try {
                        if (localizationData.you_can_still_watch_content_offline != null && !localizationData.you_can_still_watch_content_offline.isEmpty()) {
                            // shortSnack writes the shared snackbar field, so forceCloseSnackBar
                            // can close this follow-up.
                            shortSnack(baseLayout, localizationData.you_can_still_watch_content_offline);
                        } else {
                            shortSnack(baseLayout, context.getString(R.string.you_can_still_watch_content_offline));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        propertysnackbar.show();
    }

    public void OfflineDataAvailable(final View baseLayout) {
        callLocalizationData();
        // Snackbar.make throws when it finds no suitable parent, so this lookup runs first and
        // skips the bar when it returns null, e.g. for a detached view with no FrameLayout above
        // it.
        if (baseLayout != null
                && findSuitableParent(baseLayout) != null
        ) {
            if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                snackbar = Snackbar.make(baseLayout, localizationData.no_internet_connection,
                        Snackbar.LENGTH_SHORT
                );
            } else {
                snackbar = Snackbar.make(baseLayout, context.getString(R.string.no_internet_connection),
                        Snackbar.LENGTH_SHORT
                );
            }
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setMaxLines(5);
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // Same timeout-only follow-up as OfflineDataAvailableForProperty, but here
                    // both bars use the shared snackbar field.
                    if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                        try {
                            if (localizationData.you_can_still_watch_content_offline != null && !localizationData.you_can_still_watch_content_offline.isEmpty()) {
                                shortSnack(baseLayout, localizationData.you_can_still_watch_content_offline);
                            } else {
                                shortSnack(baseLayout, context.getString(R.string.you_can_still_watch_content_offline));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            snackbar.show();
        }
    }

    /**
     * Mirrors the parent search Snackbar.make performs. Walking up from the view, a
     * CoordinatorLayout or the android.R.id.content FrameLayout is returned at once; any other
     * FrameLayout is remembered, the highest one winning. Example: a button in a LinearLayout
     * inside the content view yields the content view.
     */
    private ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            // A null argument skips this step, ends the loop and returns null.
            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    /**
     * Shows the text for LENGTH_LONG; a null layout or null or empty text shows nothing and leaves
     * the shared field untouched.
     */
    public void shortSnack(View baseLayout, String text) {
        if (baseLayout != null
        ) {
            if (text != null && !text.isEmpty()) {
                snackbar = Snackbar.make(baseLayout, text,
                        Snackbar.LENGTH_LONG
                );
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setMaxLines(5);
                snackbar.show();
            }
        }
    }

    /**
     * Parses Session's stored JSON on each call so changes are picked up; Gson returns null for
     * null input, leaving localizationData null. The date pattern only affects Date-typed fields.
     */
    private void callLocalizationData() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        localizationData = gson.fromJson(session.getLocalizationData(), LocalizationData.class);
    }

    /**
     * Method that will force close the SnackBar
     */
    public void forceCloseSnackBar() {
        // Dismissing an internet bar still runs its callback, which rebuilds the bar if
        // InternetUtils reports no connection.
        if (snackbar != null
                && snackbar.isShown()
                ) {
            snackbar.dismiss();
        }
    }

    public void forceCloseSnackBarProperty() {
        if (propertysnackbar != null
                && propertysnackbar.isShown()
                ) {
            propertysnackbar.dismiss();
        }
    }

    public Boolean isShowing() {
        return isShowing;
    }

    public void setShowing(Boolean showing) {
        isShowing = showing;
    }

    /**
     * Drops the shared reference without dismissing; a bar still on screen stays up, and
     * forceCloseSnackBar can no longer reach it.
     */
    public void nullforceCloseSnackBar() {

        snackbar = null;


    }

    /**
     * Presses the last internet bar's action through Snackbar's wrapper, which calls the listener
     * and dismisses the bar, so the offline reshow check runs too.
     */
    public void clickRetry() {

        if (snackbarActionButton != null) {
            snackbarActionButton.performClick();
        }

    }

    /**
     * Rebuilds the internet bar on the remembered layout; the null listener becomes a no-op, so
     * Retry only dismisses and re-checks.
     */
    public void dismissClickEvent() {
        if (baseLayoutView != null) {
            internetSnackBar(baseLayoutView, null);
        }
    }
}
