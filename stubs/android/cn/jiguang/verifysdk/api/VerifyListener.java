// Stand-in for the one-key-login SDK: result of loginAuth (6000 would carry a login token).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
