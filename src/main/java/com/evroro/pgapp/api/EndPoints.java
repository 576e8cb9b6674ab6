/*
 * Builds every request address once, when the class is first initialized: nearly all constants
 * join a base URL to a relative path, and many carry %s slots that a caller fills with
 * String.format in the order they appear. The base is read from a system property at that moment,
 * so setting the property later changes nothing. A few constants are absolute addresses or plain
 * keys that ignore the base, and the last is a SQLite query template. Nothing here keeps mutable
 * state, and the class cannot be instantiated.
 */
package com.evroro.pgapp.api;

/**
 * None of these fields are compile-time constants, because each depends on a value read at run
 * time. Other classes therefore read them at run time rather than inlining them, and the first
 * such read initializes this class.
 */
public class EndPoints {
    // The API's address is a setting: the system property pgapp.api_url, else the company's server.
    private static final String API_URL = System.getProperty("pgapp.api_url", "https://192.168.1.139:82/");

    /**
     * concat joins the base and path with no separator, so the base must end in '/'. If the
     * property is set to a value without a trailing slash, "token" runs straight into its last
     * segment, as the default value avoids by ending in '/'.
     */
    public static final String USER_LOGIN_EMAIL = API_URL.concat("token");
    /**
     * Two slots, salesmanCode then visitDate. String.format fills them positionally and does not
     * percent-encode, so values holding '&', '=' or spaces reach the query string unescaped.
     */
    public static final String NOTIFICATION = API_URL.concat("api/categorySync/GetTableNotice?salesmanCode=%s&visitDate=%s");
    public static final String REGISTER_NOTIFICATION = API_URL.concat("api/categorySync/SetndTokenDevice");
    /**
     * Both slots are path segments under Images/, for example format(FILE, "a", "b.jpg") gives
     * base + "Images/a/b.jpg". A value containing '/' adds extra path levels.
     */
    public static final String FILE = API_URL.concat("Images/%s/%s");

    public static final String USER_RESET_PASSWORD = API_URL.concat("api/user/ResetPassword");
    public static final String USER_RESET_REQUEST = API_URL.concat("api/user/RequestResetPassword");
    /**
     * Three slots in the order usercode, visitDate, routeId. Passing fewer arguments makes
     * String.format throw MissingFormatArgumentException, and any extra arguments are ignored
     * silently.
     */
    public static final String GET_TABLE_CUSTOMER = API_URL.concat("api/Category/GetListCustomerByRoute_v3?usercode=%s&visitDate=%s&routeId=%s");
    /**
     * One slot. For example, format(GET_TYPE_SHOOT, 2) yields base +
     * "api/CategorySync/GetTableTypeOfShoot?Type=2", since %s accepts any object through its
     * string form.
     */
    public static final String GET_TYPE_SHOOT = API_URL.concat("api/CategorySync/GetTableTypeOfShoot?Type=%s");
    public static final String GET_POSM_TYPE = API_URL.concat("api/Category/GetListProductPOSM?userCode=%s&custCode=%s&visitdate=%s");
    /**
     * This constant and the others below with no slot are complete addresses that can be used as
     * they are, without String.format.
     */
    public static final String UPLOAD_IMAGE = API_URL.concat("api/CategorySync/FileUpload");
    public static final String INSERT_TABLE_LOCATION_TRACKING = API_URL.concat("api/CategorySync/InsertTableLocationTracking");
    public static final String INSERT_TABLE_OUTLETTRACKING = API_URL.concat("api/CategorySync/InsertTableOutletPicsTracking");
    public static final String INSERT_TABLE_DISPLAYTRACKING = API_URL.concat("api/CategorySync/InsertTableDisplayTracking");
    public static final String INSERT_TABLE_POSMTRACKING = API_URL.concat("api/CategorySync/InsertTablePOSMTracking");
    public static final String INSERT_TABLE_TRACKING_ADD_PROMOTION = API_URL.concat("api/Category/InsertOM_GiftProm_TrackingHistory");

    public static final String CITY = API_URL.concat("api/CategorySync/GetTableProvince");
    public static final String DISTRICT = API_URL.concat("api/CategorySync/GetTableDistrict?ProvinceCode=%s");
    public static final String WARD = API_URL.concat("api/CategorySync/GetTableWard?ProvinceCode=%s&DistrictCode=%s");
    public static final String CHANNEL = API_URL.concat("api/CategorySync/GetTableChannel");
    public static final String GET_LIST_PRODUCT = API_URL.concat("api/CategorySync/GetTableProduct");
    /**
     * Seven slots, filled strictly left to right: userCode, custCode, cpnyCode, channel,
     * visitDate, brandCode, shiftCode. Swapping two arguments still produces a well-formed
     * address, so the mistake goes unnoticed here.
     */
    public static final String GET_PRODUCT_ORDER = API_URL.concat("api/Category/GetListProductOrder_v1?userCode=%s&custCode=%s&cpnyCode=%s&channel=%s&visitDate=%s&brandCode=%s&shiftCode=%s");
    public static final String INSERT_OUTLET_COUNT_STOCK = API_URL.concat("api/Category/InsertTableOM_OutletCountStock_v1");
    public static final String GET_OUTLET_PICK_TRACKING = API_URL.concat("api/CategorySync/GetTableOutletPicsTracking?UserCode=%s");
    public static final String GET_OM_NoOrder = API_URL.concat("api/CategorySync/GetTableOM_NoOrder?UserCode=%s");
    /**
     * From here on, the constants use + instead of concat. Because API_URL always has a non-null
     * value, either form gives the same string.
     */
    public static final String LIST_ROUTE = API_URL + "api/categorysync/GetTableSalesRoute";
    public static final String CHECK_EXIST_CONSUMER = API_URL + "api/Category/CheckExistConsumer?phone=%s";
    public static final String LIST_PRODUCT_REPORT = API_URL + "api/Category/GetListReportProduct?userCode=%s&brandCode=%s";
    public static final String LIST_DOCUMENT = API_URL + "api/category/GetListDocument?userCode=%s&visitDate=%s";
    public static final String LIST_REPORT_ORDER = API_URL + "api/Category/GetListOrder?userCode=%s&visitDate=%s&flagGet=%s&custCode=%s";
    public static final String LIST_REPORT_ORDER_DETAIL = API_URL + "api/Category/GetOrderDetail?userCode=%s&OrderCode=%s";
    /**
     * custCode is fixed as literal text, so only two slots remain, userCode and visitDate. A third
     * argument given by habit would be dropped without error.
     */
    public static final String GET_DAYOFWORK = API_URL + "api/CategorySync/GetDayOfWork?userCode=%s&visitDate=%s&custCode=0";
    /**
     * The path is the same as LOAD_KPI_OVERVIEW's, but the parameter names differ in letter case.
     * The two constants are distinct strings and are not interchangeable by identity.
     */
    public static final String GET_LIST_OVERVIEW = API_URL + "api/CategorySync/GetKPI_Overviews?salesmanCode=%s&visitDate=%s";
    public static final String GET_LIST_SAMPLING = API_URL + "api/Category/GetListSamplingProgram?UserCode=%s&CpnyCode=%s";
    /**
     * Six slots, the most in this group, filled in the order UserCode, CpnyCode, CreatedScreen,
     * Phone, CustCode, SamplingCode.
     */
    public static final String GET_CHECK_EXIST_PHONE_SAMPLING = API_URL + "api/Category/CheckReceiveGiftPhone?UserCode=%s&CpnyCode=%s&CreatedScreen=%s&Phone=%s&CustCode=%s&SamplingCode=%s";
    public static final String GET_CHECK_OTP = API_URL + "api/Category/CheckOtpActive?UserCode=%s&CpnyCode=%s&OTP=%s&phone=%s";
    public static final String GET_LIST_MOOZI_TRACKING = API_URL + "api/Product/GetOrderMooziTracking?UserCode=%s&CustCode=%s&FromDate=%s&ToDate=%s&Status=%s&shiftCode=%s";
    public static final String GET_MOOZI_ORDER = API_URL + "api/Product/GetOrderMooziTrackingWithCode?orderCode=%s&userCode=%s&custCode=%s&shiftCode=%s";
    public static final String API_GET_REPORT_NU = API_URL + "api/category/GetReportNu_v1?UserCode=%s";
    public static final String API_GET_REPORT_COUNT_STOCK = API_URL + "api/category/GetListReportCountStock?UserCode=%s&flagGet=%s";
    public static final String API_GET_PRODUCT_GROUP_STOCK = API_URL + "api/category/GetListProductGroupStock?UserCode=%s&CustCode=%s&CpnyCode=%s&VisitDate=%s&ShiftCode=%s";
    public static final String API_GET_PRODUCT_COUNTSTOCK_v1 = API_URL + "api/Category/GetListProductCountStock_v1?UserCode=%s&CustCode=%s&CpnyCode=%s&VisitDate=%s&ShiftCode=%s&ProductGroupCode=%s";
    public static final String API_GET_REPORT_PRODUCT_STOCK = API_URL + "api/category/GetListReportProductCountStock?UserCode=%s&ProductGroupCode=%s&CpnyCode=%s&VisitDate=%s";
    public static final String API_GET_REPORT_PRODUCT_GROUP_STOCK = API_URL + "api/category/GetListReportProductGroupStock?UserCode=%s&CpnyCode=%s&CustCode=%s&VisitDate=%s";
    public static final String API_GET_REPORT_PROMOTION = API_URL + "api/category/GetListReportPromotion?UserCode=%s&CustCode=%s";
    public static final String LIST_STOCK_PRODUCT = API_URL + "api/Category/GetListProductCountStock?userCode=%s&custCode=%s&visitdate=%s&Cpnycode=%s&shiftCode=%s";
    public static final String LIST_TEST_EXAM = API_URL + "api/category/GetListTestExam?userCode=%s&visitDate=%s";
    public static final String CHECK_WORK_HOUR = API_URL + "api/category/CheckWorkingTime_v1?hours=%s&date=%s";
    public static final String CHECK_CICO = API_URL + "api/category/CheckCICO?userCode=%s&shiftCode=%s&custCode=%s&visitDate=%s&isCheckOut=%s";
    public static final String GET_PRODUCTS_NOT_SYNC_SF = API_URL + "api/category/GetListProductNotSync?userCode=%s&custCode=%s";
    public static final String CHECK_ACTIVE_COUNTSTOCK = API_URL + "api/category/CheckCountStockActive_v1?cpnyCode=%s&userCode=%s&visitDate=%s&shiftCode=%s&custCode=%s";
    public static final String CHECK_NEW_SCHEDULE = API_URL + "api/category/CheckNewSchedule";
    public static final String CHECK_ACTIVE_QR_CODE = API_URL + "api/category/CheckActiveScanQRCode?UserCode=%s&CpnyCode=%s&Method=%s";
    public static final String LOAD_CUSTOMER_GROUP = API_URL + "api/categorysync/GetTableCustomerGroup";
    public static final String LIST_ROUTE_DETAIL = API_URL + "api/categorysync/GetTableRouteDetail?Salesman=%s&VisitDate=%s";
    public static final String UPLOAD_CUSTOMER = API_URL + "api/categorysync/InsertTableCustomer";
    public static final String UPLOAD_CUSTOMER_IMAGE = API_URL + "api/categorysync/InsertCustomerImage";
    public static final String UPLOAD_ORDER = API_URL + "api/categorysync/InsertTableOrder";
    public static final String LOAD_ORDER = API_URL + "api/categorysync/GetTableOrder?UserCode=%s";
    public static final String LOAD_ORDER_DETAIL = API_URL + "api/categorysync/GetTableOrderDetail?UserCode=%s";
    public static final String UPLOAD_ORDER_DETAIL = API_URL + "api/categorysync/InsertTableOrderDetail";
    public static final String UPLOAD_OM_CHECKSYNC = API_URL + "api/categorysync/InsertOM_CheckSync";
    public static final String GET_CUSTOMER_SALE_INFO = API_URL + "api/category/GetCustomerSalesInfo?userCode=%s&CustCode=%s&visitDate=%s&shiftCode=%s";
    public static final String POST_EXAM_ANSWER = API_URL + "api/Category/InsertExamAnswer";
    public static final String GET_LIST_PRODUCT_GIFT = API_URL + "api/category/GetListProductGift_v1?userCode=%s&custCode=%s&programCode=%s";
    public static final String POST_OM_ORDER_GIFT = API_URL + "api/Category/InsertTableOM_OrderGift";
    public static final String API_POST_LOG = API_URL + "api/Category/InsertLog";
    public static final String API_POST_ALL_ORDER = API_URL + "api/Category/InsertFullOrder_v3";
    public static final String API_CHECK_ACTIVE_PROMOTION = API_URL + "api/Category/CheckPromotionActive";
    public static final String API_CHECK_ACTIVE_TIME = API_URL + "api/Category/CheckActiveTimeAndGPS_v3";
    public static final String API_CHECK_EXIST_QRCODE = API_URL + "api/Category/CheckExistQRCode?UserCode=%s&CpnyCode=%s&qrCode=%s";
    public static final String API_CHECK_QR_BRAVO = API_URL + "api/Category/CheckQRCode?qrCode=%s";
    public static final String API_POST_RATE_VISIT = API_URL + "api/Category/InsertTableRateVisit";
    public static final String API_POST_CASE = API_URL + "api/Category/InsertTableOM_Case";
    public static final String API_POST_CONSUMER = API_URL + "api/Category/InsertTableConsumer";
    public static final String API_POST_CONSUMER_SAMPLING = API_URL + "api/Category/InsertSamplingConsumerInfo";
    public static final String API_POST_ORDER_GIFT_STATUS = API_URL + "api/Product/UpdateStatusMooziOrder";
    public static final String GET_TABLE_PRODUCT_GROUP = API_URL + "api/CategorySync/GetTableProductGroup?CpnyCode=%s";
    public static final String GET_UNIT_CONVERSION = API_URL + "api/CategorySync/GetTableUnitConversion";
    public static final String GET_TABLE_SALE_PRICE = API_URL + "api/CategorySync/GetTableSalesPrice?UserCode=%s";
    public static final String GET_TABLE_SALE_PRICE_APPLYFOR = API_URL + "api/CategorySync/GetTableSalesPriceApplyFor";
    public static final String GET_TABLE_DISPLAY_DETAIL = API_URL + "api/CategorySync/GetTableDisplayDetail";
    public static final String GET_TABLE_DISPLAY_HEADER = API_URL + "api/CategorySync/GetTableDisplayHeader";
    public static final String GET_TABLE_REASON = API_URL + "api/CategorySync/GetTableReason";
    public static final String GET_WHSELOC = API_URL + "api/CategorySync/GetTableWhseLoc";
    public static final String GET_TAX = API_URL + "api/CategorySync/GetTableTax";
    public static final String GET_CYCLE = API_URL + "api/CategorySync/GetTableSI_Cycle";
    public static final String GET_WEEK_CYCLE = API_URL + "api/CategorySync/GetTableSI_WeekCycle";
    public static final String UPLOAD_OM_NOORDER = API_URL + "api/CategorySync/InsertTableOM_NoOrder";
    public static final String UPLOAD_OM_NOORDER1 = API_URL + "api/CategorySync/InsertTableOM_NoOrder1";
    public static final String GET_CONFIGURATION = API_URL + "api/CategorySync/GetTableConfiguration";
    public static final String GET_OM_POSM_REGIST = API_URL + "api/CategorySync/GetTableOM_POSM_RegistStore";
    public static final String GET_TABLE_DISCOUNT = API_URL + "api/CategorySync/GetTableDiscount";
    public static final String GET_TABLE_SEQUENSE = API_URL + "api/CategorySync/GetTableDiscSeq";
    public static final String GET_TABLE_DISCBREAK = API_URL + "api/CategorySync/GetTableDiscBreak";
    public static final String GET_TABLE_DISC_FREEITEM = API_URL + "api/CategorySync/GetTableDiscFreeItem";
    public static final String GET_TABLE_DISC_ITEMS = API_URL + "api/CategorySync/GetTableDiscItem";
    public static final String GET_TABLE_DISC_ITEMS_CLASS = API_URL + "api/CategorySync/GetTableDiscItemClass";
    public static final String GET_TABLE_DISC_CUST = API_URL + "api/CategorySync/GetTableDiscCust";
    public static final String GET_TABLE_DISC_CUST_CLASS = API_URL + "api/CategorySync/GetTableDiscCustClass";
    public static final String GET_TABLE_DISC_COMPANY = API_URL + "api/CategorySync/GetTableDiscCpny";
    public static final String GET_TABLE_DISC_SETUP = API_URL + "api/CategorySync/GetTableOM_DiscSetup";
    public static final String GET_CUST_NO_ORDER = API_URL + "api/CategorySync/GetCustNoOrder?SalesmanCode=%s&CurrentDate=%s";
    public static final String GET_RENEVUE_SALESMAN = API_URL + "api/CategorySync/GetRevenueSalesman?Salesman=%s&VisitDate=%s";
    public static final String GET_ITEM_SITE = API_URL + "api/CategorySync/getItemSite?Salesman=%s&VisitDate=%s";
    public static final String GET_CUSTOMER_INFO = API_URL + "api/CategorySync/GetCustomerInfoRevenue?Salesman=%s&VisitDate=%s";
    public static final String GET_ORDER_SALEMAN = API_URL + "api/CategorySync/GetOrderSaleman?salemancode=%s&CustomerCode=%s";
    public static final String GET_FREQUENCY = API_URL + "api/CategorySync/GetFrequencyStores";
    public static final String INSERT_FREQUENCY_NEW_CUST = API_URL + "api/CategorySync/InsertFrequencyNewCustomer";
    /**
     * Shares a path with GET_LIST_OVERVIEW, but here the parameters are spelled SalesmanCode and
     * VisitDate. Both constants still take two arguments in the same order.
     */
    public static final String LOAD_KPI_OVERVIEW = API_URL + "api/CategorySync/GetKPI_Overviews?SalesmanCode=%s&VisitDate=%s";
    public static final String LOAD_KPI_REPORT = API_URL + "api/CategorySync/GetKPI_Reports?SalesmanCode=%s&VisitDate=%s";
    /**
     * Unlike GET_DAYOFWORK, this takes only VisitDate and passes no userCode or custCode.
     */
    public static final String LOAD_DAYOFWORK = API_URL + "api/CategorySync/GetDayOfWork?VisitDate=%s";
    public static final String CHECK_VERSION = API_URL + "api/user/CheckVersion";
    public static final String GET_USER_INFO = API_URL + "api/user/GetUserFullInfo?userName=%s";
    public static final String GET_CUSTOMER_GIFT_CODE = API_URL + "api/Category/GetCustomerGiftCode?promotionCode=%s&phoneNumber=%s";
    public static final String GET_CUSTOMER_GIFT_CODE_ADD_CONS = API_URL + "api/Category/GetCustomerGiftCodeAddCons?promotionCode=%s&phoneNumber=%s";

    public static final String GET_LIST_COMPANY = API_URL + "api/Category/GetListCompany?userCode=%s";
    public static final String GET_TABLE_CUSTOMER_TL = API_URL + "api/Category/GetListCustomerTL?usercode=%s&visitDate=%s&routeId=%s&cpnyCode=%s&pgCode=%s";
    public static final String GET_SALES_TL = API_URL + "api/Category/GetSalesDuringDayTL?usercode=%s";
    public static final String GET_LIST_USED_BRAND = API_URL + "api/Category/GetListUsedBrand?userCode=%s";
    public static final String GET_LIST_PG = API_URL + "api/Category/GetListPG?userCode=%s";
    public static final String GET_LIST_SF_API = API_URL + "api/Category/GetListSFApi";
    /**
     * These SalesForce routes are still paths under the configurable base, unlike the absolute
     * addresses below, which bypass it.
     */
    public static final String GET_LEAD_SF = API_URL + "api/SalesForce/GetLeadsFromSF?phone=%s";
    public static final String GET_ACCOUNT_SF = API_URL + "api/SalesForce/GetAccountFromSF?phone=%s";
    public static final String GET_LAST_ORDER_DATE_SF = API_URL + "api/SalesForce/GetLastOrderDate?customerId=%s";
    public static final String POST_CONVERT_LEAD_SF = API_URL + "api/SalesForce/ConvertLeadToAccount";
    public static final String POST_CREATE_LEAD_SF = API_URL + "api/SalesForce/CreateLead";

    //SF
    public static final String API_POST_SF_PURCHASE = "https://crm-sandbox.example/services/data/v46.0/sobjects/Purchase__c";
    /**
     * This address and the one above are absolute and have no slots, so the pgapp.api_url property
     * does not affect where they point.
     */
    public static final String API_POST_SF_PURCHASE_DETAIL = "https://crm-sandbox.example/services/data/v46.0/composite/tree/Purchase_Detail__c";

    /**
     * These seven values are bare keys, not addresses, and they are not joined to the base URL.
     */
    public static final String URL = "url";
    public static final String NOTIFICATION_MESSAGE = "alert";
    public static final String NOTIFICATION_SHOP_ID = "shop_id";
    public static final String NOTIFICATION_IMAGE_URL = "image_url";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_UTM = "utm";
    public static final String NOTIFICATION_LINK = "link";
    /**
     * An absolute address with one slot for the code. The comma-separated pair after the slot is
     * fixed text that every formatted call carries unchanged.
     */
    public static final String GET_PRODUCT_VIA_QRCODE = "https://products.example/DesktopModules/WebServicesProduct/api/Product/GetProductByCode/%s/21.0228424,105.9365616";


    /**
     * A SQLite query template with four slots: CustCode, UserCodE, CpnyCode, then the date
     * compared. The doubled '%%' survives String.format as single '%', so strftime receives
     * '%Y-%m-%d' and VisitDate is reduced to its year-month-day form before the comparison. The
     * fourth argument must therefore be a day value in that same form. String.format inserts every
     * argument verbatim and adds no quotes, so text values must already carry the quoting SQLite
     * needs.
     */
    public static final String GET_IMAGE_NOT_ID = "SELECT ImageName, TypeOfShootID, SessionTime" +
            " FROM OutletPicsTracking WHERE CustCode=%s AND UserCodE=%s AND CpnyCode=%s AND strftime('%%Y-%%m-%%d',VisitDate)=%s;";


    /**
     * Private and empty, so the class serves only as a holder of static fields and no instance of
     * it can be created from outside.
     */
    private EndPoints() {
    }
}
