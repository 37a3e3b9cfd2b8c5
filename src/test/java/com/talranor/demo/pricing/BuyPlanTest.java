/*
 * Drives the Courses tab of MainActivity against a local backend so that tapping locked course
 * 103, which carries a plan, opens PricingActivity; each test then checks what that screen shows
 * or what purchase the backend recorded. setUp resets StoreControl, starts the backend, signs in,
 * and under the state's lock turns in-app purchase on and attaches PLAN to course 103; tearDown
 * resets the store again and stops the backend. openHome stores the home activity that list and
 * row read the course list from. payOnPricing runs the shared path from home to a finished pricing
 * screen. PricingActivity is built by hand from the started intent, so its result reaches home
 * only through receiveResult.
 */
package com.talranor.demo.pricing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.course.CourseFragment;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.models.SubscriptionCourses;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.solovyev.android.checkout.StoreControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying the plan of a locked course from the Courses tab (in-app purchase on): the plans of
 * subscription_courses at the store's prices, an unpaid purchase and restore, and a paid one that
 * the backend verifies and that unlocks the course.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyPlanTest {

    /**
     * The plan placed on course 103: a heading, a description, features split by \n and two
     * subscription types, studio_monthly at row 0 and studio_life at row 1. The plan index passed
     * to payOnPricing picks between these rows.
     */
    private static final String PLAN = "{\"app_heading\":\"Studio membership\",\"app_description\":\"Every lesson of the"
            + " studio class.\",\"app_features\":\"All lessons\\nNew ones monthly\",\"trial\":\"0\",\"subscription_types\":["
            + "{\"type\":\"monthly\",\"title\":\"Monthly\",\"price\":\"4.00 USD\",\"play_store_product_id\":\"studio_monthly\","
            + "\"app_store_product_id\":\"\",\"discription\":\"Billed monthly\",\"itemIsChecked\":0},"
            + "{\"type\":\"One Time\",\"title\":\"Lifetime\",\"price\":\"40.00 USD\",\"play_store_product_id\":\"studio_life\","
            + "\"app_store_product_id\":\"\",\"discription\":\"Pay once\",\"itemIsChecked\":0}]}";

    private BackendServer backend;
    private BackendState state;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Resetting before the backend starts keeps a paid flag or an owned subscription set by an
        // earlier test out of this one.
        StoreControl.reset();
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
        // The backend state is shared with the server thread, so each read or write in these tests
        // holds its monitor.
        synchronized (state) {
            // The "1" turns in-app purchase on, which makes a locked course lead to the pricing
            // screen.
            state.object("app_details").addProperty("is_inapp_purchase", "1");
            state.course("103").add("subscription", new JsonParser().parse(PLAN));
        }
    }

    @After
    public void tearDown() {
        StoreControl.reset();
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void plansShowAtTheStorePricesAndUnpaidTheCourseStaysLocked() throws Exception {
        openHome();
        Intent intent = tapLockedCourse();
        PricingActivity pricing = Robolectric.buildActivity(PricingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Studio membership", text(pricing.findViewById(R.id.txt_heading)));
        // Each feature line gets a bullet, and trim drops the whitespace around the block.
        assertEquals("\u25cf All lessons\n\u25cf New ones monthly", text(pricing.findViewById(R.id.tv_planPoints)).trim());
        // Each row is its price text followed by its append text: "/monthly" for the monthly plan
        // and a single space for the one-time plan. The expected figures are not PLAN's price
        // fields; as the class comment says, the rows show the store's prices.
        assertEquals(Arrays.asList("$4.99/monthly", "$4.99 "), plans(pricing));

        pricing.findViewById(R.id.btn_plansContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no plan tapped and an unpaid store, Continue leaves the screen open.
        assertFalse(pricing.isFinishing());
        pricing.findViewById(R.id.txt_resume_price).performClick();
        AppTestSupport.idleFor(100);
        // Restoring while the store owns nothing ends in this snackbar and not in a finished
        // screen.
        assertEquals("No purchases to restore", text(pricing.findViewById(R.id.snackbar_text)));
        pricing.findViewById(R.id.icon_close).performClick();
        assertTrue(pricing.isFinishing());

        // Home never really started the pricing screen, so the cancel is delivered by hand.
        // Afterwards row 3 still shows its lock and no purchase is stored.
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.iv_lock).getVisibility());
        synchronized (state) {
            assertEquals(0, state.array("purchases").size());
        }
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndUnlocksTheCourse() throws Exception {
        // The store now completes purchases as paid.
        StoreControl.setPaid(true);
        // Plan -1 taps no row, yet the stored product is studio_monthly, so Continue without a tap
        // buys the first plan.
        Intent intent = payOnPricing(-1, R.id.btn_plansContinue).getIntent();
        synchronized (state) {
            JsonObject purchase = state.array("purchases").get(0).getAsJsonObject();
            // Three fields are joined so one assert checks user 1, course 103 and product
            // studio_monthly together.
            assertEquals("1 103 studio_monthly", purchase.get("user_id").getAsString() + " "
                    + purchase.get("course_id").getAsString() + " " + purchase.get("product_id").getAsString());
        }

        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        // The wait ends only when the list has reloaded past one row and row 3 has lost its lock.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list().getAdapter().getItemCount() > 1 && row(3).findViewById(R.id.iv_lock).getVisibility() == View.GONE;
            }
        });
        // Four rows: the sticky post, then courses 101, 102 and 103.
        assertEquals(4, list().getAdapter().getItemCount());
        row(3).performClick();
        Intent sections = AppTestSupport.nextStartedActivity();
        // The unlocked course now opens its sections: redirectTo is "section" and course_id is
        // 103.
        assertEquals("section 103", sections.getStringExtra("redirectTo") + " " + sections.getStringExtra("course_id"));
    }

    @Test
    public void aPaidOneTimePlanIsConsumedThenVerified() throws Exception {
        StoreControl.setPaid(true);
        // Row 1 is the one-time plan.
        payOnPricing(1, R.id.btn_plansContinue);
        // After the paid purchase the store no longer owns studio_life, so the item was consumed.
        // The backend still has the verified purchase.
        assertFalse(StoreControl.owns("studio_life"));
        synchronized (state) {
            assertEquals("studio_life", state.array("purchases").get(0).getAsJsonObject().get("product_id").getAsString());
        }
    }

    @Test
    public void restoreSendsTheOwnedSubscriptionForVerification() throws Exception {
        // Nothing is bought here. The store already owns the monthly subscription, and the restore
        // button sends it.
        StoreControl.ownSubscription("studio_monthly");
        PricingActivity pricing = payOnPricing(-1, R.id.txt_resume_price);
        assertEquals("Purchased items fetched successfully", text(pricing.findViewById(R.id.snackbar_text)));
        synchronized (state) {
            JsonObject purchase = state.array("purchases").get(0).getAsJsonObject();
            // The receipt token is the one the store reports for studio_monthly, stored against
            // course 103.
            assertEquals("103 stand-in-token-studio_monthly", purchase.get("course_id").getAsString() + " "
                    + purchase.get("receipt_token").getAsString());
        }
    }

    @Test
    public void whenEveryCourseIsLockedThePlansOpenStraightAway() throws Exception {
        synchronized (state) {
            // Making 101 and 102 private and unauthorized leaves no unlocked course.
            for (String id : new String[]{"101", "102"}) {
                state.course(id).addProperty("course_type", "private");
                state.course(id).addProperty("is_authorized", "false");
            }
        }
        openHome();
        // No row is tapped. Home opens the pricing screen by itself, for 103, the only course with
        // a plan.
        Intent intent = AppTestSupport.nextStartedActivity();
        assertEquals(PricingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("103", ((SubscriptionCourses) intent.getSerializableExtra("subscription_check")).course_id);
    }

    @Test
    public void aLockedCourseWithoutAPlanOfItsOwnOpensNoPlans() throws Exception {
        synchronized (state) {
            // The plan moves from 103 to 101, so tapping 103 still opens pricing but without a
            // plan of its own.
            state.course("101").add("subscription", state.course("103").remove("subscription"));
        }
        openHome();
        Intent intent = tapLockedCourse();
        PricingActivity pricing = Robolectric.buildActivity(PricingActivity.class, intent).setup().get();
        // With no plan, the plans list never gets an adapter.
        assertNull(((RecyclerView) pricing.findViewById(R.id.rv_pricing_items)).getAdapter());
        pricing.findViewById(R.id.icon_close).performClick();
        assertTrue(pricing.isFinishing());
    }

    /** Taps the locked course 103 and returns the pricing screen it starts. */
    private Intent tapLockedCourse() throws Exception {
        row(3).performClick();
        Intent intent = AppTestSupport.nextStartedActivity();
        // Checking the component here makes a wrong screen fail at the tap rather than later.
        assertEquals(PricingActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Home, the locked course's pricing screen, a tap on the plan row (-1: none) and on that button; the screen once it finishes with RESULT_OK. */
    private PricingActivity payOnPricing(int plan, int button) throws Exception {
        openHome();
        final PricingActivity pricing = Robolectric.buildActivity(PricingActivity.class, tapLockedCourse()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A negative index skips the row tap. Idling after it lets the selection apply before the
        // button is pressed.
        if (plan >= 0) {
            ((RecyclerView) pricing.findViewById(R.id.rv_pricing_items)).getChildAt(plan).findViewById(R.id.rl_main_container).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        pricing.findViewById(button).performClick();
        // Polls until the screen finishes, because payment and backend verification complete
        // asynchronously.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pricing.isFinishing();
            }
        });
        // A cancelled or failed flow fails here, so callers receive only screens that finished
        // with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pricing).getResultCode());
        return pricing;
    }

    /**
     * Reads only the rows currently laid out (getChildCount), so rows scrolled off screen are not
     * listed.
     */
    private static List<String> plans(PricingActivity pricing) {
        RecyclerView rows = (RecyclerView) pricing.findViewById(R.id.rv_pricing_items);
        List<String> plans = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            plans.add(text(rows.getChildAt(i).findViewById(R.id.txt_sub_price))
                    + text(rows.getChildAt(i).findViewById(R.id.txt_sub_price_append)));
        }
        return plans;
    }

    /**
     * Builds home from the launcher intent and waits until a CourseFragment is the top fragment
     * and its list has rows. This sets the home field that list and row depend on.
     */
    private void openHome() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
                return !fragments.isEmpty() && fragments.get(fragments.size() - 1) instanceof CourseFragment
                        && list().getChildCount() > 0;
            }
        });
    }

    /**
     * Takes the recyclerView of the last fragment, so it reads whichever fragment is on top and
     * needs openHome to have run.
     */
    private RecyclerView list() {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        return (RecyclerView) fragments.get(fragments.size() - 1).getView().findViewById(R.id.recyclerView);
    }

    /** The row at that adapter position (the sticky post first), scrolled into view. */
    private View row(int position) {
        // Scrolling and idling lays out the row first. Otherwise findViewHolderForAdapterPosition
        // returns null for an off-screen position.
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
