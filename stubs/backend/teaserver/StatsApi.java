package teaserver;

import java.util.Map;

import teaserver.TeaServer.Api;

class StatsApi {

    static void register(Map<String, Api> r) {
    }
}
