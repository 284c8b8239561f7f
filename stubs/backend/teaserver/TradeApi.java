// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

import static teaserver.AccountApi.str;
import static teaserver.Store.dec;
import static teaserver.TeaServer.envelope;
import static teaserver.TeaServer.page;
import static teaserver.TeaServer.store;

/** Purchase orders, the stock records they bring in and the purchase refund; suppliers and customers. Sales: SaleApi. */
class TradeApi {

    /** Per row of Store.PRODUCTS: the field its lists show as the purchase date, then its material lists (empty when bought). */
    private static final String[][] KIND_FIELDS = {
            {"pickUpDate"},
            {"initialProcessDate", "freshLeafMaterial", "freshLeafMaterialBrief"},
            {"createTime", "freshLeafMaterial", "initialTeaMaterial"},
            {"createTime", "freshLeafMaterialBrief", "initialTeaMaterialBrief", "selectTeaMaterialBrief"},
            {"packageProcessDate", "refineTeaMaterial"}};

    static void register(Map<String, Api> r) {
        r.put("/api/purchaseorder/create", TradeApi::savePurchaseOrder);
        r.put("/api/purchaseorder/browse", req -> page(filter(mine("purchaseorder", req), req.f("browse_purchase_order_type"), req.f("query")), req));
        r.put("/api/purchaseorder/browsespecialsupplier", req -> page(match(mine("purchaseorder", req), "supplierId", req.f("supplier_id")), req));
        r.put("/api/purchaseorder/querybyid", req -> envelope("purchaseOrder", find("purchaseorder", req, req.f("purchaseorderid"))));
        r.put("/api/tea/deletepurchaseorder", req -> delete("purchaseorder", req));
        r.put("/api/supplier/querybyid", req -> String.valueOf(str(find("supplier", req, req.f("supplierid")), "name")));
        for (String kind : new String[]{"supplier", "customer"}) {
            r.put("/api/" + kind + "/browse", req -> page(mine(kind, req), req));
            r.put("/api/" + kind + "/query", req -> query(kind, req));
            r.put("/api/" + kind + "/create", req -> saveParty(kind, req, true));
            r.put("/api/" + kind + "/update", req -> saveParty(kind, req, false));
        }
        SaleApi.register(r);
    }

    static List<JsonObject> mine(String kind, Req req) {
        return store.mine(kind, req.account());
    }

    /** The account's record of the kind whose id is the form text, or null. */
    static JsonObject find(String kind, Req req, String id) {
        List<JsonObject> l = match(mine(kind, req), "id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<JsonObject> match(List<JsonObject> l, String key, String value) {
        return l.stream().filter(o -> String.valueOf(str(o, key)).equals(value)).collect(Collectors.toList());
    }

    /** An order list: type 1 every order, 2 and 3 the orders of that status; query an order number. */
    static List<JsonObject> filter(List<JsonObject> orders, String type, String query) {
        if (!"1".equals(type)) orders = match(orders, "status", type);
        return query == null ? orders : match(orders, "id", query);
    }

    static List<JsonObject> lines(JsonObject order, String key) {
        return order.has(key) ? TeaServer.list(order.getAsJsonArray(key)) : new ArrayList<>();
    }

    /**
     * Stores the order sent with the status of form type (1 draft, 2 commit): a new one, or in place of the account's
     * draft with its id. Null when that id names no draft of the account.
     */
    static JsonObject save(String kind, Req req, JsonObject order) {
        JsonObject old = order.has("id") ? find(kind, req, order.get("id").getAsString()) : null;
        if (order.has("id") && (old == null || Store.num(old, "status") != 1)) return null;
        order.addProperty("status", Integer.parseInt(req.f("type")));
        order.addProperty("accountId", req.account());
        if (old == null) {
            order.addProperty("id", store.newId());
            store.all(kind).add(order);
        } else {
            store.all(kind).set(store.all(kind).indexOf(old), order);
        }
        return order;
    }

    /** Deletes the order of form field kind, when it is a draft of the account. */
    static Object delete(String kind, Req req) {
        JsonObject order = find(kind, req, str(req.obj(kind), "id"));
        if (order == null || Store.num(order, "status") != 1) return envelope("result", "1");
        store.all(kind).remove(order);
        return envelope("result", "0");
    }

    /** Adds money to a supplier's or customer's total and moves its last date on to the time, if later. */
    static void addTotal(JsonObject party, String total, String last, BigDecimal money, JsonElement time) {
        party.addProperty(total, dec(party, total).add(money));
        if (time != null && (!party.has(last) || TeaServer.millis(party.get(last)) < TeaServer.millis(time))) party.add(last, time);
    }

    private static Object savePurchaseOrder(Req req) {
        JsonObject order = save("purchaseorder", req, req.obj("purchaseorder"));
        if (order == null) return envelope("result", "1");
        if ("2".equals(req.f("type"))) {
            if (!order.has("commitTime")) order.addProperty("commitTime", TeaServer.now());
            for (JsonObject line : lines(order, "purchaseProduct")) stock(order, line);
            JsonObject supplier = find("supplier", req, str(order, "supplierId"));
            if (supplier != null) {
                addTotal(supplier, "totalPurchaseMoney", "lastPurchaseTime", dec(order, "totalCost"), order.get("purchaseTime"));
            }
        }
        return envelope("result", "0", "purchaseOrder", order);
    }

    /** The stock record of a committed purchase line, in the line's product kind; the line keeps its new bar code. */
    private static void stock(JsonObject order, JsonObject line) {
        int type = line.get("productType").getAsInt();
        String[] kind = Store.product(type);
        int k = Arrays.asList(Store.PRODUCTS).indexOf(kind);
        line.addProperty("barCode", store.newBarCode());
        BigDecimal amount = dec(line, "amount");
        JsonObject r = new JsonObject();
        r.addProperty(kind[1], store.newId());
        r.add(kind[2], line.get("name"));
        r.add("accountId", order.get("accountId"));
        r.addProperty("status", 2);
        r.addProperty("source", 2);
        r.add("purchaseOrderId", order.get("id"));
        r.add("barCode", line.get("barCode"));
        r.addProperty("productType", type);
        r.addProperty("amount", k < 3 ? amount : Integer.valueOf(amount.intValue()));
        r.add("stock", r.get("amount"));
        r.add("salePrice", line.get("salePrice"));
        r.add("exFactoryPrice", line.get("purchasePrice"));
        r.add("commitTime", order.get("commitTime"));
        r.add(KIND_FIELDS[k][0], order.get("purchaseTime"));
        for (int i = 1; i < KIND_FIELDS[k].length; i++) r.add(KIND_FIELDS[k][i], new JsonArray());
        if (k == 0) for (String f : new String[]{"treeAge", "leafType", "originArea"}) r.add(f, order.get(f));
        if (k == 3) r.add("spec", line.get("spec"));
        r.entrySet().removeIf(e -> e.getValue().isJsonNull());
        store.all(kind[0]).add(r);
    }

    /** The purchase refund: form unmakeTeaItem (the order) and type 6. A plain-integer reply, 0 on success. */
    static Object refundPurchaseOrder(Req req) {
        JsonObject order = find("purchaseorder", req, str(req.obj("unmakeTeaItem"), "id"));
        if (order == null || Store.num(order, "status") != 2) return "1";
        List<JsonObject> records = new ArrayList<>();
        for (String[] kind : Store.PRODUCTS) records.addAll(match(mine(kind[0], req), "purchaseOrderId", str(order, "id")));
        for (JsonObject r : records) if (dec(r, "stock").compareTo(dec(r, "amount")) != 0) return "1";
        for (String[] kind : Store.PRODUCTS) store.all(kind[0]).removeAll(records);
        order.addProperty("status", 3);
        JsonObject supplier = find("supplier", req, str(order, "supplierId"));
        if (supplier != null) addTotal(supplier, "totalPurchaseMoney", "lastPurchaseTime", dec(order, "totalCost").negate(), null);
        return "0";
    }

    /** Suppliers or customers whose name or phone holds the form query, as a plain array. */
    private static Object query(String kind, Req req) {
        JsonArray found = new JsonArray();
        for (JsonObject o : mine(kind, req)) {
            if (String.valueOf(str(o, "name")).contains(req.f("query")) || String.valueOf(str(o, "phone")).contains(req.f("query"))) found.add(o);
        }
        return found;
    }

    /** Creates a supplier or customer from the form field of its kind, or updates the account's one with its id. */
    private static Object saveParty(String kind, Req req, boolean create) {
        JsonObject sent = req.obj(kind);
        JsonObject party = create ? new JsonObject() : find(kind, req, str(sent, "id"));
        if (party == null) return envelope("result", "1");
        if (create) {
            party.addProperty("id", store.newId());
            party.addProperty("accountId", req.account());
            store.all(kind).add(party);
        }
        party.add("name", sent.get("name"));
        party.add("phone", sent.get("phone"));
        return envelope("result", "0", kind, party);
    }
}
