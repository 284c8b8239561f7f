// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

import static teaserver.ProductionApi.FRESH;
import static teaserver.ProductionApi.PACKAGE;
import static teaserver.ProductionApi.REFINE;
import static teaserver.ProductionApi.SELECT;
import static teaserver.ProductionApi.children;
import static teaserver.ProductionApi.text;
import static teaserver.Store.dec;
import static teaserver.Store.num;
import static teaserver.TeaServer.envelope;
import static teaserver.TeaServer.store;

/**
 * Tracing a product by its bar code to the fresh leaves behind it, and undoing a production step (unmake types 1-5:
 * fresh leaf, initial tea, select, refine, package); type 6, a purchase order, is the purchase refund.
 */
class UnmakeApi {

    /**
     * Per unmake type: the records that make its step (the product itself, or the select or refine process) with their
     * id key, and their material links: list, id and quantity keys (the materials are of the type before).
     */
    private static final String[][] STEPS = {null,
            {"freshleaf", "freshLeafId", null, null, null},
            {"initialtea", "initialTeaId", "freshLeafMaterial", "fresh_leaf_id", "weight"},
            {"selectprocess", "selectProcessId", "initialTeaMaterial", "initial_tea_id", "weight"},
            {"refineprocess", "refineProcessId", "selectTeaMaterial", "select_tea_id", "weight"},
            {"packagetea", "packageTeaId", "refineTeaMaterial", "refine_tea_id", "amount"}};

    static void register(Map<String, Api> r) {
        r.put("/api/tea/detailbybarcode", UnmakeApi::detail);
        r.put("/api/tea/unmake/getinfo", req -> {
            Info info = info(req);
            return envelope("unmaketeaitems", info.items, "saleinfo", info.sales, "type", req.f("type"), "nextStep", info.next);
        });
        r.put("/api/tea/unmake/commit", req -> "6".equals(req.f("type")) ? TradeApi.refundPurchaseOrder(req) : commit(req));
    }

    /** The product with the bar code, of any account: its name, its fresh leaves with their shares, and whether it is the caller's. */
    private static Object detail(Req req) {
        JsonObject o = store.productByBarCode(req.f("barCode"));
        if (o == null) return envelope("result", "1");
        String[] p = Store.product((int) num(o, "productType"));
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        trace(p, o, BigDecimal.ONE, true, rows);
        return envelope("result", "0", "name", text(o, p[2]), "selfAccount", String.valueOf(num(o, "accountId") == req.account()),
                "freshLeafDetail", rows.values());
    }

    /**
     * Adds each fresh leaf's share of the product, times part, to its row. The client keeps the fresh-leaf briefs of
     * initial, select and refine products; a package shares its refine products by weight per package.
     */
    private static void trace(String[] p, JsonObject o, BigDecimal part, boolean major, Map<String, JsonObject> rows) {
        if (p == FRESH) {
            JsonObject row = rows.computeIfAbsent(text(o, FRESH[1]), id -> new JsonObject());
            for (String k : new String[]{"freshLeafId", "accountId", "source", "barCode", "treeAge", "leafType", "originArea"}) row.add(k, o.get(k));
            row.addProperty("percent", dec(row, "percent").add(part));
            row.addProperty("isMajorMaterial", major || row.has("isMajorMaterial") && row.get("isMajorMaterial").getAsBoolean());
        } else if (p == PACKAGE) {
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement m : arr(o, "refineTeaMaterial")) total = total.add(weight(m.getAsJsonObject()));
            if (total.signum() == 0) return;
            for (JsonElement m : arr(o, "refineTeaMaterial")) {
                BigDecimal share = weight(m.getAsJsonObject()).divide(total, 4, RoundingMode.HALF_UP);
                trace(REFINE, refine(m.getAsJsonObject()), part.multiply(share), major, rows);
            }
        } else {
            for (JsonElement e : arr(o, p == SELECT ? "freshLeafMaterial" : "freshLeafMaterialBrief")) {
                JsonObject b = e.getAsJsonObject();
                JsonObject leaf = store.find(FRESH[0], FRESH[1], b.get("material_id").getAsString());
                if (leaf != null) trace(FRESH, leaf, part.multiply(dec(b, "percent")).setScale(4, RoundingMode.HALF_UP),
                        major && b.get("is_major_material").getAsBoolean(), rows);
            }
        }
    }

    private static JsonObject refine(JsonObject material) {
        return store.find(REFINE[0], REFINE[1], material.get("refine_tea_id").getAsString());
    }

    private static BigDecimal weight(JsonObject material) {
        return dec(material, "amount").multiply(dec(refine(material), "spec"));
    }

    /** What undoing a step concerns: the record that made it, its products, and what was sold of them or made from them. */
    private static class Info {
        JsonObject step;
        List<JsonObject> made = new ArrayList<>();
        JsonArray items = new JsonArray(), sales = new JsonArray(), next = new JsonArray();
    }

    /**
     * For the form's unmakeTeaItem (one of the caller's records) and unmake type: the record that made it (the item
     * itself, or its select or refine process; none for a select or refine product without a process), the items it
     * made (as UnmakeTeaItem), the sold orders' lines of them (as SaleInfoForUnmake) and the committed products made
     * from them. Null when the record is not the caller's.
     */
    private static Info info(Req req) {
        int type = Integer.parseInt(req.f("type"));
        String[] kind = Store.PRODUCTS[type - 1], step = STEPS[type];
        JsonObject record = ProductionApi.mine(kind, req.obj("unmakeTeaItem").get("id").getAsString(), req);
        if (record == null) return null;
        Info info = new Info();
        JsonElement stepId = record.get(step[1]);
        info.step = stepId == null || stepId.isJsonNull() ? null : store.find(step[0], step[1], stepId.getAsString());
        if (info.step == null) info.made.add(record);
        else info.made.addAll(TeaServer.list(children(kind, step[1], stepId)));
        Set<String> ids = new HashSet<>(), codes = new HashSet<>();
        for (JsonObject o : info.made) {
            JsonObject item = new JsonObject();
            item.add("type", o.get("productType"));
            item.add("id", o.get(kind[1]));
            if (type == 3 || type == 4) item.add("process_id", stepId);
            for (String k : new String[]{"barCode", "stock", "amount", "exFactoryPrice"}) item.add(k, o.get(k));
            item.add("name", o.get(kind[2]));
            info.items.add(item);
            ids.add(text(o, kind[1]));
            codes.add(text(o, "barCode"));
        }
        for (JsonObject order : store.all("saleorder")) {
            for (JsonElement e : arr(order, "products")) {
                JsonObject line = e.getAsJsonObject(), sale = new JsonObject();
                if (num(order, "status") != 2 || !codes.contains(text(line, "bar_code"))) continue;
                sale.add("saleOrderId", order.get("id"));
                sale.add("saleTime", order.get("commitDate"));
                sale.add("saleAmount", line.get("sale_amount"));
                sale.add("productType", line.get("product_type"));
                sale.add("salePrice", line.get("sale_price"));
                info.sales.add(sale);
            }
        }
        if (type == 5) return info;
        String[] next = STEPS[type + 1];
        for (JsonObject o : store.all(next[0])) {
            boolean from = false;
            for (JsonElement m : arr(o, next[2])) from |= ids.contains(text(m.getAsJsonObject(), next[3]));
            if (from && num(o, "status") == 2) info.next.addAll(children(Store.PRODUCTS[type], next[1], o.get(next[1])));
        }
        return info;
    }

    /**
     * Undoes the step when all its items are committed and nothing was sold of them or made from them: marks them and
     * the step undone (status 3), takes them out of stock and gives the step's material quantities back (a package's
     * per-package amounts times its packages). Replies 0, else 1.
     */
    private static Object commit(Req req) {
        Info info = info(req);
        if (info == null || info.sales.size() > 0 || info.next.size() > 0) return "1";
        for (JsonObject o : info.made) {
            if (num(o, "status") != 2) return "1";
        }
        for (JsonObject o : info.made) {
            o.addProperty("status", 3);
            o.addProperty("stock", 0);
        }
        if (info.step == null) return "0";
        int type = Integer.parseInt(req.f("type"));
        String[] step = STEPS[type];
        for (JsonElement e : arr(info.step, step[2])) {
            JsonObject m = e.getAsJsonObject();
            JsonObject source = store.find(Store.PRODUCTS[type - 2][0], Store.PRODUCTS[type - 2][1], m.get(step[3]).getAsString());
            source.addProperty("stock", dec(source, "stock").add(dec(m, step[4]).multiply(type == 5 ? dec(info.step, "amount") : BigDecimal.ONE)));
        }
        info.step.addProperty("status", 3);
        return "0";
    }

    private static JsonArray arr(JsonObject o, String key) {
        return key != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
