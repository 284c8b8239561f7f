package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import teaserver.TeaServer;

/** Drives the app's screens as a user would, against the backend replacement running in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        TeaServer.start();
    }

    private static final AtomicLong phones = new AtomicLong(13900000000L + new Random().nextInt(90000000));

    /** A phone number no earlier test has used. */
    protected static String newPhone() {
        return String.valueOf(phones.incrementAndGet());
    }

    /** Posts a form to the backend replacement as the app does, and returns the reply. */
    protected static String post(String path, String token, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request.Builder request = new Request.Builder().url("http://www.server.example:8084" + path).post(form.build());
        if (token != null) request.addHeader("jwtToken", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    protected static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** Signs the phone in through the server's own calls (SMS code, first account) and stores its token as the app does. */
    protected static String signIn(String phone) throws IOException {
        JsonObject sms = json(post("/api/register/getsmscode", null, "phone", phone));
        String info = "{\"login_type\":1,\"phone_number\":\"" + phone + "\",\"verify_code\":\"" + sms.get("code").getAsString()
                + "\",\"sms_uuid\":\"" + sms.get("uuid").getAsString() + "\"}";
        String accounts = json(post("/api/register/smscoderegister", null, "logininfo", info)).get("allPhoneAccount").getAsString();
        JsonObject account = JsonParser.parseString(accounts).getAsJsonArray().get(0).getAsJsonObject();
        String token = json(post("/api/user/jwttoken", null, "accountId", account.get("account_id").getAsString(),
                "userId", account.get("user_id").getAsString(), "userPhone", phone)).get("jwtToken").getAsString();
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("token", token).putBoolean("IsUserAgreePrivatePolicy", true).commit();
        return token;
    }

    /** Makes the signed-in account a paid one: test-only code, the app and the server never do this. */
    protected static void setPaid(String token) {
        synchronized (TeaServer.store) {
            TeaServer.store.find("account", "id", TeaServer.store.sessions.get(token).accountId).addProperty("account_type", 2);
        }
    }

    /** Takes the backend down until the next test starts it: every request fails as with no network. */
    protected static void backendDown() {
        TeaServer.stop();
    }

    /** Swaps the stored token for one the backend no longer knows, as when it has expired: requests get an error reply. */
    protected static void expireToken() {
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    protected static <A extends Activity> A open(Class<A> cls, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Ends the screens a test opened, as leaving the app would, so no screen outlives its test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended by the app
            }
        }
        opened.clear();
    }

    /** Opens the screen the app started last, which must be of the given class; a permission request is passed over. */
    protected static <A extends Activity> A next(Class<A> cls) {
        Intent[] started = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return open(cls, started[0]);
    }

    /** Taps a button whose request fails: the screen shows the message and turns the button on again. */
    protected static void clickFails(Activity a, int id, String message) {
        click(a, id);
        waitDialog(message);
        assertTrue(a.findViewById(id).isEnabled());
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of every TextView in the latest dialog, which must be showing. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return texts(d.getWindow().getDecorView());
    }

    protected static void waitDialog(String contains) {
        waitFor("dialog " + contains, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(contains);
        });
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Lays the whole list out, every row on screen, and returns its text. */
    protected static String rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return texts(rv);
    }

    /** Lays the list out and clicks the view with the id in its row at the position. */
    protected static void clickInRow(RecyclerView rv, int position, int id) {
        rows(rv);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        View target = id == 0 ? h.itemView : h.itemView.findViewById(id);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
