/*
 * Holds the SQL for the phone's local tables and one static helper that opens the database file
 * and runs each statement in turn. initDatabase is the only entry point. It opens or creates the
 * named file, then issues every CREATE TABLE IF NOT EXISTS in order, so calling it on an existing
 * database leaves its tables and rows as they are.
 */
package com.evroro.pgapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local database: the order being taken and the check-in records kept on the phone.
 */
public class Database {
    /**
     * Each statement carries IF NOT EXISTS, so replaying the whole array on every open is
     * harmless. For the same reason, a column added here does not reach a table that already
     * exists on a phone. Most order-line quantities, prices and discounts are TEXT; only Qty and
     * the totals are typed numeric.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS PDA_Upload_Order (" +
                    "Code TEXT, CpnyCode TEXT, UserCode TEXT, CustCode TEXT, ConsumerCode TEXT, " +
                    "Phone TEXT, OrderDate TEXT, ShiftCode TEXT, SessionNbr TEXT, Status TEXT, " +
                    "Amount REAL)",
            "CREATE TABLE IF NOT EXISTS PDA_Upload_OrderDetail (" +
                    "OrderCode TEXT, isPromotion TEXT, Code TEXT, CpnyCode TEXT, SF_ID TEXT, " +
                    "ProductCode TEXT, ProductType TEXT, ProductName TEXT, ParentProductCode TEXT, " +
                    "Unit TEXT, UnitMullDiv TEXT, Price TEXT, FreeItem TEXT, TaxID TEXT, " +
                    "SiteCode TEXT, WhseLoc TEXT, Note TEXT, GroupDiscPercent TEXT, " +
                    "DocDiscPercent TEXT, GroupDiscManual TEXT, DocDisc TEXT, DocDiscSeq TEXT, " +
                    "GroupDiscSeq TEXT, DocDiscID TEXT, GroupDiscID TEXT, " +
                    "LineDiscPercentManual TEXT, LineDiscManual TEXT, LineDiscPercent TEXT, " +
                    "LineDisc TEXT, DiscSeq TEXT, DiscID TEXT, BottleCode TEXT, PalletCode TEXT, " +
                    "Status TEXT, Qty INTEGER, QtyCS REAL DEFAULT 0, QtyEA REAL DEFAULT 0, " +
                    "UnitRate REAL DEFAULT 1, GroupDisc REAL DEFAULT 0, PriceManual REAL, " +
                    "TxbAmt REAL, TaxAmt REAL, OrigAmt REAL, Amount REAL, Total REAL)",
            "CREATE TABLE IF NOT EXISTS LocationTracking (" +
                    "ID TEXT, CpnyCode TEXT, UserCode TEXT, CustCode TEXT, Type TEXT, " +
                    "SessionNbr TEXT, SessionTime TEXT, BatteryPercent TEXT, NetworkStatus TEXT, " +
                    "Note TEXT, Lat REAL, Lng REAL, Accuracy REAL)",
            "CREATE TABLE IF NOT EXISTS OutletPicsTracking (" +
                    "CpnyCode TEXT, UserCode TEXT, CustCode TEXT, VisitDate TEXT, " +
                    "TypeOfShootID TEXT, ImageName TEXT, SessionTime TEXT, Note TEXT, Status TEXT, " +
                    "Unsuccess TEXT, IsSyncImage TEXT, isSync TEXT, IsClose TEXT, ReasonCode TEXT)",
            "CREATE TABLE IF NOT EXISTS Log (" +
                    "CustCode TEXT, Tag TEXT, Message TEXT, Time TEXT, Phone TEXT)"
    };

    /**
     * The private constructor means the class is never instantiated; callers use only its static
     * method.
     */
    private Database() {
    }

    /**
     * Opens (and on first use creates) the database; the caller closes it.
     */
    public static SQLiteDatabase initDatabase(Context context, String dbName) {
        // MODE_PRIVATE keeps the file private to this app, and a null cursor factory gives
        // SQLite's default cursors.
        SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // The statements run in array order, and execSQL throws SQLException on a bad one, so
        // tables earlier in the array may already exist when a later one fails.
        for (String table : TABLES) {
            database.execSQL(table);
        }
        // This is the same handle the caller must close; nothing here closes it.
        return database;
    }
}
