// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

import static teaserver.Store.dec;
import static teaserver.Store.num;
import static teaserver.TeaServer.envelope;
import static teaserver.TeaServer.store;

/**
 * The production chain: fresh leaf, initial tea, select, refine and package records. A record is saved as a draft
 * (status 1) and updated by id until it is committed (status 2); a commit takes the materials out of their stock.
 */
class ProductionApi {

    static final String[] FRESH = Store.PRODUCTS[0], INITIAL = Store.PRODUCTS[1], SELECT = Store.PRODUCTS[2],
            REFINE = Store.PRODUCTS[3], PACKAGE = Store.PRODUCTS[4];
    static final String[] SELECT_PROCESS = {"selectprocess", "selectProcessId"}, REFINE_PROCESS = {"refineprocess", "refineProcessId"};

    static void register(Map<String, Api> r) {
        for (String[] p : Store.PRODUCTS) {
            r.put("/api/tea/browse" + p[0], req -> browse(p, req));
            r.put("/api/tea/query" + p[0], req -> browse(p, req));
            r.put("/api/tea/delete" + (p == FRESH ? "frehleaf" : p[0]), req -> delete(p, req.obj(p == FRESH ? "freshLeaf" : p[0]), req.account()));
        }
        r.put("/api/tea/freshleaf", ProductionApi::freshLeaf);
        r.put("/api/tea/initialtea", ProductionApi::initialTea);
        r.put("/api/tea/initialmaterial", req -> materials(mine(INITIAL, req.f("initialTeaId"), req), "freshLeafMaterial", "fresh_leaf_id", FRESH));
        r.put("/api/tea/selecttea", req -> process(req, "selectteaprocess", "selectteaproducts", SELECT_PROCESS, SELECT,
                "initialTeaMaterial", "initial_tea_id", INITIAL, "selectTeaProductList", "selectTeaProcess"));
        r.put("/api/tea/selectteaprocessdetail", req -> {
            JsonObject process = mine(SELECT_PROCESS, req.f("selectteaprocessID"), req);
            return envelope("selectTeaProcess", process, "selectTeaProducts", children(SELECT, SELECT_PROCESS[1], process.get(SELECT_PROCESS[1])),
                    "initialTeaMaterials", materials(process, "initialTeaMaterial", "initial_tea_id", INITIAL));
        });
        r.put("/api/tea/refinetea", req -> process(req, "refineteaprocess", "refineteaproducts", REFINE_PROCESS, REFINE,
                "selectTeaMaterial", "select_tea_id", SELECT, "refineTeaProductList", "refineTeaProcess"));
        r.put("/api/tea/refineteaprocessdetail", req -> {
            JsonObject process = mine(REFINE_PROCESS, req.f("refineteaprocessID"), req);
            return envelope("refineTeaProcess", process, "refineTeaProducts", children(REFINE, REFINE_PROCESS[1], process.get(REFINE_PROCESS[1])),
                    "selectTeaMaterials", materials(process, "selectTeaMaterial", "select_tea_id", SELECT));
        });
        r.put("/api/tea/packagetea", ProductionApi::packageTea);
        r.put("/api/tea/packageteadetail", req ->
                envelope("refineTeaMaterials", materials(mine(PACKAGE, req.f("packageteaprouctid"), req), "refineTeaMaterial", "refine_tea_id", REFINE)));
    }

    /** Browse type 1: the account's records; type 2: only what can be picked (committed, stock above 0). A query matches bar code or name. */
    private static Object browse(String[] p, Req req) {
        String query = req.f("query");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.mine(p[0], req.account())) {
            boolean pickable = num(o, "status") == 2 && dec(o, "stock").signum() > 0;
            if ((pickable || !"2".equals(req.f("browse_tea_type"))) && (query == null || text(o, "barCode").contains(query) || text(o, p[2]).contains(query))) {
                list.add(o);
            }
        }
        return TeaServer.page(list, req);
    }

    /** Deletes one of the account's drafts; a select or refine process left without products goes with it. */
    private static Object delete(String[] p, JsonObject o, long account) {
        JsonObject record = draft(p, o.get(p[1]), account);
        if (record == null) return envelope("result", "1");
        store.all(p[0]).remove(record);
        String[] process = p == SELECT ? SELECT_PROCESS : p == REFINE ? REFINE_PROCESS : null;
        if (process != null && children(p, process[1], record.get(process[1])).size() == 0) {
            store.all(process[0]).remove(store.find(process[0], process[1], record.get(process[1]).getAsString()));
        }
        return envelope("result", "0");
    }

    private static Object freshLeaf(Req req) {
        JsonObject o = req.obj("freshLeaf");
        o.addProperty("productType", 1);
        return reply(save(FRESH, o, req.account(), num(o, "status"), () -> true), "content");
    }

    private static Object initialTea(Req req) {
        JsonObject o = req.obj("initialTea");
        o.addProperty("productType", 2);
        return reply(save(INITIAL, o, req.account(), num(o, "status"),
                () -> consume(o.getAsJsonArray("freshLeafMaterial"), "fresh_leaf_id", "weight", BigDecimal.ONE, FRESH, req.account())), "content");
    }

    /** Form packageteaproduct and type (1 save, 2 commit); a commit takes per-package amount x packages from each refine product. */
    private static Object packageTea(Req req) {
        JsonObject o = req.obj("packageteaproduct");
        o.addProperty("productType", 15);
        o.addProperty("source", 1);
        return reply(save(PACKAGE, o, req.account(), Long.parseLong(req.f("type")),
                () -> consume(o.getAsJsonArray("refineTeaMaterial"), "refine_tea_id", "amount", dec(o, "amount"), REFINE, req.account())), "packageteaproduct");
    }

    private static Object reply(JsonObject record, String key) {
        return record == null ? envelope("result", "1") : envelope("result", "0", key, record);
    }

    /**
     * A select or refine process and its products, saved (type 1) or committed (type 2) together. The products are
     * linked to the process; one sent with amount -1 is deleted. A commit takes each material's weight from its stock.
     */
    private static Object process(Req req, String processForm, String productsForm, String[] processKind, String[] productKind,
                                  String materialKey, String materialId, String[] from, String productsKey, String processKey) {
        long type = Long.parseLong(req.f("type"));
        JsonObject o = req.obj(processForm);
        if (!o.has(materialKey)) o.add(materialKey, new JsonArray());
        JsonObject process = save(processKind, o, req.account(), type,
                () -> consume(o.getAsJsonArray(materialKey), materialId, "weight", BigDecimal.ONE, from, req.account()));
        if (process == null) return envelope("result", "1");
        for (JsonElement e : req.arr(productsForm)) {
            JsonObject product = e.getAsJsonObject();
            if (dec(product, "amount").signum() < 0) {
                store.all(productKind[0]).remove(draft(productKind, product.get(productKind[1]), req.account()));
                continue;
            }
            product.add(processKind[1], process.get(processKind[1]));
            save(productKind, product, req.account(), type, () -> true);
        }
        return envelope("result", "0", productsKey, children(productKind, processKind[1], process.get(processKind[1])), processKey, process);
    }

    /**
     * Stores the app's record as a new one (id, bar code, account and createTime given here) or over the account's
     * draft with its id, with the status, and stock = amount. Null when the id names no draft of the account, or when
     * a commit's material check fails (then nothing changes).
     */
    static JsonObject save(String[] kind, JsonObject o, long account, long status, BooleanSupplier commit) {
        boolean isNew = !o.has(kind[1]) || o.get(kind[1]).isJsonNull();
        JsonObject record = isNew ? new JsonObject() : draft(kind, o.get(kind[1]), account);
        if (record == null || status == 2 && !commit.getAsBoolean()) return null;
        if (isNew) {
            record.addProperty(kind[1], store.newId());
            if (kind.length > 2) record.addProperty("barCode", store.newBarCode());
            record.addProperty("accountId", account);
            record.addProperty("createTime", TeaServer.now());
            store.all(kind[0]).add(record);
        }
        Set<String> kept = Set.of(kind[1], "barCode", "accountId", "createTime");
        record.keySet().removeIf(k -> !kept.contains(k));
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!kept.contains(e.getKey())) record.add(e.getKey(), e.getValue());
        }
        record.addProperty("status", status);
        if (kind.length > 2) record.add("stock", record.get("amount"));
        return record;
    }

    /** The account's draft of the kind with this id, or null. */
    static JsonObject draft(String[] kind, JsonElement id, long account) {
        JsonObject record = id == null || id.isJsonNull() ? null : store.find(kind[0], kind[1], id.getAsString());
        return record != null && num(record, "accountId") == account && num(record, "status") == 1 ? record : null;
    }

    /** The account's record of the kind with this id, or null. */
    static JsonObject mine(String[] kind, String id, Req req) {
        JsonObject record = store.find(kind[0], kind[1], id);
        return record != null && num(record, "accountId") == req.account() ? record : null;
    }

    /**
     * Takes each material's quantity (times n) out of the stock of the record it names, when every one is a committed
     * record of the account with that much stock; otherwise changes nothing and answers false.
     */
    static boolean consume(JsonArray materials, String idKey, String quantityKey, BigDecimal n, String[] from, long account) {
        for (int pass = 0; pass < 2; pass++) {
            for (JsonElement e : materials) {
                JsonObject m = e.getAsJsonObject();
                JsonObject source = store.find(from[0], from[1], m.get(idKey).getAsString());
                BigDecimal need = dec(m, quantityKey).multiply(n);
                if (pass == 1) {
                    source.addProperty("stock", dec(source, "stock").subtract(need));
                } else if (source == null || num(source, "accountId") != account || num(source, "status") != 2
                        || need.signum() <= 0 || dec(source, "stock").compareTo(need) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The records of the kind whose key holds this id, e.g. the products of a process. */
    static JsonArray children(String[] kind, String key, JsonElement id) {
        JsonArray list = new JsonArray();
        for (JsonObject o : store.all(kind[0])) {
            if (id.equals(o.get(key))) list.add(o);
        }
        return list;
    }

    /** The records a record's material links (list key, id key) name, as they are now. */
    static JsonArray materials(JsonObject record, String linksKey, String idKey, String[] from) {
        JsonArray list = new JsonArray();
        for (JsonElement e : record.getAsJsonArray(linksKey)) {
            JsonObject material = store.find(from[0], from[1], e.getAsJsonObject().get(idKey).getAsString());
            if (material != null) list.add(material);
        }
        return list;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
