package com.evroro.pgapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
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
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
