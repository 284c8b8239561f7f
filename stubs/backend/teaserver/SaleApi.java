// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

import static teaserver.AccountApi.str;
import static teaserver.Store.dec;
import static teaserver.TeaServer.envelope;
import static teaserver.TeaServer.page;
import static teaserver.TeaServer.store;
import static teaserver.TradeApi.addTotal;
import static teaserver.TradeApi.filter;
import static teaserver.TradeApi.find;
import static teaserver.TradeApi.lines;
import static teaserver.TradeApi.match;
import static teaserver.TradeApi.mine;

/** Sale orders (each line sells from the stock of the product record with its bar code) and their refunds. */
class SaleApi {

    static void register(Map<String, Api> r) {
        Api list = req -> page(filter(mine("saleorder", req), req.f("browse_sale_order_type"), req.f("query")), req);
        r.put("/api/tea/saleorder", SaleApi::save);
        r.put("/api/tea/saleorderdetail", SaleApi::detail);
        r.put("/api/tea/browsesaleorder", list);
        r.put("/api/tea/querysaleorder", list);
        r.put("/api/tea/browsecustomersaleorder", req -> page(match(mine("saleorder", req), "customerId", req.f("customer_id")), req));
        r.put("/api/tea/deletesaleorder", req -> TradeApi.delete("saleorder", req));
        r.put("/api/tea/refund", SaleApi::refund);
        r.put("/api/saleorder/findproductbybarcode", req -> {
            JsonObject p = product(req, req.f("barCode"));
            return p == null || Store.num(p, "status") != 2 ? "" : saleProduct(p);
        });
    }

    /** The account's product record of any kind with the bar code, or null. */
    private static JsonObject product(Req req, String barCode) {
        JsonObject p = store.productByBarCode(barCode);
        return p != null && Store.num(p, "accountId") == req.account() ? p : null;
    }

    /** A product record as the app's SaleProduct. */
    private static JsonObject saleProduct(JsonObject p) {
        String[] kind = Store.product(p.get("productType").getAsInt());
        JsonObject s = new JsonObject();
        s.add("id", p.get(kind[1]));
        s.add("name", p.get(kind[2]));
        for (String f : new String[]{"barCode", "stock", "salePrice", "exFactoryPrice", "productType"}) s.add(f, p.get(f));
        return s;
    }

    /** Moves a product's stock by the amount; refined and packaged tea count whole pieces. */
    private static void addStock(JsonObject p, BigDecimal by) {
        BigDecimal stock = dec(p, "stock").add(by);
        p.addProperty("stock", p.get("productType").getAsInt() >= 10 ? Integer.valueOf(stock.intValue()) : stock);
    }

    private static Object save(Req req) {
        JsonObject sent = req.obj("saleorder");
        boolean commit = "2".equals(req.f("type"));
        for (JsonObject line : lines(sent, "products")) {
            JsonObject p = product(req, str(line, "bar_code"));
            if (commit && (p == null || dec(p, "stock").compareTo(dec(line, "sale_amount")) < 0)) return envelope("result", "1");
        }
        JsonObject order = TradeApi.save("saleorder", req, sent);
        if (order == null) return envelope("result", "1");
        if (commit) {
            for (JsonObject line : lines(order, "products")) addStock(product(req, str(line, "bar_code")), dec(line, "sale_amount").negate());
            JsonObject customer = find("customer", req, str(order, "customerId"));
            if (customer != null) addTotal(customer, "totalBuyMoney", "lastBuyTime", dec(order, "totalPrice"), order.get("createDate"));
        }
        return envelope("result", "0", "saleOrder", order);
    }

    /** The order, its customer's name and the product of each of its bar codes, once per bar code. */
    private static Object detail(Req req) {
        JsonObject order = find("saleorder", req, req.f("saleOrderID"));
        if (order == null) return envelope("result", "1");
        JsonArray products = new JsonArray();
        Set<String> codes = new HashSet<>();
        for (JsonObject line : lines(order, "products")) {
            JsonObject p = product(req, str(line, "bar_code"));
            if (p != null && codes.add(str(line, "bar_code"))) products.add(saleProduct(p));
        }
        JsonObject customer = find("customer", req, str(order, "customerId"));
        return envelope("result", "0", "saleOrder", order, "customer", customer == null ? "" : str(customer, "name"), "saleProducts", products);
    }

    /** Form type 2 returns every line to stock, 1 all but the gifts; only sold orders. */
    private static Object refund(Req req) {
        JsonObject sent = req.obj("saleorder");
        JsonObject order = find("saleorder", req, str(sent, "id"));
        if (order == null || Store.num(order, "status") != 2) return envelope("result", "1");
        for (JsonObject line : lines(order, "products")) {
            JsonObject p = product(req, str(line, "bar_code"));
            if (p != null && ("2".equals(req.f("type")) || !line.get("is_gift").getAsBoolean())) addStock(p, dec(line, "sale_amount"));
        }
        order.addProperty("status", 3);
        order.addProperty("refundType", Integer.parseInt(req.f("type")));
        order.add("rejectDate", sent.get("rejectDate"));
        JsonObject customer = find("customer", req, str(order, "customerId"));
        if (customer != null) addTotal(customer, "totalBuyMoney", "lastBuyTime", dec(order, "totalPrice").negate(), null);
        return envelope("result", "0");
    }
}
