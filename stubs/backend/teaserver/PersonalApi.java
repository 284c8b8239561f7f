// Part of the replacement of the app's own backend, which is not in this repository (see TeaServer).
package teaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import teaserver.TeaServer.Api;
import teaserver.TeaServer.Req;

import static teaserver.AccountApi.str;
import static teaserver.TeaServer.envelope;
import static teaserver.TeaServer.store;

/**
 * The personal centre: the account's users, origin areas and password, and the app's package for the upgrade,
 * which is the package this build makes (target/resources.ap_, made by aapt).
 */
class PersonalApi {

    static final Path PACKAGE = Paths.get("target", "resources.ap_");

    static void register(Map<String, Api> r) {
        r.put("/api/user/getphone", req -> envelope("result", "0", "phone", req.session.phone));
        r.put("/api/user/setpwd", PersonalApi::setPwd);
        r.put("/api/user/adduser", PersonalApi::addUser);
        r.put("/api/user/deleteuser", req -> {
            store.all("user").removeIf(u -> Store.num(u, "accountId") == req.account() && u.get("id").getAsString().equals(req.f("id")));
            return envelope("result", "0");
        });
        r.put("/api/account/deleteArea", req -> {
            store.all("area").removeIf(a -> Store.num(a, "accountId") == req.account() && a.get("area").getAsString().equals(req.f("area")));
            return envelope("result", "0");
        });
        r.put("/api/account/allinfo", PersonalApi::allInfo);
        r.put("/download", req -> Files.readAllBytes(PACKAGE));
    }

    /** Stores the password of the token's phone when the code sent to it matches and both passwords are equal. */
    private static Object setPwd(Req req) {
        JsonObject sent = req.obj("pwd");
        String phone = req.session.phone;
        String pwd = str(sent, "first_pwd");
        if (!AccountApi.codeMatches(phone, str(sent, "uuid"), str(sent, "phone_verify_code"))
                || pwd == null || pwd.isEmpty() || !pwd.equals(str(sent, "confirm_pwd"))) {
            return envelope("result", "1");
        }
        JsonObject stored = store.find("password", "phone", phone);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("phone", phone);
            store.all("password").add(stored);
        }
        stored.addProperty("pwd", pwd);
        return envelope("result", "0");
    }

    /**
     * Gives the phone the permissions sent in the token's account, adding it as a common user (type 2) if new there.
     * The owner (type 1) keeps all of its permissions.
     */
    private static Object addUser(Req req) {
        JsonObject sent = req.obj("user");
        String phone = str(sent, "userPhone");
        for (JsonObject user : store.mine("user", req.account())) {
            if (user.get("userPhone").getAsString().equals(phone)) {
                if (Store.num(user, "userType") != 1) {
                    user.add("userPermission", sent.get("userPermission"));
                }
                return user;
            }
        }
        return AccountApi.addUser(req.account(), str(sent, "userName"), phone, 2, sent.getAsJsonArray("userPermission"));
    }

    /** What the personal tab shows: the account, its origin areas, its users (owner first), the signed-in user, the version. */
    private static Object allInfo(Req req) throws Exception {
        JsonArray users = new JsonArray();
        for (JsonObject user : store.all("user")) {
            if (Store.num(user, "accountId") == req.account()) users.add(user);
        }
        JsonObject version = new JsonObject();
        version.addProperty("fileSize", Files.size(PACKAGE));
        version.addProperty("description", "茶园助手最新版本");
        JsonObject info = new JsonObject();
        info.add("account", store.find("account", "id", req.account()));
        info.add("areas", TeaServer.gson.toJsonTree(store.mine("area", req.account())));
        info.add("users", users);
        info.add("currentUser", AccountApi.user(req.session.userId));
        info.add("version", version);
        return info;
    }
}
