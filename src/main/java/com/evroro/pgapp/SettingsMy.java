/*
 * Keeps the app's small settings in one private SharedPreferences file, and reads and writes the
 * local dmsapollo.db for logs and orders. Objects such as the active user and the visit's SaveData
 * are stored as JSON strings made with GsonRequest's shared GSON, so their keys follow its upper
 * camel case naming. getRowsJSON turns any SQL result into a JSON array, which the two order
 * getters return for upload, and saveOrderGifts writes gift and promotion lines back into the
 * order detail table. Each database method opens the database itself and closes it when done.
 */
package com.evroro.pgapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.GsonRequest;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.database.Database;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.ProductGift;
import com.evroro.pgapp.entities.SaveData;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.utils.Utils;
import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The app's settings (active user, visit in progress, saved values) and its local log and order
 * tables as the API wants them.
 */
public class SettingsMy {
    private static final String PREF_ACTIVE_USER = "pref_active_user";
    private static final String PREF_SAVE_DATA = "pref_save_data";
    private static final String PREF_USER_EMAIL_HINT = "pref_user_email_hint";

    private SettingsMy() {
    }

    /**
     * Goes through the application object, so the same file is used whatever context a caller has.
     */
    private static SharedPreferences getSettings() {
        return MyApplication.getInstance().getSharedPreferences("pgapp_settings", Context.MODE_PRIVATE);
    }

    public static User getActiveUser(Context context) {
        String json = getSettings().getString(PREF_ACTIVE_USER, null);
        // Null when no user is stored; otherwise a new User is parsed on each call, so changes to
        // it last only if given to setActiveUser.
        return json == null ? null : GsonRequest.GSON.fromJson(json, User.class);
    }

    public static void setActiveUser(User user) {
        // Passing null to putString removes the key, so setActiveUser(null) makes getActiveUser
        // return null. apply writes to disk in the background but updates what the getters read at
        // once.
        getSettings().edit().putString(PREF_ACTIVE_USER, user == null ? null : GsonRequest.GSON.toJson(user)).apply();
    }

    public static SaveData getSaveData() {
        String json = getSettings().getString(PREF_SAVE_DATA, null);
        // An empty SaveData when nothing is stored, so callers never get null; edits to the
        // returned object last only if given back to setSaveData.
        return json == null ? new SaveData() : GsonRequest.GSON.fromJson(json, SaveData.class);
    }

    public static void setSaveData(SaveData saveData) {
        getSettings().edit().putString(PREF_SAVE_DATA, GsonRequest.GSON.toJson(saveData)).apply();
    }

    public static String getDataSave(String key) {
        // Any key may be used; a key never set and one set to an empty string both give "".
        return getSettings().getString(key, "");
    }

    public static void setDataSave(String key, String value) {
        getSettings().edit().putString(key, value).apply();
    }

    public static String getUserEmailHint() {
        return getSettings().getString(PREF_USER_EMAIL_HINT, "");
    }

    public static void setUserEmailHint(String userName) {
        getSettings().edit().putString(PREF_USER_EMAIL_HINT, userName).apply();
    }

    /**
     * Keeps a failure of the order screens in the local Log table.
     */
    public static void insertLog(Context context, String custCode, String tag, String message, String time, String phone) {
        // Each log opens and closes its own connection.
        SQLiteDatabase database = Database.initDatabase(context, "dmsapollo.db");
        ContentValues values = new ContentValues();
        values.put("CustCode", custCode);
        values.put("Tag", tag);
        values.put("Message", message);
        values.put("Time", time);
        values.put("Phone", phone);
        // insert reports a failed row as -1 instead of throwing.
        database.insert("Log", null, values);
        database.close();
    }

    /**
     * Sends a failure of the order screens to the API's log (API_POST_LOG); its answer is not read.
     */
    public static void postLog(User user, Context context, Customer customer, String message, String funcName, String url) {
        JSONObject body = new JSONObject();
        try {
            // Names the platform and the app version that sent the log.
            body.put("CreatedScreen", "android_" + Utils.getVersion(context));
            body.put("UserCode", user.getUserCode());
            body.put("CustCode", customer.getCode());
            body.put("FuncName", funcName);
            body.put("Url", url);
            body.put("Message", message);
        } catch (JSONException e) {
            return;
        }
        // Both listeners are empty, so a log that fails to send is neither retried nor reported;
        // the token comes from the given user.
        JsonRequest request = new JsonRequest(Request.Method.POST, EndPoints.API_POST_LOG, body, response -> {
        }, error -> {
        }, null, user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        // Shares the product_requests tag, so cancelling that tag also drops pending logs.
        MyApplication.getInstance().addToRequestQueue(request, "product_requests");
    }

    /**
     * The order header rows of sql, each with the consumer and the order's promotion code.
     */
    public static JSONArray getOrderJSONObjectLocal(Context context, String sql, List<ProductGift> promotionLines, String consumerCode) {
        // One JSON object per header row; the loop gives each the same consumer and promotion
        // code.
        JSONArray rows = getRowsJSON(context, sql);
        try {
            for (int i = 0; i < rows.length(); i++) {
                rows.getJSONObject(i).put("ConsumerCode", consumerCode);
                // Only the first promotion line counts: for lines P1 and P2 the code is P1's
                // product code, and a null or empty list gives an empty string.
                rows.getJSONObject(i).put("PromotionCode", promotionLines == null || promotionLines.isEmpty() ? "" : promotionLines.get(0).getProductCode());
            }
        } catch (JSONException e) {
            return null;
        }
        return rows;
    }

    /**
     * Detail rows go out just as getRowsJSON builds them, with no fields added.
     */
    public static JSONArray getOrderDetailJSONObjectLocal(Context context, String sql) {
        return getRowsJSON(context, sql);
    }

    /**
     * Replaces the order's gift ('T') or promotion ('P') rows of PDA_Upload_OrderDetail with these,
     * in the columns Order1Fragment reads them from.
     */
    public static void saveOrderGifts(Context context, String orderCode, String isPromotion, List<ProductGift> gifts) {
        SQLiteDatabase database = Database.initDatabase(context, "dmsapollo.db");
        // The delete and the inserts are committed together at endTransaction, after
        // setTransactionSuccessful marks them done.
        database.beginTransactionNonExclusive();
        // Deleting first makes the call a replace: saving the same list twice leaves one copy, and
        // an empty list just clears that kind of line for the order.
        database.delete("PDA_Upload_OrderDetail", "OrderCode = ? AND isPromotion = ?", new String[]{orderCode, isPromotion});
        for (ProductGift gift : gifts) {
            ContentValues values = new ContentValues();
            values.put("OrderCode", orderCode);
            values.put("isPromotion", isPromotion);
            // Several fields go to columns with other names: lineRef to Code, promotion to
            // PriceManual, siteCode to SF_ID and type to ParentProductCode.
            values.put("Code", gift.getLineRef());
            values.put("ProductCode", gift.getProductCode());
            values.put("ProductName", gift.getProductName());
            values.put("Qty", gift.getQty());
            values.put("Unit", gift.getUnit());
            values.put("PriceManual", gift.getPromotion());
            values.put("SF_ID", gift.getSiteCode());
            values.put("ParentProductCode", gift.getType());
            database.insert("PDA_Upload_OrderDetail", null, values);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }

    /**
     * Each row of sql as a JSON object keyed by its column names, empty columns left out; null on
     * a JSON error.
     */
    private static JSONArray getRowsJSON(Context context, String sql) {
        SQLiteDatabase database = Database.initDatabase(context, "dmsapollo.db");
        JSONArray rows = new JSONArray();
        // The try closes the cursor before finally closes the database; sql runs as given, with no
        // bound arguments.
        try (Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    int type = cursor.getType(i);
                    // NULL columns are left out, so the key is missing rather than null: a row
                    // with Qty 3, Price 1.5 and Note NULL gives {"Qty":3,"Price":1.5}.
                    if (type != Cursor.FIELD_TYPE_NULL) {
                        // SQLite INTEGER becomes a long, FLOAT a double, and any other type a
                        // string.
                        row.put(cursor.getColumnName(i), type == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i)
                                : type == Cursor.FIELD_TYPE_FLOAT ? cursor.getDouble(i) : cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            // A JSON error drops all rows read so far; finally still closes the database.
            return null;
        } finally {
            database.close();
        }
        return rows;
    }
}
