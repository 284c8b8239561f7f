// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

import static teaserver.AccountApi.str;
import static teaserver.Store.num;
import static teaserver.TeaServer.envelope;
import static teaserver.TeaServer.store;
import static teaserver.Store.dec;
import static teaserver.TradeApi.lines;
import static teaserver.TradeApi.mine;

/**
 * Statistics from the account's records. Summaries have one row per kind (type 1-5 as in Store.PRODUCTS) that has
 * records, sales also row 0 for all kinds; a detail (form type = kind) has one row per product record, its type the
 * record's product type.
 */
class StatsApi {

    static void register(Map<String, Api> r) {
        r.put("/api/statistics/stocksummary", req -> envelope("stockSummariesTotal", stock(req, null)));
        r.put("/api/statistics/stockdetail", req -> envelope("saleSummariesDetail", stock(req, req.f("type"))));
        r.put("/api/statistics/amountsummary", req -> envelope("amountSummariesTotal", produced(req, null)));
        r.put("/api/statistics/amountdetail", req -> envelope("saleSummariesDetail", produced(req, req.f("type"))));
        r.put("/api/statistics/salesummary", req -> envelope("saleSummaryTotal", sales(req, null)));
        r.put("/api/statistics/saledetail", req -> envelope("saleSummariesDetail", sales(req, req.f("type"))));
    }

    /** The stock left in committed records. */
    private static JsonArray stock(Req req, String type) {
        return values(req, type, "stock", o -> dec(o, "stock").signum() > 0);
    }

    /** Own production (source 1) committed in the range. */
    private static JsonArray produced(Req req, String type) {
        return values(req, type, "amount", o -> num(o, "source") == 1 && within(req, o.get("commitTime")));
    }

    /** Whether the time lies in the form's range timestamp_start to timestamp_end. */
    private static boolean within(Req req, JsonElement time) {
        long t = TeaServer.millis(time);
        return t >= TeaServer.millis(JsonParser.parseString(req.f("timestamp_start"))) && t <= TeaServer.millis(JsonParser.parseString(req.f("timestamp_end")));
    }

    /** The row of the key, made with the type and name when new. */
    private static JsonObject row(Map<String, JsonObject> rows, String key, int type, JsonElement name) {
        return rows.computeIfAbsent(key, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.add("item_name", name);
            return o;
        });
    }

    private static void add(JsonObject row, String key, BigDecimal by) {
        row.addProperty(key, dec(row, key).add(by));
    }

    /** The rows with profit = the first sum less the second. */
    private static JsonArray profit(Map<String, JsonObject> rows, String sum, String cost, String profit) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows.values()) {
            o.addProperty(profit, dec(o, sum).subtract(dec(o, cost)));
            a.add(o);
        }
        return a;
    }

    /** StockSummary rows of the committed records that pass the test: quantity from the field, times sale and ex-factory price. */
    private static JsonArray values(Req req, String type, String quantity, Predicate<JsonObject> in) {
        Map<String, JsonObject> rows = new TreeMap<>();
        for (int k = 1; k <= 5; k++) {
            String[] kind = Store.PRODUCTS[k - 1];
            if (type != null && !type.equals(String.valueOf(k))) continue;
            for (JsonObject o : mine(kind[0], req)) {
                if (num(o, "status") != 2 || !in.test(o)) continue;
                JsonObject row = type == null ? row(rows, String.valueOf(k), k, null) : row(rows, str(o, "barCode"), o.get("productType").getAsInt(), o.get(kind[2]));
                BigDecimal amount = dec(o, quantity);
                add(row, "amount", amount);
                add(row, "saleValue", amount.multiply(dec(o, "salePrice")));
                add(row, "costValue", amount.multiply(dec(o, "exFactoryPrice")));
            }
        }
        return profit(rows, "saleValue", "costValue", "profitValue");
    }

    /**
     * SaleSummary rows of the sold orders committed in the range: money = non-gift line totals, cost = each line's
     * cost price x amount (gifts too), the amount sold and the number of orders with such lines.
     */
    private static JsonArray sales(Req req, String type) {
        Map<String, JsonObject> rows = new TreeMap<>();
        for (JsonObject order : mine("saleorder", req)) {
            if (num(order, "status") != 2 || !within(req, order.get("commitDate"))) continue;
            Set<String> counted = new HashSet<>();
            for (JsonObject line : lines(order, "products")) {
                JsonObject p = store.productByBarCode(str(line, "bar_code"));
                int productType = p.get("productType").getAsInt(), kind = Arrays.asList(Store.PRODUCTS).indexOf(Store.product(productType)) + 1;
                if (type != null && !type.equals(String.valueOf(kind))) continue;
                for (String key : type != null ? new String[]{str(p, "barCode")} : new String[]{"0", String.valueOf(kind)}) {
                    JsonObject row = type != null ? row(rows, key, productType, p.get(Store.product(productType)[2])) : row(rows, key, Integer.parseInt(key), null);
                    if (!line.get("is_gift").getAsBoolean()) add(row, "saleMoney", dec(line, "sale_total_price"));
                    add(row, "saleCost", dec(line, "cost_price").multiply(dec(line, "sale_amount")));
                    add(row, "saleAmount", dec(line, "sale_amount"));
                    if (counted.add(key)) add(row, "numOfSaleOrders", BigDecimal.ONE);
                }
            }
        }
        return profit(rows, "saleMoney", "saleCost", "saleProfit");
    }
}
