package teaserver;

import java.util.Map;

import teaserver.TeaServer.Api;

class ProductionApi {

    static void register(Map<String, Api> r) {
    }
}
