/*
 * Drives whole visits through the app against the stub server and checks what the app posts and
 * which screen follows. Before each test, listen collects the bodies the app posts to the
 * location-tracking and outlet-tracking endpoints. rows flattens those bodies into single rows,
 * and visits reduces the tracking rows to the string of CI/CO types sent for PG01 at the picked
 * customer today. Tests begin with pick or checkIn from the base class, answer captures with
 * shoot, save, wait for the next fragment, then compare visits() and the photo rows with what they
 * expect.
 */
package com.evroro.pgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.GsonRequest;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.utils.ImageUtils;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.fragment.DisplayImageFragment;
import com.evroro.pgapp.ux.fragment.ImageShopFragment;
import com.evroro.pgapp.ux.fragment.OrderFragment;
import com.evroro.pgapp.ux.fragment.SalesFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment_ViewBinding;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

import butterknife.Unbinder;

/**
 * Check-in photos, visit images, the visit's steps.
 */
public class CheckInTest extends AppTest {
    /**
     * Bodies posted to the location-tracking endpoint, filled in by the queue's finished-request
     * listener as each request completes.
     */
    private List<JSONObject> tracking;
    /**
     * Bodies posted to the outlet-tracking endpoint, which carry the photo rows under
     * lstPOPTracking.
     */
    private List<JSONObject> pics;

    @Before
    public void listen() {
        tracking = posted(EndPoints.INSERT_TABLE_LOCATION_TRACKING);
        pics = posted(EndPoints.INSERT_TABLE_OUTLETTRACKING);
    }

    /**
     * Joins the array under key from every body, in the order the bodies finished; for example,
     * bodies holding 1 and 2 rows give 3. A body without that key makes getJSONArray throw.
     */
    private static List<JSONObject> rows(List<JSONObject> bodies, String key) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject body : bodies) {
            for (int i = 0; i < body.getJSONArray(key).length(); i++) {
                rows.add(body.getJSONArray(key).getJSONObject(i));
            }
        }
        return rows;
    }

    /**
     * The types of the visit's posted CI/CO rows (PG01 at the customer today), e.g. "CICO".
     */
    private String visits() throws Exception {
        // A check-in followed by a check-out yields "CICO", and an empty string means no tracking
        // row for this visit was sent.
        StringBuilder types = new StringBuilder();
        for (JSONObject row : rows(tracking, "lstPLTracking")) {
            // Rows for other salesmen, other customers or other days are skipped, so rows left
            // over from another test's customer cannot count.
            if (row.getString("SalesmanCode").equals("PG01") && row.getString("CustomerCode").equals(customer.getCode())
                    && row.getString("VisitDate").startsWith(Utils.getCurrentDay())) {
                types.append(row.getString("Type"));
            }
        }
        return types.toString();
    }

    /**
     * The save's warning that a shoot type has no photo; nothing was sent.
     */
    private void refusedForAMissingType() throws Exception {
        // The toast may arrive only after the main looper runs, hence the wait before reading it.
        waitFor("the warning", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", ShadowToast.getTextOfLatestToast());
        // An empty result proves the refused save posted no check-in row.
        assertEquals("", visits());
    }

    private RecyclerView photos() {
        return activity.findViewById(R.id.recycleview_image);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void photosOfEachTypeCheckInAndOpenTheSteps() throws Exception {
        pick(0);
        shootEachType();
        // One capture per shoot type gives one photo each.
        assertEquals(3, photos().getAdapter().getItemCount());

        // Tapping the third photo opens a dialog whose negative button asks the media store for a
        // delete confirmation. MediaStand answers that with a PendingIntent, and returning
        // RESULT_OK to that request lets the app remove the photo.
        click(photos().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_image));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        assertEquals(2, photos().getAdapter().getItemCount());
        // The freed place is refilled by a single capture, bringing the count back to 3.
        click(activity.findViewById(R.id.img_view));
        shoot();
        assertEquals(3, photos().getAdapter().getItemCount());

        save();
        waitFor("the steps", () -> shown(activity) instanceof StepsFragment);
        // Only "CI" because the visit goes on to the steps screen rather than checking out.
        assertEquals("CI", visits());
        List<JSONObject> sent = rows(pics, "lstPOPTracking");
        // The photo rows keep the shoot-type order 1, 2, 3 even though the third photo was deleted
        // and retaken.
        assertEquals(3, sent.size());
        assertEquals("1", sent.get(0).getString("TypeOfShoot"));
        assertEquals("2", sent.get(1).getString("TypeOfShoot"));
        assertEquals("3", sent.get(2).getString("TypeOfShoot"));
        float[] position = new float[2];
        // shoot writes 600 by 800 JPEGs, so a height of 400 shows that the app scaled each stored
        // file down. The Exif latitude must match the GPS fix simulated in pick.
        for (File file : new File(ImageUtils.getFolderImages()).listFiles()) {
            assertEquals(400, BitmapFactory.decodeFile(file.getPath()).getHeight());
            assertTrue(new ExifInterface(file.getPath()).getLatLong(position));
            assertEquals(10.7769, position[0], 1e-4);
        }
        // The steps header joins the customer's code and name with " - ".
        assertEquals("KH001 - Cửa hàng Minh Anh", text(R.id.txt_code_name));
        assertTrue(text(R.id.tv_time_checkin).startsWith(Utils.getCurrentDay()));
    }

    @Test
    public void closedShopChecksInAndOutAndReturnsToTheSalesList() throws Exception {
        pick(0);
        // Ticking the closed checkbox makes save check in and out at once and return to the sales
        // list instead of the steps.
        activity.findViewById(R.id.checkbox_close).performClick();
        shootEachType();
        save();
        waitFor("the sales list", () -> shown(activity) instanceof SalesFragment);
        assertEquals("CICO", visits());
        // The second photo row carries the closed flag and the reason code, with the reason
        // spinner left as it was.
        JSONObject photo = rows(pics, "lstPOPTracking").get(1);
        assertEquals("1", photo.getString("IsClose"));
        assertEquals("CL01", photo.getString("ReasonCode"));
    }

    /**
     * Offline, a closed shop saved without photos is checked in and out all the same.
     */
    @Test
    public void offlineAClosedShopWithoutPhotosChecksInAndOut() throws Exception {
        pick(0);
        activity.findViewById(R.id.checkbox_close).performClick();
        // With no active network info the app sees itself as offline, yet its tracking rows still
        // reach the request queue and so appear in visits().
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save();
        waitFor("the sales list", () -> shown(activity) instanceof SalesFragment);
        assertEquals("CICO", visits());
    }

    /**
     * The host makes the screens anew (a rotation, say); the visit's customer stays.
     */
    @Test
    public void recreatedScreensKeepTheVisitsCustomer() throws Exception {
        pick(0);
        // recreate builds new fragments, so the spinners' adapters must be awaited again before
        // shooting.
        recreate();
        shootTypesShown();
        shootEachType();
        save();
        waitFor("the steps", () -> shown(activity) instanceof StepsFragment);
        assertEquals("CI", visits());
        // A second recreation on the steps screen must still show the visit's customer code.
        recreate();
        assertEquals("KH001", text(R.id.tv_cust_code));
    }

    /**
     * The check-in keeps the visit's OutletPicsTracking row (the photos' upload with its answer).
     */
    @Test
    public void visitImagesListTheVisitsStoredRowsAndGoOnToTheSteps() throws Exception {
        checkIn(0);
        click(activity.findViewById(R.id.btn_checkout));
        waitFor("the sales list", () -> shown(activity) instanceof SalesFragment);
        // Offline, a visit saved without photos shows the visit's stored ones.
        ListView list = activity.findViewById(R.id.list_customer);
        waitFor("the customers", () -> list.getAdapter() != null);
        // Picks the same customer again after check-out, which starts a new visit at that shop.
        list.performItemClick(null, 0, 0);
        shootTypesShown();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save();
        // An offline save without photos shows the stored images of the earlier visit instead of
        // the steps.
        waitFor("the visit images", () -> shown(activity) instanceof DisplayImageFragment);
        // The single item is the row kept by the first check-in.
        assertEquals(1, photos().getAdapter().getItemCount());
        // Made anew by the host (a rotation, say), the screen keeps its visit.
        recreate();
        // After recreation, next still leads to the steps, so the screen kept its visit.
        click(activity.findViewById(R.id.btn_next));
        assertTrue(shown(activity) instanceof StepsFragment);
    }

    @Test
    public void stepsShowTheVisitAndCheckOut() throws Exception {
        checkIn(0);
        assertEquals("KH001", text(R.id.tv_cust_code));
        assertEquals("Cửa hàng Minh Anh", text(R.id.tv_cust_name));
        assertEquals("12 Lê Lợi, Quận 1, TP.HCM", text(R.id.tv_address));
        // These header values are the stub's data for KH001 and the shift it assigns.
        assertEquals("CA1", text(R.id.tv_shift));
        waitFor("the amount", () -> text(R.id.tv_amount).length() > 0);
        // No order has been made yet, so the amount is zero.
        assertEquals("0 đ", text(R.id.tv_amount));
        assertEquals(View.GONE, activity.findViewById(R.id.view_posm).getVisibility());
        click(activity.findViewById(R.id.btn_checkout));
        waitFor("the sales list", () -> shown(activity) instanceof SalesFragment);
        assertEquals("CICO", visits());
    }

    @Test
    public void aDoubleTapOpensOneScreenAndTheBindingUnbindsOnce() throws Exception {
        StepsFragment steps = checkIn(0);
        View createOrder = activity.findViewById(R.id.view_create_order);
        // The two clicks run with no looper idle between them, so the second arrives before the
        // first fragment transaction has run.
        createOrder.performClick();
        createOrder.performClick();
        assertTrue(shown(activity) instanceof OrderFragment);
        // One back-stack entry shows that the second tap added no further screen.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof StepsFragment);
        assertEquals("KH001", text(R.id.tv_cust_code));
        // A fresh binding on the steps view checks ButterKnife's rule that a second unbind throws
        // IllegalStateException.
        Unbinder binding = new StepsFragment_ViewBinding(steps, steps.requireView());
        binding.unbind();
        assertThrows(IllegalStateException.class, binding::unbind);
    }

    /**
     * The replacement's shoot types are all of type CI, so the list shows the check-in's photos.
     */
    @Test
    public void savingNeedsAPhotoOfEachShootTypeAndFourIsTheCap() throws Exception {
        ImageShopFragment fragment = pick(0);
        // Index 2 is the third shoot type, so one photo of it leaves types 1 and 2 empty and the
        // save is refused.
        fragment.spinnerImage.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.img_view));
        shoot();
        save();
        refusedForAMissingType();
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(R.id.img_view));
            shoot();
        }
        // Three more captures raise the total to four, which is the cap.
        assertEquals(4, photos().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.img_view).getVisibility());
        // performClick still fires on a GONE view, so the handler's refusal is tested directly: a
        // toast appears and no capture starts.
        click(activity.findViewById(R.id.img_view));
        assertEquals("Tối đa chụp 4 tấm", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Photos of the first type, the second and the first again leave the third without one.
     */
    @Test
    public void aTypeShotAgainDoesNotStandForAMissingOne() throws Exception {
        ImageShopFragment fragment = pick(0);
        click(activity.findViewById(R.id.img_view));
        // The first click starts a capture for type 1; shoot answers it, and the app moves on to
        // type 2's capture.
        shoot();
        shoot();
        // The third type's capture is left untaken.
        shadowOf(activity).getNextStartedActivityForResult();
        // Back to type 1 for a second photo, which makes three photos with one type missing.
        fragment.spinnerImage.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.img_view));
        shoot();
        save();
        refusedForAMissingType();
    }

    @Test
    public void savingWithoutThePermissionsSaysSoAndFreesTheScreen() throws Exception {
        pick(0);
        shootEachType();
        // The permission is withdrawn after shooting, so only the save's own check can catch it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        save();
        waitFor("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Vui lòng cấp quyền truy cập máy ảnh và vị trí cho ứng dụng",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The progress dialog must be dismissed once the warning shows, or the screen would stay
        // blocked.
        assertFalse(spinning());
        assertEquals("", visits());
    }

    @Test
    public void closingForAnotherReasonNeedsANote() throws Exception {
        pick(0);
        activity.findViewById(R.id.checkbox_close).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_reason)).setSelection(2);
        shootEachType();
        save();
        waitFor("the warning", () -> activity.findViewById(R.id.txt_warn).getVisibility() == View.VISIBLE);
        assertEquals("", visits());
        assertTrue(shown(activity) instanceof ImageShopFragment);
    }

    /**
     * The replacement answers from the hour and date sent: pg02 works 08:00-12:00, so a phone
     * clock of today outside them gets 0 (session ended) and one of another day gets -2.
     */
    @Test
    public void workHourAnswersEndedSessionAndWrongTimeZone() {
        activity = loginAs("pg02", "abc123");
        // Opens KH004's visit directly from a customer that holds only a code, without going
        // through the sales list.
        activity.onImageShopSelected(GsonRequest.GSON.fromJson("{\"Code\":\"KH004\"}", Customer.class));
        shootTypesShown();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Fits any offset where the local date is the home date and the hour is before 7 or
            // after 12, for example 05:xx or 13:xx.
            saveAt(zone, time -> time.toLocalDate().equals(LocalDate.now()) && (time.getHour() < 7 || time.getHour() > 12));
            assertEquals("Hết phiên làm việc", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Any offset whose local date differs from home's date triggers the wrong-time-zone
            // answer.
            saveAt(zone, time -> !time.toLocalDate().equals(LocalDate.now()));
            assertEquals("Thiết lập múi giờ hệ thống sai", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            // Restores the JVM's default zone so that later tests see the real clock zone.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Saves with the phone's clock in the first whole-hour zone whose time fits, and waits for
     * the answer's dialog.
     */
    private void saveAt(TimeZone home, Predicate<ZonedDateTime> fits) {
        // LocalDate.now() in the predicates reads the default zone, so resetting to home first
        // keeps "today" fixed to the home date while offsets are tried.
        TimeZone.setDefault(home);
        // Tries whole-hour offsets from -12 to +14; with home at UTC and 09:30 UTC, offset -10
        // gives 23:30 of the day before and offset -9 gives 00:30 today.
        for (int hours = -12; hours <= 14; hours++) {
            if (fits.test(ZonedDateTime.now(ZoneOffset.ofHours(hours)))) {
                // Clears earlier dialogs so that the wait below can only be satisfied by this
                // save's answer.
                ShadowAlertDialog.reset();
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hours)));
                save();
                waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
                // Gives delayed main-looper work a second to run before the caller reads the
                // dialog or saves again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        // Reached only if no offset in the range meets the predicate.
        throw new AssertionError("no zone fits");
    }
}
