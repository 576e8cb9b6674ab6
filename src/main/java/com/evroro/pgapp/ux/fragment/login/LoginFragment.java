/*
 * Shows the login form and hands the typed account and password to the host activity through
 * LoginDialogInterface. onAttach stores the host if it implements that interface, onCreateView
 * inflates the layout and wires the inputs and buttons, and onDetach drops the host again. Both
 * the confirm button and the keyboard send action go through CheckTimeAutomatic. That method
 * requires the device's automatic time setting, then hides the keyboard, checks that both fields
 * are non-empty and only then calls login. A footer shows the app version and the device's
 * ANDROID_ID, which a tap copies to the clipboard.
 */
package com.evroro.pgapp.ux.fragment.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.interfaces.LoginDialogInterface;
import com.evroro.pgapp.interfaces.OnSingleClickListener;
import com.evroro.pgapp.interfaces.OnTouchPasswordListener;
import com.evroro.pgapp.interfaces.PopupInterface;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.dialog.WarnDialog;
import com.evroro.pgapp.ux.fragment.ForgotPasswordFragment;
import com.google.android.material.textfield.TextInputLayout;

import timber.log.Timber;

public class LoginFragment extends Fragment implements View.OnClickListener {

    public static final String MSG_RESPONSE = "response: %s";

    private TextInputLayout loginEmailPhoneWrapper;
    private TextView txtChangePass,txtCopyright;

    private TextInputLayout loginEmailPasswordWrapper;

    private LoginDialogInterface loginDialogInterface;

    /**
     * Device id shown in the footer. It stays empty until getVersion() fills it, and the footer
     * click listener reads it to choose between an error toast and copying.
     */
    private String FID = "";

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves this field null;
        // invokeLoginWithEmail then returns without logging in.
        if (context instanceof LoginDialogInterface) {
            loginDialogInterface = (LoginDialogInterface) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("%s - OnCreateView",getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the fields and
        // button stay reachable. getActivity() must be non-null at this point.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Order matters: prepareInputBoxes assigns txtCopyright, which prepareActionButtons writes
        // to at once, so swapping these two calls would throw a NullPointerException.
        initView(view);
        prepareInputBoxes(view);
        prepareActionButtons(view);

        return view;
    }

    private void initView(View view) {

        txtChangePass = view.findViewById(R.id.txt_forgot);
        txtChangePass.setOnClickListener(this);
    }


    private enum FormState {
        BASE, REGISTRATION, EMAIL, FORGOTTEN_PASSWORD, CODE
    }

    private void prepareInputBoxes(View view) {
        txtCopyright = view.findViewById(R.id.txt_copyright);
        loginEmailPhoneWrapper = view.findViewById(R.id.login_email_phone_wrapper);
        EditText loginEditText = loginEmailPhoneWrapper.getEditText();
        // Prefills the account box with the stored hint. getEditText() returns null when the
        // wrapper has no EditText child.
        if (loginEditText != null) {
            loginEditText.setText(SettingsMy.getUserEmailHint());
        }

        loginEmailPasswordWrapper = view.findViewById(R.id.login_email_password_wrapper);

        EditText passwordEditText = loginEmailPasswordWrapper.getEditText();

        passwordEditText.setOnTouchListener(new OnTouchPasswordListener(passwordEditText));

        if (passwordEditText != null) {
            // 124: custom IME action id of the password field
            passwordEditText.setOnEditorActionListener((textView, keyId, event) -> {
                boolean handled = false;
                // Returning true consumes these two actions so the editor does not also handle
                // them; any other action returns false and falls through.
                if (keyId == EditorInfo.IME_ACTION_SEND || keyId == 124) {
                    CheckTimeAutomatic();
                    handled = true;
                }
                return handled;
            });
        }
    }

    private void prepareActionButtons(View view) {

        //Lay version ungdung và ma thiet bi
        txtCopyright.setText("V"+ getVersion() +"\r\n"+FID);

        // The footer text above is built left to right, so getVersion() runs and fills FID before
        // FID is appended: V plus the version name, then the id on its own line. A tap copies FID
        // as plain text with an empty label, or shows an error toast while it is still empty.
        txtCopyright.setOnClickListener(v -> {
            if(FID.isEmpty())
                MsgUtils.showToast(getActivity(),  2, "Không load được mã thiết bị", MsgUtils.ToastLength.SHORT);
            else
             {
                 ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                 ClipData clip = ClipData.newPlainText("", FID);
                 clipboard.setPrimaryClip(clip);
                 Toast.makeText(getActivity(), "Đã sao chép mã thiết bị", Toast.LENGTH_LONG).show();
             }
        });

        Button loginEmailButton = view.findViewById(R.id.login_email_confirm);

        // Same entry point as the keyboard send action, so both paths get the time check before
        // any login.
        loginEmailButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CheckTimeAutomatic();

            }
        });
    }


    public void CheckTimeAutomatic() {
        // Login proceeds only with automatic date and time enabled; otherwise a warning dialog
        // appears and nothing is sent.
        if (Utils.isTimeAutomatic(getActivity())) {
            invokeLoginWithEmail();
        } else {
            WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }

                // Only this callback acts: it opens the system date settings with request code 0.
                // The other three callbacks are empty.
                @Override
                public void warnDialog() {
                    startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                }
            }).show(getFragmentManager(),"WarnDialog");
        }
    }

    public String getVersion()
    {
        String version = "";

        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
            version = pinfo.versionName;
            // The id is read once and cached in FID. It sits after the versionName line, so a
            // NameNotFoundException skips it, leaving both the returned version and FID empty.
            if (FID.isEmpty())
                FID = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

         return version;
    }

    private void invokeLoginWithEmail() {
        // The keyboard is hidden before the host check, so with no host, hiding it is the only
        // effect.
        hideSoftKeyboard();

        if (loginDialogInterface == null) {
            return;
        }

        // The getEditText() results below need no null check, because isRequiredFields returns
        // false when either is null.
        if (isRequiredFields(loginEmailPhoneWrapper, loginEmailPasswordWrapper)) {
            loginDialogInterface.login(loginEmailPhoneWrapper.getEditText().getText().toString(),
                    loginEmailPasswordWrapper.getEditText().getText().toString());
        }
    }

    private void hideSoftKeyboard() {
        // Returns early while detached or before the view exists, when there is no window token to
        // pass to the input method manager.
        if (getActivity() == null || getView() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private boolean isRequiredFields(TextInputLayout loginEmailWrapper, TextInputLayout loginPasswordWrapper) {
        if (loginEmailWrapper == null || loginPasswordWrapper == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(),2, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        EditText emailEditText = loginEmailWrapper.getEditText();
        EditText passwordEditText = loginPasswordWrapper.getEditText();
        if (emailEditText == null || passwordEditText == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null editTexts in wrappers.");
            MsgUtils.showToast(getActivity(),2, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        boolean emailRequired = true;
        // Only an exactly empty text fails; a value of spaces passes. Both fields are checked
        // without short-circuit so each shows its own error in one pass, and
        // setErrorEnabled(false) clears an error left from an earlier try.
        if ((emailEditText.getText().toString()).equalsIgnoreCase("")) {
            loginEmailWrapper.setErrorEnabled(true);
            loginEmailWrapper.setError(getString(R.string.Required_field));
            emailRequired = false;
        } else {
            loginEmailWrapper.setErrorEnabled(false);
        }

        boolean passwordRequired = true;
        if ((passwordEditText.getText().toString()).equalsIgnoreCase("")) {
            loginPasswordWrapper.setErrorEnabled(true);
            loginPasswordWrapper.setError(getString(R.string.Required_field));
            passwordRequired = false;
        } else {
            loginPasswordWrapper.setErrorEnabled(false);
        }

        // For example, an empty account with a filled password gives false, and the error appears
        // only under the account box.
        boolean allFilled = emailRequired && passwordRequired;

        if (!allFilled) {
            Timber.e("Some fields are required.");
        }

        return allFilled;
    }



    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests tagged login_dialog_requests in the application's shared request queue
        // whenever the fragment stops.
        MyApplication.getInstance().getRequestQueue().cancelAll("login_dialog_requests");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; invokeLoginWithEmail checks for null, so a later attempt cannot reach
        // a host that is gone.
        loginDialogInterface = null;
    }

    @Override
    public void onClick(View v) {
        // initView routes txtChangePass here; clicks from any other id are ignored.
        if (v.getId() == R.id.txt_forgot)
            startActivity(new Intent(getActivity(), ForgotPasswordFragment.class));
    }
}
