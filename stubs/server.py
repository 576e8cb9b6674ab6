"""Stand-in for the company's API that the app calls through api/EndPoints.

Runs on this machine (127.0.0.1) on Python 3 stdlib only. It answers from stubs/data.json and from
what was posted to it since it started (tokens, check-ins, photos, orders, logs; memory only).
Start: python3 stubs/server.py [port]   (default port 8082)
"""
import base64
import binascii
import datetime
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

# Posted state
TOKENS = {}          # access token -> user
RESETS = []          # password reset requests
TRACKING = []        # lstPLTracking rows (CI/CO)
PICS = []            # lstPOPTracking rows
ORDERS = {}          # OrderCode (lower) -> posted body
GIFT_TRACKING = []   # InsertOM_GiftProm_TrackingHistory bodies
LOGS = []            # InsertLog bodies
LOCK = threading.Lock()

PRODUCT_KEYS = ["Code", "ProductName", "ProductType", "ParentProductCode", "Unit", "UnitRate", "Price",
                "Point", "SF_ID", "OnlyQRBox"]
CONSUMER_KEYS = ["Id", "Name", "Phone", "Province", "Village", "Street", "BillingAddress", "ProvinceSFID",
                 "DistrictSFID"]


class Reply(Exception):
    """Ends a request with a status and a JSON body."""
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def find(items, key, value):
    value = str(value or "").lower()
    return next((i for i in items if str(i.get(key, "")).lower() == value), None)


def user_by_name(name):
    return find(DATA["Users"], "UserName", name)


def customer_products(cust_code):
    cust = find(DATA["Customers"], "Code", cust_code)
    codes = [c.lower() for c in cust["Products"]] if cust and "Products" in cust else None
    return [p for p in DATA["Products"] if codes is None or p["Code"].lower() in codes]


def parse_day(text):
    return datetime.datetime.strptime((text or "")[:10], "%Y-%m-%d").date()


def posted_qr_codes():
    codes = set()
    for order in ORDERS.values():
        for row in order.get("ListQRCode") or []:
            codes.update(str(row.get(k) or "").lower() for k in ("QrCode", "CS_QRCode"))
    codes.discard("")
    return codes


def fail(msg):
    return {"Success": "false", "MessageCode": msg}


# --- login ---

def token(req):
    form = req.form()
    u = user_by_name(form.get("username"))
    if form.get("grant_type") != "password" or not u or u["Password"] != form.get("password"):
        raise Reply(400, {"error": "invalid_grant", "error_description": "Tên đăng nhập hoặc mật khẩu không đúng"})
    t = secrets.token_hex(16)
    TOKENS[t] = u
    return {"access_token": t, "token_type": "bearer", "expires_in": 86400, "userName": u["UserName"]}


def user_info(req):
    u = user_by_name(req.q("userName"))
    if not u:
        raise Reply(404, {"Message": "Không tìm thấy người dùng"})
    return {k: u[k] for k in ("UserCode", "Name", "CpnyCode", "CityCode", "Type_account", "UserType")}


def reset_password(req):
    name = req.json().get("UserName")
    u = user_by_name(name)
    RESETS.append({"UserName": name, "Found": bool(u), "Time": datetime.datetime.now().isoformat()})
    if not u:
        return {"Success": "false", "MessageCode": "Không tìm thấy tài khoản"}
    return {"Success": "true", "MessageCode": "Yêu cầu đặt lại mật khẩu đã được gửi tới " + u["Email"]}


def customers_by_route(req):
    try:
        day = parse_day(req.q("visitDate")).strftime("%a")
    except ValueError:
        return {"results": []}
    route_id = req.q("routeId")
    codes = []
    for r in DATA["Routes"]:
        if r["UserCode"].lower() == req.q("usercode").lower() and day in r["Days"] \
                and (not route_id or r["RouteID"].lower() == route_id.lower()):
            codes += [c for c in r["Customers"] if c not in codes]
    out = [find(DATA["Customers"], "Code", c) for c in codes]
    return {"results": [{k: v for k, v in c.items() if k != "Products"} for c in out if c]}


# --- check-in ---

def working_time(req):
    try:
        if parse_day(req.q("date")) != datetime.date.today():
            return {"results": -2}
    except ValueError:
        return {"results": -2}
    try:
        parts = req.q("hours").split(":")
        hour = datetime.time(*[int(p) for p in parts]) if len(parts) in (2, 3) else None
    except ValueError:
        hour = None
    hours = req.user.get("WorkingHours") or DATA["WorkingHours"]
    start, end = (datetime.time.fromisoformat(hours[k]) for k in ("From", "To"))
    # To counts up to the end of its minute
    ok = hour and start <= hour and hour.replace(second=0) <= end
    return {"results": 1 if ok else 0}


def reasons(req):
    return {"List": DATA["Reasons"]}


def shoot_types(req):
    return {"List": [t for t in DATA["TypeOfShoots"] if t["Type"].lower() == req.q("Type").lower()]}


def location_tracking(req):
    rows = req.json().get("lstPLTracking")
    if not isinstance(rows, list) or not rows:
        return fail("Thiếu dữ liệu lstPLTracking")
    for row in rows:
        for k in ("SalesmanCode", "CustomerCode", "VisitDate", "Type", "Lat", "Lng"):
            if row.get(k) in (None, ""):
                return fail("Thiếu dữ liệu " + k)
    TRACKING.extend(rows)
    return {"Success": "true", "MessageCode": ""}


def outlet_pics(req):
    rows = req.json().get("lstPOPTracking")
    if not isinstance(rows, list) or not rows:
        return fail("Thiếu dữ liệu lstPOPTracking")
    for row in rows:
        for k in ("CustomerCode", "TypeOfShoot", "Image", "Base64"):
            if row.get(k) in (None, ""):
                return fail("Thiếu dữ liệu " + k)
        try:
            # Android's Base64.DEFAULT wraps lines
            row["Size"] = len(base64.b64decode("".join(str(row["Base64"]).split()), validate=True))
        except (binascii.Error, ValueError):
            return fail("Ảnh không hợp lệ: " + str(row["Image"]))
    PICS.extend(rows)
    return {"Success": "true", "MessageCode": ""}


# --- QR ---

def qr_item(code, product_code, product_date, expire_date, packets):
    p = find(DATA["Products"], "Code", product_code)
    item = {"Code": code, "ProductCode": p["Code"], "ProductName": p["ProductName"], "TotalPacket": packets,
            "ProductUnit": p["Unit"], "ExpireDate": expire_date, "ProductDate": product_date}
    item.update({k: p[k] for k in ("SupplierCode", "SupplierName", "ShopCode", "ShopName", "ChannelCode")})
    return item


def single_item(q):
    return qr_item(q["Code"], q["ProductCode"], q["ProductDate"], q["ExpireDate"], 1)


def check_qr(req):
    code = req.q("qrCode")
    box, single = find(DATA["Boxes"], "Code", code), find(DATA["QRCodes"], "Code", code)
    if box:
        children = [find(DATA["QRCodes"], "Code", c) for c in box["Children"]]
        first = children[0] if children else {"ProductDate": "", "ExpireDate": ""}
        item = qr_item(box["Code"], box["ProductCode"], first["ProductDate"], first["ExpireDate"], len(children))
        item["Products"] = [dict(single_item(c), QrCode=c["Code"]) for c in children]
        data = {"Box": [item], "Products": []}
    elif single:
        data = {"Box": None, "Products": [single_item(single)]}
    else:
        return {"results": {"ErrorCode": 1, "Message": "Mã QR không tồn tại", "Data": None}}
    return {"results": {"ErrorCode": 0, "Message": "", "Data": data}}


def check_exist_qr(req):
    used = req.q("qrCode").lower() in posted_qr_codes()
    return {"results": {"ErrorCode": "1" if used else "0", "Msg": "ExistQRCode" if used else ""}}


# --- order ---

def sf_consumers(kind):
    def handler(req):
        recs = [{k: c[k] for k in CONSUMER_KEYS} for c in DATA["Consumers"]
                if c["Kind"] == kind and c["Phone"] == req.q("phone")]
        return {"totalSize": len(recs), "records": recs}
    return handler


def product_order(req):
    return {"results": [{k: p[k] for k in PRODUCT_KEYS} for p in customer_products(req.q("custCode"))]}


def product_gift(req):
    keys = ("Code", "ProductCode", "ProductName", "Unit", "Point", "SF_ID")
    return {"results": [{k: g[k] for k in keys} for g in DATA["Gifts"]
                        if g["ProgramCode"].lower() == req.q("programCode").lower()]}


def customer_gift_code(req):
    code, phone = req.q("promotionCode"), req.q("phoneNumber")
    pc = find(DATA["PromotionCodes"], "PromotionCode", code)
    if not pc:
        return {"results": {"ErrorCode": 1, "Msg": "Mã khuyến mãi không đúng", "Data": None}}
    for order in ORDERS.values():
        for pur in order.get("ListPurchase") or []:
            if pur.get("Phone") == phone and str(pur.get("Promotion_Code__c", "")).lower() == code.lower():
                return {"results": {"ErrorCode": 2, "Msg": "Mã khuyến mãi đã được sử dụng", "Data": None}}
    return {"results": {"ErrorCode": 0, "Msg": "", "Data": dict(pc)}}


def last_order_date(req):
    cid = req.q("customerId").lower()
    dates = [o["Date"] for o in DATA["EarlierOrders"] if o["CustomerId"].lower() == cid]
    for order in ORDERS.values():
        if any(str(p.get("Customer_Name__c", "")).lower() == cid for p in order.get("ListPurchase") or []):
            dates.append(order["_Date"])
    return {"records": [{"expr0": max(dates) if dates else None}]}


def convert_lead(req):
    lead = find([c for c in DATA["Consumers"] if c["Kind"] == "lead"], "Id", req.json().get("LeadId"))
    if not lead:
        return {"ContactId": "", "AccountId": "", "Message": "Không tìm thấy khách hàng tiềm năng"}
    n = sum(c["Kind"] == "acc" for c in DATA["Consumers"]) + 1
    lead.update(Kind="acc", Id="ACC-%d" % n, LeadId=lead["Id"])
    return {"ContactId": "CON-%d" % n, "AccountId": lead["Id"], "Message": ""}


def products_not_sync(req):
    codes = {p["Code"].lower() for p in customer_products(req.q("custCode"))}
    return {"results": [{"ProductCode": c} for c in DATA["ProductsNotSync"] if c.lower() in codes]}


def gift_tracking(req):
    GIFT_TRACKING.append(req.json())
    return {"Success": "true"}


def promotion_active(req):
    today = datetime.date.today().isoformat()
    groups = {str(i.get("ProductGroup", "")).lower() for i in req.json().get("ListInfo") or []}
    for p in DATA["Promotions"]:
        if p["From"] <= today <= p["To"] and groups & {g.lower() for g in p["ProductGroups"]}:
            return {"results": {"ErrorCode": 0, "Msg": ""}}
    return {"results": {"ErrorCode": 1, "Msg": "Không có chương trình khuyến mãi"}}


def full_order(req):
    body = req.json()
    code = str(body.get("OrderCode") or "")
    if code.lower() in ORDERS:
        return {"returnObj": "-5", "Success": "false", "MessageCode": "Đơn hàng đã tồn tại"}
    if not code or not body.get("ListOrderDetail"):
        return {"returnObj": "0", "Success": "false", "MessageCode": "Đơn hàng không có sản phẩm"}
    used = posted_qr_codes()
    for row in body.get("ListQRCode") or []:
        if str(row.get("QrCode") or "").lower() in used or str(row.get("CS_QRCode") or "").lower() in used:
            return {"returnObj": "-1", "Success": "false", "MessageCode": "Mã QR đã được sử dụng"}
    body["_User"] = req.user["UserName"]
    body["_Date"] = datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000+0000")
    ORDERS[code.lower()] = body
    return {"returnObj": "1", "Success": "true", "MessageCode": ""}


def customer_sales_info(req):
    """Amount of the orders this user confirmed at this customer on that day."""
    total = 0
    for order in ORDERS.values():
        day = datetime.datetime.strptime(order["_Date"][:19], "%Y-%m-%dT%H:%M:%S").replace(tzinfo=datetime.timezone.utc)
        if str(order.get("UserCode", "")).lower() == req.q("userCode").lower() \
                and str(order.get("CustCode", "")).lower() == req.q("CustCode").lower() \
                and day.astimezone().date().isoformat() == req.q("visitDate")[:10]:
            total += sum(float(p.get("Total_Price__c") or 0) for p in order.get("ListPurchase") or [])
    return {"results": {"Amount": total}}


def insert_log(req):
    LOGS.append(req.json())
    return {"Success": "true"}


OPEN = {"/token", "/api/user/requestresetpassword"}
ROUTES = {
    ("POST", "/token"): token,
    ("GET", "/api/user/getuserfullinfo"): user_info,
    ("POST", "/api/user/requestresetpassword"): reset_password,
    ("GET", "/api/category/getlistcustomerbyroute_v3"): customers_by_route,
    ("GET", "/api/category/checkworkingtime_v1"): working_time,
    ("GET", "/api/categorysync/gettablereason"): reasons,
    ("GET", "/api/categorysync/gettabletypeofshoot"): shoot_types,
    ("POST", "/api/categorysync/inserttablelocationtracking"): location_tracking,
    ("POST", "/api/categorysync/inserttableoutletpicstracking"): outlet_pics,
    ("GET", "/api/category/getcustomersalesinfo"): customer_sales_info,
    ("GET", "/api/category/checkqrcode"): check_qr,
    ("GET", "/api/category/checkexistqrcode"): check_exist_qr,
    ("GET", "/api/salesforce/getaccountfromsf"): sf_consumers("acc"),
    ("GET", "/api/salesforce/getleadsfromsf"): sf_consumers("lead"),
    ("GET", "/api/category/getlistproductorder_v1"): product_order,
    ("GET", "/api/category/getlistproductgift_v1"): product_gift,
    ("GET", "/api/category/getcustomergiftcode"): customer_gift_code,
    ("GET", "/api/salesforce/getlastorderdate"): last_order_date,
    ("POST", "/api/salesforce/convertleadtoaccount"): convert_lead,
    ("GET", "/api/category/getlistproductnotsync"): products_not_sync,
    ("POST", "/api/category/insertom_giftprom_trackinghistory"): gift_tracking,
    ("POST", "/api/category/checkpromotionactive"): promotion_active,
    ("POST", "/api/category/insertfullorder_v3"): full_order,
    ("POST", "/api/category/insertlog"): insert_log,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def q(self, name):
        return self.query.get(name.lower(), "")

    def text(self):
        return self.body.decode("utf-8")

    def form(self):
        return {k: v[0] for k, v in parse_qs(self.text()).items()}

    def json(self):
        try:
            body = json.loads(self.text() or "{}")
        except ValueError:
            body = None
        if not isinstance(body, dict):
            raise Reply(400, {"Message": "The request is invalid."})
        return body

    def serve(self, method):
        url = urlsplit(self.path)
        path = url.path.lower()
        self.query = {k.lower(): v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        self.body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            with LOCK:
                handler = ROUTES.get((method, path))
                if not handler:
                    raise Reply(404, {"Message": "No HTTP resource was found that matches the request URI '%s'." % self.path})
                auth = self.headers.get("Authorization") or ""
                self.user = TOKENS.get(auth[7:]) if auth.lower().startswith("bearer ") else None
                if path not in OPEN and not self.user:
                    raise Reply(401, {"Message": "Authorization has been denied for this request."})
                status, body = 200, handler(self)
        except Reply as r:
            status, body = r.status, r.body
        except Exception as e:  # report, keep serving
            status, body = 500, {"Message": "An error has occurred.", "ExceptionMessage": repr(e)}
        out = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8082
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
