package teaserver;

import java.util.Map;

import teaserver.TeaServer.Api;

class PersonalApi {

    static void register(Map<String, Api> r) {
    }
}
