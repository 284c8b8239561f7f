// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The backend replacement's memory: sessions, sign-in codes, and the records of every kind, as the app's JSON. */
public class Store {

    public static class Session {
        public final long accountId;
        public final long userId;
        public final String phone;

        Session(long accountId, long userId, String phone) {
            this.accountId = accountId;
            this.userId = userId;
            this.phone = phone;
        }
    }

    /** The five product kinds: store kind, id field and name field as the app's beans name them. */
    public static final String[][] PRODUCTS = {
            {"freshleaf", "freshLeafId", "freshLeafName"},
            {"initialtea", "initialTeaId", "initialTeaName"},
            {"selecttea", "selectedTeaId", "selectedTeaName"},
            {"refinetea", "refineTeaId", "refineTeaName"},
            {"packagetea", "packageTeaId", "packageTeaName"}};

    /** The row of PRODUCTS for a product type: 1 fresh leaf, 2 initial, 3-5 select, 10-14 refine, 15 package. */
    public static String[] product(int productType) {
        return PRODUCTS[productType <= 2 ? productType - 1 : productType <= 5 ? 2 : productType <= 14 ? 3 : 4];
    }

    public final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> kinds = new HashMap<>();
    private long lastId;
    private long lastCode = 10000000;

    /** Every record of a kind, in the order they were made. */
    public List<JsonObject> all(String kind) {
        return kinds.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The account's records of a kind, newest first. */
    public List<JsonObject> mine(String kind, long accountId) {
        List<JsonObject> l = all(kind).stream().filter(o -> num(o, "accountId") == accountId).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }

    public JsonObject find(String kind, String key, Object value) {
        for (JsonObject o : all(kind)) {
            JsonElement e = o.get(key);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public long newId() {
        return ++lastId;
    }

    /** A bar code unique over every product kind, printable as CODE93 and as QR. */
    public String newBarCode() {
        return "TC" + (++lastCode);
    }

    /** The product record of any kind and any account with the bar code (bar codes are unique over all), or null. */
    public JsonObject productByBarCode(String barCode) {
        for (String[] kind : PRODUCTS) {
            JsonObject p = find(kind[0], "barCode", barCode);
            if (p != null) return p;
        }
        return null;
    }

    public static BigDecimal dec(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBigDecimal() : BigDecimal.ZERO;
    }

    public static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
