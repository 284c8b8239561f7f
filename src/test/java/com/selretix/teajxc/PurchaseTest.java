/*
 * Drives the purchase screens against a live backend, with an account from signIn and fresh data
 * for each test. Tests create suppliers and orders through the server API and then check what the
 * activities show, or work the activities and then check the server's replies. Screens are opened
 * with open, and the screen an action starts is taken with next. A picker hands its choice back
 * with handBack. Asynchronous loads are awaited with waitFor, rows and waitDialog rather than read
 * at once.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selretix.teajxc.adapter.PurchaseProductAdapter;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.bean.PurchaseTeaProductToShow;
import com.selretix.teajxc.utils.TimestampTypeAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** Purchase orders (采购单), suppliers (我的供应商) and the purchase refund (采购退货). */
public class PurchaseTest extends TradeTest {

    /** Adds a line through 增加产品: the kind's entry, then spec (0 when none), amount, purchase and sale price. */
    private static void addLine(PurchaseActivity p, int which, String spec, String amount, String cost, String price) {
        // Opens the product-kind choice; which is the entry index, and the first test shows that
        // 0, 5 and 10 give a fresh leaf, a 357 g cake and packaged tea.
        click(p, R.id.ib_choose);
        pick(which);
        // Fields are given in pairs of view id and text; an empty spec is used for kinds whose
        // line shows no spec.
        fill(R.id.et_spec_weight, spec, R.id.et_product_amount, amount, R.id.et_purchase_price, cost, R.id.et_sale_price, price);
    }

    private static PurchaseOrder order(String token, long id) throws Exception {
        // The server answers with the order as a JSON string inside the reply object, so it is
        // read with getAsString and parsed a second time.
        String reply = post("/api/purchaseorder/querybyid", token, "purchaseorderid", String.valueOf(id));
        // The registered TimestampTypeAdapter is how the order's Timestamp fields are read; plain
        // Gson is not given a way to turn them into Timestamp.
        return new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).create()
                .fromJson(json(reply).get("purchaseOrder").getAsString(), PurchaseOrder.class);
    }

    @Test
    public void anOrderIsSavedAndCommittedAndItsGoodsComeIntoStock() throws Exception {
        String token = signIn(newPhone());
        post("/api/account/addArea", token, "area", "勐海");
        party(token, "supplier", "老李", "13800000001");
        PurchaseActivity p = open(PurchaseActivity.class, create());
        // The origin areas load asynchronously after the screen opens, so the test waits until the
        // area added above is selected before it touches the form.
        waitFor("the first origin area", () -> p.original_are.equals("勐海"));
        // Only 中树 is clicked, yet the stored names later start with 小树中树, so 小树 is already checked
        // on a new order.
        click(p, R.id.cb_zhongshu);
        click(p, R.id.rb_leaf_type_summer);
        click(p, R.id.tv_choose_purchase_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the month shown later is one more than the month
        // index passed here.
        date.updateDate(2024, 3, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(p, R.id.tv_select_supplier);
        BrowseSupplierActivity suppliers = next(BrowseSupplierActivity.class);
        // The account has exactly one supplier, so row 0 is 老李.
        clickInRow(rows(suppliers, R.id.rv_supplier, 1), 0, R.id.btn_choose);
        handBack(p, suppliers);
        assertEquals("供应商名称：老李", text(p, R.id.tv_supplier_name));

        addLine(p, 0, "", "10", "20", "30");
        addLine(p, 5, "357", "5", "100", "150");
        addLine(p, 10, "", "4", "50", "80");
        // The total is the sum of amount times purchase price: 10×20 + 5×100 + 4×50 = 200 + 500 +
        // 200 = 900.
        assertEquals("采购总金额：900元", text(p, R.id.tv_purchase_order_total_money));
        // Save comes before commit; the commit dialog 入库成功 is awaited only after the save has been
        // confirmed.
        click(p, R.id.btn_save);
        waitDialog("保存成功！");
        click(p, R.id.btn_commit);
        waitDialog("入库成功");

        // Browse type 2 lists committed orders, and this account has only the one just committed,
        // so element 0 is it; code(stored, i) reads the bar code of line i.
        JsonObject stored = content(post("/api/purchaseorder/browse", token, "browse_purchase_order_type", "2")).get(0).getAsJsonObject();
        String[] shown = {"鲜叶\n鲜叶编号：%s\n采购日期：2024-04-05\n鲜叶重量：10公斤\n库存：10公斤\n入库状态：已入库",
                "357克茶饼\n精制茶编号：%s\n采购日期：2024-04-05\n生产规格：357克\n当前库存：5茶饼\n入库状态：已入库",
                "包装茶\n包装茶编号：%s\n采购日期：2024-04-05\n包装数量：4\n当前库存：4\n入库状态：已入库"};
        List<Class<? extends Activity>> lists = List.of(BrowseFreshLeafActivity.class, BrowseRefineTeaActivity.class, BrowsePackageTeaActivity.class);
        // Each stock list (fresh leaf, refined tea, packaged tea) should hold one item whose row
        // text and bar code match the order line of the same index.
        for (int i = 0; i < 3; i++) {
            RecyclerView rv = rows(open(lists.get(i), browse()), R.id.rv_browse_tea, 1);
            assertTrue(row(rv, 0).startsWith("勐海小树中树夏茶" + String.format(shown[i], code(stored, i))));
            clickInRow(rv, 0, R.id.button_browse_detail);
            // Opening the item's detail reopens its purchase order, so the product list has all
            // three lines and line i carries this item's bar code.
            PurchaseActivity view = next(PurchaseActivity.class);
            waitFor("the supplier", () -> text(view, R.id.tv_supplier_name).equals("供应商名称：老李"));
            assertTrue(row(rows(view, R.id.rv_product_list, 3), i).contains("商品条码：" + code(stored, i)));
            // A committed order is shown read-only, with no commit button.
            assertFalse(view.findViewById(R.id.btn_commit).isShown());
        }
    }

    @Test
    public void ordersArePagedFoundByNumberDeletedAndListedPerSupplier() throws Exception {
        String token = signIn(newPhone());
        String supplier = party(token, "supplier", "老王", "13800000002");
        // Type 2 gives the committed order and type 1 a draft, as the list's 已入库 status for the
        // first order shows.
        JsonObject bought = purchase(token, 2, supplier, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30));
        JsonObject draft = purchase(token, 1, null);
        for (int i = 0; i < 9; i++) purchase(token, 1, null);
        BrowsePurchaseOrderActivity list = open(BrowsePurchaseOrderActivity.class, browse());
        // The list shows 10 of the 11 orders first; asking for 11 then needs the rest to be
        // loaded.
        rows(list, R.id.rv_browse_purchase_order, 10);
        // The committed order was created first and is at index 10, so the list puts the newest
        // orders first.
        assertTrue(row(rows(list, R.id.rv_browse_purchase_order, 11), 10).contains("订单状态：已入库"));

        search(list, R.id.browse_purchase_order_mtb).setQuery(draft.get("id").getAsString(), true);
        clickInRow(rows(list, R.id.rv_browse_purchase_order, 1), 0, R.id.button_delete);
        // Deleting the only search hit leaves the list empty.
        rows(list, R.id.rv_browse_purchase_order, 0);
        // Browse type 1 counts drafts and committed orders together: 11 created minus the deleted
        // draft gives 10.
        assertEquals(10, json(post("/api/purchaseorder/browse", token, "browse_purchase_order_type", "1")).get("totalElements").getAsInt());
        search(list, R.id.browse_purchase_order_mtb).setQuery(bought.get("id").getAsString(), true);
        clickInRow(rows(list, R.id.rv_browse_purchase_order, 1), 0, R.id.button_browse);
        assertTrue(row(rows(next(PurchaseActivity.class), R.id.rv_product_list, 1), 0).contains("勐海中树夏茶鲜叶"));

        BrowseSupplierActivity suppliers = open(BrowseSupplierActivity.class, browse());
        clickInRow(rows(suppliers, R.id.rv_supplier, 1), 0, R.id.btn_browse_record);
        // The supplier's purchase record lists only the one order made with that supplier.
        assertTrue(row(rows(next(BrowsePurchaseOrderActivity.class), R.id.rv_browse_purchase_order, 1), 0).contains("订单编号：" + bought.get("id").getAsString()));
    }

    @Test
    public void aReopenedDraftKeepsItsTreeAgesLeafTypeAndLineNamesAndCannotPrint() throws Exception {
        String token = signIn(newPhone());
        // The line name holds 勐海, 中树 and 夏茶, and the reopened screen must turn these back into the
        // area, tree age and leaf type.
        long id = purchase(token, 1, null, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30)).get("id").getAsLong();
        BrowsePurchaseOrderActivity list = open(BrowsePurchaseOrderActivity.class, browse());
        clickInRow(rows(list, R.id.rv_browse_purchase_order, 1), 0, R.id.button_browse);
        PurchaseActivity p = next(PurchaseActivity.class);
        waitFor("the order's origin area", () -> p.original_are.equals("勐海"));
        assertFalse(((CompoundButton) p.findViewById(R.id.cb_xiaoshu)).isChecked());
        assertTrue(((CompoundButton) p.findViewById(R.id.cb_zhongshu)).isChecked());
        assertTrue(((CompoundButton) p.findViewById(R.id.rb_leaf_type_summer)).isChecked());
        // A draft that is reopened cannot be printed.
        assertFalse(p.findViewById(R.id.btn_print).isEnabled());
        click(p, R.id.btn_save);
        waitDialog("保存成功！");
        PurchaseOrder saved = order(token, id);
        // Saving again must keep the single tree age and not add the 小树 that a new order starts
        // with.
        assertEquals(1, saved.getTreeAge().size());
        assertEquals("勐海中树夏茶鲜叶", saved.getPurchaseProduct().get(0).getName());
    }

    @Test
    public void aSupplierIsCreatedEditedAndFoundByNameOrPhone() throws Exception {
        String token = signIn(newPhone());
        // A second supplier, made through the API, lets the searches below tell the two apart.
        party(token, "supplier", "老赵", "13900000000");
        CreateSupplierActivity create = open(CreateSupplierActivity.class, create());
        type(create, R.id.tie_supplier_name, "老张");
        type(create, R.id.tie_supplier_phone, "13800000003");
        click(create, R.id.btn_save);
        waitDialog("保存成功！");
        fill();
        BrowseSupplierActivity list = open(BrowseSupplierActivity.class, browse());
        // The supplier made last is shown first.
        RecyclerView rv = rows(list, R.id.rv_supplier, 2);
        assertTrue(row(rv, 0).contains("供应商名称：老张"));
        clickInRow(rv, 0, R.id.btn_modify);
        CreateSupplierActivity edit = next(CreateSupplierActivity.class);
        assertEquals("老张", text(edit, R.id.tie_supplier_name));
        type(edit, R.id.tie_supplier_phone, "13800000004");
        click(edit, R.id.btn_save);
        waitDialog("保存成功！");

        // Searching for the end of the new phone number finds the supplier only if the edit was
        // saved, and it shows that a part of a number is enough.
        search(list, R.id.mtb_browse_supplier).setQuery("0004", true);
        assertTrue(row(rows(list, R.id.rv_supplier, 1), 0).contains("老张"));
        search(list, R.id.mtb_browse_supplier).setQuery("老赵", true);
        // The second query's results replace the first asynchronously, so the check is retried
        // until the other supplier shows.
        waitFor("the other supplier", () -> row(rows(list, R.id.rv_supplier, 1), 0).contains("老赵"));
    }

    /** Picks an order in the refund screen's list of returnable orders, which holds count orders: the one its number finds, or the first. */
    private static void choose(PurchaseRefundActivity refund, int count, String number) {
        click(refund, R.id.tv_select_purchase_order_to_refund);
        BrowsePurchaseOrderActivity list = next(BrowsePurchaseOrderActivity.class);
        // count is the number of returnable orders expected before any search; the search then
        // narrows the list to a single hit.
        RecyclerView rv = rows(list, R.id.rv_browse_purchase_order, count);
        if (number != null) {
            search(list, R.id.browse_purchase_order_mtb).setQuery(number, true);
            rv = rows(list, R.id.rv_browse_purchase_order, 1);
        }
        clickInRow(rv, 0, R.id.button_choose);
        // The chosen order goes back to the refund screen, which shows its number.
        handBack(refund, list);
    }

    @Test
    public void aCommittedOrderIsReturnedUnlessItsGoodsWereUsed() throws Exception {
        String token = signIn(newPhone());
        // kept has two committed lines and used has one; the draft made after them must not be
        // offered for return.
        JsonObject kept = purchase(token, 2, null, line(1, "鲜叶", 0, 10, 20, 30), line(15, "包装茶", 0, 4, 50, 80));
        JsonObject used = purchase(token, 2, null, line(1, "鲜叶", 0, 10, 20, 30));
        purchase(token, 1, null);
        // Selling one unit of used's fresh leaf uses its goods, so its later return must fail.
        sale(token, 2, null, false, 1, code(used, 0));
        PurchaseRefundActivity refund = open(PurchaseRefundActivity.class, new Intent().putExtra("isNewCreated", true));
        // Confirm stays disabled until an order has been chosen.
        assertFalse(refund.findViewById(R.id.btn_confirm).isEnabled());
        // Only the two committed orders are listed, and the search picks kept.
        choose(refund, 2, kept.get("id").getAsString());
        assertEquals("订单编号：" + kept.get("id").getAsString(), text(refund, R.id.tv_select_purchase_order_to_refund));
        click(refund, R.id.btn_confirm);
        waitDialog("采购退货成功!");
        // Browse type 1 lists newest first (draft, used, kept), so index 2 is kept, whose status
        // after the return is 3.
        assertEquals(3, content(post("/api/purchaseorder/browse", token, "browse_purchase_order_type", "1")).get(2).getAsJsonObject().get("status").getAsInt());
        // A returned order's products leave stock completely, so neither bar code is found any
        // more.
        assertNull(product(token, code(kept, 0)));
        assertNull(product(token, code(kept, 1)));

        PurchaseRefundActivity again = open(PurchaseRefundActivity.class, new Intent().putExtra("isNewCreated", true));
        // used is now the only returnable order.
        choose(again, 1, null);
        click(again, R.id.btn_confirm);
        waitDialog("采购退货失败！");
        // The failed return leaves the stock at 10 − 1 sold = 9.
        assertEquals(9, product(token, code(used, 0)).get("stock").getAsInt());
    }

    @Test
    public void aCommittedOrderIsNeitherCommittedAgainNorDeleted() throws Exception {
        String token = signIn(newPhone());
        JsonObject order = purchase(token, 2, null, line(1, "鲜叶", 0, 10, 20, 30));
        // The server answers a second commit and a delete of a committed order with result 1, and
        // the checks below show that the order and its stock stay unchanged.
        assertEquals("1", json(post("/api/purchaseorder/create", token, "purchaseorder", order.toString(), "type", "2")).get("result").getAsString());
        assertEquals("1", json(post("/api/tea/deletepurchaseorder", token, "purchaseorder", order.toString())).get("result").getAsString());
        // The order still exists with its original line.
        assertEquals(code(order, 0), order(token, order.get("id").getAsLong()).getPurchaseProduct().get(0).getBarCode());
        // The stock is still 10, so the repeated commit did not add the goods a second time.
        assertEquals(10, product(token, code(order, 0)).get("stock").getAsInt());
    }

    @Test
    public void aSuppliersListStaysItsOwnAndFailedRequestsAreReported() throws Exception {
        String token = signIn(newPhone());
        purchase(token, 2, party(token, "supplier", "老孙", "13800000005"), line(1, "鲜叶", 0, 10, 20, 30));
        // This committed order has no supplier and must not show up in 老孙's record.
        purchase(token, 2, null);
        BrowseSupplierActivity suppliers = open(BrowseSupplierActivity.class, browse());
        clickInRow(rows(suppliers, R.id.rv_supplier, 1), 0, R.id.btn_browse_record);
        BrowsePurchaseOrderActivity list = next(BrowsePurchaseOrderActivity.class);
        RecyclerView rv = rows(list, R.id.rv_browse_purchase_order, 1);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        // Closing the search reloads the list, and the reload replaces the adapter, so the test
        // waits for a new adapter before counting.
        search(list, R.id.browse_purchase_order_mtb).setIconified(true);
        waitFor("the list again", () -> rv.getAdapter() != shown);
        // After the reload the list still holds only the supplier's single order.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());

        PurchaseRefundActivity refund = open(PurchaseRefundActivity.class, new Intent().putExtra("isNewCreated", true));
        // Both committed orders can be returned, and the first one is chosen.
        choose(refund, 2, null);
        // Expiring the session after choosing makes the confirm request fail.
        expireToken();
        click(refund, R.id.btn_confirm);
        waitDialog("采购退货失败，请检查网络设置！");
        // The dialog is dismissed so that the next waitDialog sees the dialog of the browse
        // screen.
        ShadowDialog.getLatestDialog().dismiss();
        open(BrowsePurchaseOrderActivity.class, browse());
        waitDialog("获取数据失败，请检查网络设置！");
    }

    /** A row shown for a fresh leaf without a bar code, bound again for a cake with one, shows the cake's spec and bar code. */
    @Test
    public void aRecycledProductRowShowsItsSpecAndBarCode() {
        PurchaseTeaProductToShow leaf = new PurchaseTeaProductToShow();
        PurchaseTeaProductToShow cake = new PurchaseTeaProductToShow();
        for (PurchaseTeaProductToShow p : List.of(leaf, cake)) {
            p.setAmount(BigDecimal.ONE);
            p.setPurchasePrice(BigDecimal.ONE);
            p.setSalePrice(BigDecimal.ONE);
        }
        leaf.setProductType((byte) 1);
        // Type 1 is the fresh leaf without spec or bar code and type 12 is the cake with both, so
        // the one row changes from a product that lacks them to one that has them.
        cake.setProductType((byte) 12);
        cake.setSpec(357);
        cake.setBarCode("RT1");
        PurchaseProductAdapter adapter = new PurchaseProductAdapter(new ArrayList<>(List.of(leaf, cake)));
        // Both beans share the view type of position 0, so one holder can be bound twice, as
        // happens when a RecyclerView reuses a row.
        BaseViewHolder row = adapter.createViewHolder(new FrameLayout(app()), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // The second bind must show the cake's spec and bar code in the holder it reuses.
        assertTrue(texts(row.itemView).contains("商品规格：357克\n"));
        assertTrue(texts(row.itemView).contains("商品条码：RT1\n"));
    }
}
