/*
 * Exercises the personal tab against the in-process TeaServer: setting a password by SMS code,
 * logging in with that password, adding, editing and deleting users and origin areas, and the
 * upgrade download. Some records are prepared by posting straight to the server's API with a token
 * from signIn, so each test reaches the screen under test with data already in place. Screens that
 * return a result are finished by the app, and the test hands that result to the home activity
 * itself before checking the refreshed lists. The upgrade tests play the download service's role
 * through the Robolectric DownloadManager shadow: they set the request's status and send the
 * completion broadcast.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selretix.teajxc.bean.Version;
import com.selretix.teajxc.livedatas.SetPwdLiveData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import teaserver.TeaServer;

/** The personal tab: password, password login, users and their permissions, origin areas, upgrade. */
public class PersonalTest extends AppTest {

    /** Opens the signed-in phone's home screen as the app does after sign-in, and switches to the personal tab. */
    private static FirstPageActivity personalTab(String phone) {
        // Opening MainActivity with a stored token goes straight on to FirstPageActivity, which is
        // why next finds it.
        open(MainActivity.class, new Intent());
        FirstPageActivity first = next(FirstPageActivity.class);
        click(first, R.id.navigation_personal);
        // The tab fills in asynchronously; the account line ends with the signed-in phone once its
        // data has arrived.
        waitFor("personal tab of " + phone, () -> text(first, R.id.tv_account_info).endsWith(phone));
        return first;
    }

    private static String setPwd(String token, String phone, String pwd) throws Exception {
        // The server's reply carries both the uuid and the code it issued, so this helper needs no
        // SMS.
        JsonObject sms = json(post("/api/register/getsmscode", null, "phone", phone));
        // Returns the server's "result" field; the tests treat "0" as success.
        return json(post("/api/user/setpwd", token, "pwd", "{\"uuid\":\"" + sms.get("uuid").getAsString() + "\",\"phone_verify_code\":\""
                + sms.get("code").getAsString() + "\",\"first_pwd\":\"" + pwd + "\",\"confirm_pwd\":\"" + pwd + "\"}")).get("result").getAsString();
    }

    private static void confirm(SetPwdActivity set, String first, String second, String shows) {
        type(set, R.id.tie_first_pwd, first);
        type(set, R.id.tie_confirm_pwd, second);
        click(set, R.id.btn_confirm);
        // Each attempt must raise the named dialog; the caller dismisses it where a later step
        // needs its own dialog.
        waitDialog(shows);
    }

    @Test
    public void setPasswordNeedsTheCodeSentAndTwoEqualPasswords() throws Exception {
        String phone = newPhone();
        signIn(phone);
        click(personalTab(phone), R.id.button_set_pwd);
        SetPwdActivity set = next(SetPwdActivity.class);
        // The middle four digits are masked: "13900001234" shows as "139****1234".
        waitFor("masked phone", () -> text(set, R.id.tv_user_phone).equals("手机号码：" + phone.substring(0, 3) + "****" + phone.substring(7)));
        SetPwdLiveData sent = SetPwdLiveData.getInstance();
        // The uuid changes with each issued code, so comparing with the one held before shows that
        // the new code has arrived.
        String before = sent.getUuid();
        click(set, R.id.button_get_verify_code);
        waitFor("code", () -> !Objects.equals(before, sent.getUuid()));
        // Appending "9" makes the code wrong while the password checks run first.
        type(set, R.id.tie_phone_verify_code, sent.getSms_code() + "9");
        // Empty and unequal passwords are refused before the code is checked, hence the same
        // message for both.
        confirm(set, "", "", "输入密码不正确");
        confirm(set, "tea123", "tea124", "输入密码不正确");
        confirm(set, "tea123", "tea123", "验证码输入错误，请重新输入！");
        type(set, R.id.tie_phone_verify_code, sent.getSms_code());
        confirm(set, "tea123", "tea123", "设置密码成功！");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the screen.
        waitFor("screen closed", set::isFinishing);
        String info = "{\"login_type\":2,\"username\":\"" + phone + "\",\"pwd\":\"tea123\"}";
        // The new password now works on the server's password login.
        assertEquals("0", json(post("/api/login/pwd", null, "logininfo", info)).get("result").getAsString());
    }

    @Test
    public void setPasswordAndAddUserSayTheyFailedWithAnExpiredTokenOrWithoutTheBackend() throws Exception {
        String phone = newPhone();
        signIn(phone);
        FirstPageActivity first = personalTab(phone);
        click(first, R.id.button_set_pwd);
        SetPwdActivity set = next(SetPwdActivity.class);
        waitFor("masked phone", () -> text(set, R.id.tv_user_phone).endsWith(phone.substring(7)));
        click(first, R.id.button_add_user);
        AddUserActivity add = next(AddUserActivity.class);
        type(add, R.id.tie_user_phone, newPhone());
        type(add, R.id.tie_user_name, "小李");
        click(add, R.id.cb_zhicha);
        // From here on the server rejects the token, so both saves fail even though their input is
        // valid.
        expireToken();
        // The first pass runs with the expired token, the second with the backend down;
        // backendDown at the end of the pass sets up the second one.
        for (int i = 0; i < 2; i++) {
            confirm(set, "tea123", "tea123", "设置密码失败，请检查网络设置！");
            ShadowDialog.getLatestDialog().dismiss();
            click(add, R.id.btn_confirm);
            waitDialog("保存用户失败，请检查网络设置！");
            ShadowDialog.getLatestDialog().dismiss();
            backendDown();
        }
        click(set, R.id.button_get_verify_code);
        waitDialog("获取验证码失败，请检查网络设置！");
        // A failed save keeps the add screen open, so the input is not lost.
        assertFalse(add.isFinishing());
    }

    @Test
    public void passwordLoginTakesThePhoneAndThePasswordSet() throws Exception {
        String phone = newPhone();
        // The password is set through the API, so this test covers only the login screen.
        assertEquals("0", setPwd(signIn(phone), phone, "tea123"));
        SMSLoginActivity login = open(SMSLoginActivity.class, new Intent());
        // Switches the screen from SMS code to username and password entry.
        click(login, R.id.tv_change_login_type);
        ((CheckBox) login.findViewById(R.id.cb_agree_private_policy)).setChecked(true);
        type(login, R.id.tie_user_name, phone);
        type(login, R.id.tie_pwd, "");
        click(login, R.id.button_phone_number_login);
        waitDialog("用户名或密码没有输入");
        type(login, R.id.tie_pwd, "tea124");
        click(login, R.id.button_phone_number_login);
        waitDialog("用户名或密码错误");
        type(login, R.id.tie_pwd, "tea123");
        click(login, R.id.button_phone_number_login);
        FirstPageActivity first = next(FirstPageActivity.class);
        assertEquals("账户：茶园" + phone.substring(7), text(first, R.id.tv_current_account_name));
    }

    @Test
    public void addedUserSignsInToOnlyTheGroupsGiven() throws Exception {
        String phone = newPhone();
        signIn(phone);
        FirstPageActivity first = personalTab(phone);
        click(first, R.id.button_add_user);
        AddUserActivity add = next(AddUserActivity.class);
        click(add, R.id.btn_confirm);
        // The phone is checked first; a name is still missing when the next message appears, so
        // the name check comes after the permission check.
        waitDialog("用户手机号码不能为空！");
        String phone2 = newPhone();
        type(add, R.id.tie_user_phone, phone2);
        click(add, R.id.cb_xiaoshou);
        click(add, R.id.btn_confirm);
        // Ticking cb_xiaoshou and then, below, cb_zhicha and cb_caigou toggles boxes; the refusal
        // here shows the first tick left no permission set.
        waitDialog("用户权限不能为空！");
        type(add, R.id.tie_user_name, "小李");
        click(add, R.id.cb_zhicha);
        click(add, R.id.cb_caigou);
        click(add, R.id.btn_confirm);
        waitFor("user added", add::isFinishing);
        // The two screens were started separately in the test, so the add screen's result is
        // handed to the home activity by hand to make it reload its users.
        shadowOf(first).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView users = first.findViewById(R.id.rv_user);
        waitFor("new row", () -> rows(users).contains("小李 普通用户\n" + phone2));
        // Row 0 is the owner; the new ordinary user at row 1 shows its delete button.
        assertEquals(View.VISIBLE, users.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_delete).getVisibility());

        signIn(phone2);
        FirstPageActivity home = personalTab(phone2);
        click(home, R.id.navigation_home);
        // The added user's home menu holds just the two groups that were left ticked.
        assertEquals("制茶\n采购\n", rows(home.findViewById(R.id.rv_function)));
    }

    @Test
    public void editAndDeleteAUserAndDeleteAnArea() throws Exception {
        String phone = newPhone();
        String token = signIn(phone);
        post("/api/user/adduser", token, "user", "{\"userName\":\"小王\",\"userPhone\":\"" + newPhone()
                + "\",\"userPermission\":[{\"permission_item_id\":300,\"hasPermission\":true}]}", "is_new_created", "1");
        post("/api/account/addArea", token, "area", "西湖");
        // Keeps the owner's permissions before the owner's own phone is posted again with an empty
        // list.
        JsonArray owned = json(post("/api/account/allinfo", token)).getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("userPermission");
        post("/api/user/adduser", token, "user", "{\"userName\":\"我\",\"userPhone\":\"" + phone + "\",\"userPermission\":[]}", "is_new_created", "1");
        FirstPageActivity first = personalTab(phone);
        RecyclerView users = first.findViewById(R.id.rv_user);
        RecyclerView areas = first.findViewById(R.id.rv_area);
        // The area list shows each area's name followed by its delete button's text.
        waitFor("rows", () -> rows(users).contains("小王") && rows(areas).equals("西湖\n删除\n"));
        clickInRow(users, 1, R.id.button_function_browse);
        AddUserActivity edit = next(AddUserActivity.class);
        click(edit, R.id.cb_tongji);
        click(edit, R.id.btn_confirm);
        waitFor("edit saved", edit::isFinishing);
        shadowOf(first).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        clickInRow(users, 1, R.id.button_function_browse);
        AddUserActivity again = next(AddUserActivity.class);
        // The permission given at creation shows as the cb_xiaoshou box checked, and the edit
        // added cb_tongji.
        assertTrue(((CheckBox) again.findViewById(R.id.cb_xiaoshou)).isChecked() && ((CheckBox) again.findViewById(R.id.cb_tongji)).isChecked());
        JsonObject stored = json(post("/api/account/allinfo", token)).getAsJsonArray("users").get(1).getAsJsonObject();
        // Position 1 on the server is 小王, now with two permission entries.
        assertEquals(2, stored.getAsJsonArray("userPermission").size());

        clickInRow(users, 1, R.id.button_delete);
        clickInRow(areas, 0, R.id.button_delete);
        waitFor("rows deleted", () -> !rows(users).contains("小王") && rows(areas).isEmpty());
        JsonObject info = json(post("/api/account/allinfo", token));
        // Only the owner remains; posting the owner's phone with no permissions added no row.
        assertEquals(1, info.getAsJsonArray("users").size());
        // The owner's permissions are unchanged by that empty post.
        assertEquals(owned, info.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("userPermission"));
        assertEquals(0, info.getAsJsonArray("areas").size());
    }

    @Test
    public void scrolledUserRowsKeepTheirButtons() throws Exception {
        String phone = newPhone();
        String token = signIn(phone);
        // Twelve added users plus the owner make 13 rows, more than fit on screen.
        for (int i = 0; i < 12; i++) {
            post("/api/user/adduser", token, "user", "{\"userName\":\"小王\",\"userPhone\":\"" + newPhone()
                    + "\",\"userPermission\":[{\"permission_item_id\":300,\"hasPermission\":true}]}", "is_new_created", "1");
        }
        RecyclerView users = personalTab(phone).findViewById(R.id.rv_user);
        waitFor("rows", () -> users.getAdapter().getItemCount() == 13);
        // A 300-pixel-high list lays out only a few rows, so scrolling recycles row views and
        // shows whether a reused row keeps the wrong button state.
        users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 1080, 300);
        // Forty steps of 60 pixels scroll 2400 pixels down.
        for (int step = 0; step < 40; step++) {
            users.scrollBy(0, 60);
            for (int i = 0; i < users.getChildCount(); i++) {
                View row = users.getChildAt(i);
                boolean admin = texts(row).contains("管理员");
                // Admin rows hide their delete button and all others show it, whatever row the
                // view held before.
                assertEquals(texts(row), admin ? View.GONE : View.VISIBLE, row.findViewById(R.id.button_delete).getVisibility());
            }
        }
    }

    @Test
    public void upgradeDownloadsThePackageAndOpensTheInstallerOnIt() throws Exception {
        String phone = newPhone();
        signIn(phone);
        open(MainActivity.class, new Intent());
        FirstPageActivity first = next(FirstPageActivity.class);
        synchronized (TeaServer.store) { // holds the server's replies back: tapped before the version has come
            click(first, R.id.navigation_personal);
            click(first, R.id.button_version_upgrade);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once the version has arrived, the tab opens the upgrade screen.
        click(personalTab(phone), R.id.button_version_upgrade);
        UpgradeActivity upgrade = next(UpgradeActivity.class);
        click(upgrade, R.id.button_upgrade);
        // The app saves the download id in "reference"; -1 is only the default if it saved none.
        long id = app().getSharedPreferences("config", Context.MODE_PRIVATE).getLong("reference", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        assertEquals("http://www.teaserver.example:8084/download", request.getUri().toString());
        assertEquals("茶园助手版本升级", request.getTitle().toString());

        // The download service's part: fetch the package, mark it done, broadcast the end.
        byte[] apk = new OkHttpClient().newCall(new Request.Builder().url(request.getUri().toString()).build()).execute().body().bytes();
        // The fetched package has the size the version info announced.
        assertEquals(((Version) upgrade.getIntent().getSerializableExtra("version")).getFileSize(), apk.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        waitFor("installer", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertEquals("content://com.selretix.teajxc.fileprovider/download/teajxc.apk", started[0].getData().toString());
        // The installer must be allowed to read the content URI it is given.
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedUpgradeDownloadIsReportedAndOpensNoInstaller() throws Exception {
        String phone = newPhone();
        signIn(phone);
        click(personalTab(phone), R.id.button_version_upgrade);
        click(next(UpgradeActivity.class), R.id.button_upgrade);
        long id = app().getSharedPreferences("config", Context.MODE_PRIVATE).getLong("reference", -1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // The download service's part: mark the download failed, tell its observers, broadcast the end.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        // Notifying observers of the downloads URI lets the app see the failed status; the test
        // expects it to remove the request.
        app().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        waitFor("failed download removed", () -> downloads.getRequest(id) == null);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor("failure shown", () -> "下载失败，请检查网络设置！".equals(ShadowToast.getTextOfLatestToast()));
        // After a failure no installer is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
