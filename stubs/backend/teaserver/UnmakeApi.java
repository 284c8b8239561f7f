package teaserver;

import java.util.Map;

import teaserver.TeaServer.Api;

class UnmakeApi {

    static void register(Map<String, Api> r) {
    }
}
