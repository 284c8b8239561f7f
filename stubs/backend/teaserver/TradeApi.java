package teaserver;

import java.util.Map;

import teaserver.TeaServer.Api;

class TradeApi {

    static void register(Map<String, Api> r) {
    }
}
