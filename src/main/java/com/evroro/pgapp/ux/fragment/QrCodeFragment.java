/*
 * Runs a camera QR scanner that turns each scanned or typed code into a stock lot in the shared
 * product lot list of GlobaDataHolder. onResume checks camera access and opens the camera once a
 * preview surface exists; onPause stops the decode handler and closes the driver. Each decode
 * outcome enters through handleDecode, passes a local duplicate check in checkQR, and then goes to
 * the server through getQRCodeInfo_v2. setData_v2 and addData_v2 then record and display the lot.
 * Every result or warning ends in repeatScan, which clears the details and restarts decoding after
 * a delay.
 */
package com.evroro.pgapp.ux.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evroro.pgapp.GlobaDataHolder;
import com.evroro.pgapp.MainActivity;
import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.JsonRequest1;
import com.evroro.pgapp.camera.CameraManager;
import com.evroro.pgapp.decode.CaptureActivityHandler;
import com.evroro.pgapp.decode.DecodeManager;
import com.evroro.pgapp.decode.InactivityTimer;
import com.evroro.pgapp.entities.Product;
import com.evroro.pgapp.entities.StockProduct;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.interfaces.PopupInterface;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.dialog.AddQRCodeDialog;
import com.evroro.pgapp.ux.dialog.WarnDialog;
import com.evroro.pgapp.view.QrCodeFinderView;
import com.android.volley.Request;
import com.google.zxing.Result;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {

    private final String GOT_RESULT = "got_qr_scan_relult";
    private final String ERROR_DECODING_IMAGE = "error_decoding_image";

    private final String LOGTAG = "QRScannerQRCodeActivity";

    private String TAG = "CameraConfigurationManager";

    /**
     * Created by initCamera only while null, and quit and set to null in onPause; restartPreview
     * does nothing while it is null.
     */
    private CaptureActivityHandler mCaptureActivityHandler;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume uses it to choose between
     * opening the camera at once or waiting for the surface callback.
     */
    private boolean mHasSurface;

    private QrCodeFinderView mQrCodeFinderView;

    private SurfaceView mSurfaceView;

    private final DecodeManager mDecodeManager = new DecodeManager();

    private ImageView mIvFlashLight;

    /**
     * True means the next tap on the flash icon turns the light on. turnFlashLightOff resets it on
     * every resume.
     */
    private boolean mNeedFlashLightOpen = true;

    /**
     * Written only by checkPermission; onResume stops early while it is false.
     */
    private boolean mPermissionOk;

    /**
     * Recomputed on every resume, and true only when the ringer is in normal mode.
     */
    private boolean mPlayBeep;

    private boolean mVibrate;

    /**
     * Notified on every decode outcome and shut down in onDestroy.
     */
    private InactivityTimer mInactivityTimer;

    /**
     * Prepared once by initBeepSound, rewound by mBeepListener after each play, and released in
     * onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Used for both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Vibration length in milliseconds for each accepted scan.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * A RESULT_OK result with this request code makes onActivityResult leave the screen.
     */
    private static final int REQUEST_PICTURE = 1;

    private static final int REQUEST_SYSTEM_PICTURE = 0;

    private ImageView imBack;

    public static final int MSG_DECODE_SUCCEED = 1;

    public static final int MSG_DECODE_FAIL = 2;

    private Handler mHandler;

    /**
     * Catalog that checkProductExist uses to check product codes before the back button may leave;
     * onCreate restores it from the arguments.
     */
    private List<Product> listProduct;

    private User user;
    private ProgressDialog progressDialog;
    @BindView(R.id.btn_AddQRCode)
    public Button btnAddQR;
    public TextView tvQrCode;
    /**
     * When true, the back button leaves without checking the catalog.
     */
    private boolean isCountStock;
    @BindView(R.id.tv_code)
    public TextView tvCode;
    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.tv_qty)
    public TextView tvQty;
    @BindView(R.id.tv_expired_date)
    public TextView tvExpireDate;
    @BindView(R.id.view_product_scan)
    public View viewProductScan;
    @BindView(R.id.tv_qty_product)
    public TextView tvQtyProduct;

    /**
     * isCountStock and listProduct also go into the argument bundle, so a fragment that the
     * system recreates keeps them.
     */
    public static QrCodeFragment newInstance(boolean isCountStock, List<Product> listProduct) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean("isCountStock", isCountStock);
        // The cast needs a list implementation that is Serializable; any other list throws
        // ClassCastException here.
        args.putSerializable("listProduct", (Serializable) listProduct);
        fragment.setArguments(args);
        // The fields are set directly as well, but onCreate reloads both of them from the
        // arguments anyway.
        fragment.isCountStock = isCountStock;
        fragment.listProduct = listProduct;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be built through newInstance, or getArguments returns null here.
        isCountStock = getArguments().getBoolean("isCountStock");
        listProduct = (List<Product>) getArguments().getSerializable("listProduct");
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_qr_code, container, false);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
        initView(rootView);
        // initData must run before onResume, because onResume and turnFlashLightOff call
        // CameraManager.get(), which depends on CameraManager.init.
        initData();
        return rootView;
    }

    /**
     * Sets mPermissionOk from three cases: no camera hardware leaves the screen, a camera without
     * permission hides the finder, and otherwise access is allowed. It only checks the permission
     * and never asks the user for it.
     */
    private void checkPermission() {
        boolean hasCamera = checkCameraHardWare(getActivity());
        if (hasCamera) {
            if (!hasCameraPermission()) {
                mQrCodeFinderView.setVisibility(View.GONE);
                mPermissionOk = false;
            } else {
                mPermissionOk = true;
                // permission granted;
            }
        } else {
            mPermissionOk = false;
            // mPermissionOk stays false, so onResume also shows the permission dialog after this
            // back press.
            getActivity().onBackPressed();
        }
    }

    private void initView(View rootView) {
        // Binding has to come first, because the lines below use views injected by ButterKnife.
        ButterKnife.bind(this, rootView);

        tvQtyProduct.setText(String.format(getResources().getString(R.string.number_product), String.valueOf(GlobaDataHolder.getGlobaDataHolder().getProductLotList().size())));

        user = SettingsMy.getActiveUser(getActivity());
        progressDialog = Utils.generateProgressDialog(getActivity(), false);

        tvQrCode = rootView.findViewById(R.id.tv_qr_code);
        imBack = rootView.findViewById(R.id.im_back);
        mIvFlashLight = rootView.findViewById(R.id.qr_code_iv_flash_light);
        mQrCodeFinderView = rootView.findViewById(R.id.qr_code_view_finder);
        mSurfaceView = rootView.findViewById(R.id.qr_code_preview_view);

        mHasSurface = false;
        viewProductScan.setOnClickListener(this);

        imBack.setOnClickListener(this);
        mIvFlashLight.setOnClickListener(this);

        // Count lots that are not deleted and carry a real QR code
        int count = 0;
        // Example: a list with one deleted lot, one lot coded "NoQR" and one coded "ABC" gives a
        // count of 1.
        for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
            if (!lot.getIsDelete()) {
                if (!lot.getQrCode().equalsIgnoreCase("") && !lot.getQrCode().equalsIgnoreCase("NoQR")) {
                    count++;
                }
            }
        }

        tvQtyProduct.setText(String.format(getResources().getString(R.string.number_product), (count + "")));
    }

    private void initData() {
        // Must run before any CameraManager.get() call in the lifecycle methods.
        CameraManager.init(getActivity());
        mInactivityTimer = new InactivityTimer(getActivity());
    }

    /**
     * Asks the PackageManager whether this app's own package holds the camera permission; no
     * prompt is shown.
     */
    private boolean hasCameraPermission() {
        PackageManager pm = getActivity().getPackageManager();
        return pm.checkPermission(android.Manifest.permission.CAMERA,
                getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkPermission();
        // Returning here means the camera is never opened and no beep player is set up until a
        // later resume passes the check.
        if (!mPermissionOk) {
            mDecodeManager.showPermissionDeniedDialog(getActivity());
            return;
        }

        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();

        // Runs on every resume, so the icon, mNeedFlashLightOpen and the camera flash all start in
        // the off state.
        turnFlashLightOff();

        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated calls
        // initCamera once the surface exists.
        if (mHasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers were needed for camera preview on older Android versions; later
            // versions ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        mPlayBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mPlayBeep = false;
        }
        initBeepSound();
        // Vibration is turned back on at every resume, whatever the ringer mode is.
        mVibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("odayne", "onPause");

        // The handler is stopped and set to null first, so initCamera builds a new one on the next
        // resume; the driver closes after that.
        if (null != mCaptureActivityHandler) {
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }

        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        // Null checks cover a fragment destroyed before onCreateView or initBeepSound ever ran.
        if (null != mInactivityTimer) {
            mInactivityTimer.shutdown();
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * Entry point for decode outcomes: a null Result offers a dialog whose action restarts the
     * preview, and decoded text goes on to handleResult.
     */
    public void handleDecode(Result result) {
        // The inactivity timer is reset on failed decodes as well as on successful ones.
        mInactivityTimer.onActivity();
        if (result == null) {
            mDecodeManager.showCouldNotReadQrCodeFromScanner(getActivity(), () -> restartPreview());
        } else {
            handleResult(result.getText());
        }
    }

    /**
     * Opens the camera on the given surface. An IOException shows a toast and leaves the screen;
     * any RuntimeException is treated as denied access. On success both camera views become
     * visible and a decode handler is created.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            Toast.makeText(getActivity(), getString(R.string.qr_code_camera_not_found), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            mDecodeManager.showPermissionDeniedDialog(getActivity());
            return;
        }

        mQrCodeFinderView.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);

        // Keeps a single handler when initCamera is reached more than once.
        if (null == mCaptureActivityHandler) {
            mCaptureActivityHandler = new CaptureActivityHandler(this);
        }
    }

    /**
     * Does nothing while no handler exists, for example when a repeatScan timer finishes after
     * onPause.
     */
    private void restartPreview() {
        if (null != mCaptureActivityHandler) {
            mCaptureActivityHandler.restartPreviewAndDecode();
        }
    }

    /**
     * FEATURE_CAMERA reports a camera that faces away from the screen.
     */
    private boolean checkCameraHardWare(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard stops a repeated callback from opening the camera driver a second time.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The next onResume then registers the callback again and waits for a new surface.
        mHasSurface = false;
    }

    public Handler getCaptureActivityHandler() {
        return mCaptureActivityHandler;
    }

    /**
     * Builds the beep player only when beeping is enabled and no player exists yet. If loading the
     * raw beep resource throws IOException, the player is set to null, so playBeepSoundAndVibrate
     * skips the sound.
     */
    private void initBeepSound() {
        if (mPlayBeep && null == mMediaPlayer) {
            // The volume keys then control the music stream, which is the stream the beep plays
            // on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mBeepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once the data source has been set from it.
                file.close();
                mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Rewinds after each play so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener mBeepListener = mediaPlayer -> mediaPlayer.seekTo(0);

    @Override
    public void onClick(View view) {
        if (R.id.qr_code_iv_flash_light == view.getId()) {
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }
        } else if (view.getId() == R.id.im_back) {
            // In count-stock mode back leaves at once. Otherwise it leaves only when every
            // non-deleted lot matches the catalog, and checkProductExist shows its own warning
            // when one does not.
            if (isCountStock || checkProductExist()) {
                getActivity().onBackPressed();
            }
        } else if (view.getId() == R.id.view_product_scan) {
            ((MainActivity) getActivity()).onViewProductScanSelected();
        }
    }

    @OnClick(R.id.btn_AddQRCode)
    void onBtnAddQRCodeClick(){
        // The typed code gets a "=" prefix so that checkQR takes the text after it. Example:
        // typing "ABC" gives "=ABC", split gives ["", "ABC"], and "ABC" is looked up.
        AddQRCodeDialog.newInstance(false, code -> checkQR("="+code)).show(getFragmentManager(), "AddQRCodeDialog");
    }

    private void turnFlashlightOn() {
        // The flag flips so that the next tap turns the light off again, and the icon changes to
        // the off action.
        mNeedFlashLightOpen = false;
        mIvFlashLight.setBackgroundResource(R.drawable.ic_flash_off);
        CameraManager.get().setFlashLight(true);
    }

    private void turnFlashLightOff() {
        mNeedFlashLightOpen = true;
        mIvFlashLight.setBackgroundResource(R.drawable.ic_flash_on);

        CameraManager.get().setFlashLight(false);
    }

    /**
     * Empty or null text gets the same retry dialog as a failed decode; any other text goes to
     * checkQR.
     */
    private void handleResult(String gotResult) {
        if (TextUtils.isEmpty(gotResult)) {
            mDecodeManager.showCouldNotReadQrCodeFromScanner(getActivity(), () -> restartPreview());
        } else {
            checkQR(gotResult);
        }

    }

    private void playBeepSoundAndVibrate() {
        // The sound needs both the flag and a prepared player, because initBeepSound can leave the
        // player null.
        if (mPlayBeep && null != mMediaPlayer) {
            mMediaPlayer.start();
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Keeps only the second piece when the code holds "=". Example: "id=ABC123" splits to ["id",
     * "ABC123"] and gives "ABC123"; "a=b=c" gives "b"; a code with no "=" stays whole. If a
     * non-deleted lot already has this code, ignoring case, a warning is shown and a rescan is
     * scheduled; otherwise the server lookup runs.
     */
    private void checkQR(String code) {
        String[] dataCode = code.split("=");

        // Use the part after '=' when there is one
        if (dataCode.length > 1 && !dataCode[1].equalsIgnoreCase(""))
            code = dataCode[1];

        for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
            if (lot.getQrCode().equalsIgnoreCase(code) && (!lot.getIsDelete())) {
                WarnDialog.newInstance("Thông báo", "Mã QR Code đã được quét, vui lòng thử lại mã khác", new PopupInterface() {
                    @Override
                    public void yesOption() {
                    }

                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void successDialog() {

                    }

                    @Override
                    public void warnDialog() {
                        // Closing the duplicate warning restarts scanning after one second.
                        repeatScan(1000);
                    }
                }).show(getFragmentManager(), "WarnDialog");
                return;
            }
        }

        getQRCodeInfo_v2(code);
    }

    /**
     * Older lookup that sends no access token and hands the response to setData. It cancels the
     * progress dialog but never shows it, and every request error is reported as an unknown code.
     */
    private void getQRCodeInfo(String code) {
        String url = String.format(EndPoints.GET_PRODUCT_VIA_QRCODE, Uri.encode(code));

        JsonRequest1 request = new JsonRequest1(Request.Method.GET, url, null, response -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            try {
                setData(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            WarnDialog.newInstance("Thông báo", "Mã QRCode này không tồn tại, Vui lòng thử mã khác", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {
                    repeatScan(1000);
                }
            }).show(getFragmentManager(), "WarnDialog");
        }, getFragmentManager(), null);

        // Caching is off so that each scan asks the server again instead of reusing an earlier
        // answer.
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Shows the progress dialog and sends a GET with the user's access token. A non-zero
     * results.ErrorCode shows the server's Message; zero passes results.Data to setData_v2. A
     * network failure shows a connection warning, and each dialog schedules a rescan after one
     * second.
     */
    private void getQRCodeInfo_v2(String code) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String url = String.format(EndPoints.API_CHECK_QR_BRAVO, Uri.encode(code));

        JsonRequest1 request = new JsonRequest1(Request.Method.GET, url, null, response -> {
            // check for error flag
            try {
                // The error code is read before the progress dialog is cancelled.
                int errorCode = response.getJSONObject("results").getInt("ErrorCode");

                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                if (errorCode != 0) {
                    WarnDialog.newInstance("Thông báo", response.getJSONObject("results").getString("Message"), new PopupInterface() {
                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void warnDialog() {
                            repeatScan(1000);
                        }
                    }).show(getFragmentManager(), "WarnDialog");
                } else {
                    setData_v2(response.getJSONObject("results").getJSONObject("Data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            WarnDialog.newInstance("Thông báo", "Kết nối máy chủ thất bại. Vui lòng thử lại", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {
                    repeatScan(1000);
                }
            }).show(getFragmentManager(), "WarnDialog");
        }, getFragmentManager(), user.getAccessToken());

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Pre-check keyed by user code, company code and QR code. ErrorCode is compared as the string
     * "0"; a match continues to getQRCodeInfo_v2, and any other value shows the server's Msg, with
     * "ExistQRCode" swapped for a fixed text.
     */
    private void checkExistQRCode(String code) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String url = String.format(EndPoints.API_CHECK_EXIST_QRCODE, user.getUserCode(), user.getCpnyCode(), Uri.encode(code));

        JsonRequest1 request = new JsonRequest1(Request.Method.GET, url, null, response -> {
            try {
                if (response.getJSONObject("results").getString("ErrorCode").equalsIgnoreCase("0")) {
                    // The progress dialog stays open here; getQRCodeInfo_v2 shows it again and
                    // cancels it when its own response arrives.
                    getQRCodeInfo_v2(code);
                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }

                    String msg = response.getJSONObject("results").getString("Msg");

                    WarnDialog.newInstance("Thông báo", msg.equalsIgnoreCase("ExistQRCode") ? "Mã QR Code đã tồn tại trên hệ thống" : msg, new PopupInterface() {
                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void successDialog() {

                        }

                        @Override
                        public void warnDialog() {
                            repeatScan(1000);
                        }
                    }).show(getFragmentManager(), "WarnDialog");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            WarnDialog.newInstance("Thông báo", "Có lỗi trong quá trình kiểm tra qrcode, vui lòng thử lại", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {
                    repeatScan(1000);
                }
            }).show(getFragmentManager(), "WarnDialog");
        }, getFragmentManager(), user.getAccessToken());

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Accepts either a wrapper holding ProductInfo and ChildCode or a bare product, which gets an
     * empty child array. It forces TotalPackage from the code suffix, stores the lot, shows its
     * details, schedules a rescan after three seconds and refreshes the lot count.
     */
    private void setData(JSONObject data) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = data;
        if (!object.isNull("ProductInfo")) {
            object = object.getJSONObject("ProductInfo");
            jsonArray = data.getJSONArray("ChildCode");
        }

        String qrCode = object.getString("Code");

        // Example: "P01-A" ends in "-A", so TotalPackage is "12" and addData sets the unit to
        // "Thùng"; "P01" gives "1" and "Lon".
        if (qrCode.substring(qrCode.length() - 2).equalsIgnoreCase("-A")) {
            // Stored as a string; addData reads it with getInt, which org.json turns into the
            // number 12.
            object.put("TotalPackage", "12");
        } else {
            object.put("TotalPackage", "1");
        }

        addData(object, jsonArray);

        tvQrCode.setText(qrCode);
        tvCode.setText(object.getString("DistributionCode"));
        tvName.setText(object.getString("NameDistribution"));
        tvQty.setText(object.getString("TotalPackage") + " Lon");
        // Only the first ten characters of ExpiryDate are shown, as addData also stores them.
        tvExpireDate.setText(object.getString("ExpiryDate").substring(0, 10));

        // The details stay on screen for three seconds before repeatScan clears them and resumes
        // decoding.
        repeatScan(3000);
        int count = 0;
        for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
            if (!lot.getIsDelete()) {
                if (!lot.getQrCode().equalsIgnoreCase("NoQR") && !lot.getQrCode().equalsIgnoreCase("")) {
                    count++;
                }
            }
        }

        tvQtyProduct.setText(String.format(getResources().getString(R.string.number_product), (count + "")));
    }

    /**
     * Handles two shapes of Data. When Box is null, the first entry of Products is a single item,
     * rejected if its Code is already a child of a non-deleted lot. Otherwise the first box and
     * its Products are used, rejected if a child matches a non-deleted lot's code and the box has
     * more than one product. Accepted data is stored through addData_v2, then shown.
     */
    private void setData_v2(JSONObject data) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject object = data;
            // org.json's isNull is true both for a missing Box key and for an explicit null.
            if (data.isNull("Box")) {
                object = data.getJSONArray("Products").getJSONObject(0);
                for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
                    for (int i = 0; i < lot.getLstChild().length(); i++) {
                        JSONObject obj = lot.getLstChild().getJSONObject(i);
                        if (obj.getString("QrCode").equalsIgnoreCase(object.getString("Code")) && !lot.getIsDelete()) {
                            WarnDialog.newInstance("Thông báo", "Mã QR Code đã được quét, vui lòng thử lại mã khác (" + obj.getString("QrCode") + ")", new PopupInterface() {
                                @Override
                                public void yesOption() {
                                }

                                @Override
                                public void noOption() {
                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {
                                    repeatScan(1000);
                                }
                            }).show(getFragmentManager(), "WarnDialog");
                            return;
                        }
                    }
                }

                // A single item has no children, so its lot stores an empty child list.
                jsonArray = new JSONArray();
            } else {
                object = data.getJSONArray("Box").getJSONObject(0);
                jsonArray = object.getJSONArray("Products");

                List<StockProduct.Lot> lots = GlobaDataHolder.getGlobaDataHolder().getProductLotList();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    for (StockProduct.Lot lot : lots) {
                        // The length test means a box with exactly one product passes even when
                        // that product's code is already a lot.
                        if (lot.getQrCode().equalsIgnoreCase(obj.getString("QrCode")) && jsonArray.length() > 1 && (!lot.getIsDelete())) {
                            WarnDialog.newInstance("Thông báo", "Mã QR Code đã được quét, vui lòng thử lại mã khác (" + obj.getString("QrCode") + ")", new PopupInterface() {
                                @Override
                                public void yesOption() {
                                }

                                @Override
                                public void noOption() {
                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {
                                    repeatScan(1000);
                                }
                            }).show(getFragmentManager(), "WarnDialog");
                            return;
                        }
                    }
                }
            }

            addData_v2(object, jsonArray, data.isNull("Box"));

            tvQrCode.setText(object.getString("Code"));
            tvCode.setText(object.getString("ProductCode"));
            tvName.setText(object.getString("ProductName"));
            String qty = object.getString("TotalPacket") + " " + object.getString("ProductUnit");
            tvQty.setText(qty);

            // A single item uses its own ExpireDate; a box uses its first child's ExpireDate, or
            // an empty string when it has no children.
            String expiredDate = data.isNull("Box") ? object.getString("ExpireDate") : jsonArray.length() >= 1 ? jsonArray.getJSONObject(0).getString("ExpireDate") : "";
            tvExpireDate.setText(expiredDate);

            repeatScan(3000);
            int count = 0;
            // This count includes every non-deleted lot, even those coded "NoQR" or empty, unlike
            // the counts in initView and setData.
            for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
                if (!lot.getIsDelete()) {
                    count++;
                }
            }

            tvQtyProduct.setText(String.format(getResources().getString(R.string.number_product), (count + "")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // JSONException is only logged, but any other exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Beeps and vibrates, then appends a lot built from the older response fields. LotID is empty,
     * QtyIndex is "1", and the unit is "Lon" when TotalPackage is 1 and "Thùng" otherwise.
     */
    private void addData(JSONObject object, JSONArray jsonArray) {
        try {
            playBeepSoundAndVibrate();

            StockProduct.Lot lot = new StockProduct.Lot();

            String expiredDate = object.getString("ExpiryDate");

            // Keeps the first ten characters of the expiry value.
            expiredDate = expiredDate.substring(0, 10);

            lot.setExpireDate(expiredDate);
            lot.setProductCode(object.getString("DistributionCode"));
            lot.setLotID("");
            lot.setIsDelete(false);
            lot.setQrCode(object.getString("Code"));
            lot.setQty(object.getString("TotalPackage"));
            lot.setQtyIndex("1");
            lot.setUnit(object.getInt("TotalPackage") == 1 ? "Lon" : "Thùng");
            lot.setProductName(object.getString("NameDistribution"));
            lot.setLstChild(jsonArray);

            GlobaDataHolder.getGlobaDataHolder().getProductLotList().add(lot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Beeps and vibrates first. If any lot, deleted or not, already has this Code, that lot is
     * marked not deleted and nothing is appended, so this path keeps one lot per code. Otherwise
     * it appends a new lot flagged new with supplier, shop and channel fields; isSingle is true
     * when Data had no Box.
     */
    private void addData_v2(JSONObject object, JSONArray jsonArray, boolean isSingle) throws JSONException {
        try {
            playBeepSoundAndVibrate();

            // An already known lot is restored instead of being added again
            for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
                if (lot.getQrCode().equalsIgnoreCase(object.getString("Code"))) {
                    lot.setIsDelete(false);
                    return;
                }
            }

            // Same date rule as setData_v2: the item's own dates when single, the first child's
            // when boxed, and empty strings for an empty box.
            String expiredDate = isSingle ? object.getString("ExpireDate") : jsonArray.length() >= 1 ? jsonArray.getJSONObject(0).getString("ExpireDate") : "";

            String productDate = isSingle ? object.getString("ProductDate") : jsonArray.length() >= 1 ? jsonArray.getJSONObject(0).getString("ProductDate") : "";

            StockProduct.Lot lot = new StockProduct.Lot();
            lot.setExpireDate(expiredDate);
            lot.setProductCode(object.getString("ProductCode"));
            lot.setLotID("");
            lot.setIsDelete(false);
            lot.setQrCode(object.getString("Code"));
            lot.setQty(object.getString("TotalPacket"));
            lot.setQtyIndex("1");
            lot.setUnit(object.getString("ProductUnit"));
            lot.setProductName(object.getString("ProductName"));
            lot.setProductDate(productDate);
            lot.setSupplierCode(object.getString("SupplierCode"));
            lot.setSupplierName(object.getString("SupplierName"));
            lot.setShopCode(object.getString("ShopCode"));
            lot.setShopName(object.getString("ShopName"));
            lot.setChannelCode(object.getString("ChannelCode"));
            lot.setNew(true);
            lot.setLstChild(jsonArray);

            GlobaDataHolder.getGlobaDataHolder().getProductLotList().add(lot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each non-deleted lot it looks for a catalog product with the same code, ignoring case,
     * and copies that product's isOnlyQRBox onto the lot. The first lot with no match shows a
     * warning and returns false; lots checked before it keep their update. An empty or fully
     * deleted list returns true.
     */
    private boolean checkProductExist() {
        for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
            if (lot.getIsDelete()) continue;

            boolean isExist = false;
            for (Product product : listProduct) {
                if (lot.getProductCode().equalsIgnoreCase(product.getCode())) {
                    isExist = true;

                    lot.setOnlyQRBox(product.isOnlyQRBox());

                    break;
                }
            }
            if (!isExist) {
                WarnDialog.newInstance("Thông báo", "Sản phẩm không tồn tại trên hệ thống PGMS", new PopupInterface() {
                    @Override
                    public void yesOption() {
                    }

                    @Override
                    public void noOption() {
                    }

                    @Override
                    public void successDialog() {

                    }

                    @Override
                    public void warnDialog() {
                        repeatScan(1000);
                    }
                }).show(getFragmentManager(), "WarnDialog");
                return false;
            }
        }

        return true;
    }

    /**
     * The timer only serves as a delay: ticks do nothing, and onFinish clears the details and
     * restarts decoding. Example: 3000 clears after about three seconds.
     */
    private void repeatScan(int mil) {
        final CountDownTimer timer = new CountDownTimer(mil, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                setDataNull();
                restartPreview();
            }
        };

        timer.start();
    }

    /**
     * Clears only the five detail fields; the lot count stays as it is.
     */
    private void setDataNull() {
        tvQrCode.setText("");
        tvCode.setText("");
        tvName.setText("");
        tvQty.setText("");
        tvExpireDate.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICTURE:
                getActivity().onBackPressed();

                break;
            case REQUEST_SYSTEM_PICTURE:
            default:
                break;
        }
    }
}
