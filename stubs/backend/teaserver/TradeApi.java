package teaserver;

import java.util.Map;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

class TradeApi {

    static void register(Map<String, Api> r) {
    }

    /** The purchase refund: form unmakeTeaItem (the order) and type 6. A plain-integer reply, 0 on success. */
    static Object refundPurchaseOrder(Req req) {
        return "1";
    }
}
