package com.evroro.pgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.GsonRequest;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.utils.ImageUtils;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.fragment.ImageShopFragment;
import com.evroro.pgapp.ux.fragment.OrderFragment;
import com.evroro.pgapp.ux.fragment.SalesFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment_ViewBinding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import butterknife.Unbinder;

/**
 * Jobs 6 to 8: check-in photos, visit images, the visit's steps.
 */
public class CheckInTest extends AppTest {
    private MainActivity activity;
    private Customer customer;

    /**
     * Stands in for the host's media store, which Robolectric lacks: it finds the saved photos by
     * name and answers a delete request with the confirmation to show.
     */
    public static class MediaStand extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (new File(ImageUtils.getFolderImages(), args[0]).exists()) {
                cursor.addRow(new Object[]{1});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Logs in with the camera and location allowed and the GPS on, picks the first customer and
     * waits for the reasons and shoot types.
     */
    private ImageShopFragment pick() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        // FileProvider keeps the folders of its first use; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = loginAs("pg01", "123456");
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.7769);
        location.setLongitude(106.7009);
        shadowOf(locationManager).simulateLocation(location);
        ListView list = activity.findViewById(R.id.list_customer);
        waitFor("the customers", () -> list.getAdapter() != null);
        customer = (Customer) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        return shootTypesShown();
    }

    private ImageShopFragment shootTypesShown() {
        ImageShopFragment fragment = (ImageShopFragment) shown(activity);
        waitFor("reasons and shoot types", () -> fragment.spinnerImage.getAdapter() != null
                && ((Spinner) activity.findViewById(R.id.spinner_reason)).getAdapter() != null);
        return fragment;
    }

    /**
     * The camera app's part: a photo where the capture asks for it, then RESULT_OK.
     */
    private void shoot() throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView photos() {
        return activity.findViewById(R.id.recycleview_image);
    }

    private void save() {
        click(activity.findViewById(R.id.btn_save));
    }

    private StepsFragment checkIn() throws Exception {
        pick();
        click(activity.findViewById(R.id.img_view));
        shoot();
        shoot();
        save();
        waitFor("the steps", () -> shown(activity) instanceof StepsFragment);
        return (StepsFragment) shown(activity);
    }

    /**
     * An answer of the replacement, asked as the logged-in user.
     */
    private JSONObject api(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + SettingsMy.getActiveUser(activity).getAccessToken());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private int held(int isCheckOut) throws Exception {
        return api(String.format(EndPoints.CHECK_CICO, "PG01", customer.getShiftCode(), customer.getCode(), Utils.getCurrentDay(), isCheckOut)).getInt("results");
    }

    private JSONArray heldPhotos() throws Exception {
        return api(String.format(EndPoints.GET_OUTLET_PICK_TRACKING, "PG01")).getJSONArray("List");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void photosOfEachTypeCheckInAndOpenTheSteps() throws Exception {
        pick();
        click(activity.findViewById(R.id.img_view));
        shoot();
        shoot();
        assertEquals(2, photos().getAdapter().getItemCount());

        click(photos().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_image));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        assertEquals(1, photos().getAdapter().getItemCount());
        click(activity.findViewById(R.id.img_view));
        shoot();
        assertEquals(2, photos().getAdapter().getItemCount());

        save();
        waitFor("the steps", () -> shown(activity) instanceof StepsFragment);
        assertEquals(1, held(0));
        JSONArray held = heldPhotos();
        assertEquals(2, held.length());
        assertEquals("1", held.getJSONObject(0).getString("TypeOfShoot"));
        assertEquals("2", held.getJSONObject(1).getString("TypeOfShoot"));
        float[] position = new float[2];
        for (File file : new File(ImageUtils.getFolderImages()).listFiles()) {
            assertEquals(400, BitmapFactory.decodeFile(file.getPath()).getHeight());
            assertTrue(new ExifInterface(file.getPath()).getLatLong(position));
            assertEquals(10.7769, position[0], 1e-4);
        }
        assertEquals("KH001 - Cửa hàng Minh Anh", text(R.id.txt_code_name));
        assertTrue(text(R.id.tv_time_checkin).startsWith(Utils.getCurrentDay()));
    }

    @Test
    public void closedShopChecksInAndOutAndReturnsToTheSalesList() throws Exception {
        pick();
        activity.findViewById(R.id.checkbox_close).performClick();
        click(activity.findViewById(R.id.img_view));
        shoot();
        shoot();
        save();
        waitFor("the sales list", () -> shown(activity) instanceof SalesFragment);
        assertEquals(1, held(0));
        assertEquals(1, held(1));
        JSONObject photo = heldPhotos().getJSONObject(1);
        assertEquals("1", photo.getString("IsClose"));
        assertEquals("CL01", photo.getString("ReasonCode"));
    }

    /**
     * The check-in keeps the visit's OutletPicsTracking row (the photos' upload with its answer).
     */
    @Test
    public void visitImagesListTheVisitsStoredRowsAndGoOnToTheSteps() throws Exception {
        checkIn();
        activity.onDisplayImageSelected(customer, "next");
        shown(activity);
        assertEquals(1, photos().getAdapter().getItemCount());
        click(activity.findViewById(R.id.btn_next));
        assertTrue(shown(activity) instanceof StepsFragment);
    }

    @Test
    public void stepsShowTheVisitAndCheckOut() throws Exception {
        checkIn();
        assertEquals("KH001", text(R.id.tv_cust_code));
        assertEquals("Cửa hàng Minh Anh", text(R.id.tv_cust_name));
        assertEquals("12 Lê Lợi, Quận 1, TP.HCM", text(R.id.tv_address));
        assertEquals("CA1", text(R.id.tv_shift));
        waitFor("the amount", () -> text(R.id.tv_amount).length() > 0);
        assertEquals("0 đ", text(R.id.tv_amount));
        assertEquals(View.GONE, activity.findViewById(R.id.view_posm).getVisibility());
        click(activity.findViewById(R.id.btn_checkout));
        waitFor("the sales list", () -> shown(activity) instanceof SalesFragment);
        assertEquals(1, held(1));
    }

    @Test
    public void aDoubleTapOpensOneScreenAndTheBindingUnbindsOnce() throws Exception {
        StepsFragment steps = checkIn();
        View createOrder = activity.findViewById(R.id.view_create_order);
        createOrder.performClick();
        createOrder.performClick();
        assertTrue(shown(activity) instanceof OrderFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof StepsFragment);
        assertEquals("KH001", text(R.id.tv_cust_code));
        Unbinder binding = new StepsFragment_ViewBinding(steps, steps.requireView());
        binding.unbind();
        assertThrows(IllegalStateException.class, binding::unbind);
    }

    /**
     * Both shoot types of the replacement are of type CI, so the list shows the check-in's photos.
     */
    @Test
    public void savingNeedsAPhotoOfEachShootTypeAndFourIsTheCap() throws Exception {
        ImageShopFragment fragment = pick();
        fragment.spinnerImage.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.img_view));
        shoot();
        save();
        waitFor("the warning", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", ShadowToast.getTextOfLatestToast());
        assertEquals(0, held(0));
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(R.id.img_view));
            shoot();
        }
        assertEquals(4, photos().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.img_view).getVisibility());
        click(activity.findViewById(R.id.img_view));
        assertEquals("Tối đa chụp 4 tấm", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void closingForAnotherReasonNeedsANote() throws Exception {
        pick();
        activity.findViewById(R.id.checkbox_close).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_reason)).setSelection(2);
        click(activity.findViewById(R.id.img_view));
        shoot();
        shoot();
        save();
        waitFor("the warning", () -> activity.findViewById(R.id.txt_warn).getVisibility() == View.VISIBLE);
        assertEquals(0, held(0));
        assertTrue(shown(activity) instanceof ImageShopFragment);
    }

    /**
     * The replacement answers from the hour and date sent: pg02 works 08:00-12:00, so a phone
     * clock of today outside them gets 0 (session ended) and one of another day gets -2.
     */
    @Test
    public void workHourAnswersEndedSessionAndWrongTimeZone() {
        activity = loginAs("pg02", "abc123");
        activity.onImageShopSelected(GsonRequest.GSON.fromJson("{\"Code\":\"KH004\"}", Customer.class));
        shootTypesShown();
        TimeZone zone = TimeZone.getDefault();
        try {
            saveAt(zone, time -> time.toLocalDate().equals(LocalDate.now()) && (time.getHour() < 7 || time.getHour() > 12));
            assertEquals("Hết phiên làm việc", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            saveAt(zone, time -> !time.toLocalDate().equals(LocalDate.now()));
            assertEquals("Thiết lập múi giờ hệ thống sai", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Saves with the phone's clock in the first whole-hour zone whose time fits, and waits for
     * the answer's dialog.
     */
    private void saveAt(TimeZone home, Predicate<ZonedDateTime> fits) {
        TimeZone.setDefault(home);
        for (int hours = -12; hours <= 14; hours++) {
            if (fits.test(ZonedDateTime.now(ZoneOffset.ofHours(hours)))) {
                ShadowAlertDialog.reset();
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hours)));
                save();
                waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no zone fits");
    }
}
