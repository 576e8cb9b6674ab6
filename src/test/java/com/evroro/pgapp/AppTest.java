package com.evroro.pgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.utils.ImageUtils;
import com.evroro.pgapp.ux.fragment.ImageShopFragment;
import com.evroro.pgapp.ux.fragment.OrderFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app (MainActivity under Robolectric) against the API replacement, stubs/server.py,
 * started afresh for each test on the port that the setting pgapp.api_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        if (System.getProperty("pgapp.api_url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("pgapp.api_url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Process stub;
    private static ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Customer customer;

    @Before
    public void startStub() throws Exception {
        int port = URI.create(System.getProperty("pgapp.api_url")).getPort();
        stub = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                assertTrue("stub server did not start", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        GlobaDataHolder.getGlobaDataHolder().getProductLotList().clear();
        GlobaDataHolder.getGlobaDataHolder().getProductGiftList().clear();
    }

    @After
    public void stopStub() throws Exception {
        MyApplication.getInstance().getRequestQueue().stop();
        stub.destroy();
        stub.waitFor();
    }

    /**
     * Runs the main looper until the condition holds (the app's answers arrive on it), 10 s at most.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The host makes the activity anew (a rotation, say): the screen shown comes back from its
     * saved state.
     */
    protected void recreate() {
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True while a progress dialog shows, which keeps the user from the screen.
     */
    protected static boolean spinning() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    protected static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    protected static void type(MainActivity activity, int wrapperId, String text) {
        EditText editText = ((TextInputLayout) activity.findViewById(wrapperId)).getEditText();
        editText.setText(text);
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app and logs in through the login screen as a user of the replacement; the sales
     * list is then shown.
     */
    protected static MainActivity loginAs(String userName, String password) {
        MainActivity activity = startApp();
        type(activity, R.id.login_email_phone_wrapper, userName);
        type(activity, R.id.login_email_password_wrapper, password);
        click(activity.findViewById(R.id.login_email_confirm));
        waitFor("the sales list", () -> SettingsMy.getActiveUser(activity) != null
                && shown(activity) instanceof com.evroro.pgapp.ux.fragment.SalesFragment);
        return activity;
    }

    /**
     * The JSON bodies of the app's requests to the URL, as each finishes (collected from now on).
     */
    protected static List<JSONObject> posted(String url) {
        List<JSONObject> posted = new ArrayList<>();
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            try {
                if (request.getUrl().equals(url)) {
                    posted.add(new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return posted;
    }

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
     * The host of a visit (camera and location allowed, a camera, a GPS fix);
     * logs in as pg01, picks the customer at that place of the sales list and waits for the
     * reasons and shoot types.
     */
    protected ImageShopFragment pick(int position) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The host's player plays the beep as a sound of 150 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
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
        customer = (Customer) list.getAdapter().getItem(position);
        list.performItemClick(null, position, position);
        return shootTypesShown();
    }

    protected ImageShopFragment shootTypesShown() {
        ImageShopFragment fragment = (ImageShopFragment) shown(activity);
        waitFor("reasons and shoot types", () -> fragment.spinnerImage.getAdapter() != null
                && ((Spinner) activity.findViewById(R.id.spinner_reason)).getAdapter() != null);
        return fragment;
    }

    /**
     * The camera app's part: a photo where the capture asks for it, then RESULT_OK.
     */
    protected void shoot() throws IOException {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A photo of each shoot type (three); the capture goes on from type to type.
     */
    protected void shootEachType() throws IOException {
        click(activity.findViewById(R.id.img_view));
        shoot();
        shoot();
        shoot();
    }

    protected void save() {
        click(activity.findViewById(R.id.btn_save));
    }

    /**
     * Checks in at the customer at that place with a photo of each shoot type; the steps show.
     */
    protected StepsFragment checkIn(int position) throws IOException {
        pick(position);
        shootEachType();
        save();
        waitFor("the steps", () -> shown(activity) instanceof StepsFragment);
        return (StepsFragment) shown(activity);
    }

    /**
     * The steps' create order; waits for the customer's products.
     */
    protected void newOrder() {
        click(activity.findViewById(R.id.view_create_order));
        assertTrue(shown(activity) instanceof OrderFragment);
        LinearLayout products = activity.findViewById(R.id.list_product);
        waitFor("the products", () -> products.getChildCount() > 0);
    }
}
