/*
 * Sends a user name to the password reset endpoint and shows the server's message code. Each tap
 * on send builds a fresh JSON body and queues an uncached POST. The result text is replaced on
 * each answer, and errors go to the shared error helper.
 */
package com.evroro.pgapp.ux.fragment;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.utils.MsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot password (an Activity, as LoginFragment starts it with an Intent): asks the API to reset
 * the password of a user name and shows the answer.
 */
public class ForgotPasswordFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        EditText edtUserName = findViewById(R.id.edt_user_name);
        TextView txtResult = findViewById(R.id.txt_result);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            JSONObject body = new JSONObject();
            try {
                // With a literal key and a String value, put is not expected to throw; if it does,
                // the tap does nothing.
                body.put("UserName", edtUserName.getText().toString());
            } catch (JSONException e) {
                return;
            }
            JsonRequest request = new JsonRequest(Request.Method.POST, EndPoints.USER_RESET_REQUEST, body,
                    response -> txtResult.setText(response.optString("MessageCode")),
                    error -> MsgUtils.logAndShowErrorMessage(this, error), getSupportFragmentManager(), null);
            request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            request.setShouldCache(false);
            // The tag groups this request with others queued under the same name in the app's
            // queue.
            MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
        });
    }
}
