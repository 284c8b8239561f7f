// Stand-in for the one-key-login SDK: events of the sign-in page, which this stand-in never shows.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
