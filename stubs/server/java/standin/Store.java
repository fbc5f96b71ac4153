// Stand-in for the servers the app calls, written for this project's runs and tests (not the real service).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the servers the app calls, written for this project's runs and tests: the in-memory
 * state (loaded from the JSON data file) and the rules that compute every answer from it.
 * Paths and fields follow ../shared/docs/server.md and the app's request/response classes.
 */
public class Store {

    // Numbers of the app's enums (common.entity.enums), as the stand-in writes and reads them.
    static final int VALID = 1, INVALID = 2;                                // StatusFlag
    static final int TABLE_EMPTY = 0, TABLE_OCCUPIED = 1, TABLE_DONE = 2;   // TableStatus
    static final int TRADE_CONFIRMED = 3, TRADE_FINISH = 4, TRADE_INVALID = 6; // TradeStatus (label open while <= 3)
    static final int PAY_UNPAID = 1, PAY_PAID = 3;                          // tradePayStatus
    static final int BUSINESS_DINNER = 2, BUSINESS_DONE = 15;               // label businessType (15 = settled, not cleared)
    static final int ISSUE_FINISHED = 2, ISSUE_PAUSE = 3;                   // IssueStatus (ISSUING = 1)
    static final int OP_PREPARE = 2, OP_REMIND = 4;                         // TradeItemOperationType (MODIFY = 1, COOK = 3)
    static final int PRIVILEGE_INTEGRAL = 7;                                // PrivilegeType INTEGRAL
    static final int OK = 1000;

    static final String[] DISH_KEYS = {"dishShop", "dishSetmeal", "dishBrandProperty", "dishBrandMedia", "dishBrandType",
            "dishProperty", "dishUnitDictionary", "dishPropertyType", "dishSetmealGroup", "extraCharge", "takeawayMemo",
            "reasonSetting", "crmCustomerLevelRights", "memberPriceTemplet", "customerLevel", "memberPriceTempletDetail"};

    /** One HTTP request as the handlers see it. */
    public static class Req {
        final String path;
        final Map<String, String> params;
        final JsonElement root;
        final JsonElement content;
        final String deviceID;
        int httpStatus = 200;

        Req(String path, Map<String, String> params, JsonElement root) {
            this.path = path;
            this.params = params;
            this.root = root;
            JsonObject envelope = root != null && root.isJsonObject() ? root.getAsJsonObject() : null;
            this.content = envelope != null && envelope.has("content") ? envelope.get("content") : root;
            this.deviceID = envelope != null ? str(envelope, "deviceID") : null;
        }

        JsonObject body() {
            return content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
        }

        String param(String key) {
            return params.get(key);
        }
    }

    static class Trade {
        long id, tableId, tradeTableId, createTime, updateTime, tradeTableCreateTime;
        String uuid, tradeNo, serialNumber, tradeTableUuid, memo = "", numberPlate;
        int tradeStatus = TRADE_CONFIRMED, orderingStatus, payStatus = PAY_UNPAID, people;
        boolean detached; // cleared, cancelled or merged away: no longer listed for its table
        BigDecimal saleAmount = BigDecimal.ZERO, privilegeAmount = BigDecimal.ZERO, tradeAmount = BigDecimal.ZERO;
        final List<JsonObject> items = new ArrayList<>();
        final List<JsonObject> properties = new ArrayList<>();
        final List<JsonObject> privileges = new ArrayList<>();
        final List<JsonObject> customers = new ArrayList<>();
        final Set<String> heldItemUuids = new HashSet<>();
        final Map<Long, Integer> hurries = new HashMap<>();
        final List<JsonObject> prints = new ArrayList<>();
        JsonObject evaluation;
    }

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final PushHub mPush;
    private final JsonObject mShop;
    private final String mShopId, mBrandId;
    private final Map<String, List<JsonObject>> mDish = new LinkedHashMap<>();
    private final List<JsonObject> mAreas = new ArrayList<>();
    private final List<JsonObject> mTables = new ArrayList<>();
    private final Map<String, JsonObject> mDevices = new LinkedHashMap<>(); // mac -> pad record
    private final Map<String, Long> mDeviceLastSeen = new HashMap<>();
    private final List<JsonObject> mWaiters = new ArrayList<>();
    private final List<JsonObject> mCustomers = new ArrayList<>();
    private final List<JsonObject> mSettings = new ArrayList<>();
    private final JsonObject mData;
    private final Map<Long, Trade> mTrades = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mPayments = new HashMap<>();
    private final List<JsonObject> mCalls = new ArrayList<>();
    private long mNextId = 100000;
    private int mSerial;
    private long mLastTime;

    public Store(String dataFile, PushHub push) throws Exception {
        mPush = push;
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        try {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        mShop = mData.getAsJsonObject("shop");
        mShopId = str(mShop, "shopId");
        mBrandId = str(mShop, "brandId");
        long now = now();
        JsonObject dish = mData.getAsJsonObject("dish");
        for (String key : DISH_KEYS) {
            List<JsonObject> rows = list(dish != null ? dish.get(key) : null);
            for (JsonObject row : rows) {
                defaults(row, "statusFlag", VALID);
                defaults(row, "serverCreateTime", now);
                defaults(row, "serverUpdateTime", now);
                defaults(row, "brandIdenty", Long.parseLong(mBrandId));
                if ("dishShop".equals(key)) {
                    defaults(row, "shopIdenty", Long.parseLong(mShopId));
                }
            }
            mDish.put(key, rows);
        }
        mAreas.addAll(list(mData.get("areas")));
        mTables.addAll(list(mData.get("tables")));
        for (JsonObject table : mTables) {
            defaults(table, "lastUpdateTime", now);
            defaults(table, "createDateTime", now);
            defaults(table, "status", 0);
        }
        for (JsonObject area : mAreas) {
            defaults(area, "lastUpdateTime", now);
        }
        for (JsonObject device : list(mData.get("devices"))) {
            mDevices.put(str(device, "mac"), device);
        }
        mWaiters.addAll(list(mData.get("waiters")));
        mCustomers.addAll(list(mData.get("customers")));
        mSettings.addAll(list(mData.get("customSettings")));
    }

    /** Registers a device MAC with a fresh pad record of the shop (tests; the data file's "devices" does the same). */
    public synchronized void registerDevice(String mac) {
        if (mDevices.containsKey(mac)) {
            return;
        }
        JsonObject device = new JsonObject();
        device.addProperty("mac", mac);
        device.addProperty("deviceID", "SI" + nextId());
        device.addProperty("tabletNumber", String.format("K%02d", mDevices.size() + 1));
        mDevices.put(mac, device);
    }

    // ------------------------------------------------------------------ dispatch

    public synchronized String handle(Req r) {
        JsonElement answer;
        try {
            answer = route(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = fail(1001, "请求数据有误: " + e);
        }
        if (answer == null) {
            r.httpStatus = 404;
            return "";
        }
        return mGson.toJson(answer);
    }

    private JsonElement route(Req r) {
        String p = r.path;
        if (p.startsWith("/CalmRouter/")) {
            p = p.substring("/CalmRouter".length());
        }
        switch (p) {
            case "/on_mobile/dish/list": return dishList(r.body());
            case "/on_mobile/table/list": return tableList(r.body());
            case "/on_mobile/table/info_list": return tableInfoList();
            case "/on_mobile/table/check_trade_count": return checkTradeCount(r.body());
            case "/on_mobile/table/open_trade": return openTrade(r);
            case "/on_mobile/trade/ordering":
            case "/on_mobile/trade/additem": return ordering(r);
            case "/on_mobile/trade/trade_info": return tradeInfo(r.body());
            case "/on_mobile/print/printpreparetrade": return printPrepare(r.body());
            case "/on_mobile/table/clear": return clearTable(r);
            case "/v1/bellservice/callWaiter/create": return callCreate(r.body());
            case "/v1/bellservice/callWaiter/query": return callQuery(r.body());
            case "/on_mobile/shop/pay_mode": return ok(mData.get("payMode"));
            case "/v1/trade/createScanCodePayUrl": return payUrl(r.body());
            case "/v1/trade/getTradeIfPaid": return payStatus(r);
            case "/on_mobile/trade/payment/offline_cash_pay": return offlineCashPay(r);
            case "/v1/sync/owns": return syncOwns(r);
            case "/commercial/settings": return saveSettings(r.body());
            case "/v2/trade/cloud_print": return cloudPrint(r.body());
            case "/on_mobile/v2/mind/transfer": return mindTransfer(r.body());
            case "/on_mobile/talent/auth_transfer": return talentAuth(r.body());
            case "/on_mobile/talent/account_transfer": return talentAccount(r.body());
            case "/on_mobile/loyalty/transfer": return loyalty(r.body());
            case "/on_mobile/customer/trade_unbinding": return unbind(r);
            case "/on_mobile/trade/settle_accounts": return settle(r);
            case "/on_mobile/v2/trade/refund_item": return refund(r);
            case "/on_mobile/trade/queryTradeItemOperations": return operations(r.body());
            case "/on_mobile/dish/cooking": return cooking(r.body());
            case "/on_mobile/trade/batchHurry": return hurry(r.body());
            case "/on_mobile/trade/newcancel": return cancel(r);
            case "/on_mobile/table/trade_info": return shopLabels();
            case "/on_mobile/table/exchange": return exchange(r);
            case "/on_mobile/trade/mergeOrder": return merge(r);
            case "/on_mobile/trade/updatePeopleCount": return peopleCount(r);
            // ERP and version
            case "/version/checkSyncWithPrinter": return padInfo(r.param("mac"));
            case "/api/koisk/activationPointCountQuery": return refuseActivation("未购买激活点数", true);
            case "/api/koisk/equipmentCommercialBindSave": return refuseActivation("未购买激活点数，不能绑定设备", false);
            case "/version/checkVersion": return checkVersion(r);
            // WeiXin
            case "/user/loginPosScanCode": return wxLogin(r);
            case "/order/addMarkRecord.json": return evaluate(r);
            // the stand-in's own actions (cashier, waiter, phone), for tests and tries
            case "/stand-in/pay": return adminPay(r);
            case "/stand-in/callWaiter/confirm": return confirmCallWaiter(r.param("uuid")) ? ok(null) : fail(1100, "呼叫不存在");
            case "/stand-in/dish/soldout": return soldOut(r);
            case "/stand-in/table/rename": return renameTable(r);
            case "/stand-in/state": return ok(state());
            default: return null;
        }
    }

    // ------------------------------------------------------------------ master data

    private JsonElement dishList(JsonObject req) {
        boolean init = num(req, "isInit", 0) == 1;
        JsonArray out = new JsonArray();
        for (JsonObject item : list(req.get("bussList"))) {
            String key = str(item, "key");
            List<JsonObject> rows = mDish.get(key);
            if (rows == null) {
                continue;
            }
            final long lastTime = init ? 0 : num(item, "lastUpdateTime", 0);
            final long lastId = init ? 0 : num(item, "lastId", 0);
            List<JsonObject> newer = new ArrayList<>();
            for (JsonObject row : rows) {
                long t = num(row, "serverUpdateTime", 0);
                if (t > lastTime || (t == lastTime && num(row, "id", 0) > lastId)) {
                    newer.add(row);
                }
            }
            Collections.sort(newer, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int c = Long.compare(num(a, "serverUpdateTime", 0), num(b, "serverUpdateTime", 0));
                    return c != 0 ? c : Long.compare(num(a, "id", 0), num(b, "id", 0));
                }
            });
            long pageSize = Math.max(1, num(item, "pageSize", 500));
            long nowPage = Math.max(1, num(item, "nowPage", 1));
            JsonArray data = new JsonArray();
            for (long i = (nowPage - 1) * pageSize; i < newer.size() && i < nowPage * pageSize; i++) {
                data.add(newer.get((int) i));
            }
            JsonObject page = new JsonObject();
            page.addProperty("key", key);
            page.add("data", data);
            page.addProperty("nowPage", nowPage);
            page.addProperty("pageSize", pageSize);
            page.addProperty("totalCount", newer.size());
            page.addProperty("status", OK);
            out.add(page);
        }
        return ok(out);
    }

    private JsonElement tableList(JsonObject req) {
        JsonObject resp = new JsonObject();
        resp.add("tableAreas", newerRows(mAreas, req.getAsJsonObject("tableArea")));
        JsonArray tables = newerRows(mTables, req.getAsJsonObject("table"));
        for (JsonElement table : tables) {
            table.getAsJsonObject().addProperty("tableStatus", tableStatus(num(table.getAsJsonObject(), "id", 0)));
        }
        resp.add("tables", tables);
        return ok(resp);
    }

    private JsonArray newerRows(List<JsonObject> rows, JsonObject cursor) {
        boolean all = cursor == null || num(cursor, "isInit", 0) == 1;
        long lastTime = all ? 0 : num(cursor, "lastUpdateTime", 0);
        long lastId = all ? 0 : num(cursor, "lastId", 0);
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            long t = num(row, "lastUpdateTime", 0);
            if (t > lastTime || (t == lastTime && num(row, "id", 0) > lastId)) {
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    private JsonElement tableInfoList() {
        JsonArray out = new JsonArray();
        for (JsonObject table : mTables) {
            long id = num(table, "id", 0);
            int count = 0, people = 0;
            for (Trade t : openTrades(id)) {
                count++;
                people += t.people;
            }
            JsonObject info = new JsonObject();
            info.addProperty("id", id);
            info.addProperty("tableId", id);
            info.addProperty("status", 0);
            info.addProperty("commercialId", Long.parseLong(mShopId));
            info.add("areaId", table.get("areaId"));
            info.addProperty("tableStatus", tableStatus(id));
            info.addProperty("tradeCount", count);
            info.addProperty("realPersonCount", people);
            info.add("tablePersonCount", table.get("tablePersonCount"));
            info.add("uuid", table.get("uuid"));
            out.add(info);
        }
        return ok(out);
    }

    private JsonObject table(long id) {
        for (JsonObject table : mTables) {
            if (num(table, "id", -1) == id) {
                return table;
            }
        }
        return null;
    }

    /** Trades of the table still listed for it (not cleared, cancelled or merged away). */
    private List<Trade> openTrades(long tableId) {
        List<Trade> out = new ArrayList<>();
        for (Trade t : mTrades.values()) {
            if (!t.detached && t.tableId == tableId) {
                out.add(t);
            }
        }
        return out;
    }

    private int tableStatus(long tableId) {
        int status = TABLE_EMPTY;
        for (Trade t : openTrades(tableId)) {
            if (t.tradeStatus <= TRADE_CONFIRMED) {
                return TABLE_OCCUPIED;
            }
            status = TABLE_DONE;
        }
        return status;
    }

    /** Bumps the table's update time so the next incremental table/list returns it, and tells the other devices. */
    private void tableChanged(String exceptDeviceID, long... tableIds) {
        for (long id : tableIds) {
            JsonObject table = table(id);
            if (table != null) {
                table.addProperty("lastUpdateTime", now());
            }
        }
        push("/sync/notify", "{\"modules\":[\"tables\"]}", exceptDeviceID);
    }

    // ------------------------------------------------------------------ trades

    private Trade trade(long id) {
        return mTrades.get(id);
    }

    private JsonObject label(Trade t) {
        JsonObject l = new JsonObject();
        l.addProperty("tradeId", t.id);
        l.addProperty("tradeNo", t.tradeNo);
        l.addProperty("tradeUuid", t.uuid);
        l.addProperty("serialNumber", t.serialNumber);
        l.addProperty("tradeStatus", t.tradeStatus);
        l.addProperty("orderingStatus", t.orderingStatus);
        l.addProperty("tradeSource", 19);
        l.addProperty("tradePayStatus", t.payStatus);
        l.addProperty("businessType", t.payStatus == PAY_PAID ? BUSINESS_DONE : BUSINESS_DINNER);
        l.addProperty("tableId", t.tableId);
        l.addProperty("tradeTableId", t.tradeTableId);
        l.addProperty("tradeTableUuid", t.tradeTableUuid);
        l.addProperty("tradeTableCreateTime", t.tradeTableCreateTime);
        l.addProperty("tradeTableUpdateTime", t.updateTime);
        l.addProperty("tradePeopleCount", t.people);
        l.addProperty("tradeMemo", t.memo);
        l.addProperty("tradeServerCreateTime", t.createTime);
        l.addProperty("tradeServerUpdateTime", t.updateTime);
        l.addProperty("saleAmount", t.saleAmount);
        l.addProperty("privilegeAmount", t.privilegeAmount);
        l.addProperty("tradeAmount", t.tradeAmount);
        JsonArray customers = new JsonArray();
        for (JsonObject c : t.customers) {
            JsonObject item = new JsonObject();
            item.addProperty("id", num(c, "customerId", 0));
            item.addProperty("customerType", num(c, "customerType", 2));
            customers.add(item);
        }
        l.add("tradeCustomers", customers);
        return l;
    }

    private JsonElement labels(List<Trade> trades) {
        JsonArray out = new JsonArray();
        for (Trade t : trades) {
            out.add(label(t));
        }
        JsonObject resp = new JsonObject();
        resp.add("tradeLabels", out);
        return resp;
    }

    private JsonElement checkTradeCount(JsonObject req) {
        List<Trade> trades = openTrades(num(req, "tableId", 0));
        return ok(trades.isEmpty() ? null : labels(trades));
    }

    private JsonElement shopLabels() {
        List<Trade> trades = new ArrayList<>();
        for (Trade t : mTrades.values()) {
            if (!t.detached) {
                trades.add(t);
            }
        }
        return ok(labels(trades));
    }

    private JsonElement openTrade(Req r) {
        JsonObject req = r.body();
        long tableId = num(req, "tableId", 0);
        if (table(tableId) == null) {
            return fail(1101, "桌台不存在");
        }
        Trade t = new Trade();
        t.id = nextId();
        t.uuid = uuid();
        t.tradeNo = str(req, "tradeNo") != null ? str(req, "tradeNo") : "SI" + t.id;
        t.serialNumber = String.valueOf(++mSerial);
        t.tableId = tableId;
        t.tradeTableId = nextId();
        t.tradeTableUuid = uuid();
        t.people = (int) num(req, "pepoleCount", 1);
        t.createTime = t.updateTime = t.tradeTableCreateTime = now();
        mTrades.put(t.id, t);
        tableChanged(r.deviceID, tableId);
        JsonObject resp = labels(openTrades(tableId)).getAsJsonObject();
        resp.addProperty("isOpen", 1);
        return ok(resp);
    }

    /** The trade named by the request, or null when it is unknown or no longer listed. */
    private Trade liveTrade(long id) {
        Trade t = trade(id);
        return t == null || t.detached ? null : t;
    }

    private static JsonElement notFound() {
        return fail(1100, "订单不存在");
    }

    private JsonElement ordering(Req r) {
        JsonObject req = r.body();
        JsonObject tradeReq = req.getAsJsonObject("tradeReq");
        Trade t = liveTrade(num(tradeReq, "id", 0));
        if (t == null) {
            return notFound();
        }
        if (t.tradeStatus > TRADE_CONFIRMED) {
            return fail(1102, "订单已结账或已作废");
        }
        List<JsonObject> items = list(req.get("tradeItems"));
        Set<String> known = new HashSet<>();
        for (JsonObject item : t.items) {
            known.add(str(item, "uuid"));
        }
        for (JsonObject item : items) {
            if (known.contains(str(item, "uuid"))) {
                return fail(1103, "重复下单");
            }
        }
        long now = now();
        for (JsonObject item : items) {
            // held (等叫): paused, or sent with prepareFlag YES (1), as the app's hold (叫起) marks its lines
            if (num(item, "issueStatus", 0) == ISSUE_PAUSE || num(item, "prepareFlag", 0) == 1) {
                t.heldItemUuids.add(str(item, "uuid"));
            }
            item.addProperty("issueStatus", ISSUE_FINISHED);
            addItem(t, item, now);
        }
        addProperties(t, list(req.get("tradeItemProperties")), now);
        applyPrivileges(t, list(req.get("tradePrivileges")), now);
        attachCustomers(t, list(req.get("tradeCustomer")), now);
        for (JsonObject print : list(req.get("printOperations"))) {
            record(t, "ordering", print);
        }
        if (tradeReq.has("tradePeopleCount")) {
            t.people = (int) num(tradeReq, "tradePeopleCount", t.people);
        }
        if (str(tradeReq, "tradeMemo") != null) {
            t.memo = str(tradeReq, "tradeMemo");
        }
        JsonObject extra = req.getAsJsonObject("tradeExtra");
        if (extra != null && str(extra, "numberPlate") != null) {
            t.numberPlate = str(extra, "numberPlate");
        }
        t.orderingStatus = 1;
        recompute(t, now);
        tableChanged(r.deviceID, t.tableId);
        return ok(health());
    }

    private void addItem(Trade t, JsonObject item, long now) {
        item.addProperty("id", nextId());
        item.addProperty("tradeId", t.id);
        item.addProperty("tradeUuid", t.uuid);
        item.addProperty("tradeTableId", t.tradeTableId);
        item.addProperty("tradeTableUuid", t.tradeTableUuid);
        defaults(item, "statusFlag", VALID);
        defaults(item, "returnQuantity", 0);
        if (!item.has("tradeMemo") || item.get("tradeMemo").isJsonNull()) {
            item.addProperty("tradeMemo", "");
        }
        item.addProperty("serverCreateTime", now);
        item.addProperty("serverUpdateTime", now);
        t.items.add(item);
    }

    private JsonObject itemByUuid(Trade t, String uuid) {
        for (JsonObject item : t.items) {
            if (uuid != null && uuid.equals(str(item, "uuid"))) {
                return item;
            }
        }
        return null;
    }

    private JsonObject itemById(Trade t, long id) {
        for (JsonObject item : t.items) {
            if (num(item, "id", -1) == id) {
                return item;
            }
        }
        return null;
    }

    private void addProperties(Trade t, List<JsonObject> properties, long now) {
        for (JsonObject p : properties) {
            if (p.has("id") && !p.get("id").isJsonNull()) {
                continue; // already stored
            }
            JsonObject item = itemByUuid(t, str(p, "tradeItemUuid"));
            if (item == null) {
                continue;
            }
            p.addProperty("id", nextId());
            p.addProperty("tradeItemId", num(item, "id", 0));
            p.addProperty("tradeId", t.id);
            defaults(p, "statusFlag", VALID);
            p.addProperty("serverUpdateTime", now);
            t.properties.add(p);
        }
    }

    /** statusFlag 2 with an id removes that privilege; other entries are added (or replace the one with their id). */
    private void applyPrivileges(Trade t, List<JsonObject> privileges, long now) {
        for (JsonObject p : privileges) {
            long id = num(p, "id", 0);
            JsonObject existing = null;
            for (JsonObject old : t.privileges) {
                if (id != 0 && num(old, "id", -1) == id) {
                    existing = old;
                }
            }
            if (num(p, "statusFlag", VALID) == INVALID) {
                if (existing != null) {
                    existing.addProperty("statusFlag", INVALID);
                    existing.addProperty("serverUpdateTime", now);
                }
                continue;
            }
            if (existing != null) {
                t.privileges.remove(existing);
            } else {
                p.addProperty("id", nextId());
            }
            if (str(p, "uuid") == null) {
                p.addProperty("uuid", uuid());
            }
            p.addProperty("tradeId", t.id);
            p.addProperty("tradeUuid", t.uuid);
            p.addProperty("statusFlag", VALID);
            JsonObject item = itemByUuid(t, str(p, "tradeItemUuid"));
            if (item != null) {
                p.addProperty("tradeItemId", num(item, "id", 0));
            }
            p.addProperty("serverUpdateTime", now);
            t.privileges.add(p);
        }
    }

    private void attachCustomers(Trade t, List<JsonObject> customers, long now) {
        for (JsonObject c : customers) {
            if (num(c, "statusFlag", VALID) == INVALID) {
                continue;
            }
            Iterator<JsonObject> it = t.customers.iterator();
            while (it.hasNext()) {
                if (num(it.next(), "customerId", -1) == num(c, "customerId", 0)) {
                    it.remove();
                }
            }
            c.addProperty("id", nextId());
            c.addProperty("tradeId", t.id);
            c.addProperty("tradeUuid", t.uuid);
            defaults(c, "customerType", 2);
            c.addProperty("statusFlag", VALID);
            c.addProperty("serverUpdateTime", now);
            t.customers.add(c);
        }
    }

    /** Amounts (server.md §8): valid top-level lines carry their children; privileges are signed. */
    private void recompute(Trade t, long now) {
        BigDecimal sale = BigDecimal.ZERO, privilege = BigDecimal.ZERO;
        for (JsonObject item : t.items) {
            if (num(item, "statusFlag", VALID) == VALID && str(item, "parentUuid") == null) {
                BigDecimal amount = dec(item, "actualAmount");
                sale = sale.add(amount != null ? amount : nz(dec(item, "amount")));
            }
        }
        for (JsonObject p : t.privileges) {
            if (num(p, "statusFlag", VALID) == VALID) {
                privilege = privilege.add(nz(dec(p, "privilegeAmount")));
            }
        }
        t.saleAmount = sale;
        t.privilegeAmount = privilege;
        t.tradeAmount = sale.add(privilege);
        t.updateTime = now;
    }

    private JsonElement tradeInfo(JsonObject req) {
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        JsonObject trade = new JsonObject();
        trade.addProperty("id", t.id);
        trade.addProperty("uuid", t.uuid);
        trade.addProperty("tradeNo", t.tradeNo);
        trade.addProperty("serialNumber", t.serialNumber);
        trade.addProperty("tradeStatus", t.tradeStatus);
        trade.addProperty("tradePayStatus", t.payStatus);
        trade.addProperty("businessType", t.payStatus == PAY_PAID ? BUSINESS_DONE : BUSINESS_DINNER);
        trade.addProperty("source", 19);
        trade.addProperty("tableId", t.tableId);
        trade.addProperty("tradePeopleCount", t.people);
        trade.addProperty("tradeMemo", t.memo);
        trade.addProperty("saleAmount", t.saleAmount);
        trade.addProperty("dishAmount", t.saleAmount);
        trade.addProperty("privilegeAmount", t.privilegeAmount);
        trade.addProperty("tradeAmount", t.tradeAmount);
        trade.addProperty("serverCreateTime", t.createTime);
        trade.addProperty("serverUpdateTime", t.updateTime);
        JsonObject resp = new JsonObject();
        resp.add("trade", trade);
        resp.add("tradeItems", array(t.items));
        resp.add("tradeItemProperties", array(t.properties));
        resp.add("tradePrivileges", array(t.privileges));
        resp.add("tradeCustomer", array(t.customers));
        return ok(resp);
    }

    private JsonElement printPrepare(JsonObject req) {
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        record(t, "prepareBill", req);
        return ok(health());
    }

    private JsonElement cloudPrint(JsonObject req) {
        Trade t = trade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        record(t, "cloudPrint", req);
        return ok(new JsonPrimitive("打印任务已提交"));
    }

    private void record(Trade t, String kind, JsonObject what) {
        JsonObject print = what.deepCopy();
        print.addProperty("kind", kind);
        print.addProperty("time", now());
        t.prints.add(print);
    }

    private JsonElement clearTable(Req r) {
        long tableId = num(r.body(), "tableId", 0);
        if (table(tableId) == null) {
            return fail(1101, "桌台不存在");
        }
        for (Trade t : openTrades(tableId)) {
            if (t.tradeStatus > TRADE_CONFIRMED) {
                t.detached = true;
            }
        }
        tableChanged(r.deviceID, tableId);
        return ok(new JsonObject(), tableStatus(tableId) == TABLE_EMPTY ? "清台成功" : "桌台还有未结账的订单");
    }

    private JsonElement settle(Req r) {
        JsonObject req = r.body();
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        if (t.payStatus == PAY_PAID) {
            return fail(1102, "订单已结账");
        }
        long now = now();
        applyPrivileges(t, list(req.get("tradePrivileges")), now);
        attachCustomers(t, list(req.get("tradeCustomers")), now);
        recompute(t, now);
        return ok(null);
    }

    private JsonElement unbind(Req r) {
        JsonObject req = r.body();
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        long now = now();
        List<JsonObject> removals = list(req.get("tradePrivileges"));
        for (JsonObject p : removals) {
            p.addProperty("statusFlag", INVALID);
        }
        applyPrivileges(t, removals, now);
        // tradeCustomers name the trade's customer records (their ids) to take off
        for (JsonObject c : list(req.get("tradeCustomers"))) {
            Iterator<JsonObject> it = t.customers.iterator();
            while (it.hasNext()) {
                if (num(it.next(), "id", -1) == num(c, "id", 0)) {
                    it.remove();
                }
            }
        }
        recompute(t, now);
        return ok(null);
    }

    private JsonElement refund(Req r) {
        JsonObject req = r.body();
        JsonObject tradeObj = req.getAsJsonObject("trade");
        Trade t = liveTrade(num(tradeObj, "id", 0));
        if (t == null) {
            return notFound();
        }
        if (t.payStatus == PAY_PAID) {
            return fail(1102, "订单已结账");
        }
        long now = now();
        for (JsonObject item : list(req.get("tradeItems"))) {
            long id = num(item, "id", 0);
            JsonObject old = id != 0 ? itemById(t, id) : itemByUuid(t, str(item, "uuid"));
            if (old != null) {
                for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                    if (!"id".equals(e.getKey())) {
                        old.add(e.getKey(), e.getValue());
                    }
                }
                old.addProperty("serverUpdateTime", now);
            } else {
                if (!item.has("issueStatus") || item.get("issueStatus").isJsonNull()) {
                    item.addProperty("issueStatus", ISSUE_FINISHED);
                }
                addItem(t, item, now);
            }
        }
        addProperties(t, list(req.get("tradeItemProperties")), now);
        applyPrivileges(t, list(req.get("tradePrivileges")), now);
        attachCustomers(t, list(req.get("tradeCustomers")), now);
        for (JsonObject print : list(req.get("printOperations"))) {
            record(t, "refund", print);
        }
        recompute(t, now);
        tableChanged(r.deviceID, t.tableId);
        return ok(null);
    }

    private JsonElement operations(JsonObject req) {
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        JsonArray out = new JsonArray();
        for (JsonObject item : t.items) {
            if (num(item, "statusFlag", VALID) != VALID || nz(dec(item, "quantity")).signum() <= 0) {
                continue;
            }
            JsonObject op = new JsonObject();
            op.addProperty("tradeItemId", num(item, "id", 0));
            op.addProperty("opType", t.heldItemUuids.contains(str(item, "uuid")) ? OP_PREPARE : OP_REMIND);
            out.add(op);
        }
        return ok(out);
    }

    private JsonElement cooking(JsonObject req) {
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        int cooked = 0;
        for (JsonObject item : list(req.get("tradeItems"))) {
            JsonObject stored = num(item, "id", 0) != 0 ? itemById(t, num(item, "id", 0)) : itemByUuid(t, str(item, "uuid"));
            if (stored != null && t.heldItemUuids.remove(str(stored, "uuid"))) {
                stored.addProperty("prepareFlag", 2); // PrepareDishFlag NO: fired
                stored.addProperty("serverUpdateTime", now());
                cooked++;
            }
        }
        if (cooked == 0) {
            return fail(1104, "没有可起菜的菜品");
        }
        record(t, "cooking", req);
        t.updateTime = now();
        return ok(new JsonPrimitive("起菜成功"));
    }

    private JsonElement hurry(JsonObject req) {
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        List<Long> ids = new ArrayList<>();
        if (req.has("tradeItemIds") && req.get("tradeItemIds").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("tradeItemIds")) {
                ids.add(e.getAsLong());
            }
        }
        for (Long id : ids) {
            if (itemById(t, id) == null) {
                return fail(1104, "菜品不存在");
            }
        }
        if (ids.isEmpty()) {
            return fail(1104, "没有可催菜的菜品");
        }
        for (Long id : ids) {
            Integer n = t.hurries.get(id);
            t.hurries.put(id, n == null ? 1 : n + 1);
        }
        record(t, "hurry", req);
        return ok(new JsonPrimitive("催菜成功"));
    }

    private JsonElement cancel(Req r) {
        Trade t = liveTrade(num(r.body(), "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        if (t.payStatus == PAY_PAID) {
            return fail(1102, "订单已结账，不能作废");
        }
        t.tradeStatus = TRADE_INVALID;
        t.detached = true;
        t.updateTime = now();
        tableChanged(r.deviceID, t.tableId);
        return ok(health());
    }

    private JsonElement exchange(Req r) {
        JsonObject req = r.body();
        long tradeTableId = num(req, "tradeTableId", 0);
        long from = num(req, "fromTableId", 0), to = num(req, "toTableId", 0);
        if (table(to) == null) {
            return fail(1101, "桌台不存在");
        }
        for (Trade t : openTrades(from)) {
            if (t.tradeTableId == tradeTableId) {
                t.tableId = to;
                t.updateTime = now();
                tableChanged(r.deviceID, from, to);
                return ok(new JsonPrimitive("转台成功"));
            }
        }
        return notFound();
    }

    private JsonElement merge(Req r) {
        JsonObject req = r.body();
        Trade from = liveTrade(num(req, "fromOrderId", 0));
        Trade to = liveTrade(num(req, "toOrderId", 0));
        if (from == null || to == null || from == to) {
            return notFound();
        }
        if (from.payStatus == PAY_PAID || to.payStatus == PAY_PAID) {
            return fail(1102, "订单已结账，不能合单");
        }
        long now = now();
        for (JsonObject item : from.items) {
            item.addProperty("tradeId", to.id);
            item.addProperty("tradeUuid", to.uuid);
            item.addProperty("tradeTableId", to.tradeTableId);
            item.addProperty("tradeTableUuid", to.tradeTableUuid);
            item.addProperty("serverUpdateTime", now);
            to.items.add(item);
        }
        for (JsonObject p : from.properties) {
            p.addProperty("tradeId", to.id);
            to.properties.add(p);
        }
        for (JsonObject p : from.privileges) {
            p.addProperty("tradeId", to.id);
            p.addProperty("tradeUuid", to.uuid);
            to.privileges.add(p);
        }
        to.heldItemUuids.addAll(from.heldItemUuids);
        to.orderingStatus = Math.max(to.orderingStatus, from.orderingStatus);
        from.items.clear();
        from.properties.clear();
        from.privileges.clear();
        from.tradeStatus = TRADE_INVALID;
        from.detached = true;
        recompute(from, now);
        recompute(to, now);
        tableChanged(r.deviceID, from.tableId, to.tableId);
        return ok(new JsonPrimitive("合单成功"));
    }

    private JsonElement peopleCount(Req r) {
        JsonObject req = r.body();
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        int people = (int) num(req, "peopleCount", 0);
        if (people <= 0) {
            return fail(1105, "人数有误");
        }
        t.people = people;
        t.updateTime = now();
        tableChanged(r.deviceID, t.tableId);
        return ok(new JsonPrimitive("修改成功"));
    }

    // ------------------------------------------------------------------ payment

    private JsonElement payUrl(JsonObject req) {
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        if (t.payStatus == PAY_PAID) {
            return fail(1102, "订单已结账");
        }
        JsonObject payment = req.deepCopy();
        long payId = nextId();
        payment.addProperty("payId", payId);
        mPayments.put(payId, payment);
        JsonObject resp = new JsonObject();
        resp.addProperty("qrCode", "https://calm4.service.example/stand-in/pay?payId=" + payId);
        return ok(resp);
    }

    private JsonElement payStatus(Req r) {
        long tradeId = r.content != null && r.content.isJsonPrimitive() ? r.content.getAsLong() : num(r.body(), "tradeId", 0);
        Trade t = trade(tradeId);
        if (t == null) {
            return notFound();
        }
        JsonArray status = new JsonArray();
        status.add(t.payStatus);
        JsonObject resp = new JsonObject();
        resp.add("tradePayStatus", status);
        return ok(resp);
    }

    /** A phone paying the scan-code URL (payId), or the cashier taking cash (tradeId). */
    private JsonElement adminPay(Req r) {
        long tradeId;
        if (r.param("payId") != null) {
            JsonObject payment = mPayments.remove(Long.parseLong(r.param("payId")));
            if (payment == null) {
                return fail(1100, "支付单不存在或已支付");
            }
            tradeId = num(payment, "tradeId", 0);
        } else {
            tradeId = Long.parseLong(r.param("tradeId"));
        }
        Trade t = liveTrade(tradeId);
        if (t == null) {
            return notFound();
        }
        if (t.payStatus == PAY_PAID) {
            return fail(1102, "订单已结账");
        }
        paid(t, null);
        return ok(label(t), "支付成功");
    }

    /** Pays the trade like a cashier would (for tests). */
    public synchronized boolean payTrade(long tradeId) {
        Trade t = liveTrade(tradeId);
        if (t == null || t.payStatus == PAY_PAID) {
            return false;
        }
        paid(t, null);
        return true;
    }

    private void paid(Trade t, String exceptDeviceID) {
        t.payStatus = PAY_PAID;
        t.tradeStatus = TRADE_FINISH;
        t.updateTime = now();
        // coupons used on the trade are spent, and so are the points of its points privilege
        for (JsonObject p : t.privileges) {
            if (num(p, "statusFlag", VALID) != VALID || !p.has("promoId")) {
                continue;
            }
            for (JsonObject c : t.customers) {
                JsonObject customer = customer(num(c, "customerId", 0));
                if (customer != null && num(p, "privilegeType", 0) == PRIVILEGE_INTEGRAL) {
                    // the app sends the points it exchanges as the privilege's value
                    customer.addProperty("integral", num(customer, "integral", 0) - num(p, "privilegeValue", 0));
                    continue;
                }
                if (customer == null || !customer.has("coupons")) {
                    continue;
                }
                JsonArray coupons = customer.getAsJsonArray("coupons");
                for (int i = coupons.size() - 1; i >= 0; i--) {
                    if (num(coupons.get(i).getAsJsonObject(), "id", -1) == num(p, "promoId", -2)) {
                        coupons.remove(i);
                    }
                }
            }
        }
        push("/self_android/push_trade_end", "{\"tradeId\":" + t.id + "}", null);
        tableChanged(exceptDeviceID, t.tableId);
    }

    private JsonElement offlineCashPay(Req r) {
        JsonObject req = r.body();
        Trade t = liveTrade(num(req, "tradeId", 0));
        if (t == null) {
            return notFound();
        }
        if (t.payStatus == PAY_PAID) {
            return fail(1102, "订单已结账");
        }
        JsonObject stored = req.getAsJsonObject("storedValue");
        JsonObject customer = stored == null ? null : customer(num(stored, "customerId", 0));
        if (customer == null) {
            return fail(1109, "会员不存在");
        }
        if (!md5Upper(str(customer, "storedValuePassword")).equals(str(stored, "paymentCode"))) {
            return fail(1118, "储值密码错误");
        }
        BigDecimal amount = nz(dec(req, "actualAmount"));
        BigDecimal balance = nz(dec(customer, "remainValue"));
        if (amount.signum() < 0 || balance.compareTo(amount) < 0) {
            return fail(1119, "储值余额不足");
        }
        customer.addProperty("remainValue", balance.subtract(amount));
        paid(t, r.deviceID);
        return ok(null, "支付成功");
    }

    // ------------------------------------------------------------------ shop settings, staff

    private JsonElement syncOwns(Req r) {
        JsonObject req = r.root != null && r.root.isJsonObject() ? r.root.getAsJsonObject() : new JsonObject();
        String mac = str(req, "macAddress") != null ? str(req, "macAddress") : str(req, "deviceID");
        if (mac != null) {
            mDeviceLastSeen.put(mac, now());
        }
        JsonObject asked = req.getAsJsonObject("content");
        JsonObject content = new JsonObject();
        for (String kind : new String[]{"cashHandoverConfig", "multyFileSetting", "commercialCustomSettings"}) {
            if (asked == null || !asked.has(kind)) {
                continue;
            }
            List<JsonObject> rows = "commercialCustomSettings".equals(kind) ? mSettings : list(mData.get(kind));
            long lastId = 0;
            for (JsonObject row : rows) {
                lastId = Math.max(lastId, num(row, "id", 0));
            }
            JsonObject part = new JsonObject();
            part.add("datas", array(rows));
            part.addProperty("lastId", lastId);
            part.addProperty("lastSyncMarker", String.valueOf(now()));
            content.add(kind, part);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("status", OK);
        resp.addProperty("message", "成功");
        resp.addProperty("messageId", "");
        resp.add("content", content);
        resp.addProperty("nextSyncIntervalTime", 300);
        resp.addProperty("lastSyncStatus", 1);
        resp.addProperty("syncCount", 2000);
        resp.addProperty("dealStatus", 1);
        return resp;
    }

    private JsonElement saveSettings(JsonObject req) {
        JsonArray saved = new JsonArray();
        for (JsonObject item : list(req.get("settingItems"))) {
            if (str(item, "key") == null) {
                return fail(1001, "缺少配置项");
            }
            JsonObject row = null;
            for (JsonObject s : mSettings) {
                if (str(item, "key").equals(str(s, "key"))) {
                    row = s;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", nextId());
                row.addProperty("key", str(item, "key"));
                row.add("creatorId", item.get("creatorId") != null ? item.get("creatorId") : item.get("updatorId"));
                row.add("creatorName", item.get("creatorName") != null ? item.get("creatorName") : item.get("updatorName"));
                mSettings.add(row);
            }
            row.add("value", item.get("value"));
            row.add("updatorId", item.get("updatorId") != null ? item.get("updatorId") : item.get("creatorId"));
            row.add("updatorName", item.get("updatorName") != null ? item.get("updatorName") : item.get("creatorName"));
            row.addProperty("serverUpdateTime", now());
            saved.add(row.deepCopy());
        }
        return ok(saved);
    }

    private JsonElement mindTransfer(JsonObject req) {
        String url = str(req, "url");
        JsonObject post = req.getAsJsonObject("postData");
        if (url == null || !url.endsWith("/printerKitchen/getPrinterCashier")) {
            return fail(1001, "不支持的请求");
        }
        JsonObject resp = new JsonObject();
        resp.add("data", mShopId.equals(post == null ? null : str(post, "shopIdenty")) ? mData.get("cashPoints") : new JsonArray());
        return ok(resp);
    }

    private JsonObject waiterByAccount(String key, String value) {
        for (JsonObject w : mWaiters) {
            if (value != null && value.equals(str(w, key))) {
                return w;
            }
        }
        return null;
    }

    private JsonElement talentAuth(JsonObject req) {
        String url = str(req, "url");
        JsonObject post = req.has("postData") && req.get("postData").isJsonObject() ? req.getAsJsonObject("postData") : new JsonObject();
        JsonObject resp = talentResp(1000, "成功");
        JsonArray data = new JsonArray();
        if (url != null && url.endsWith("/getShopUser")) {
            if (!mShopId.equals(str(post, "loginId"))) {
                return ok(talentResp(1101, "门店不存在"));
            }
            for (JsonObject w : mWaiters) {
                JsonObject user = new JsonObject();
                user.add("userId", w.get("userId"));
                user.add("userName", w.get("userName"));
                user.add("account", w.get("account"));
                user.add("accountId", w.get("accountId"));
                data.add(user);
            }
        } else if (url != null && url.endsWith("/getShopUserPermission")) {
            JsonObject w = waiterByAccount("accountId", str(post, "accountId"));
            if (w != null && w.has("permissions")) {
                data = w.getAsJsonArray("permissions").deepCopy();
            }
        } else {
            return fail(1001, "不支持的请求");
        }
        resp.add("data", data);
        return ok(resp);
    }

    private JsonElement talentAccount(JsonObject req) {
        JsonObject post = req.getAsJsonObject("postData");
        JsonObject content = post == null ? null : post.getAsJsonObject("content");
        if (content == null || !String.valueOf(str(req, "url")).endsWith("/loginClient")) {
            return fail(1001, "不支持的请求");
        }
        JsonObject w = waiterByAccount("account", str(content, "account"));
        boolean good = w != null && str(w, "password") != null && str(w, "password").equals(str(content, "password"));
        JsonObject resp = talentResp(1000, good ? "成功" : "账号或密码错误");
        resp.addProperty("result", good ? 0 : 1);
        return ok(resp);
    }

    private static JsonObject talentResp(int code, String message) {
        JsonObject resp = new JsonObject();
        resp.addProperty("code", code);
        resp.addProperty("message", message);
        resp.addProperty("msg", message);
        resp.addProperty("success", code == 1000);
        return resp;
    }

    // ------------------------------------------------------------------ members, coupons

    private JsonObject customer(long id) {
        for (JsonObject c : mCustomers) {
            if (num(c, "customerId", -1) == id || num(c, "customerMainId", -1) == id) {
                return c;
            }
        }
        return null;
    }

    /** The customer as the app reads it (no password, no coupons). */
    private JsonObject customerView(JsonObject c) {
        JsonObject view = c.deepCopy();
        view.remove("storedValuePassword");
        view.remove("coupons");
        return view;
    }

    private JsonElement loyalty(JsonObject req) {
        String url = String.valueOf(str(req, "url"));
        JsonObject post = req.has("postData") && req.get("postData").isJsonObject() ? req.getAsJsonObject("postData") : new JsonObject();
        JsonObject resp = new JsonObject();
        if ("v2_member_posLogin".equals(url)) {
            JsonObject found = null;
            String loginId = str(post, "loginId");
            for (JsonObject c : mCustomers) {
                if ("102".equals(str(post, "loginType")) ? loginId != null && customer(Long.parseLong(loginId)) == c
                        : loginId != null && loginId.equals(str(c, "mobile"))) {
                    found = c;
                }
            }
            resp.addProperty("code", found != null ? "1" : "0");
            resp.addProperty("message", found != null ? "成功" : "会员不存在");
            if (found != null) {
                resp.add("result", customerView(found));
            }
        } else if ("v2_member_createCustomer".equals(url)) {
            String mobile = str(post, "loginId");
            boolean exists = false;
            for (JsonObject c : mCustomers) {
                exists |= mobile != null && mobile.equals(str(c, "mobile"));
            }
            if (mobile == null || exists) {
                resp.addProperty("code", "0");
                resp.addProperty("message", mobile == null ? "缺少手机号" : "顾客已存在");
            } else {
                JsonObject c = new JsonObject();
                long id = nextId();
                c.addProperty("brandId", Long.parseLong(mBrandId));
                c.addProperty("customerId", id);
                c.addProperty("customerMainId", id);
                c.addProperty("customerName", mobile);
                c.addProperty("mobile", mobile);
                c.addProperty("levelId", 0);
                c.addProperty("integral", 0);
                c.addProperty("grownValue", 0);
                c.addProperty("remainValue", 0);
                c.addProperty("isDiasble", 0);
                c.add("coupons", new JsonArray());
                mCustomers.add(c);
                resp.addProperty("code", "1");
                resp.add("result", customerView(c));
            }
        } else if ("coupInstance_getCanUseCoupInstanceList".equals(url)) {
            JsonObject c = customer(num(post, "customerId", 0));
            resp.addProperty("code", c != null ? "1" : "0");
            resp.add("result", c != null && c.has("coupons") ? c.get("coupons").deepCopy() : new JsonArray());
        } else {
            return fail(1001, "不支持的请求");
        }
        return ok(resp);
    }

    /**
     * The page a phone opens from the kiosk's QR code. The stand-in adds its own parameter naming who
     * scans: customerId or mobile. The result goes to the shop's devices as /weixin_scancode/login_rs.
     */
    private JsonElement wxLogin(Req r) {
        String shopId = r.param("shopId"), uuid = r.param("uuid");
        if (!mShopId.equals(shopId) || uuid == null) {
            return fail(1001, "二维码无效");
        }
        JsonObject c = null;
        if (r.param("customerId") != null) {
            c = customer(Long.parseLong(r.param("customerId")));
        } else if (r.param("mobile") != null) {
            for (JsonObject each : mCustomers) {
                if (r.param("mobile").equals(str(each, "mobile"))) {
                    c = each;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", c != null);
        result.addProperty("uuid", uuid);
        if (c != null) {
            JsonObject customer = new JsonObject();
            customer.addProperty("status", 0);
            customer.addProperty("isDisable", (int) num(c, "isDiasble", 0));
            customer.addProperty("customerMainId", num(c, "customerMainId", num(c, "customerId", 0)));
            customer.add("mobile", c.get("mobile"));
            if (str(c, "iconUrl") != null && !str(c, "iconUrl").isEmpty()) {
                customer.add("wxIconUrl", c.get("iconUrl"));
            }
            result.add("customer", customer);
        }
        push("/weixin_scancode/login_rs", result.toString(), null);
        return c != null ? ok(null, "登录成功") : fail(1109, "会员不存在");
    }

    private JsonElement evaluate(Req r) {
        JsonObject resp = new JsonObject();
        Trade t = r.param("tradeId") == null ? null : trade(Long.parseLong(r.param("tradeId")));
        int code;
        if (t == null || !mShopId.equals(r.param("shopId"))) {
            code = 70602;
        } else if (t.evaluation != null) {
            code = 70601;
        } else {
            JsonObject evaluation = new JsonObject();
            for (String key : new String[]{"taste", "serv", "environment"}) {
                String v = r.param(key);
                if (v == null || Integer.parseInt(v) <= 0) {
                    resp.addProperty("code", 70603);
                    resp.addProperty("message", "评分不完整");
                    return resp;
                }
                evaluation.addProperty(key, Integer.parseInt(v));
            }
            evaluation.addProperty("comment", r.param("comment"));
            evaluation.addProperty("time", now());
            t.evaluation = evaluation;
            code = 200;
        }
        resp.addProperty("code", code);
        resp.addProperty("message", code == 200 ? "评价成功" : code == 70601 ? "订单已评价" : "订单不存在");
        return resp;
    }

    // ------------------------------------------------------------------ call waiter

    private JsonElement callCreate(JsonObject req) {
        long tableId = num(req, "tableId", 0);
        if (table(tableId) == null || str(req, "uuid") == null) {
            return fail(1101, "桌台不存在");
        }
        for (JsonObject call : mCalls) {
            if (num(call, "tableId", -1) == tableId && "1".equals(str(call, "bizStatus"))) {
                return fail(1501, "已呼叫服务员，请稍候");
            }
        }
        JsonObject call = req.deepCopy();
        call.addProperty("id", nextId());
        call.addProperty("callTime", now());
        call.addProperty("bizStatus", "1");
        mCalls.add(call);
        return ok(null);
    }

    private JsonElement callQuery(JsonObject req) {
        JsonArray out = new JsonArray();
        for (JsonObject call : mCalls) {
            long time = num(call, "callTime", 0);
            if ((!req.has("tableId") || num(req, "tableId", 0) == num(call, "tableId", -1))
                    && (str(req, "bizStatus") == null || str(req, "bizStatus").equals(str(call, "bizStatus")))
                    && time >= num(req, "callStartTime", 0) && time <= num(req, "callEndTime", Long.MAX_VALUE)) {
                out.add(call.deepCopy());
            }
        }
        return ok(out);
    }

    /** A waiter confirms the call: it leaves the pending state and the shop's devices are told. */
    public synchronized boolean confirmCallWaiter(String uuid) {
        for (JsonObject call : mCalls) {
            if (uuid != null && uuid.equals(str(call, "uuid")) && "1".equals(str(call, "bizStatus"))) {
                call.addProperty("bizStatus", "2");
                call.addProperty("confirmTime", now());
                push("/sync/notify", "{\"modules\":[\"callWaiter\"]}", null);
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ dishes (the shop's back office)

    private JsonElement soldOut(Req r) {
        long brandDishId = Long.parseLong(r.param("brandDishId"));
        boolean clear = !"false".equals(r.param("clear"));
        for (JsonObject dish : mDish.get("dishShop")) {
            if (num(dish, "brandDishId", -1) == brandDishId) {
                dish.addProperty("clearStatus", clear ? 2 : 1); // ClearStatus CLEAR / SALE
                dish.addProperty("serverUpdateTime", now());
                push("/sync/notify", "{\"modules\":[\"dishShop\"]}", null);
                return ok(dish);
            }
        }
        return fail(1100, "菜品不存在");
    }

    private JsonElement renameTable(Req r) {
        JsonObject table = table(Long.parseLong(r.param("id")));
        if (table == null) {
            return fail(1100, "桌台不存在");
        }
        table.addProperty("tableName", r.param("tableName"));
        table.addProperty("lastUpdateTime", now());
        push("/on_mobile/table_change", "", null);
        return ok(table);
    }

    // ------------------------------------------------------------------ ERP, version

    private JsonElement padInfo(String mac) {
        JsonObject device = mac == null ? null : mDevices.get(mac);
        JsonObject resp = new JsonObject();
        if (device == null) {
            resp.addProperty("status", 1);
            resp.addProperty("message", "设备未激活");
            return resp;
        }
        mDeviceLastSeen.put(mac, now());
        resp.addProperty("status", 0);
        resp.addProperty("message", "成功");
        resp.add("deviceID", device.get("deviceID"));
        resp.addProperty("isMainPos", 1);
        resp.addProperty("shopId", mShopId);
        // The pad record is answered with fixed values here: an empty secretKey, isMainPos 1, and
        // fast food off. Only deviceID, tabletNumber and bindDeviceType come from the device
        // entry, and the rest comes from the data file's "shop" object.
        resp.addProperty("secretKey", "");
        resp.addProperty("autobind", "2");
        resp.add("areaCode", mShop.get("areaCode"));
        resp.addProperty("commercialGroupId", mBrandId);
        resp.add("commercialGroupName", mShop.get("brandName"));
        resp.add("tabletNumber", device.get("tabletNumber"));
        resp.addProperty("syncUrl", "https://calm4.service.example");
        resp.add("commercialName", mShop.get("commercialName"));
        resp.add("commercialPhone", mShop.get("commercialPhone"));
        resp.add("commercialAddress", mShop.get("commercialAddress"));
        resp.add("commercialLogo", mShop.get("commercialLogo"));
        resp.addProperty("supportFastFood", "0");
        resp.addProperty("printerServerIp", "");
        resp.addProperty("permission", "");
        resp.addProperty("bindDeviceType", device.has("bindDeviceType") ? str(device, "bindDeviceType") : "1");
        resp.addProperty("payType", "");
        resp.addProperty("areaId", "");
        resp.addProperty("firstLanguage", "zh");
        resp.addProperty("secondLanguage", "en");
        resp.add("telAreaCode", mShop.get("telAreaCode"));
        return resp;
    }

    /** The licence gate: no activation points are ever bought, so nothing is granted or bound. */
    private static JsonElement refuseActivation(String message, boolean pointQuery) {
        JsonObject resp = new JsonObject();
        resp.addProperty("status", pointQuery ? OK : 1001);
        resp.addProperty("message", message);
        return resp;
    }

    private JsonElement checkVersion(Req r) {
        JsonObject latest = mData.getAsJsonObject("appVersion");
        long asked = 0;
        String code = r.param("versionCode") != null ? r.param("versionCode") : str(r.body(), "versionCode");
        if (code != null) {
            asked = Long.parseLong(code);
        }
        JsonObject resp = latest == null ? new JsonObject() : latest.deepCopy();
        resp.addProperty("hasNewVersion", latest != null && num(latest, "versionCode", 0) > asked);
        return ok(resp);
    }

    // ------------------------------------------------------------------ observation (tests)

    /** A copy of the state a test may check: trades (with lines, prints, evaluation), calls, settings, customers, devices. */
    public synchronized JsonObject state() {
        JsonObject state = new JsonObject();
        JsonArray trades = new JsonArray();
        for (Trade t : mTrades.values()) {
            JsonObject trade = label(t);
            trade.addProperty("detached", t.detached);
            trade.addProperty("numberPlate", t.numberPlate);
            trade.add("tradeItems", array(t.items));
            trade.add("tradeItemProperties", array(t.properties));
            trade.add("tradePrivileges", array(t.privileges));
            trade.add("prints", array(t.prints));
            trade.add("hurries", mGson.toJsonTree(t.hurries));
            trade.add("evaluation", t.evaluation);
            trades.add(trade);
        }
        state.add("trades", trades);
        state.add("calls", array(mCalls));
        state.add("customSettings", array(mSettings));
        state.add("customers", array(mCustomers));
        JsonArray tables = new JsonArray();
        for (JsonObject table : mTables) {
            JsonObject copy = table.deepCopy();
            copy.addProperty("tableStatus", tableStatus(num(table, "id", 0)));
            tables.add(copy);
        }
        state.add("tables", tables);
        state.add("devices", array(new ArrayList<>(mDevices.values())));
        state.add("deviceLastSeen", mGson.toJsonTree(mDeviceLastSeen));
        state.add("pushConnections", mGson.toJsonTree(mPush.connectedDevices()));
        return state;
    }

    public List<String> pushConnections() {
        return mPush.connectedDevices();
    }

    // ------------------------------------------------------------------ helpers

    private void push(String api, String content, String exceptDeviceID) {
        mPush.push(mShopId, api, content, exceptDeviceID);
    }

    private static JsonObject ok(JsonElement content) {
        return ok(content, "成功");
    }

    private static JsonObject ok(JsonElement content, String message) {
        JsonObject resp = envelope(OK, message);
        if (content != null) {
            resp.add("content", content);
        }
        return resp;
    }

    private static JsonObject fail(int code, String message) {
        return envelope(code, message);
    }

    private static JsonObject envelope(int code, String message) {
        JsonObject resp = new JsonObject();
        resp.addProperty("status", code);
        resp.addProperty("statusCode", code);
        resp.addProperty("message", message);
        resp.addProperty("messageId", "");
        return resp;
    }

    private static JsonObject health() {
        JsonObject resp = new JsonObject();
        resp.addProperty("healthStatus", 1);
        return resp;
    }

    private long nextId() {
        return ++mNextId;
    }

    /** Server time in ms, strictly increasing so update-time cursors always move. */
    private long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long def) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) {
            return def;
        }
        try {
            return new BigDecimal(s).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static BigDecimal dec(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? null : new BigDecimal(s);
    }

    static BigDecimal nz(BigDecimal d) {
        return d == null ? BigDecimal.ZERO : d;
    }

    private static void defaults(JsonObject o, String key, long value) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            o.addProperty(key, value);
        }
    }

    static List<JsonObject> list(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement each : e.getAsJsonArray()) {
                if (each.isJsonObject()) {
                    out.add(each.getAsJsonObject());
                }
            }
        }
        return out;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(row.deepCopy());
        }
        return out;
    }

    static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
