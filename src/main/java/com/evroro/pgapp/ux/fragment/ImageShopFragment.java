/*
 * Runs the photo check-in screen for one customer visit: photos are taken per shoot type, then a
 * check-in location record is posted, then one photo record per image, and, when the close box is
 * ticked, a checkout record. The save button drives the chain checkWorkHour, handleCheck, check,
 * uploadCheckIN, uploadOutlet and then checkout with uploadCheckOUT, or a move to the next screen.
 * Each step starts only from the previous step's success callback. The shared progressDialog stays
 * open across the chain and is cancelled wherever the chain stops. Captured photos live in list,
 * and listImageDisplay holds those of the shoot type picked in the spinner. Server replies and
 * errors are also written to a local SQLite database.
 */
package com.evroro.pgapp.ux.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.GlobaDataHolder;
import com.evroro.pgapp.MainActivity;
import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.GsonRequest;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.api.QueryAPI;
import com.evroro.pgapp.database.Database;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.Image;
import com.evroro.pgapp.entities.Reason;
import com.evroro.pgapp.entities.ReasonsResponse;
import com.evroro.pgapp.entities.SaveData;
import com.evroro.pgapp.entities.TypeOfShoots;
import com.evroro.pgapp.entities.TypeShootResponse;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.interfaces.ImageInterface;
import com.evroro.pgapp.interfaces.OnSingleClickListener;
import com.evroro.pgapp.interfaces.PopupInterface;
import com.evroro.pgapp.utils.Camera;
import com.evroro.pgapp.utils.ImageUtils;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.pgapp.ux.dialog.FullImageDialog;
import com.evroro.pgapp.ux.dialog.WarnDialog;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageShopFragment extends Fragment {
    private TextView txtWarn;
    /**
     * list holds every photo captured on this screen across all shoot types. handleCheck counts
     * its distinct type ids and uploadOutlet sends one record per entry. listImageDisplay is
     * rebuilt from it by getImageTypeofShoots.
     */
    private List<Image> list, listImageDb;
    private ImageRecycleviewAdapter adapter;
    private RecyclerView recyclerViewImage;
    private ImageView imgChooseImage;
    private EditText edtNote;
    private Button btnSave;
    private CheckBox checkBoxClose;
    /**
     * Filled by setTypeOfShoot from the server reply. Its size is the number of distinct types
     * handleCheck asks for, and it bounds the automatic move to the next type after each photo.
     */
    private List<TypeOfShoots> listTypeOfShoots;
    private AppCompatSpinner spinnerReason;
    private ArrayAdapter<Reason> arrayAdapter;


    /**
     * Passed to the Camera builder and matched in onActivityResult to recognise a finished
     * capture.
     */
    private final int REQUEST_CAMERA = 123;
    /**
     * Request code for the system delete-confirmation screen started by createDeleteRequest on
     * Android 11 and later.
     */
    private final int REQUEST_DELETE_IMAGE = 124;
    /**
     * Only onRequestPermissionsResult compares against this code, and a match there opens the
     * camera again.
     */
    private final int REQUEST_PICTURE = 122;
    /**
     * Shared by every request in this fragment. A call shows it, and the response and error
     * handlers cancel it.
     */
    private ProgressDialog progressDialog;
    private User user;
    /**
     * Set by the reason spinner and sent with every photo record. The value "CL00" makes the note
     * mandatory in handleCheck. Because it is static it outlives this fragment, until
     * uploadCheckOUT resets it to "".
     */
    public static String reasonCode = "";
    private String idTypeShoot = "";
    /**
     * Id and type of the shoot type selected in spinnerImage. Every new photo is tagged with both,
     * and id also forms the middle part of the saved file name.
     */
    private static String id, type;
    /**
     * "1" while the close checkbox is ticked and "0" otherwise. It picks the closing branch in
     * handleCheck, is sent as IsClose, and decides whether uploads end in checkout.
     */
    private String checkcancel = "";
    /**
     * isSave is only declared in this file and is not read here.
     */
    private boolean isSave = false;
    /**
     * Holds the photos in list whose type matches the selected shoot type. It backs the recycler
     * adapter, and its size enforces the four-photo limit.
     */
    private List<Image> listImageDisplay;

    // vị trí của Spinner
    public int position;
    /**
     * Built in takepicture and handed to MainActivity. onActivityResult reads the captured file
     * path back from it.
     */
    private Camera camera;

    // thư mục chứa ảnh
    private String storage = "";

    // request xóa
    private Image selectedDeleteImage;


    /**
     * Loaded in onCreate. setData copies its fields into the static strings below, and
     * uploadCheckOUT blanks its visit fields and saves it again.
     */
    private SaveData saveData;
    /**
     * These static copies are set by setData. cpnyCode is written into both local tracking tables.
     */
    public static String cpnyCode;
    public static String custCode;
    public static String sessionNbr;
    public static String name;

    public static String custClassCode;


    public static String code;
    /**
     * Selecting an item here changes id, type and position, and refreshes the displayed photos.
     */
    public AppCompatSpinner spinnerImage;
    private Customer customer;

    /**
     * The customer goes into the argument Bundle, so a fragment that the system recreates keeps it.
     */
    public static ImageShopFragment newInstance(Customer customer) {
        // danh dau doi tuong
        ImageShopFragment fragment = new ImageShopFragment();
        // tuyen doi tuong
        Bundle args = new Bundle();
        // Storing the customer in the arguments is what lets onCreate read it back with
        // getSerializable.
        args.putSerializable("customer", customer);
        fragment.setArguments(args);
        // gan gia tri
        fragment.customer = customer;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is what makes the system call onPrepareOptionsMenu for this
        // fragment.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // getArguments() is non-null only when the fragment was made through newInstance.
        customer = (Customer) getArguments().getSerializable("customer");
        saveData = SettingsMy.getSaveData();
        // user can be null, and checkWorkHour, uploadCheckIN and uploadCheckOUT then send nothing.
        user = SettingsMy.getActiveUser(getContext());
        // The dialog is created once here and reused by all requests.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The statements below adjust MainActivity's shared toolbar for this screen: the title is
        // shown, home icon and bottom bars are hidden, and the back arrow is visible.
        View rootView = inflater.inflate(R.layout.fragment_image_shop, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Chụp hình check in");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBartl.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewInfo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ((MainActivity) getActivity()).onSaleSelected();
            }
        });

        // initView must run first because it looks up the views and creates the lists that the
        // later calls use.
        initView(rootView);
        setData();
        // getReason and getTypeOfShoot each start an asynchronous request, so the spinners fill in
        // later, in either order.
        getReason();
        getTypeOfShoot();
        // eventCheckbox resets checkcancel to "0" and hides the reason spinner on every view
        // creation.
        eventCheckbox();
        // listImageDisplay is still empty here, so the camera button is shown.
        checkEmpty(listImageDisplay);
        eventSave();
        eventTakePicture();

        return rootView;
    }

    /**
     * Check thời gian hệ thống với serrver trước khi check in
     */
    public void checkWorkHour() {
        // The dialog stays up through handleCheck and the uploads. Only the branches that stop the
        // chain cancel it.
        if (progressDialog != null) {
            progressDialog.show();
        }
        // No request is built unless a user is logged in.
        if (user != null) {
            // The device's current hour and day go into the URL, so the server can judge the
            // phone's clock.
            String url = String.format(EndPoints.CHECK_WORK_HOUR, Utils.getCurrentHour(), Utils.getCurrentDay());
            JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // res stays 0 when "results" is missing or unreadable, so such a reply is
                    // treated like an ended work session.
                    int res = 0;
                    try {
                        res = response.getInt("results");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A result of 0 means the work session is over, and -2 means the phone's time
                    // setting is wrong. Any other value continues to handleCheck with the dialog
                    // still open.
                    if (res == 0) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        WarnDialog.newInstance("Thông báo", "Hết phiên làm việc", new PopupInterface() {
                            @Override
                            public void successDialog() {

                            }

                            @Override
                            public void warnDialog() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void yesOption() {

                            }
                        }).show(getFragmentManager(), "WarnDialog");

                    } else if (res == -2) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {

                            @Override
                            public void warnDialog() {

                                // Opens the system date and time settings. The request code 0 is
                                // not handled in onActivityResult.
                                startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);

                            }

                            @Override
                            public void successDialog() {

                            }

                            @Override
                            public void noOption() {

                            }

                            @Override
                            public void yesOption() {

                            }
                        }).show(getFragmentManager(), "WarnDialog");

                    } else {
                        // The server accepted the time, so the photo and location rules are
                        // checked next.
                        handleCheck();
                    }
                }

            }, error -> {
                // A network error ends the chain here, and the reason is shown to the user.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }, getFragmentManager(), user.getAccessToken());

            jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            // Caching is off so that every save asks the server afresh.
            jsonRequest.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "main_activity_requests");
        }
    }

    private void eventSave() {
        // OnSingleClickListener is used so that each tap starts the whole check chain from the
        // time check.
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                checkWorkHour();
            }
        });
    }

    /**
     * Counts the distinct type ids among the images: A,A,B and A,B,A both give typeCount 2.
     */
    private void handleCheck() {
        // GPS must be on before anything is sent. Otherwise the GPS error dialog is shown at the
        // end of this method.
        if (Utils.onOffGps(getActivity())) {
            // This is the closing branch, where the close checkbox is ticked and the flow ends in
            // a checkout.
            if (checkcancel.equalsIgnoreCase("1")) {
                // No photo at all. Only offline photo mode can let this pass.
                if (list.size() <= 0) {
                    // Kiểm tra chế độ offline của điện thoại
                    // nếu TRUE thì cho phép
                    if (Utils.isTakePhotoOffline(getActivity())) {
                        // Customers whose type equals Utils.getMon() need photos even in offline
                        // mode. Other customers continue with no photos, and uploadOutlet then
                        // goes straight to checkout.
                        if (customer.getType().equalsIgnoreCase(Utils.getMon())) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                        } else {
                            check(customer);
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                    }
                } else {
                    int typeCount = 0;
                    Set<String> ids = new HashSet<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Images with an empty id have no shoot type and are not counted.
                        if (!list.get(i).getId().equalsIgnoreCase("")) {
                            // Ids are lowercased before Set.add, which returns false for one
                            // already present, so "T1" and "t1" count once.
                            if (ids.add(list.get(i).getId().toLowerCase())) {
                                // idTypeShoot ends up holding the last newly seen id.
                                idTypeShoot = list.get(i).getId();
                                ++typeCount;

                            }
                        }
                    }
                    // Closing needs typeCount to reach the number of shoot types loaded from the
                    // server. If the type list never loaded, its size is 0 and any non-empty list
                    // passes.
                    if (typeCount >= listTypeOfShoots.size()) {

                        // Reason code CL00 needs a non-blank note. Without one the warning text is
                        // shown and nothing is sent.
                        if (reasonCode.equalsIgnoreCase("CL00") && edtNote.getText().toString().trim().equalsIgnoreCase("")) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }

                            txtWarn.setVisibility(View.VISIBLE);
                        } else {

                            // The warning is hidden again once the rule is met.
                            txtWarn.setVisibility(View.GONE);
                            check(customer);
                        }
                    } else {
                        // Kiểm tra chế độ offline của điện thoại
                        // nếu TRUE thì cho phép
                        if (Utils.isTakePhotoOffline(getActivity())) {
                            // Even in offline mode, Utils.getMon() customers must cover every type
                            // before closing.
                            if (customer.getType().equalsIgnoreCase(Utils.getMon())) {
                                // idTypeShoot is reset so that a later attempt starts from a blank
                                // value.
                                idTypeShoot = "";
                                MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                            } else {
                                // Emptying the lists makes uploadOutlet skip its request, so the
                                // check-in record is followed by the checkout.
                                list.clear();
                                // All three lists are emptied so that nothing captured so far is
                                // sent.
                                listImageDisplay.clear();
                                listImageDb.clear();
                                check(customer);
                            }
                        } else {
                            // Without offline mode, closing with missing types is refused.
                            idTypeShoot = "";
                            MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                        }

                    }
                }
            } else {
                // This is the normal visit branch, with the box unticked. Success here ends in
                // on8StepsSelected, or skips uploads with "next".
                if (list.size() <= 0) {
                    // Kiểm tra chế độ offline của điện thoại
                    // nếu TRUE thì cho phép
                    if (Utils.isTakePhotoOffline(getActivity())) {
                        if (customer.getType().equalsIgnoreCase(Utils.getMon())) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // The branches that stop the chain cancel the dialog, so the screen
                            // becomes usable again.
                            MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // In offline mode a customer that does not need photos skips check-in
                            // and upload entirely. The lists are cleared and MainActivity is told
                            // to go on with "next".
                            list.clear();
                            listImageDisplay.clear();
                            listImageDb.clear();
                            ((MainActivity) getActivity()).onDisplayImageSelected(customer, "next");
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                    }
                } else {
                    // The count works as above. For example, with three types loaded and photos
                    // tagged A, A, B, typeCount is 2, which is below 3, so the offline rules below
                    // decide.
                    int typeCount = 0;
                    Set<String> ids = new HashSet<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).getId().equalsIgnoreCase("")) {
                            if (ids.add(list.get(i).getId().toLowerCase())) {
                                idTypeShoot = list.get(i).getId();
                                ++typeCount;
                            }
                        }
                    }

                    // Every loaded type has at least one photo, so the check-in record is sent.
                    if (typeCount >= listTypeOfShoots.size()) {

                        check(customer);

                    } else {
                        // Kiểm tra chế độ offline của điện thoại
                        // nếu TRUE thì cho phép
                        if (Utils.isTakePhotoOffline(getActivity())) {
                            // In offline mode, Utils.getMon() customers are still held to the full
                            // type count.
                            if (customer.getType().equalsIgnoreCase(Utils.getMon())) {

                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                                idTypeShoot = "";
                                MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                                // Partial photos are dropped rather than sent, and the flow moves
                                // on to the next screen.
                                list.clear();
                                listImageDisplay.clear();
                                listImageDb.clear();


                                ((MainActivity) getActivity()).onDisplayImageSelected(customer, "next");
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // idTypeShoot is reset before the user is asked for the missing types.
                            idTypeShoot = "";
                            MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                        }

                    }
                }
            }


        } else {
            // With GPS off, the dialog is cancelled before Utils shows its GPS error dialog.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Utils.showDialogErrorGPS(getActivity());
        }
    }

    /**
     * Loads the list of close reasons for the reason spinner. It is shown only while the close box
     * is ticked.
     */
    public void getReason() {
        if (progressDialog != null) {
            progressDialog.show();

        }
        String url = EndPoints.GET_TABLE_REASON;
        GsonRequest<ReasonsResponse> gsonRequest = new GsonRequest<>(Request.Method.GET, url, null, ReasonsResponse.class, new Response.Listener<ReasonsResponse>() {
            @Override
            public void onResponse(ReasonsResponse response) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // An empty or missing list leaves the spinner without an adapter, so reasonCode
                // keeps its previous value.
                if (response.getList() != null && response.getList().size() > 0) {
                    setReason(response.getList());

                }

            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // A failure only shows a message. The spinner stays empty.
            MsgUtils.logAndShowErrorMessage(getActivity(), error);

        }, getFragmentManager(), user.getAccessToken());

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

    private void setReason(List<Reason> list) {
        // Each Reason is shown using its toString(), in the platform's one-line dropdown layout.
        arrayAdapter = new ArrayAdapter<Reason>(getActivity(), android.R.layout.simple_dropdown_item_1line, list);
        spinnerReason.setAdapter(arrayAdapter);
        spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Reason item = (Reason) adapterView.getItemAtPosition(i);
                // Spinner reports its initial selection as well, so reasonCode takes the first
                // reason's code without a tap.
                reasonCode = item.getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void eventCheckbox() {
        // Every new view starts unticked and with the reason spinner hidden, whatever the previous
        // screen left.
        checkcancel = "0";
        checkBoxClose.setChecked(false);
        spinnerReason.setVisibility(View.GONE);
        checkBoxClose.setOnCheckedChangeListener((compoundButton, b) -> {
            // Ticking shows the reason spinner and marks the visit as closing, and unticking
            // reverses both.
            if (b) {
                checkcancel = "1";
                spinnerReason.setVisibility(View.VISIBLE);
            } else {
                checkcancel = "0";
                spinnerReason.setVisibility(View.GONE);
            }
        });
    }

    private void checkEmpty(List<Image> list) {
        // The camera button hides at exactly four photos of the current type, the same limit
        // eventTakePicture enforces with its toast.
        if (list.size() == 4) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    private void setTypeOfShoot(List<TypeOfShoots> list) {
        // Clear followed by addAll keeps the same list object, whose size handleCheck and
        // onActivityResult read.
        listTypeOfShoots.clear();
        listTypeOfShoots.addAll(list);
        ArrayAdapter<TypeOfShoots> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, list);

        // The listener is attached before the adapter, so the initial selection of the first type
        // also sets id, type and position.
        spinnerImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // position follows the spinner, and onActivityResult advances from it after each
                // photo.
                position = i;
                TypeOfShoots item = (TypeOfShoots) adapterView.getItemAtPosition(i);
                id = item.getId();
                type = item.getType();
                // Selecting a type rebuilds the strip to show only photos of that type.
                getImageTypeofShoots(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerImage.setAdapter(adapter);
    }

    private void getTypeOfShoot() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // "CI" asks the server for the shoot types used at check-in.
        String url = String.format(EndPoints.GET_TYPE_SHOOT, "CI");

        GsonRequest<TypeShootResponse> gsonRequest = new GsonRequest<>(Request.Method.GET, url, null, TypeShootResponse.class, new Response.Listener<TypeShootResponse>() {
            @Override
            public void onResponse(TypeShootResponse response) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // An empty reply leaves listTypeOfShoots empty. handleCheck then treats any
                // non-empty photo list as covering every type.
                if (response.getList() != null && response.getList().size() > 0) {
                    setTypeOfShoot(response.getList());

                }

            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            MsgUtils.logAndShowErrorMessage(getActivity(), error);

        }, getFragmentManager(), user.getAccessToken());

        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }

    private void getImageTypeofShoots(String type) {
        // The display list is rebuilt from list on each call rather than patched.
        listImageDisplay.clear();
        for (Image image : list) {
            if (image.getType().equalsIgnoreCase(type)) {
                listImageDisplay.add(image);
            }
        }
        // A new adapter is made on each call. Tapping a photo opens it full size in
        // FullImageDialog.
        adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
            @Override
            public void onImageSelected(Image image) {
                FullImageDialog.newInstance(image, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        // Choosing the photo in the dialog replaces it: the old one is deleted,
                        // then the permission check opens the camera again.
                        deleteImage(image);
                        requestPermission();
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        deleteImage(image);
                    }
                }).show(getFragmentManager(), "FullImageDialog");
            }

            @Override
            public void onImageDelete(Image image) {
                // Deleting from the strip goes through the same delete flow as the dialog.
                deleteImage(image);
            }


        });
        recyclerViewImage.setAdapter(adapter);

        // The camera button state follows the count of the type now shown.
        checkEmpty(listImageDisplay);

    }

    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // More than three photos of the current type means the limit of four is reached.
                if (listImageDisplay.size() > 3) {

                    MsgUtils.showToast(getActivity(), 1, "Tối đa chụp 4 tấm", MsgUtils.ToastLength.SHORT);
                } else {

                    requestPermission();
                }
            }
        });
    }

    private void requestPermission() {
        // requestAllPermission lives in MainActivity. A false result stops the capture and shows a
        // notice instead.
        boolean result = ((MainActivity) getActivity()).requestAllPermission();
        if (result == false) {
            WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh và vị trí cho ứng dụng", new PopupInterface() {
                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getFragmentManager(), "WarnDialog");
            return;
        }
        // Permissions are in place, so the camera is set up.
        takepicture();
    }

    /**
     * get results result premission
     *
     * @param requestCode: mã yêu cầu quyền
     * @param permissions: mảng chứa danh sách quyền
     * @param grantResults: kết quả yêu cầu quyền
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_PICTURE retries the camera. Other request codes are left to the superclass.
        if (requestCode == REQUEST_PICTURE) {
            takepicture();
        }
    }

    private void takepicture() {
        try {
            // Configures a capture that corrects orientation, saves a JPEG 400 pixels high in
            // "pics", and reports back with REQUEST_CAMERA.
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)// xoay ảnh về hướng đúng
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setImageHeight(400)
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);
        } catch (Exception e) {
            // If building throws, camera keeps what it held before, and that value is still handed
            // to MainActivity below.
            e.printStackTrace();
        }
        // gan doi tuong da tuyen
        ((MainActivity) getActivity()).setCamera(camera);
    }

    private void setData() {

        // These statics take the visit data saved by an earlier screen. uploadCheckOUT blanks the
        // same fields after checkout.
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();


    }

    private void check(Customer customer) {
        // Same permission gate as requestPermission. On denial the dialog is also cancelled,
        // because the chain stops here.
        boolean result = ((MainActivity) getActivity()).requestAllPermission();
        if (result == false) {
            WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh và vị trí cho ứng dụng", new PopupInterface() {
                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getFragmentManager(), "WarnDialog");
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            return;
        }
        // The location comes from GlobaDataHolder, read at the moment of saving.
        uploadCheckIN(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy, customer);
    }

    public void uploadCheckIN(double lat, double lng, double accuracy, Customer customer) {

        if (user != null) {
            JSONObject param = new JSONObject();
            try {
                // The app version is sent as part of CreatedScreen, and the records go in the
                // lstPLTracking array.
                param.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                param.put("UserCode", user.getUserCode());

                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("CpnyCode", customer.getCpnyCode());
                jsonObject.put("SalesmanCode", user.getUserCode());
                jsonObject.put("CustomerCode", customer.getCode());
                // VisitDate and CheckTime both take Utils.getDay().
                jsonObject.put("VisitDate", Utils.getDay());
                // "CI" marks this as a check-in. uploadCheckOUT sends the same shape with "CO".
                jsonObject.put("Type", "CI");
                jsonObject.put("CheckTime", Utils.getDay());
                jsonObject.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
                jsonObject.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));

                jsonObject.put("Lat", lat);
                jsonObject.put("Lng", lng);
                jsonObject.put("Accuracy", accuracy);
                jsonObject.put("Note", "");
                jsonObject.put("ShiftCode", customer.getShiftCode());
                array.put(jsonObject);
                param.put("lstPLTracking", array);

                // The whole request body is written to the debug log.
                Log.d("kquaaa", param.toString());

            } catch (JSONException e) {
                // If the body cannot be built, nothing is sent and a generic toast is shown.
                MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                return;
            }

            String url = EndPoints.INSERT_TABLE_LOCATION_TRACKING;

            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // The raw reply is stored locally before it is parsed, so every reply is
                        // recorded whatever its outcome.
                        insertLocationTrackingLocal("CI", response.toString());

                        // Success arrives as a string and is compared case-insensitively with
                        // "false". Any other value counts as success.
                        String success = response.getString("Success");
                        if (success.equalsIgnoreCase("false")) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            String msg = response.getString("MessageCode");
                            // thông báo
                            MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);
                        } else {

                            // Only after the server accepts the check-in are the photo records
                            // sent.
                            uploadOutlet();

                        }

                    } catch (JSONException e) {
                        // A reply without Success or MessageCode is only printed. The chain stops
                        // with the dialog open.
                        e.printStackTrace();

                    }
                }

            }, error -> {

                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // The error text is also saved locally, in a row of type "CI".
                insertLocationTrackingLocal("CI", error.toString());
                MsgUtils.logAndShowErrorMessage(getActivity(), error);

            }, getFragmentManager(), user.getAccessToken());

            // tham so retry khi timeout
            jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            // Caching is off, and the request is queued under the "product_requests" tag.
            jsonRequest.setShouldCache(false);//khong lu cache
            //  Add the request object to the queue to be executed
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
        }
    }


    /**
     * upload trạng thái hoạt động
     */
    private void uploadOutlet() {

        // Photo records are sent only when photos exist. The else branch below covers a closing
        // visit with none.
        if (list.size() > 0) {
            if (user != null) {
                JSONObject param = new JSONObject();
                try {
                    param.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                    param.put("UserCode", user.getUserCode());

                    JSONArray array = new JSONArray();
                    // One record is sent per photo. The note, close flag and reason are the same
                    // on every record.
                    for (Image image : list) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("CpnyCode", customer.getCpnyCode());
                        jsonObject.put("SalesmanCode", user.getUserCode());
                        jsonObject.put("CustomerCode", customer.getCode());
                        jsonObject.put("ShiftCode", customer.getShiftCode());
                        jsonObject.put("VisitDate", Utils.getDay());

                        // TypeOfShoot carries the image's id. Base64 carries the picture data
                        // captured in onActivityResult.
                        jsonObject.put("TypeOfShoot", image.getId());
                        jsonObject.put("Image", image.getImageName());
                        jsonObject.put("Base64", image.getBase64());
                        jsonObject.put("CaptureTime", image.getSessionTime());
                        jsonObject.put("Note", edtNote.getText().toString().trim());
                        jsonObject.put("Status", "N");
                        jsonObject.put("IsClose", checkcancel);
                        jsonObject.put("ReasonCode", reasonCode);

                        array.put(jsonObject);
                        // The same array is put under the same key on each pass, so the last put
                        // holds all records.
                        param.put("lstPOPTracking", array);
                    }

                    Log.d("kquaaa", param.toString());

                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                // The records go to the outlet tracking endpoint instead of the location endpoint.
                String url = EndPoints.INSERT_TABLE_OUTLETTRACKING;

                JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Each reply, and each error below, adds one local row with the text
                            // in Note.
                            insertOutletTracking(response.toString());

                            String success = response.getString("Success");
                            if (success.equalsIgnoreCase("false")) {
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }
                                String msg = response.getString("MessageCode");
                                // thong bao
                                MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);
                            } else {
                                // A closing visit continues to checkout. An ordinary visit moves
                                // to the next step screen.
                                if (checkcancel.equalsIgnoreCase("1")) {
                                    checkout(customer);
                                } else {
                                    // cap nhat

                                    if (progressDialog != null) {
                                        // The dialog is cancelled here because the chain ends with
                                        // on8StepsSelected.
                                        progressDialog.cancel();
                                    }

                                    ((MainActivity) getActivity()).on8StepsSelected(customer);
                                }

                            }

                        } catch (JSONException e) {
                            // A reply missing Success or MessageCode is only printed.
                            e.printStackTrace();
                        }


                    }

                }, error -> {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // The error text is logged locally before the message is shown.
                    insertOutletTracking(error.toString());
                    MsgUtils.logAndShowErrorMessage(getActivity(), error);

                }, getFragmentManager(), user.getAccessToken());

                // tham so retry khi timeout
                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonRequest.setShouldCache(false);//khong lu cache
                // Add the request object to the queue to be executed
                MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
            }
        } else if (checkcancel.equalsIgnoreCase("1")) {
            // No photos to send (offline mode): the closed shop goes straight to checkout.
            checkout(customer);
        }

    }


    /**
     * upload ảnh
     */
    private void uploadImage() {

        // Android 10 (Q) and later upload through content Uris. Older versions read the files from
        // the storage folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uploadDeviceQ();

        } else {

            uploadDeviceP();
        }
    }

    private void uploadDeviceQ() {
        // uri and names are filled in the same order, so index i of each refers to the same photo.
        List<Uri> uri = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Image image : list) {
            Uri uriFile = ImageUtils.getUriFromFile(image.getImageName(), getActivity());
            uri.add(uriFile);
            names.add(image.getImageName());
        }

        HashMap<String, String> hash = new HashMap<>();
        // The empty HashMap is passed as the extra argument of updateAvatar1.
        QueryAPI.getInstance().updateAvatar1(getContext(),uri, names, new QueryAPI.ApiResponse<QueryAPI.ApiResult>() {
            @Override
            public void onCompletion(QueryAPI.ApiResult object) {

                // On success the follow-up is the same as in uploadOutlet: checkout when closing,
                // otherwise the next step screen.
                if (checkcancel.equalsIgnoreCase("1")) {
                    checkout(customer);
                } else {
                    // cap nhat

                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }

                    ((MainActivity) getActivity()).on8StepsSelected(customer);
                }
            }

            @Override
            public void onError(QueryAPI.ApiResult object) {
                // A failed upload only cancels the dialog, so the user stays on this screen.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        }, hash);
    }

    /**
     * Dùng android 9
     * chức năng đọc ghi file trên điện thoại
     */
    private void uploadDeviceP() {
        // tạo một mảng luư đếm số lần gửi
        final int[] count = {0};
        // storage is the photo folder set in initView.
        File file = new File(storage + "/");

        /**
         * nếu thư mục tồn tại
         */
        if (file.exists()) {
            // nếu số file lớn hơn 0
            List<File> files = Arrays.asList(file.listFiles());
            // An empty folder sends nothing, and the chain stops without a callback.
            if (files.size() == 0) {

            }
            // khong co mang thi khong can gui
            else if (Utils.checkNetwork(getActivity())) {

                // Without a network connection nothing is sent either.
                HashMap<String, String> hash = new HashMap<>();
                // Every file in the folder is uploaded, not only those in list, with the user code
                // as the last argument.
                QueryAPI.getInstance().updateAvatar(files, new QueryAPI.ApiResponse<QueryAPI.ApiResult>() {
                    @Override
                    public void onCompletion(QueryAPI.ApiResult object) {
                        // tăng số lần gửi lên 1
                        count[0]++;

                        // xoa list file
                        for (File f : files) {
                            // Files are deleted only after the upload succeeds, so a failed upload
                            // leaves them for a later attempt.
                            f.delete();
                        }

                        // The follow-up matches uploadDeviceQ: checkout when closing, otherwise
                        // the next step screen.
                        if (checkcancel.equalsIgnoreCase("1")) {
                            checkout(customer);
                        } else {
                            // cap nhat

                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }

                            ((MainActivity) getActivity()).on8StepsSelected(customer);
                        }

                    }

                    @Override
                    public void onError(QueryAPI.ApiResult object) {
                        // On error the files stay in place and only the dialog is cancelled.
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }


                }, hash, user.getUserCode());

            }
        }

    }


    private void checkout(Customer customer) {
        // Same permission gate as check, run before the checkout record is sent.
        boolean result = ((MainActivity) getActivity()).requestAllPermission();
        if (result == false) {
            WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh và vị trí cho ứng dụng", new PopupInterface() {
                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getFragmentManager(), "WarnDialog");
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            return;

        }
        // As in check, the location comes from GlobaDataHolder.
        uploadCheckOUT(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy, customer);

    }

    public void uploadCheckOUT(double lat, double lng, double accuracy, Customer customer) {
        // Sends a single "CO" record in the same shape as uploadCheckIN.
        if (user != null) {
            JSONObject param = new JSONObject();
            try {
                param.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                param.put("UserCode", user.getUserCode());

                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("CpnyCode", customer.getCpnyCode());
                jsonObject.put("SalesmanCode", user.getUserCode());
                jsonObject.put("CustomerCode", customer.getCode());
                jsonObject.put("VisitDate", Utils.getDay());
                // "CO" marks the checkout, and it pairs with the "CI" record sent earlier in the
                // same visit.
                jsonObject.put("Type", "CO");
                jsonObject.put("CheckTime", Utils.getDay());
                jsonObject.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
                jsonObject.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));

                // Location values here are read from GlobaDataHolder directly.
                jsonObject.put("Lat", GlobaDataHolder.lat);
                jsonObject.put("Lng", GlobaDataHolder.lng);
                jsonObject.put("Accuracy", GlobaDataHolder.accuracy);
                jsonObject.put("Note", "");
                jsonObject.put("ShiftCode", customer.getShiftCode());
                array.put(jsonObject);
                param.put("lstPLTracking", array);

                Log.d("kquaaa", param.toString());

            } catch (JSONException e) {
                MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                return;
            }

            // Checkout posts to the same location tracking endpoint as check-in.
            String url = EndPoints.INSERT_TABLE_LOCATION_TRACKING;

            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // This is the last request in the chain, so the dialog is cancelled before the
                    // reply is read.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    try {
                        // The raw reply is stored locally as a "CO" row before it is parsed.
                        insertLocationTrackingLocal("CO", response.toString());
                        String success = response.getString("Success");
                        if (success.equalsIgnoreCase("false")) {

                            // A refused checkout shows the server's MessageCode. The saved visit
                            // data is kept.
                            String msg = response.getString("MessageCode");
                            // thong bao
                            MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);
                        } else {

                            // lưu cuscode
                            saveData.setLastActivity("");
                            // Once checkout succeeds, the visit fields in saveData are blanked, so
                            // it no longer describes this customer's visit.
                            saveData.setCuscode("");
                            saveData.setName("");
                            saveData.setProjectCode("");
                            saveData.setSessionNbr("");
                            saveData.setCpnyCode("");
                            saveData.setProjectType("");
                            saveData.setCustClassCode("");
                            // The blanked data is saved back through SettingsMy.
                            SettingsMy.setSaveData(saveData);

                            MsgUtils.showToast(getActivity(), 1, "Đóng cửa", MsgUtils.ToastLength.SHORT);
                            // reasonCode is static, so it is cleared here or the next visit would
                            // start with this reason.
                            reasonCode = "";

                            // cap nhat
                            ((MainActivity) getActivity()).onSaleSelected();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }, error -> {

                // A failed checkout cancels the dialog and keeps saveData as it was.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // The error text is logged locally under type "CO".
                insertLocationTrackingLocal("CO", error.toString());
                MsgUtils.logAndShowErrorMessage(getActivity(), error);

            }, getFragmentManager(), user.getAccessToken());

            // tham so retry khi timeout
            jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            jsonRequest.setShouldCache(false);//khong lu cache
            // Add the request object to the queue to be executed
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
        }


    }

    private void initView(View view) {

        txtWarn = view.findViewById(R.id.txt_warn);
        // The warning stays hidden until handleCheck finds CL00 without a note.
        txtWarn.setVisibility(View.GONE);
        edtNote = view.findViewById(R.id.edt_note);

        checkBoxClose = view.findViewById(R.id.checkbox_close);

        spinnerImage = view.findViewById(R.id.spinner_image);
        spinnerReason = view.findViewById(R.id.spinner_reason);
        // The lists are created here, so the callbacks and listeners set up later in onCreateView
        // can use them.
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        listTypeOfShoots = new ArrayList<>();
        btnSave = view.findViewById(R.id.btn_save);

        imgChooseImage = view.findViewById(R.id.img_view);
        recyclerViewImage = view.findViewById(R.id.recycleview_image);
        // setHasFixedSize is called twice, and the later call with true is the one in effect.
        recyclerViewImage.setHasFixedSize(false);
        // Photos scroll in a horizontal strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(layoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        recyclerViewImage.setHasFixedSize(true);

        // storage is the folder where onActivityResult saves renamed photos and where
        // uploadDeviceP and createDeleteRequest look for them.
        storage = ImageUtils.getFolderImages();
    }

    /**
     * insert table LocationTraking
     *
     * @param type: loại check (CI/CO)
     * @param message: nội dung ghi chú
     */
    private void insertLocationTrackingLocal(String type, String message) {
        // Opens "dmsapollo.db" on each call and closes it in finally, so no connection is held
        // between calls.
        SQLiteDatabase sqLiteDatabase = Database.initDatabase(getActivity(), "dmsapollo.db");
        try {
            // A non-exclusive transaction wraps a single insert, and it commits only if
            // setTransactionSuccessful is reached.
            sqLiteDatabase.beginTransactionNonExclusive();

            ContentValues contentValues = new ContentValues();
            contentValues.put("CpnyCode", cpnyCode);
            contentValues.put("UserCode", user.getUserCode());
            contentValues.put("CustCode", customer.getCode());
            contentValues.put("Type", type);
            // SessionNbr, BatteryPercent, NetworkStatus and ID are stored blank. Note holds the
            // server reply or error text passed in.
            contentValues.put("SessionNbr", "");
            contentValues.put("SessionTime", Utils.getDay());
            contentValues.put("BatteryPercent", "");
            contentValues.put("NetworkStatus", "");

            // The location columns hold the values of GlobaDataHolder at the time of the write.
            contentValues.put("Lat", GlobaDataHolder.lat);
            contentValues.put("Lng", GlobaDataHolder.lng);
            contentValues.put("Accuracy", GlobaDataHolder.accuracy);
            contentValues.put("Note", message);
            contentValues.put("ID", "");


            sqLiteDatabase.insert("LocationTracking", null, contentValues);
            sqLiteDatabase.setTransactionSuccessful();// set Transaction Successful

        } catch (Exception e) {
            // On any exception the message is toasted, and endTransaction then rolls the insert
            // back.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            // These run on success and failure alike, so the transaction is always ended and the
            // database closed.
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close(); // Closing database connection
        }
    }

    /**
     * insert table OutletTraking
     *
     * @param message: nội dung ghi chú
     */
    private void insertOutletTracking(String message) {
        // Works like insertLocationTrackingLocal but writes to the OutletPicsTracking table.
        SQLiteDatabase sqLiteDatabase = Database.initDatabase(getActivity(), "dmsapollo.db");
        try {
            sqLiteDatabase.beginTransactionNonExclusive();

            ContentValues contentValues = new ContentValues();
            contentValues.put("CpnyCode", cpnyCode);
            contentValues.put("UserCode", user.getUserCode());
            contentValues.put("CustCode", customer.getCode());
            contentValues.put("VisitDate", Utils.getDay());
            // Only the customer, dates and Note carry values. Type id, image name, status and
            // close fields are left blank.
            contentValues.put("TypeOfShootID", "");

            contentValues.put("ImageName", "");

            contentValues.put("SessionTime", Utils.getDay());

            contentValues.put("Note", message);
            contentValues.put("Status", "");
            contentValues.put("Unsuccess", "");
            // IsSyncImage and isSync start as "F".
            contentValues.put("IsSyncImage", "F");
            contentValues.put("isSync", "F");

            contentValues.put("IsClose", "");
            contentValues.put("ReasonCode", "");

            // The row goes into the OutletPicsTracking table.
            sqLiteDatabase.insert("OutletPicsTracking", null, contentValues);
            sqLiteDatabase.setTransactionSuccessful();// set Transaction Successful

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            // The database is closed after every write, as in insertLocationTrackingLocal.
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close(); // Closing database connection
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The six activity menu actions are hidden while this screen is shown.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);


    }

    /**
     * xử lý dữ liệu trả về sau khi chụp từ camera
     *
     * @param requestCode: ma request chụp hình
     * @param resultCode: resultOk
     * @param data: intent
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // The whole handler is inside try. Any exception, including a failed decode or file write,
        // ends in the low-memory dialog below.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a capture started with REQUEST_CAMERA is handled here.
            if (requestCode == REQUEST_CAMERA) {
                if (resultCode == Activity.RESULT_OK) {
                    // camera is the instance from takepicture. A null or empty path means no photo
                    // was taken.
                    String filePath = camera.getCameraBitmapPath();
                    if (filePath != null && !filePath.isEmpty()) {
                        // When storage is full the photo is not kept. Control still reaches the
                        // position advance below.
                        if (!Utils.IsThereStorageSpace()) {
                            WarnDialog.newInstance("Thất bại", "Bộ nhớ lưu trữ đã hết, Vui lòng xóa nhưng tập tin không cần thiết " +
                                    "để tiếp tục chụp hình.", new PopupInterface() {
                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void yesOption() {

                                }
                            }).show(getFragmentManager(), "WarnDialog");

                        } else {


                            // Builds the stored name, customer code, id and time, from the current
                            // shoot type.
                            String filePathImage = getImageName(filePath);
                            // The captured file is decoded once. The same bitmap feeds both the
                            // base64 string and the saved copy.
                            final Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());

                            // tạo đối tượng base64 chứa chuỗi symbol string
                            String base64 = ImageUtils.convertImageToBase64(bitmap);

                            // Create a new image file
                            ImageUtils.createDirectoryAndSaveFile(getContext(), bitmap, filePathImage, storage, GlobaDataHolder.lat, GlobaDataHolder.lng);

                            // The bitmap is recycled only after both uses, and the camera's own
                            // file is then removed. The renamed copy in storage remains, along
                            // with a new Image in list.
                            bitmap.recycle();
                            File filedelete = new File(filePath);
                            // xóa trực tiếp
                            // luon tồn tại file thì moi true
                            if (filedelete.exists()) {
                                // File exist
                                // xóa file hiện hành
                                filedelete.delete();
                            }

                            // cap nhat danh sach anh
                            // lưu đường dẫn back-end ở images
                            // lưu tạm base64 set vào images
                            list.add(new Image(id, type, filePathImage, filePath, Utils.getDay(), "false", base64));

                        }
                        // tăng vị trí hiện tại
                        position++;
                        // This moves through the types one photo at a time. With three types, a
                        // photo at position 0 makes position 1, so type 1 is selected and the
                        // camera opens again; at position 2 it becomes 3, which is over 2, so it
                        // stops.
                        if (position <= (listTypeOfShoots.size() - 1)) {
                            spinnerImage.setSelection(position);
                            takepicture();

                        }


                        // The strip is refreshed for the current type, so the new photo appears.
                        getImageTypeofShoots(type);


                    }

                }


            }
            /**
             * result request delete photo
             */
            else if (requestCode == REQUEST_DELETE_IMAGE) {
                // On Android 11 and later the photo leaves the lists only after the user confirms
                // the system delete dialog.
                if (resultCode == Activity.RESULT_OK) {

                    //remove from list after deleted
                    removeImageFromList(selectedDeleteImage);
                }
            }
        } catch (Exception e) {
            // Any failure in the capture handling ends up in this dialog, with the exception
            // message appended.
            WarnDialog.newInstance("Thất bại", "Bộ nhớ ram không đủ, vui lòng giải phóng bộ nhớ hoặc khởi động lại điện " +
                    "thoại để tiếp tục chụp hình " + e.getMessage(), new PopupInterface() {
                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }
            }).show(getFragmentManager(), "WarnDialog");
        }
    }

    /**
     * get tên hiện tại của file ở taget-min
     *
     * @param filePath: đường dẫn của file hiện tại
     * @return string
     */
    private String getImageName(String filePath) {
        Calendar c = Calendar.getInstance();
        // The timestamp has 14 digits, from year to second, so two photos taken in the same second
        // for one type get the same name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeOfPicture = df.format(c.getTime());
        // 1465573256385. jpg lấy kí tự . ở vị trí cuối cùng
        String ext = filePath.substring(filePath.lastIndexOf("."));
        // For customer C01 and type T1 the result has the form C01_T1_ followed by the 14-digit
        // time and ".jpg".
        return customer.getCode() + //1
                "_" + id + //2
                "_" + timeOfPicture.concat(ext);// 3
    }

    /**
     * delete image
     *
     * @param image ảnh cần xóa
     */
    private void deleteImage(Image image) {
        // The image is remembered so that onActivityResult can remove it once the system confirms
        // the delete.
        selectedDeleteImage = image;

        //create request to delete and return true if done
        if (createDeleteRequest(image.getImageName(), getContext())) {

            //just delete from the list when delete request is accepted
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                // Up to Android 10 the delete happens at once, so the lists are updated here.
                // Later versions wait for REQUEST_DELETE_IMAGE.
                removeImageFromList(image);
            }
        }
    }


    /**
     * remove image from list
     *
     * @param image ảnh cần bỏ khỏi danh sách
     */
    private void removeImageFromList(Image image) {
        // Photos are matched by file name, ignoring case, in both the full list and the displayed
        // list.
        for (int position = 0; position < list.size(); position++) {
            Image imageList = list.get(position);
            if (image.getImageName().equalsIgnoreCase(imageList.getImageName())) {
                list.remove(position);
            }
        }
        for (int position = 0; position < listImageDisplay.size(); position++) {
            Image imageList = listImageDisplay.get(position);
            if (image.getImageName().equalsIgnoreCase(imageList.getImageName())) {
                listImageDisplay.remove(position);
            }
        }
        // The camera button gets its default picture back.
        imgChooseImage.setImageResource(R.drawable.take_picture);
        // The adapter was built on listImageDisplay, so it redraws from the changed list.
        adapter.notifyDataSetChanged();
        // Dropping below four photos shows the camera button again.
        checkEmpty(listImageDisplay);

    }

    /**
     * request to delete image, it will trigger the dialog for user to confirm deleting
     *
     * @param name tên file ảnh
     * @param context context
     * @return true if request deleting file success
     */
    public boolean createDeleteRequest(String name, Context context) {
        // From Android 11 the app asks MediaStore for a delete request, and the system shows its
        // own confirmation screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            ArrayList<Uri> collection = new ArrayList<>();

            // All media Uris matching this file name go into one request.
            collection.addAll(ImageUtils.getListUriFromFile(name, context));
            PendingIntent editPendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), collection);
            try {
                // The outcome arrives in onActivityResult under REQUEST_DELETE_IMAGE.
                startIntentSenderForResult(editPendingIntent.getIntentSender(), REQUEST_DELETE_IMAGE, new Intent(),
                        0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                // If the request cannot be sent, false is returned and the lists are left
                // unchanged.
                return false;
            }

        } else {
            // Before Android 11 the file is deleted straight from the storage folder. The result
            // of delete() is not checked.
            File image = new File(storage + "/" + name);
            image.delete();
        }
        // true means the delete was carried out or the request was started, not that the file is
        // gone yet.
        return true;
    }
}
