/*
 * Exercises the login screen and what follows it against the stub server: the first screen, field
 * errors, a refused login, the automatic-time check, the version line, forgot password and the
 * sales list. Each test starts MainActivity through the base class, fills the TextInputLayouts,
 * clicks, and then reads the shown fragment, a toast, a dialog or the user saved in SettingsMy.
 */
package com.evroro.pgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.ux.fragment.ForgotPasswordFragment;
import com.evroro.pgapp.ux.fragment.ImageShopFragment;
import com.evroro.pgapp.ux.fragment.login.LoginFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, log in, version and device id, forgot password, sales list.
 */
public class LoginTest extends AppTest {

    /**
     * The README's start command runs this test: it prints what the first screen holds.
     */
    @Test
    public void startShowsLoginScreen() {
        MainActivity activity = startApp();
        assertTrue(shown(activity) instanceof LoginFragment);
        StringBuilder screen = new StringBuilder("First screen:");
        printTexts(activity.findViewById(R.id.main_content_frame), screen);
        System.out.println(screen);
        // The version line joins "V1.0" and the ANDROID_ID that startStub stores, separated by
        // CRLF.
        assertEquals("V1.0\r\na1b2c3d4e5f6", ((TextView) activity.findViewById(R.id.txt_copyright)).getText().toString());
    }

    /**
     * Walks the view tree depth-first in child order and appends each shown TextView, EditTexts
     * and buttons included, as its class name and text, or its hint in brackets when empty; a
     * TextView with neither adds nothing.
     */
    private static void printTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            if (textView.length() > 0 || textView.getHint() != null) {
                out.append("\n  ").append(view.getClass().getSimpleName()).append(": ")
                        .append(textView.length() > 0 ? textView.getText() : "[" + textView.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void loginShowsTodaysCustomersAndPickingOneStartsItsVisit() {
        MainActivity activity = loginAs("pg01", "123456");
        assertEquals("PG01", SettingsMy.getActiveUser(activity).getUserCode());
        ListView list = activity.findViewById(R.id.list_customer);
        waitFor("the customers", () -> list.getAdapter() != null);
        // The stub returns three customers for pg01.
        assertEquals(3, list.getAdapter().getCount());

        Customer customer = (Customer) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertTrue(shown(activity) instanceof ImageShopFragment);
        // Picking a customer stores its code in the saved visit data and a session number starting
        // "PG01_<code>_".
        assertEquals(customer.getCode(), SettingsMy.getSaveData().getCuscode());
        assertTrue(SettingsMy.getSaveData().getSessionNbr().startsWith("PG01_" + customer.getCode() + "_"));

        // A saved user starts on the sales list.
        assertTrue(shown(startApp()) instanceof com.evroro.pgapp.ux.fragment.SalesFragment);
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        MainActivity activity = startApp();
        type(activity, R.id.login_email_phone_wrapper, "pg01");
        click(activity.findViewById(R.id.login_email_confirm));
        // Only the empty password field gets the Required_field error; the filled name field has
        // none.
        assertNull(((TextInputLayout) activity.findViewById(R.id.login_email_phone_wrapper)).getError());
        assertEquals(activity.getString(R.string.Required_field),
                ((TextInputLayout) activity.findViewById(R.id.login_email_password_wrapper)).getError().toString());
        // No user is stored, so the login request was never made.
        assertNull(SettingsMy.getActiveUser(activity));
    }

    @Test
    public void refusedLoginSaysSo() {
        MainActivity activity = startApp();
        type(activity, R.id.login_email_phone_wrapper, "pg01");
        type(activity, R.id.login_email_password_wrapper, "wrong");
        click(activity.findViewById(R.id.login_email_confirm));
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text comes from the stub's refusal for a wrong password.
        assertEquals("Tên đăng nhập hoặc mật khẩu không đúng", ShadowToast.getTextOfLatestToast());
        assertNull(SettingsMy.getActiveUser(activity));
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void automaticTimeOffOffersTheDateSettings() {
        // Overrides the AUTO_TIME value of 1 that startStub sets, which makes the app stop before
        // logging in.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        MainActivity activity = startApp();
        type(activity, R.id.login_email_phone_wrapper, "pg01");
        type(activity, R.id.login_email_password_wrapper, "123456");
        click(activity.findViewById(R.id.login_email_confirm));
        // The dialog is already showing after the click's looper idle, with no wait for the
        // server.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.CheckTimeAuto), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button sends the user to the system date settings, and still no user is
        // saved.
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(SettingsMy.getActiveUser(activity));
    }

    @Test
    public void tappingTheVersionCopiesTheDeviceId() {
        MainActivity activity = startApp();
        click(activity.findViewById(R.id.txt_copyright));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the device id is copied, not the version part of the line.
        assertEquals("a1b2c3d4e5f6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void forgotPasswordShowsTheAnswer() {
        MainActivity activity = startApp();
        click(activity.findViewById(R.id.txt_forgot));
        // The forgot link starts a separate activity whose class is ForgotPasswordFragment.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgotPasswordFragment.class.getName(), intent.getComponent().getClassName());

        // Builds that activity from the captured intent, since Robolectric does not launch started
        // activities by itself.
        ForgotPasswordFragment forgot = Robolectric.buildActivity(ForgotPasswordFragment.class, intent).setup().get();
        ((TextView) forgot.findViewById(R.id.edt_user_name)).setText("pg01");
        click(forgot.findViewById(R.id.btn_send));
        TextView result = forgot.findViewById(R.id.txt_result);
        waitFor("the answer", () -> result.length() > 0);
        // The answer shown is the stub's reply naming pg01's address.
        assertEquals("Yêu cầu đặt lại mật khẩu đã được gửi tới pg01@example.com", result.getText().toString());
    }
}
