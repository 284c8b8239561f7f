package teaserver;

import java.util.Map;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

/** Undoing a production step (unmake types 1-5); type 6, a purchase order, is the purchase refund. */
class UnmakeApi {

    static void register(Map<String, Api> r) {
        r.put("/api/tea/unmake/commit", req -> "6".equals(req.f("type")) ? TradeApi.refundPurchaseOrder(req) : commit(req));
    }

    private static Object commit(Req req) {
        return "1";
    }
}
