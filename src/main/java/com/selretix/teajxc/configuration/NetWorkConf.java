/*
 * Interface constant, implicitly public static final, giving the server base URL.
 */
package com.selretix.teajxc.configuration;

public interface NetWorkConf {
    String baseURL = "http://www.server.example:8084";
}
