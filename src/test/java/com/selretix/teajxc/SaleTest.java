/*
 * Drives the sale, refund and customer screens against a live backend. Stock is first made by
 * committed purchase orders, sales are made through the activities or the API, and the stock the
 * server reports is then checked. Sales take goods out of stock. A refund puts back each line, or
 * each line but the gifts, depending on the button used. The last tests expire the session or take
 * the backend down and check the error dialogs each screen shows.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.yxing.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Sale orders (销售单), refunds (退货) and customers (我的客户). */
public class SaleTest extends TradeTest {

    private static int stock(String token, String code) throws Exception {
        // Reads the current stock the server reports for a bar code.
        return product(token, code).get("stock").getAsInt();
    }

    /** Types the code into the scanner that the sale screen's scan button opens. */
    private static void scan(SaleActivity sale, String code) {
        // The scan button opens the code scanner, whose content holds a form: its first child
        // takes the code and its second child submits it.
        click(sale, R.id.ib_scan);
        ScanCodeActivity scan = next(ScanCodeActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // The scanned code goes back to the sale screen, which then looks the product up.
        handBack(sale, scan);
    }

    @Test
    public void aSaleTakesItsGoodsOutOfStockAndCountsForTheCustomer() throws Exception {
        String token = signIn(newPhone());
        JsonObject bought = purchase(token, 2, null, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30), line(15, "勐海中树夏茶包装茶", 0, 5, 50, 80));
        party(token, "customer", "老周", "13700000001");
        SaleActivity sale = open(SaleActivity.class, create());
        click(sale, R.id.tv_select_customer_name);
        BrowseCustomerActivity customers = next(BrowseCustomerActivity.class);
        clickInRow(rows(customers, R.id.rv_customer, 1), 0, R.id.btn_choose);
        handBack(sale, customers);
        assertEquals("客户名称：老周", text(sale, R.id.tv_customer_name));

        click(sale, R.id.ib_choose);
        // Entry 0 opens the fresh leaf list, whose single item is taken with its select button.
        pick(0);
        BrowseFreshLeafActivity leaves = next(BrowseFreshLeafActivity.class);
        clickInRow(rows(leaves, R.id.rv_browse_tea, 1), 0, R.id.button_select);
        handBack(sale, leaves);
        // The amount dialog opens after each product is chosen; 2 kg of fresh leaf is sold.
        fill(R.id.tie_sale_amount, "2");
        scan(sale, code(bought, 1));
        // A scanned bar code that is found shows the product's name in a dialog.
        waitDialog("勐海中树夏茶包装茶");
        fill(R.id.tie_sale_amount, "3");
        // Both lines are summed at their sale prices: 2×30 + 3×80 = 60 + 240 = 300.
        assertEquals("订单销售金额：300元", text(sale, R.id.tv_sale_order_total_money));
        RecyclerView lines = rows(sale, R.id.rv_product_list, 2);
        // Clicking the first line opens its editor, where the sale price is changed.
        clickInRow(lines, 0, 0);
        fill(R.id.tie_sale_price, "25");
        // At the new price: 2×25 + 240 = 290.
        assertEquals("订单销售金额：290元", text(sale, R.id.tv_sale_order_total_money));
        clickInRow(lines, 1, R.id.cb_is_gift);
        // A gift line moves from the sale total to the gift total: 290 − 240 = 50 sold and 240
        // given.
        assertEquals("订单销售金额：50元", text(sale, R.id.tv_sale_order_total_money));
        assertEquals("订单赠品金额：240元", text(sale, R.id.tv_sale_order_total_gift));
        click(sale, R.id.btn_save);
        waitDialog("保存成功！");
        click(sale, R.id.btn_commit);
        waitDialog("入库成功");

        // The commit takes the goods out of stock, gifts included: 10 − 2 = 8 kg of leaf and 5 − 3
        // = 2 packs.
        assertEquals(8, stock(token, code(bought, 0)));
        assertEquals(2, stock(token, code(bought, 1)));
        String customer = row(rows(open(BrowseCustomerActivity.class, browse()), R.id.rv_customer, 1), 0);
        // Only the paid total, without the gift, counts as what the customer bought.
        assertTrue(customer.contains("购买总金额：50元"));
        assertFalse(customer.contains("没买过"));
    }

    @Test
    public void saleOrdersArePagedFoundByNumberDeletedAndListedPerCustomer() throws Exception {
        String token = signIn(newPhone());
        JsonObject bought = purchase(token, 2, null, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30));
        String customer = party(token, "customer", "老吴", "13700000002");
        // The sold order is the only committed one and is made first, so it ends up last in the
        // list.
        JsonObject sold = sale(token, 2, customer, false, 1, code(bought, 0));
        JsonObject draft = sale(token, 1, null, false, 1);
        for (int i = 0; i < 9; i++) sale(token, 1, null, false, 1);
        BrowseSaleOrderActivity list = open(BrowseSaleOrderActivity.class, browse());
        // The first page shows 10 of the 11 orders; asking for 11 then needs the rest to be
        // loaded.
        rows(list, R.id.rv_browse_sale_order, 10);
        RecyclerView all = rows(list, R.id.rv_browse_sale_order, 11);
        assertTrue(row(all, 10).contains("订单状态：已售"));
        clickInRow(all, 0, R.id.button_browse);
        // Row 0 is the newest draft, and a draft that is reopened cannot be printed.
        assertFalse(next(SaleActivity.class).findViewById(R.id.btn_print).isEnabled());

        search(list, R.id.browse_sale_order_mtb).setQuery(draft.get("id").getAsString(), true);
        clickInRow(rows(list, R.id.rv_browse_sale_order, 1), 0, R.id.button_delete);
        rows(list, R.id.rv_browse_sale_order, 0);
        // 11 orders minus the deleted draft leaves 10.
        assertEquals(10, json(post("/api/tea/browsesaleorder", token, "browse_sale_order_type", "1")).get("totalElements").getAsInt());
        search(list, R.id.browse_sale_order_mtb).setQuery(sold.get("id").getAsString(), true);
        clickInRow(rows(list, R.id.rv_browse_sale_order, 1), 0, R.id.button_browse);
        SaleActivity view = next(SaleActivity.class);
        assertTrue(row(rows(view, R.id.rv_product_list, 1), 0).contains("勐海中树夏茶鲜叶"));
        // A saved order labels its customer 客户姓名, where a new sale shows 客户名称.
        assertEquals("客户姓名：老吴", text(view, R.id.tv_customer_name));

        BrowseCustomerActivity customers = open(BrowseCustomerActivity.class, browse());
        clickInRow(rows(customers, R.id.rv_customer, 1), 0, R.id.btn_browse_record);
        // The customer's record lists only the order sold to that customer.
        assertTrue(row(rows(next(BrowseSaleOrderActivity.class), R.id.rv_browse_sale_order, 1), 0).contains("订单编号：" + sold.get("id").getAsString()));
    }

    /** Picks the sold order at the position (of count) on a new refund screen and refunds it with the button. */
    private static void refund(int count, int position, int button) {
        RefundActivity refund = open(RefundActivity.class, create());
        click(refund, R.id.tv_select_sale_order_to_refund);
        BrowseSaleOrderActivity list = next(BrowseSaleOrderActivity.class);
        clickInRow(rows(list, R.id.rv_browse_sale_order, count), position, R.id.button_choose);
        handBack(refund, list);
        // The refund buttons become enabled only after the picked order's lines have loaded.
        waitFor("the order's lines", () -> refund.findViewById(button).isEnabled());
        click(refund, button);
        waitDialog("退货成功!");
        // The success dialog is dismissed so that a later waitDialog sees a new one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void aRefundReturnsTheLinesToStockWithOrWithoutTheGifts() throws Exception {
        String token = signIn(newPhone());
        JsonObject bought = purchase(token, 2, null, line(1, "鲜叶", 0, 10, 20, 30), line(15, "包装茶", 0, 5, 50, 80));
        String leaf = code(bought, 0);
        String pack = code(bought, 1);
        // keepsGift sells 2 of each line and all sells 1, each with the packaged tea as a gift, so
        // stock falls to 10 − 3 = 7 kg of leaf and 5 − 3 = 2 packs.
        JsonObject keepsGift = sale(token, 2, null, true, 2, leaf, pack);
        JsonObject all = sale(token, 2, null, true, 1, leaf, pack);
        sale(token, 1, null, false, 1);
        // Position 1 is keepsGift, the older of the two sold orders; refunding it without gifts
        // puts back only its 2 kg of leaf.
        refund(2, 1, R.id.btn_refund_without_gift);
        assertEquals(9, stock(token, leaf));
        // The gift packs stay sold, so the pack stock is still 2.
        assertEquals(2, stock(token, pack));
        click(open(RefundActivity.class, create()), R.id.tv_select_sale_order_to_refund);
        BrowseSaleOrderActivity picker = next(BrowseSaleOrderActivity.class);
        rows(picker, R.id.rv_browse_sale_order, 1);
        search(picker, R.id.browse_sale_order_mtb).setQuery(keepsGift.get("id").getAsString(), true);
        // A refunded order is no longer offered for refund, even when searched by its number.
        rows(picker, R.id.rv_browse_sale_order, 0);
        // all is now the only sold order; refunding it with gifts returns 1 kg of leaf (9 + 1 =
        // 10) and 1 pack (2 + 1 = 3).
        refund(1, 0, R.id.btn_refund_with_gift);
        assertEquals(10, stock(token, leaf));
        assertEquals(3, stock(token, pack));

        BrowseRefundSaleOrderActivity refunded = open(BrowseRefundSaleOrderActivity.class, browse());
        // The refunded list holds both orders, newest refund first, so keepsGift is at index 1.
        assertTrue(row(rows(refunded, R.id.rv_browse_sale_order, 2), 1).contains("订单编号：" + keepsGift.get("id").getAsString()));
        search(refunded, R.id.browse_sale_order_mtb).setQuery(all.get("id").getAsString(), true);
        RecyclerView found = rows(refunded, R.id.rv_browse_sale_order, 1);
        assertTrue(row(found, 0).contains("订单状态：退货"));
        clickInRow(found, 0, R.id.button_browse);
        // A refunded order opens read-only, without the save button.
        assertFalse(next(SaleActivity.class).findViewById(R.id.btn_save).isShown());
    }

    @Test
    public void aCustomerIsCreatedEditedAndFoundByNameOrPhone() throws Exception {
        String token = signIn(newPhone());
        // Ten customers fill the first page, so the one created next must show up first.
        for (int i = 0; i < 10; i++) party(token, "customer", "客户" + i, "1360000000" + i);
        CreateCustomerActivity create = open(CreateCustomerActivity.class, create());
        type(create, R.id.tie_customer_name, "老钱");
        type(create, R.id.tie_customer_phone, "13500000001");
        click(create, R.id.btn_save);
        waitDialog("保存成功！");
        fill();
        BrowseCustomerActivity list = open(BrowseCustomerActivity.class, browse());
        // Row 0 of the first page of 10 is the customer just created.
        clickInRow(rows(list, R.id.rv_customer, 10), 0, R.id.btn_modify);
        CreateCustomerActivity edit = next(CreateCustomerActivity.class);
        assertEquals("老钱", text(edit, R.id.tie_customer_name));
        type(edit, R.id.tie_customer_phone, "13500000002");
        click(edit, R.id.btn_save);
        waitDialog("保存成功！");

        // The full new number finds the customer only if the phone edit was saved.
        search(list, R.id.mtb_browse_customer).setQuery("13500000002", true);
        assertTrue(row(rows(list, R.id.rv_customer, 1), 0).contains("老钱"));
        search(list, R.id.mtb_browse_customer).setQuery("客户3", true);
        // The name query's results replace the phone query's asynchronously, so the check is
        // retried.
        waitFor("the other customer", () -> row(rows(list, R.id.rv_customer, 1), 0).contains("客户3"));
    }

    @Test
    public void aSaleBeyondTheStockIsRefused() throws Exception {
        String token = signIn(newPhone());
        String leaf = code(purchase(token, 2, null, line(1, "鲜叶", 0, 10, 20, 30)), 0);
        SaleActivity sale = open(SaleActivity.class, create());
        // A code that matches no product is reported in a dialog.
        scan(sale, "TC0");
        waitDialog("没有找到该商品！");
        scan(sale, leaf);
        // A found product's dialog shows its stock.
        waitDialog("当前库存：10公斤");
        // Selling 11 kg against a stock of 10 kg still saves as a draft.
        fill(R.id.tie_sale_amount, "11");
        click(sale, R.id.btn_save);
        waitDialog("保存成功！");
        click(sale, R.id.btn_commit);
        // The commit is refused, and the stock stays at 10.
        waitDialog("入库失败，请检查网络设置！");
        assertEquals(10, stock(token, leaf));
    }

    @Test
    public void theRefundScreenShowsEachLineOfTheOrderPickedLastAndReportsAFailedRefund() throws Exception {
        String token = signIn(newPhone());
        String leaf = code(purchase(token, 2, null, line(1, "鲜叶", 0, 10, 20, 30)), 0);
        sale(token, 2, null, false, 2, leaf);
        // The later sale has two lines of the leaf, amount 1 each, with one line a gift.
        sale(token, 2, null, true, 1, leaf, leaf);
        RefundActivity refund = open(RefundActivity.class, create());
        // Newest first: order 0 has 10 sold and 10 given, and order 1, one line of amount 2, has
        // 20 sold and nothing given.
        String[][] shown = {{"订单总金额：10", "赠品总金额：10"}, {"订单总金额：20", "赠品总金额：0"}};
        for (int i = 0; i < 2; i++) {
            click(refund, R.id.tv_select_sale_order_to_refund);
            BrowseSaleOrderActivity list = next(BrowseSaleOrderActivity.class);
            clickInRow(rows(list, R.id.rv_browse_sale_order, 2), i, R.id.button_choose);
            handBack(refund, list);
            String[] totals = shown[i];
            waitFor("the order's totals", () -> text(refund, R.id.tv_sale_order_total_money).equals(totals[0]));
            assertEquals(totals[1], text(refund, R.id.tv_sale_order_total_gift));
            // The second pick replaces the lines of the first: 2 lines and then 1.
            rows(refund, R.id.rv_product_list, 2 - i);
        }
        backendDown();
        // With the backend down, the refund reports a network failure.
        clickFails(refund, R.id.btn_refund_with_gift, "退货失败，请检查网络设置！");
    }

    @Test
    public void listsReportAnExpiredSessionAndKeepAnOrderTheyCouldNotDelete() throws Exception {
        String token = signIn(newPhone());
        sale(token, 1, null, false, 1);
        BrowseSaleOrderActivity list = open(BrowseSaleOrderActivity.class, browse());
        RecyclerView rv = rows(list, R.id.rv_browse_sale_order, 1);
        expireToken();
        clickInRow(rv, 0, R.id.button_delete);
        waitDialog("删除失败，请检查网络设置！");
        ShadowDialog.getLatestDialog().dismiss();
        // The order that could not be deleted is still listed.
        rows(list, R.id.rv_browse_sale_order, 1);
        // Each list screen reports the failed load when the session has expired; each dialog is
        // dismissed before the next screen opens.
        for (Class<? extends Activity> screen : List.of(BrowseCustomerActivity.class, BrowseSaleOrderActivity.class, BrowseRefundSaleOrderActivity.class)) {
            open(screen, browse());
            waitDialog("获取数据失败，请检查网络设置！");
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
