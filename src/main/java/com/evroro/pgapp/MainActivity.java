package com.evroro.pgapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.GsonRequest;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.entities.Consumer;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.GiftPromoTracking;
import com.evroro.pgapp.entities.Product;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.interfaces.LoginDialogInterface;
import com.evroro.pgapp.utils.Camera;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.fragment.ChooseGiftFragment;
import com.evroro.pgapp.ux.fragment.DisplayImageFragment;
import com.evroro.pgapp.ux.fragment.ImageShopFragment;
import com.evroro.pgapp.ux.fragment.Order1Fragment;
import com.evroro.pgapp.ux.fragment.OrderFragment;
import com.evroro.pgapp.ux.fragment.ProductScanFragment;
import com.evroro.pgapp.ux.fragment.QrCodeFragment;
import com.evroro.pgapp.ux.fragment.SalesFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment;
import com.evroro.pgapp.ux.fragment.login.LoginFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one activity: the toolbar the screens set up, and the moves between the screens.
 * Without an active user it shows the login, else the sales list.
 */
public class MainActivity extends AppCompatActivity implements LoginDialogInterface {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public TextView txtTitle;
    public Toolbar toolbar;
    public View bottomBar, bottomBartl, icon_home, navigationBack, layout_back, viewInfo;
    private ProgressDialog progressDialog;

    private final LocationListener locationListener = location -> {
        GlobaDataHolder.lat = location.getLatitude();
        GlobaDataHolder.lng = location.getLongitude();
        GlobaDataHolder.accuracy = location.getAccuracy();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        txtTitle = findViewById(R.id.txt_title);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBartl = findViewById(R.id.bottom_bar_tl);
        icon_home = findViewById(R.id.icon_home);
        navigationBack = findViewById(R.id.navigation_back);
        layout_back = findViewById(R.id.layout_back);
        viewInfo = findViewById(R.id.view_info);
        progressDialog = Utils.generateProgressDialog(this, false);
        startLocationUpdates();

        if (savedInstanceState == null) {
            if (SettingsMy.getActiveUser(this) == null) {
                replaceFragment(LoginFragment.newInstance(), false);
            } else {
                onSaleSelected();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.main_content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Starts a screen that back does not leave: the screens before it are dropped.
     */
    private void startOver(Fragment fragment) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(fragment, false);
    }

    /**
     * The token for the user's name and password, then his details; he becomes the active user.
     */
    @Override
    public void login(String userName, String password) {
        progressDialog.show();
        StringRequest tokenRequest = new StringRequest(Request.Method.POST, EndPoints.USER_LOGIN_EMAIL, response -> {
            try {
                getUserInfo(userName, new JSONObject(response).getString("access_token"));
            } catch (JSONException e) {
                progressDialog.cancel();
                MsgUtils.showToast(this, 2, null, MsgUtils.ToastLength.LONG);
            }
        }, error -> {
            progressDialog.cancel();
            MsgUtils.logAndShowErrorMessage(this, error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", userName);
                params.put("password", password);
                return params;
            }
        };
        tokenRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        tokenRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(tokenRequest, "login_dialog_requests");
    }

    private void getUserInfo(String userName, String accessToken) {
        JsonRequest request = new JsonRequest(Request.Method.GET, String.format(EndPoints.GET_USER_INFO, userName), null, response -> {
            progressDialog.cancel();
            User user = GsonRequest.GSON.fromJson(response.toString(), User.class);
            user.setAccessToken(accessToken);
            SettingsMy.setActiveUser(user);
            SettingsMy.setUserEmailHint(userName);
            onSaleSelected();
        }, error -> {
            progressDialog.cancel();
            MsgUtils.logAndShowErrorMessage(this, error);
        }, getSupportFragmentManager(), accessToken);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
    }

    public void onSaleSelected() {
        startOver(SalesFragment.newInstance());
    }

    public void onImageShopSelected(Customer customer) {
        replaceFragment(ImageShopFragment.newInstance(customer), true);
    }

    public void onDisplayImageSelected(Customer customer, String next) {
        startOver(DisplayImageFragment.newInstance(customer, next));
    }

    public void on8StepsSelected(Customer customer) {
        startOver(StepsFragment.newInstance(customer));
    }

    public void onCreateOrderSelected(Customer customer) {
        replaceFragment(OrderFragment.newInstance(customer), true);
    }

    public void onOrder1Selected(Customer customer, Consumer consumer, GiftPromoTracking giftInfo) {
        replaceFragment(Order1Fragment.newInstance(customer, consumer, giftInfo), true);
    }

    public void onChooseGiftSelected(Customer customer, Consumer consumer, float point) {
        replaceFragment(ChooseGiftFragment.newInstance(customer, consumer, point), true);
    }

    public void onQrCodeSelected(boolean isCountStock, List<Product> products) {
        replaceFragment(QrCodeFragment.newInstance(isCountStock, products), true);
    }

    public void onViewProductScanSelected() {
        replaceFragment(ProductScanFragment.newInstance(), true);
    }

    /**
     * Starts the capture that the camera's builder prepared; its result goes to the fragment.
     */
    public void setCamera(Camera camera) {
        if (camera != null) {
            camera.takePicture();
        }
    }

    /**
     * True when the camera and location are allowed; else asks for them and returns false.
     */
    public boolean requestAllPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startLocationUpdates();
    }

    /**
     * GlobaDataHolder's lat, lng and accuracy follow the GPS once location is allowed.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
        }
    }
}
