// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

import static teaserver.TeaServer.envelope;
import static teaserver.TeaServer.store;

/** Sign-in, accounts, users and origin areas. No SMS is sent: the code is made here and handed back to the app. */
class AccountApi {

    static final int[] GROUPS = {100, 200, 300, 400, 500, 600};
    private static final SecureRandom random = new SecureRandom();

    static void register(Map<String, Api> r) {
        r.put("/api/register/getsmscode", AccountApi::smsCode);
        r.put("/api/register/smscoderegister", AccountApi::smsLogin);
        r.put("/api/login/pwd", AccountApi::pwdLogin);
        r.put("/api/user/jwttoken", AccountApi::jwtToken);
        r.put("/api/user/permission", req -> envelope("permission", user(Long.parseLong(req.f("userId"))).get("userPermission")));
        r.put("/api/user/permissionbytoken", AccountApi::permissionByToken);
        r.put("/api/account/allbyphone", req -> accountsOf(req.session.phone));
        r.put("/api/account/allarea", AccountApi::areas);
        r.put("/api/account/addArea", AccountApi::addArea);
    }

    private static Object smsCode(Req req) {
        String phone = req.f("phone");
        if (phone == null || !phone.matches("\\d{11}")) return envelope("result", "1", "errcode", "手机号码不正确");
        JsonObject sms = new JsonObject();
        sms.addProperty("uuid", UUID.randomUUID().toString());
        sms.addProperty("phone", phone);
        sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        store.all("smscode").add(sms);
        return envelope("result", "0", "uuid", sms.get("uuid").getAsString(), "code", sms.get("code").getAsString(), "errcode", "");
    }

    /** True when the phone was sent this code under this uuid. */
    static boolean codeMatches(String phone, String uuid, String code) {
        JsonObject sms = store.find("smscode", "uuid", uuid);
        return sms != null && sms.get("phone").getAsString().equals(phone) && sms.get("code").getAsString().equals(code);
    }

    private static Object smsLogin(Req req) {
        JsonObject info = req.obj("logininfo");
        String phone = str(info, "phone_number");
        if (!codeMatches(phone, str(info, "sms_uuid"), str(info, "verify_code"))) {
            return envelope("result", "1", "msg", "验证码错误");
        }
        if (accountsOf(phone).size() == 0) newAccount(phone);
        return envelope("result", "0", "msg", "", "allPhoneAccount", accountsOf(phone));
    }

    private static Object pwdLogin(Req req) {
        JsonObject info = req.obj("logininfo");
        String phone = str(info, "username");
        JsonObject pwd = store.find("password", "phone", phone);
        if (pwd == null || !pwd.get("pwd").getAsString().equals(str(info, "pwd")) || accountsOf(phone).size() == 0) {
            return envelope("result", "1", "msg", "用户名或密码错误");
        }
        return envelope("result", "0", "msg", "", "allPhoneAccount", accountsOf(phone));
    }

    private static Object jwtToken(Req req) {
        JsonObject user = user(Long.parseLong(req.f("userId")));
        if (user == null || Store.num(user, "accountId") != Long.parseLong(req.f("accountId"))
                || !user.get("userPhone").getAsString().equals(req.f("userPhone"))) {
            return envelope("result", "1");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(token, new Store.Session(Store.num(user, "accountId"), Store.num(user, "id"), req.f("userPhone")));
        return envelope("jwtToken", token);
    }

    private static Object permissionByToken(Req req) {
        JsonObject account = store.find("account", "id", req.account());
        return envelope("permission", user(req.session.userId).get("userPermission"),
                "account_name", account.get("account_name").getAsString(),
                "account_type", account.get("account_type").getAsString());
    }

    /** A first sign-in: the phone gets a free account (type 1) whose owner has every menu group. */
    private static void newAccount(String phone) {
        JsonObject account = new JsonObject();
        long id = store.newId();
        account.addProperty("id", id);
        account.addProperty("account_name", "茶园" + phone.substring(7));
        account.addProperty("account_type", 1);
        account.addProperty("account_phone", phone);
        store.all("account").add(account);
        JsonArray permissions = new JsonArray();
        for (int group : GROUPS) permissions.add(permission(group));
        addUser(id, phone, phone, 1, permissions);
    }

    static JsonObject permission(int group) {
        JsonObject p = new JsonObject();
        p.addProperty("permission_item_id", group);
        p.addProperty("hasPermission", true);
        return p;
    }

    static JsonObject addUser(long accountId, String name, String phone, int userType, JsonArray permissions) {
        JsonObject user = new JsonObject();
        user.addProperty("id", store.newId());
        user.addProperty("accountId", accountId);
        user.addProperty("userName", name);
        user.addProperty("userPhone", phone);
        user.addProperty("userType", userType);
        user.add("userPermission", permissions);
        store.all("user").add(user);
        return user;
    }

    static JsonObject user(long id) {
        return store.find("user", "id", id);
    }

    /** The accounts the phone may sign in to, as the app's AccountAvailable. */
    static JsonArray accountsOf(String phone) {
        JsonArray list = new JsonArray();
        for (JsonObject user : store.all("user")) {
            if (!user.get("userPhone").getAsString().equals(phone)) continue;
            JsonObject account = store.find("account", "id", Store.num(user, "accountId"));
            JsonObject a = new JsonObject();
            a.add("account_id", account.get("id"));
            a.add("user_id", user.get("id"));
            a.addProperty("user_phone", phone);
            a.add("account_name", account.get("account_name"));
            a.add("account_type", account.get("account_type"));
            a.add("account_phone", account.get("account_phone"));
            list.add(a);
        }
        return list;
    }

    private static Object areas(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject area : store.mine("area", req.account())) list.add(area);
        return list;
    }

    private static Object addArea(Req req) {
        if (req.f("area") == null || req.f("area").isEmpty()) return envelope("result", "1");
        for (JsonObject area : store.mine("area", req.account())) {
            if (area.get("area").getAsString().equals(req.f("area"))) return envelope("result", "0");
        }
        JsonObject area = new JsonObject();
        area.addProperty("id", store.newId());
        area.addProperty("accountId", req.account());
        area.addProperty("area", req.f("area"));
        store.all("area").add(area);
        return envelope("result", "0");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
