package com.selretix.teajxc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import teaserver.TeaServer;

/** What the purchase and sale tests share: the menu's extras, lists, dialogs, and goods bought through the backend's calls. */
abstract class TradeTest extends AppTest {

    /** The extras of the home menu's browse button. */
    static Intent browse() {
        return new Intent().putExtra("is_select_tea", false);
    }

    /** The extras of the home menu's create button: the home screen's own. */
    static Intent create() {
        return new Intent().putExtra("accountName", "茶园").putExtra("accountType", 2);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list to hold n rows and lays them out, which also asks for the next page when there is one. */
    static RecyclerView rows(Activity a, int id, int n) {
        RecyclerView rv = a.findViewById(id);
        waitFor(n + " rows", () -> rv.getAdapter() != null && ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == n);
        rows(rv);
        return rv;
    }

    /** The visible text of a laid-out row. */
    static String row(RecyclerView rv, int position) {
        return texts(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The search field in the toolbar of a list screen. */
    static SearchView search(Activity a, int toolbar) {
        return (SearchView) ((MaterialToolbar) a.findViewById(toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    /** Taps an entry of the list dialog showing. */
    static void pick(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    /** Types into fields of the dialog showing (id, text, ...) and taps its 确定. */
    static void fill(Object... idText) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < idText.length; i += 2) ((TextView) d.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands the result of a screen started for a result back to the screen that started it. */
    static void handBack(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /** Creates a supplier or customer through the backend's call; returns its id. */
    static String party(String token, String kind, String name, String phone) throws IOException {
        String created = json(post("/api/" + kind + "/create", token, kind, "{\"name\":\"" + name + "\",\"phone\":\"" + phone + "\"}")).get(kind).getAsString();
        return json(created).get("id").getAsString();
    }

    /** A purchase line as the purchase screen sends it. */
    static JsonObject line(int productType, String name, int spec, int amount, int purchasePrice, int salePrice) {
        JsonObject l = json("{\"barCode\":\"\"}");
        l.addProperty("name", name);
        l.addProperty("productType", productType);
        l.addProperty("spec", spec);
        l.addProperty("amount", amount);
        l.addProperty("purchasePrice", purchasePrice);
        l.addProperty("salePrice", salePrice);
        return l;
    }

    /** Saves (type 1) or commits (type 2) a new purchase order of 勐海中树夏茶 through the backend's call; returns it as stored. */
    static JsonObject purchase(String token, int type, String supplierId, JsonObject... lines) throws IOException {
        JsonObject order = json("{\"originArea\":\"勐海\",\"treeAge\":[{\"age\":\"中树\"}],\"leafType\":\"夏茶\"}");
        order.addProperty("purchaseTime", TeaServer.now());
        order.addProperty("supplierId", supplierId);
        JsonArray products = new JsonArray();
        for (JsonObject l : lines) products.add(l);
        order.add("purchaseProduct", products);
        String reply = post("/api/purchaseorder/create", token, "purchaseorder", order.toString(), "type", String.valueOf(type));
        return json(json(reply).get("purchaseOrder").getAsString());
    }

    /** The bar code the committed order gave its line. */
    static String code(JsonObject order, int line) {
        return order.getAsJsonArray("purchaseProduct").get(line).getAsJsonObject().get("barCode").getAsString();
    }

    /** Saves (type 1) or commits (type 2) a sale of amount of each bar code at price 10, the last line a gift when gift is set. */
    static JsonObject sale(String token, int type, String customerId, boolean gift, int amount, String... codes) throws IOException {
        JsonObject order = new JsonObject();
        order.addProperty("customerId", customerId);
        order.addProperty("createDate", TeaServer.now());
        order.addProperty("commitDate", TeaServer.now());
        order.addProperty("totalPrice", 10 * amount * (gift ? codes.length - 1 : codes.length));
        JsonArray products = new JsonArray();
        for (int i = 0; i < codes.length; i++) {
            JsonObject l = new JsonObject();
            l.addProperty("bar_code", codes[i]);
            l.addProperty("sale_amount", amount);
            l.addProperty("sale_price", 10);
            l.addProperty("sale_total_price", 10 * amount);
            l.addProperty("is_gift", gift && i == codes.length - 1);
            products.add(l);
        }
        order.add("products", products);
        String reply = post("/api/tea/saleorder", token, "saleorder", order.toString(), "type", String.valueOf(type));
        return json(json(reply).get("saleOrder").getAsString());
    }

    /** The product with the bar code as the sale screen's scan finds it; null when there is none. */
    static JsonObject product(String token, String code) throws IOException {
        String reply = post("/api/saleorder/findproductbybarcode", token, "barCode", code);
        return reply.isEmpty() ? null : json(reply);
    }

    static JsonArray content(String page) {
        return JsonParser.parseString(page).getAsJsonObject().getAsJsonArray("content");
    }
}
