/*
 * Drives the app's sign-in screens under Robolectric against the in-process TeaServer: the SMS
 * code flow, the token kept in the "config" preferences, the choice among several accounts of one
 * phone, and the home menu that follows. Tests read the server's store to learn the code it
 * issued, always under the store's lock, and wait for the app's own copy of that code before
 * typing it, because the request completes asynchronously. The helpers are used in order:
 * requestCode opens the screen and asks for a code, logIn types it, ticks the policy box and
 * submits, and goHome or choose step through the screens the app starts next.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selretix.teajxc.bean.LoginInfor;
import com.selretix.teajxc.utils.MainActivitybak;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import teaserver.TeaServer;

/** Signing in: SMS code, stored token, the home menu. */
public class LoginTest extends AppTest {

    /** The code the server made for the phone: what the SMS would carry. */
    private static String smsSentTo(String phone) {
        // The server writes the store from its own thread, so reading it under the same lock gives
        // a consistent list.
        synchronized (TeaServer.store) {
            List<JsonObject> codes = TeaServer.store.all("smscode");
            // Walks from the newest entry back, so when the phone asked more than once the latest
            // code wins; gives null if none was issued.
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (codes.get(i).get("phone").getAsString().equals(phone)) return codes.get(i).get("code").getAsString();
            }
            return null;
        }
    }

    private static String token() {
        // An empty default lets the tests compare against "" to mean no token was saved.
        return app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", "");
    }

    private static SMSLoginActivity requestCode(String phone) {
        SMSLoginActivity login = open(SMSLoginActivity.class, new Intent());
        type(login, R.id.tie_phone_number, phone);
        click(login, R.id.button_get_verify_code);
        return login;
    }

    private static void logIn(SMSLoginActivity login, String code) {
        type(login, R.id.tie_phone_verify_code, code);
        ((CheckBox) login.findViewById(R.id.cb_agree_private_policy)).setChecked(true);
        // The policy box is ticked first, so a refusal here comes from the phone or the code and
        // not from the missing agreement.
        click(login, R.id.button_phone_number_login);
    }

    @Test
    public void smsLoginOpensTheHomeMenuOfTheOnlyAccount() {
        String phone = newPhone();
        SMSLoginActivity login = requestCode(phone);
        // Both halves matter: the server must have issued a code, and the app must hold the same
        // one, which shows its reply arrived before the login is sent.
        waitFor("the code", () -> smsSentTo(phone) != null && smsSentTo(phone).equals(LoginInfor.getInstance().getSms_code()));
        logIn(login, smsSentTo(phone));
        FirstPageActivity home = next(FirstPageActivity.class);
        assertTrue(token().length() >= 10);
        // The default account name is "茶园" plus the phone from its eighth character on; for
        // example, "13900001234" gives "茶园1234".
        assertTrue(text(home, R.id.tv_current_account_name).equals("账户：茶园" + phone.substring(7)));
        String menu = rows(home.findViewById(R.id.rv_function));
        for (String group : new String[]{"制茶", "采购", "销售", "统计", "伙伴", "高级功能"}) assertTrue(group, menu.contains(group));
    }

    @Test
    public void smsLoginRefusesABadPhoneAndAWrongCode() {
        // Seven digits are too short, so the app refuses before it contacts the server.
        SMSLoginActivity login = requestCode("1390000");
        waitDialog("手机号码输入不正确");

        String phone = newPhone();
        type(login, R.id.tie_phone_number, phone);
        click(login, R.id.button_get_verify_code);
        waitFor("the code", () -> smsSentTo(phone) != null && smsSentTo(phone).equals(LoginInfor.getInstance().getSms_code()));
        // Picks a code that surely differs from the real one: "111111" when the real code happens
        // to be "000000", otherwise "000000".
        logIn(login, smsSentTo(phone).equals("000000") ? "111111" : "000000");
        waitDialog("手机号或验证码输入错误，请重新输入！");
        // A refused login must leave no token behind.
        assertEquals("", token());
    }

    @Test
    public void aStoredTokenSignsInOnTheNextStart() throws Exception {
        String phone = newPhone();
        signIn(phone);
        assertEquals("账户：茶园" + phone.substring(7), text(goHome(), R.id.tv_current_account_name));
    }

    @Test
    public void withThePhonePermissionTheOneKeyLoginFindsNoCarrierAndGoesToSms() {
        // Stores the agreement flag before the launcher opens, so the start goes straight to the
        // main screen instead of stopping for the policy.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("IsUserAgreePrivatePolicy", true).commit();
        open(StartActivityVivo.class, new Intent());
        MainActivity main = next(MainActivity.class);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // Calls the permission callback directly with a granted result, as the system would after
        // the user allowed it; with no carrier in the test device the flow falls back to the SMS
        // screen.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_GRANTED});
        next(SMSLoginActivity.class);
        open(MainActivitybak.class, new Intent());
        next(SMSLoginActivity.class);
        // The fallback is silent: no toast is shown on the way.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutTheBackendTheCodeRequestAndTheLoginSayTheyFailed() throws Exception {
        String phone = newPhone();
        backendDown();
        SMSLoginActivity login = requestCode(phone);
        waitDialog("获取验证码失败，请检查网络设置！");
        // After the failure the button is usable again, so the user can retry once the backend is
        // back.
        assertTrue(login.findViewById(R.id.button_get_verify_code).isEnabled());
        TeaServer.start();
        click(login, R.id.button_get_verify_code);
        waitFor("the code", () -> smsSentTo(phone) != null && smsSentTo(phone).equals(LoginInfor.getInstance().getSms_code()));
        // The code was obtained while the backend was up; taking it down now checks the login
        // call's own failure message.
        backendDown();
        logIn(login, smsSentTo(phone));
        waitDialog("登录失败，请检查网络设置！");
    }

    @Test
    public void aStoredTokenTheServerRejectsOrCannotCheckLeadsToLogin() throws Exception {
        String token = signIn(newPhone());
        synchronized (TeaServer.store) {
            // Dropping the session makes the stored token unknown to the server, while the app
            // still holds it.
            TeaServer.store.sessions.remove(token);
        }
        MainActivity main = open(MainActivity.class, new Intent());
        // The rejected token sends MainActivity to the one-key login path, which first asks for
        // the phone permission.
        waitFor("the phone permission asked", () -> shadowOf(main).getLastRequestedPermission() != null);
        open(MainActivitybak.class, new Intent());
        next(SMSLoginActivity.class);

        signIn(newPhone());
        backendDown();
        // Second case: a valid token, but the check cannot reach the server, so the app shows a
        // toast and also falls back to the login path.
        MainActivity offline = open(MainActivity.class, new Intent());
        waitFor("the phone permission asked", () -> shadowOf(offline).getLastRequestedPermission() != null);
        assertEquals("登录失败，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        open(MainActivitybak.class, new Intent());
        next(SMSLoginActivity.class);
    }

    /** The way a signed-in user reaches the home screen: the launcher, the splash, the token check. */
    private static FirstPageActivity goHome() {
        open(StartActivityVivo.class, new Intent());
        next(SplashActivity.class);
        next(MainActivity.class);
        return next(FirstPageActivity.class);
    }

    @Test
    public void theHomeMenuExpandsAndOpensTheScreensItsEntriesName() throws Exception {
        signIn(newPhone());
        RecyclerView menu = goHome().findViewById(R.id.rv_function);
        clickInRow(menu, 0, 0);
        assertTrue(rows(menu).contains("采叶"));
        clickInRow(menu, 1, R.id.button_function_browse);
        assertFalse(next(BrowseFreshLeafActivity.class).getIntent().getBooleanExtra("is_select_tea", true));
        clickInRow(menu, 1, R.id.button_create);
        next(PickupTeaActivity.class);
        clickInRow(menu, 0, 0);
        assertFalse(rows(menu).contains("采叶"));

        // The last row is the group holding the paid-only entries; clicking it expands it, and its
        // entries appear from vip + 1 on.
        int vip = menu.getAdapter().getItemCount() - 1;
        clickInRow(menu, vip, 0);
        clickInRow(menu, vip + 1, R.id.button_create);
        // On an unpaid account the create goes through the video screen first, which names in its
        // "activity" extra the screen to open afterwards.
        assertEquals(PurchaseRefundActivity.class.getName(), next(AwardVideoActivity.class).getIntent().getStringExtra("activity"));
        next(PurchaseRefundActivity.class);
    }

    @Test
    public void onAPaidAccountAVipCreateOpensItsScreenDirectly() throws Exception {
        setPaid(signIn(newPhone()));
        RecyclerView menu = goHome().findViewById(R.id.rv_function);
        int vip = menu.getAdapter().getItemCount() - 1;
        clickInRow(menu, vip, 0);
        clickInRow(menu, vip + 1, R.id.button_create);
        next(PurchaseRefundActivity.class);
    }

    /** The phone gets a second account: the owner of another account adds it as a user there. */
    private static String secondAccountFor(String phone) throws Exception {
        String owner = newPhone();
        // Permission 300 is the only one granted, so the added user's menu on that account shows a
        // single group.
        post("/api/user/adduser", signIn(owner), "user", "{\"userName\":\"小李\",\"userPhone\":\"" + phone
                + "\",\"userPermission\":[{\"permission_item_id\":300,\"hasPermission\":true}]}", "is_new_created", "1");
        // Another account's default name, built the same way as the test phone's own: "茶园" plus
        // the owner's phone from its eighth character.
        return "茶园" + owner.substring(7);
    }

    private static FirstPageActivity choose(String accountName) {
        AccountChooseActivity choose = next(AccountChooseActivity.class);
        RecyclerView accounts = choose.findViewById(R.id.rv_choose_account);
        // Splitting on the label leaves whatever precedes the first label at index 0, so row i of
        // the list is at rows[i + 1]; for "账户名称：A…账户名称：B…", B is found with position 1.
        String[] rows = rows(accounts).split("账户名称：");
        int position = 0;
        while (!rows[position + 1].startsWith(accountName)) position++;
        clickInRow(accounts, position, R.id.button_choose_account_login);
        return next(FirstPageActivity.class);
    }

    @Test
    public void aPhoneWithSeveralAccountsChoosesOneAndGetsItsToken() throws Exception {
        String phone = newPhone();
        signIn(phone);
        String other = secondAccountFor(phone);
        // Removing the token makes the next login a fresh one, which must offer the choice of
        // accounts.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("token").commit();
        SMSLoginActivity login = requestCode(phone);
        waitFor("the code", () -> smsSentTo(phone) != null && smsSentTo(phone).equals(LoginInfor.getInstance().getSms_code()));
        logIn(login, smsSentTo(phone));
        FirstPageActivity home = choose(other);
        assertEquals("账户：" + other, text(home, R.id.tv_current_account_name));
        String token = token();
        synchronized (TeaServer.store) {
            // The server session behind the saved token must belong to the chosen account, not the
            // phone's own.
            assertEquals(TeaServer.store.find("account", "account_name", other).get("id").getAsLong(), TeaServer.store.sessions.get(token).accountId);
        }
        // The chosen account granted only one permission, so its home menu has a single group.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv_function)).getAdapter().getItemCount());
    }

    @Test
    public void switchAccountListsThePhonesAccountsAndOpensTheChosenOne() throws Exception {
        String phone = newPhone();
        signIn(phone);
        String other = secondAccountFor(phone);
        // Signing in again gives the phone a token for its own account, so the switch starts from
        // there.
        signIn(phone);
        click(goHome(), R.id.button_change_account);
        assertEquals("账户：" + other, text(choose(other), R.id.tv_current_account_name));
    }

    @Test
    public void switchAccountWithAnExpiredTokenOrWithoutTheBackendSaysItFailed() throws Exception {
        signIn(newPhone());
        FirstPageActivity home = goHome();
        expireToken();
        click(home, R.id.button_change_account);
        waitDialog("切换账户失败，请检查网络设置！");
        // The first dialog is closed so that waitDialog then finds the one raised by the second
        // attempt.
        ShadowDialog.getLatestDialog().dismiss();
        backendDown();
        click(home, R.id.button_change_account);
        waitDialog("切换账户失败，请检查网络设置！");
    }
}
