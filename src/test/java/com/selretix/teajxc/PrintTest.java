/*
 * Checks label printing over a paired Bluetooth printer: the test registers a bonded device in the
 * Robolectric adapter and reads the bytes the app writes to its socket. Records are created
 * through the server's API, then opened on their screens the way their lists pass them, and each
 * print must produce labels carrying the record's name, date, amount and code. The bytes are
 * decoded as GB18030 and split on the SOUND command that ends each label. A second test checks
 * that saved drafts on all five production screens keep the print button off.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.PackageTeaProduct;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.bean.SelectTeaProduct;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.UUID;

import teaserver.TeaServer;

/** Label printing on the Bluetooth TSC printer (issue 12). */
public class PrintTest extends TradeTest {

    /** Reads what reaches the printer until n labels (each ends with SOUND) are in, decoded as the printer reads it. */
    private static String labels(InputStream sink, int n) {
        // Bytes gathered across polls, so a label that arrives in several pieces is still read
        // whole.
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        String[] text = {""};
        waitFor(n + " labels", () -> {
            try {
                while (sink.available() > 0) got.write(sink.read());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Decodes the whole buffer again on each poll, so a character cut at the buffer's end
            // decodes correctly once its last bytes arrive.
            text[0] = new String(got.toByteArray(), Charset.forName("GB18030"));
            // n labels give n SOUND markers and so n + 1 pieces; the -1 keeps the empty trailing
            // piece, as in "A SOUND B SOUND " giving three pieces for two labels.
            return text[0].split("SOUND ", -1).length > n;
        });
        return text[0];
    }

    private static void assertLabel(String label, String name, String date, String amount, String code) {
        assertTrue(label, label.contains("\"名称：" + name + "\"\r\n") && label.contains(date + "\"\r\n") && label.contains(amount));
        // The QR code and the barcode must both carry the record's code.
        assertTrue(label, label.contains("QRCODE 130,50,L,5,A,90,\"" + code + "\"\r\n"));
        assertTrue(label, label.contains("BARCODE 130,220,\"93\",40,0,90,2,2,\"" + code + "\"\r\n"));
    }

    /** The record as its production list hands it to the screen: read from the list's page with plain Gson. */
    private static <T> T listed(String token, String kind, String code, Class<T> cls) throws IOException {
        // The query narrows the list page to the record with that code, and the first entry is
        // taken.
        return new Gson().fromJson(content(post("/api/tea/browse" + kind, token, "browse_tea_type", "1", "query", code)).get(0), cls);
    }

    private static Timestamp time(JsonObject record, String key) {
        // The label prints the commit time as a Timestamp, so the expected text is built the same
        // way.
        return new Timestamp(TeaServer.millis(record.get(key)));
    }

    /**
     * The printer's connection lasts as long as the app, so the labels of the three screens are checked in one test:
     * the first print waits for the connection, the later ones find it open.
     */
    @Test
    public void labelsOfCommittedRecordsReachThePairedPrinter() throws Exception {
        String token = signIn(newPhone());
        shadowOf((Application) app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The app's writes to this device's socket can be read here; the labels helper consumes
        // them, so each later call sees only new labels.
        InputStream sink = shadowOf(socket).getOutputStreamSink();

        JsonObject leaf = json(json(post("/api/tea/freshleaf", token, "freshLeaf", "{\"freshLeafName\":\"云南古树春茶鲜叶\",\"amount\":12.5,"
                + "\"status\":2,\"source\":1,\"originArea\":\"云南\",\"leafType\":\"春茶\",\"treeAge\":[{\"age\":\"古树\"}],\"pickUpDate\":\"" + TeaServer.now() + "\",\"commitTime\":\""
                + TeaServer.now() + "\"}")).get("content").getAsString());
        String leafCode = leaf.get("barCode").getAsString();
        PickupTeaActivity pickup = open(PickupTeaActivity.class, new Intent().putExtra("isNewCreated", false)
                .putExtra("freshLeafBrowse", listed(token, "freshleaf", leafCode, FreshLeaf.class)));
        Button button = pickup.findViewById(R.id.button_pickup_tea_print);
        // Holding the connection open shows the connecting state: the button counts and stays
        // disabled.
        shadowOf(socket).blockConnect();
        click(pickup, R.id.button_pickup_tea_print);
        waitFor("连接中", () -> button.getText().toString().matches("连接中\\d+"));
        assertFalse(button.isEnabled());
        shadowOf(socket).unblockConnect();
        // Releasing the connection lets the queued label go out.
        assertLabel(labels(sink, 1), "云南古树春茶鲜叶", "加工日期：" + time(leaf, "commitTime"), "\"数量：12.5公斤\"", leafCode);
        // After printing, the button returns to its normal text and is enabled again.
        waitFor("打印", () -> button.getText().toString().equals("打印") && button.isEnabled());

        JsonObject bought = purchase(token, 2, null, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30));
        clickInRow(rows(open(BrowsePurchaseOrderActivity.class, browse()), R.id.rv_browse_purchase_order, 1), 0, R.id.button_browse);
        PurchaseActivity purchase = next(PurchaseActivity.class);
        rows(purchase, R.id.rv_product_list, 1);
        click(purchase, R.id.btn_print);
        // The purchase label takes the purchase's commit time and the first line's code.
        assertLabel(labels(sink, 1), "勐海中树夏茶鲜叶", "采购日期：" + time(bought, "commitTime"), "\"数量：10公斤\"", code(bought, 0));

        JsonObject sold = sale(token, 2, party(token, "customer", "老周", "13700000001"), false, 2, code(bought, 0));
        clickInRow(rows(open(BrowseSaleOrderActivity.class, browse()), R.id.rv_browse_sale_order, 1), 0, R.id.button_browse);
        SaleActivity sale = next(SaleActivity.class);
        rows(sale, R.id.rv_product_list, 1);
        click(sale, R.id.btn_print);
        // The sale's print is read as two labels and checked together.
        String both = labels(sink, 2);
        assertLabel(both, "勐海中树夏茶鲜叶", "销售日期：" + time(sold, "commitDate"), "\"数量：2公斤\"", code(bought, 0));
        assertTrue(both, both.contains("\"订单编号：" + sold.get("id").getAsString() + "\""));
    }

    /** Saves a new record on the production screen, then reopens the draft as its list does: print stays off both times. */
    private static <A extends Activity> A draft(String token, Class<A> screen, int save, int print, String kind, String extra, Class<?> bean) throws IOException {
        A created = open(screen, new Intent().putExtra("isNewCreated", true));
        // The refine screen needs a product picked and filled before it can be saved.
        if (screen == RefineTeaActivity.class) {
            click(created, R.id.tv_refine_tea_add_product);
            pick(0);
            fill(R.id.et_spec_weight, "357", R.id.et_product_amount, "1", R.id.et_ex_factory_price, "1", R.id.et_sale_price, "1");
        }
        click(created, save);
        waitDialog("保存成功");
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(created.findViewById(print).isEnabled());
        // Each draft is the only record of its kind on this account, so the first entry on its
        // list page is the one just saved.
        String code = content(post("/api/tea/browse" + kind, token, "browse_tea_type", "1")).get(0).getAsJsonObject().get("barCode").getAsString();
        A reopened = open(screen, new Intent().putExtra("isNewCreated", false).putExtra(extra, (Serializable) listed(token, kind, code, bean)));
        assertFalse(reopened.findViewById(print).isEnabled());
        return reopened;
    }

    /** A draft has no commit time to print, so the production screens keep print off until a record is committed. */
    @Test
    public void productionDraftsAreNotPrinted() throws Exception {
        String token = signIn(newPhone());
        draft(token, PickupTeaActivity.class, R.id.button_pickup_tea_save, R.id.button_pickup_tea_print, "freshleaf", "freshLeafBrowse", FreshLeaf.class);
        draft(token, InitialStageActivity.class, R.id.button_initial_tea_save, R.id.button_initial_tea_print, "initialtea", "initialTeaBrowse", InitialTea.class);
        draft(token, SelectTeaActivity.class, R.id.button_select_tea_save, R.id.button_select_tea_print, "selecttea", "selectteaitem", SelectTeaProduct.class);
        // The refine screen uses the same save and print button ids as the select screen.
        draft(token, RefineTeaActivity.class, R.id.button_select_tea_save, R.id.button_select_tea_print, "refinetea", "refineteaproduct", RefineTeaProduct.class);
        PackageTeaActivity pack = draft(token, PackageTeaActivity.class, R.id.button_package_tea_save, R.id.button_package_tea_print, "packagetea",
                "packageteaproduct", PackageTeaProduct.class);
        // Waits for the reopened draft's details to load, then checks print is still off after
        // loading.
        waitFor("the draft's details", () -> text(pack, R.id.tv_package_tea_product_id).startsWith("商品编号：TC"));
        assertFalse(pack.findViewById(R.id.button_package_tea_print).isEnabled());
    }
}
