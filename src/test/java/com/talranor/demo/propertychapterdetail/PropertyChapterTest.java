/*
 * Opens property chapter 311 as a signed-in user through AppTestSupport.openPropertyShown, which
 * leaves ByjiBase showing the detail fragment. The tests read that fragment's views through
 * screen, view and text, and change backend state under its lock. The map tests build
 * PropertyMapActivity from the intent the map icon starts, find markers as children of the map
 * view tagged with a Marker, and send the map's result back to base by hand. mine checks the
 * backend arrays for the learner's record on chapter 311. tap presses whichever of the plain or
 * animated icon is shown.
 */
package com.talranor.demo.propertychapterdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.attachment.Attachments;
import com.talranor.demo.help.ContactUsFragment;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A property chapter (PropertyChapterDetailFragment) as a signed-in user opens it from the homes
 * course's list: the listing, its pictures and the full-screen view; like, favourite and
 * attachments; contacting the agent; the map (PropertyMapActivity with MapFragment) with the
 * related properties nearby, one of which opens back in the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyChapterTest {

    private BackendServer backend;
    private BackendState state;
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void theListingShowsItsFactsStatusDescriptionAndPicturesFullScreen() throws Exception {
        synchronized (state) {
            // The description gets a CRLF line break and a web address, so the formatting of both
            // can be checked.
            state.chapter("311").addProperty("description", "Near the park.\r\nSee www.example.com");
        }
        base = AppTestSupport.openPropertyShown();
        // Price, size, beds and baths are joined so one assert checks them all.
        assertEquals("325000 1850 sqft 3 Beds 2 Baths", text(R.id.txt_listingprice) + " " + text(R.id.sqft) + " "
                + text(R.id.beds) + " " + text(R.id.baths));
        assertEquals("12 Maple Street, Springfield Active", text(R.id.txt_address) + " " + text(R.id.btn_property_status));
        GradientDrawable badge = (GradientDrawable) view(R.id.btn_property_status).getBackground();
        // The status badge is a GradientDrawable whose fill colour is checked, as well as the
        // status text.
        assertEquals(0xFF9AC434, badge.getColor().getDefaultColor());
        // the description as formatted: the line break kept, the address a link
        assertTrue(text(R.id.txt_description).startsWith("Near the park..\nSee www.example.com"));
        assertEquals(1, ((TextView) view(R.id.txt_description)).getUrls().length);
        // The counter reads picture 1 of 2, next to the view count.
        assertEquals("1 of 2 Views : 1", text(R.id.txtCount) + " " + text(R.id.txtViewCount));

        view(R.id.ic_view).performClick();
        AppTestSupport.idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The zoom view sits two levels below the ViewPager in the full-screen dialog, so the
        // pager is its grandparent.
        final ViewPager pager = (ViewPager) dialog.findViewById(R.id.iv_fullSreenZoomView).getParent().getParent();
        // Moving to page 1 makes the pager lay out both pages, which the wait below requires.
        pager.setCurrentItem(1);
        AppTestSupport.idle();
        // both pages' zoom views hold their picture as served (320 x 180)
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ImageView zoom = (ImageView) pager.getChildAt(i).findViewById(R.id.iv_fullSreenZoomView);
                    Drawable d = zoom.getDrawable();
                    if (!zoom.isShown() || d == null || d.getIntrinsicWidth() != 320 || d.getIntrinsicHeight() != 180) {
                        return false;
                    }
                }
                // Every laid-out page must pass the size check, and there must be exactly two of
                // them.
                return pager.getChildCount() == 2;
            }
        });
    }

    @Test
    public void likeFavouriteAndCommentReachTheBackendAndTheCountsShowThem() throws Exception {
        base = AppTestSupport.openPropertyShown();
        tap(R.id.ic_like, R.id.ic_like_anim);
        tap(R.id.ic_favourite, R.id.ic_favourite_anim);
        tap(R.id.ic_comment, R.id.ic_comment_anim);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The comment dialog takes a rating, here the fourth star, and a text, both sent by OK.
        dialog.findViewById(R.id.wpv_star4).performClick();
        ((EditText) dialog.findViewById(R.id.userComment)).setText("Is the garden fenced?");
        dialog.findViewById(R.id.ok).performClick();
        // Polls until all three records exist on the backend and the labels show a count of 1
        // each.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine("likes") && mine("favorites") && mine("comments")
                        && "1 Like 1 Favorite 1 Comment".equals(text(R.id.txt_like) + " " + text(R.id.txt_favorites)
                        + " " + text(R.id.txt_comments));
            }
        });
    }

    @Test
    public void aLikeTheServerFailsCanBeTriedAgain() throws Exception {
        base = AppTestSupport.openPropertyShown();
        // The label is kept so the wait can check it returns to this value after the failure.
        final String label = text(R.id.txt_like);
        synchronized (state) {
            // Maintenance mode makes the backend fail the like request.
            state.object("maintenance").addProperty("is_maintenance", "1");
        }
        tap(R.id.ic_like, R.id.ic_like_anim);
        // Whichever icon is shown after the tap is watched, because that is the one that must
        // become tappable again.
        final View icon = view(R.id.ic_like).getVisibility() == View.VISIBLE ? view(R.id.ic_like) : view(R.id.ic_like_anim);
        // the failed request gives the icon and the count back
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return state.requestLog.contains("POST like_details/add") && icon.isEnabled() && label.equals(text(R.id.txt_like));
                }
            }
        });
        // With maintenance off, the same tap is retried and must now store the like.
        synchronized (state) {
            state.object("maintenance").addProperty("is_maintenance", "0");
        }
        tap(R.id.ic_like, R.id.ic_like_anim);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine("likes") && "1 Like".equals(text(R.id.txt_like));
            }
        });
    }

    @Test
    public void shareNotesAndAttachmentsOpenTheirScreens() throws Exception {
        base = AppTestSupport.openPropertyShown();
        view(R.id.iv_share).performClick();
        AppTestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.listViewShareIntents) != null);
        // The share dialog is dismissed so it does not cover the screens opened next.
        ShadowDialog.getLatestDialog().dismiss();

        // The attach menu item is fed straight to the fragment. It starts Attachments with
        // chapter_id 311.
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.action_attach));
        Intent attachments = AppTestSupport.nextStartedActivity();
        assertEquals(Attachments.class.getName() + " 311", attachments.getComponent().getClassName() + " "
                + attachments.getStringExtra("chapter_id"));

        view(R.id.fab1).performClick();
        AppTestSupport.idle();
        // fab1 replaces the detail screen with a fragment tagged "note" whose arguments name
        // chapterDetail as the source and 311 as the chapter.
        assertEquals("note chapterDetail 311", screen().getTag() + " " + screen().getArguments().getString("fragment")
                + " " + screen().getArguments().getString("chapter_id"));
    }

    @Test
    public void contactTheAgentSendsAMailAboutTheListing() throws Exception {
        base = AppTestSupport.openPropertyShown();
        view(R.id.btn_contact_us).performClick();
        AppTestSupport.idle();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The contact form fills its listing field after it opens, so the wait needs both
                // the right fragment and a non-empty field.
                return screen() instanceof ContactUsFragment && text(R.id.et_listingId).length() > 0;
            }
        });
        assertEquals("Property: 12 Maple Street, Springfield (ID: L-1001)", text(R.id.et_listingId));
        ((TextView) view(R.id.et_name)).setText("Lena");
        ((TextView) view(R.id.et_email)).setText("learner@example.com");
        ((TextView) view(R.id.et_description)).setText("Can I see it on Saturday?");
        // The mail count before submitting gives the index of the new mail.
        final int before;
        synchronized (state) {
            before = state.mails.size();
        }
        view(R.id.btn_submit).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return state.mails.size() > before;
                }
            }
        });
        synchronized (state) {
            JsonObject mail = state.mails.get(before);
            // The mail has type property_contact_us, a subject of the listing id and the address,
            // and the typed message as its text.
            assertEquals("property_contact_us L-1001 - 12 Maple Street, Springfield Can I see it on Saturday?",
                    mail.get("type").getAsString() + " " + mail.get("subject").getAsString() + " " + mail.get("text").getAsString());
        }
    }

    @Test
    public void theMapShowsTheNeighboursInRangeAndOneOpensInTheDetailScreen() throws Exception {
        synchronized (state) {
            // on the listing's latitude, a little to the west; and one in Chicago, out of range
            addListing("391", "39.7817", "-89.6700");
            // Both listings are copies of chapter 312 with new ids and coordinates.
            addListing("392", "41.8781", "-87.6298");
        }
        base = AppTestSupport.openPropertyShown();
        view(R.id.iv_mapView).performClick();
        Intent request = AppTestSupport.nextStartedActivity();
        // The map screen is built by hand from the intent the map icon started.
        PropertyMapActivity map = Robolectric.buildActivity(PropertyMapActivity.class, request).setup().get();
        AppTestSupport.idle();
        MapView mapView = (MapView) map.findViewById(R.id.googleMapView);
        List<String> spots = new ArrayList<String>();
        for (View marker : markers(mapView)) {
            spots.add(((Marker) marker.getTag()).getPosition().latitude + "," + ((Marker) marker.getTag()).getPosition().longitude);
        }
        // The listing itself comes first, then one listing already in the data, then 391; 392 is
        // missing because it is out of range. The values print as doubles, so -89.6700 shows as
        // -89.67.
        assertEquals("[39.7817,-89.6501, 39.799,-89.644, 39.7817,-89.67]", spots.toString());

        map.findViewById(R.id.tv_satellite).performClick();
        int satellite = ((ColorDrawable) mapView.getBackground()).getColor();
        map.findViewById(R.id.tv_map).performClick();
        // Switching from satellite back to map must change the map view's background colour.
        assertTrue(satellite != ((ColorDrawable) mapView.getBackground()).getColor());

        // Tapping marker 1 finishes the map, and its result and intent are passed back to base.
        markers(mapView).get(1).performClick();
        assertTrue(map.isFinishing());
        shadowOf(base).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "48 Oak Avenue, Springfield Pending".equals(text(R.id.txt_address) + " " + text(R.id.btn_property_status));
            }
        });
        // The detail screen now shows the chosen neighbour, with its own address, status and
        // price.
        assertEquals("289000", text(R.id.txt_listingprice));
    }

    @Test
    public void backFromTheMapReturnsToTheProperty() throws Exception {
        base = AppTestSupport.openPropertyShown();
        view(R.id.iv_mapView).performClick();
        PropertyMapActivity map = Robolectric.buildActivity(PropertyMapActivity.class,
                AppTestSupport.nextStartedActivity()).setup().get();
        AppTestSupport.idle();
        map.onBackPressed();
        // Back from the map still finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
    }

    @Test
    public void navigateOpensTheMapsAppAtTheProperty() throws Exception {
        base = AppTestSupport.openPropertyShown();
        view(R.id.iv_mapView).performClick();
        PropertyMapActivity map = Robolectric.buildActivity(PropertyMapActivity.class,
                AppTestSupport.nextStartedActivity()).setup().get();
        AppTestSupport.idle();
        map.findViewById(R.id.ic_mapsNavigate).performClick();
        Intent maps = AppTestSupport.nextStartedActivity();
        // Navigate starts ACTION_VIEW on a geo URI that uses the listing's latitude and longitude
        // both as the point and as the query.
        assertEquals(Intent.ACTION_VIEW + " geo:39.7817,-89.6501?q=39.7817,-89.6501", maps.getAction() + " " + maps.getData());
    }

    // ---- the screens

    private void addListing(String id, String latitude, String longitude) {
        // A deep copy keeps chapter 312 unchanged. Callers hold the state lock, since the new
        // chapter is appended to the shared chapters array.
        JsonObject chapter = state.chapter("312").deepCopy();
        chapter.addProperty("chapter_video_id", id);
        chapter.getAsJsonObject("properties").addProperty("latitude", latitude);
        chapter.getAsJsonObject("properties").addProperty("longitude", longitude);
        state.array("chapters").add(chapter);
    }

    /** Whether the learner's like (or favourite) of chapter 311 is on the backend. */
    private boolean mine(String array) {
        // A record counts only if its chapter_video_id is "311" and its user_id is "1". The same
        // check serves likes, favorites and comments.
        synchronized (state) {
            for (JsonElement e : state.array(array)) {
                JsonObject o = e.getAsJsonObject();
                if ("311".equals(o.get("chapter_video_id").getAsString()) && "1".equals(o.get("user_id").getAsString())) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Taps the icon the screen shows: the plain one, or its animated one when points are on. */
    private void tap(int plain, int animated) {
        View icon = view(plain).getVisibility() == View.VISIBLE ? view(plain) : view(animated);
        icon.performClick();
        // Idles so the request and its animation start before the caller goes on.
        AppTestSupport.idle();
    }

    /**
     * Only direct children tagged with a Marker count, kept in child order, which the map tests
     * index by.
     */
    private static List<View> markers(ViewGroup mapView) {
        List<View> markers = new ArrayList<View>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() instanceof Marker) {
                markers.add(mapView.getChildAt(i));
            }
        }
        return markers;
    }

    /**
     * The fragment now in base_container. After fab1 this is the note fragment, not the detail
     * one.
     */
    private Fragment screen() {
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
