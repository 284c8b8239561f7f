/*
 * Seeds the backend through direct posts for purchases, own fresh leaves and sales. It then opens
 * the stock, sales and production statistics screens as the browse button does, and compares their
 * summary and detail rows with sums traced from those seeds. Tapping a summary row swaps the
 * summary list for a detail list of that kind, and tapping a detail row swaps back. The last test
 * breaks every query, first with an expired token and then with the backend down, and expects each
 * screen and drill-down to show the same failure dialog.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.OffsetDateTime;

import teaserver.TeaServer;

/** The statistics screens (统计): stock (库存), sales (销售) and production (产量). */
public class StatsTest extends TradeTest {

    /** Saves (status 1) or commits (2) an own fresh leaf at cost 20 and price 30 through the backend's call. */
    private static void leaf(String token, String name, String amount, int status, String commitTime) throws IOException {
        // The amount goes in as a raw JSON number, so fractional weights such as 2.5 work; cost 20
        // and price 30 fix every worked sum below, e.g. 2.5 at 30 is 75.
        post("/api/tea/freshleaf", token, "freshLeaf", "{\"freshLeafName\":\"" + name + "\",\"amount\":" + amount + ",\"status\":" + status
                + ",\"source\":1,\"exFactoryPrice\":20,\"salePrice\":30,\"commitTime\":\"" + commitTime + "\"}");
    }

    /** A sale line as the sale screen builds it from the scanned product, which gives its cost price and product type. */
    private static JsonObject sold(String token, String code, int amount, int price, boolean gift) throws IOException {
        JsonObject p = product(token, code);
        JsonObject l = new JsonObject();
        l.addProperty("bar_code", code);
        l.addProperty("sale_amount", amount);
        l.addProperty("sale_price", price);
        l.addProperty("sale_total_price", amount * price);
        // Cost price and product type come from the scanned product, so the statistics can split
        // sales by kind and compute cost without the test repeating the purchase prices.
        l.add("cost_price", p.get("exFactoryPrice"));
        l.add("product_type", p.get("productType"));
        l.addProperty("is_gift", gift);
        return l;
    }

    /** Saves (type 1) or commits (type 2) a sale of the lines dated now through the backend's call; returns it as stored. */
    private static JsonObject sell(String token, int type, JsonObject... lines) throws IOException {
        JsonObject order = new JsonObject();
        order.addProperty("createDate", TeaServer.now());
        order.addProperty("commitDate", TeaServer.now());
        JsonArray products = new JsonArray();
        for (JsonObject l : lines) products.add(l);
        order.add("products", products);
        // The reply carries the stored order as a JSON string under saleOrder, hence the second
        // parse.
        return json(json(post("/api/tea/saleorder", token, "saleorder", order.toString(), "type", String.valueOf(type))).get("saleOrder").getAsString());
    }

    /** Taps the summary row at the position and waits for the n rows of its detail, shown in place of the summary. */
    private static RecyclerView detail(Activity a, RecyclerView summary, int position, int n) {
        clickInRow(summary, position, 0);
        RecyclerView detail = rows(a, R.id.rv_sale_detail, n);
        assertEquals(View.GONE, summary.getVisibility());
        assertEquals(View.VISIBLE, detail.getVisibility());
        return detail;
    }

    /** Picks the day in the date picker that the view opens. */
    private static void date(Activity a, int id, int year, int month, int day) {
        click(a, id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 2020, 0, 1 is 1 January 2020, which the screen shows as
        // 2020-01-01.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void stockShowsWhatIsLeftPerKindAndTheProductsOfAKind() throws Exception {
        String token = signIn(newPhone());
        JsonObject bought = purchase(token, 2, null, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30),
                line(10, "勐海中树夏茶357克茶饼", 357, 4, 100, 150), line(15, "勐海中树夏茶包装茶", 0, 5, 50, 80));
        sale(token, 2, null, false, 3, code(bought, 0));
        sale(token, 2, null, false, 5, code(bought, 2));
        leaf(token, "云南古树鲜叶", "2.5", 2, TeaServer.now());
        leaf(token, "未入库鲜叶", "7", 1, TeaServer.now());

        StockStatisticsActivity stock = open(StockStatisticsActivity.class, browse());
        RecyclerView summary = rows(stock, R.id.rv_sale_summary, 2);
        // 7 bought leaves are left after selling 3, plus 2.5 own committed: 9.5 × 30 = 285 and 9.5
        // × 20 = 190. The saved but uncommitted 7 is not counted, and all 5 packs are sold, so
        // only two kinds remain.
        assertEquals("鲜叶库存\n销售价金额：285元\n成本价金额：190元\n预期利润：95元\n", row(summary, 0));
        assertEquals("精制茶库存\n销售价金额：600元\n成本价金额：400元\n预期利润：200元\n", row(summary, 1));
        RecyclerView cakes = detail(stock, summary, 1, 1);
        // The 4 cakes at 150 and 100 give 600 and 400.
        assertEquals("勐海中树夏茶357克茶饼\n库存数量：4茶饼\n销售价金额：600元\n成本价金额：400元\n预期利润：200元\n", row(cakes, 0));
        clickInRow(cakes, 0, 0);
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals(View.GONE, cakes.getVisibility());
    }

    @Test
    public void salesOfTheRangeShowPerKindWithCostProfitAndOrders() throws Exception {
        String token = signIn(newPhone());
        JsonObject bought = purchase(token, 2, null, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30), line(15, "勐海中树夏茶包装茶", 0, 5, 50, 80));
        String leaf = code(bought, 0), pack = code(bought, 1);
        // Two committed sales count: 2 leaves plus 1 gift pack, and 2 packs. The refunded sale and
        // the one only saved (type 1) are left out of every sum below.
        sell(token, 2, sold(token, leaf, 2, 30, false), sold(token, pack, 1, 80, true));
        sell(token, 2, sold(token, pack, 2, 80, false));
        JsonObject refunded = sell(token, 2, sold(token, leaf, 1, 30, false));
        post("/api/tea/refund", token, "saleorder", refunded.toString(), "type", "2");
        sell(token, 1, sold(token, leaf, 1, 30, false));

        SaleStatisticsActivity sales = open(SaleStatisticsActivity.class, browse());
        click(sales, R.id.btn_query);
        RecyclerView summary = rows(sales, R.id.rv_sale_summary, 3);
        // Sales of 60 + 160 = 220 leave out the gift's 80, while cost counts it: 2 × 20 + 3 × 50 =
        // 190. Packs appear in both counted orders, leaves in one.
        assertEquals("销售总览\n销售：220元\n成本：190元\n利润：30元\n单数：2单\n", row(summary, 0));
        assertEquals("鲜叶销售\n销售：60元\n成本：40元\n利润：20元\n单数：1单\n", row(summary, 1));
        assertEquals("包装茶销售\n销售：160元\n成本：150元\n利润：10元\n单数：2单\n", row(summary, 2));
        RecyclerView packs = detail(sales, summary, 2, 1);
        // The gift is among the 3 sold but adds nothing to the 160.
        assertEquals("勐海中树夏茶包装茶\n销售数量：3包\n销售：160元\n成本：150元\n利润：10元\n", row(packs, 0));

        clickInRow(packs, 0, 0);
        // A range in 2020 holds none of the sales dated now, so the query below yields zero rows.
        date(sales, R.id.tv_time_start, 2020, 0, 1);
        date(sales, R.id.tv_time_end, 2020, 0, 2);
        assertEquals("结束时间：2020-01-02", text(sales, R.id.tv_time_end));
        click(sales, R.id.btn_query);
        rows(sales, R.id.rv_sale_summary, 0);
    }

    @Test
    public void productionOfTheRangeCountsOnlyOwnCommittedRecords() throws Exception {
        String token = signIn(newPhone());
        leaf(token, "云南古树鲜叶", "12.5", 2, TeaServer.now());
        leaf(token, "云南小树鲜叶", "2", 2, TeaServer.now());
        leaf(token, "未入库鲜叶", "5", 1, TeaServer.now());
        // Yesterday's committed leaf falls outside the range the screen starts with, so it joins
        // the uncommitted leaf and the purchased one in being left out.
        leaf(token, "昨天的鲜叶", "3", 2, OffsetDateTime.now().minusDays(1).toString());
        purchase(token, 2, null, line(1, "买来的鲜叶", 0, 10, 20, 30));

        AmountStatisticsActivity amounts = open(AmountStatisticsActivity.class, browse());
        click(amounts, R.id.btn_query);
        RecyclerView summary = rows(amounts, R.id.rv_sale_summary, 1);
        // Only 12.5 + 2 = 14.5 kg count: 14.5 × 30 = 435, × 20 = 290, profit 145.
        assertEquals("鲜叶产量\n销售价金额：435元\n成本价金额：290元\n预期利润：145元\n", row(summary, 0));
        RecyclerView leaves = detail(amounts, summary, 0, 2);
        assertEquals("云南古树鲜叶\n生产数量：12.5公斤\n销售价金额：375元\n成本价金额：250元\n预期利润：125元\n", row(leaves, 0));
        assertEquals("云南小树鲜叶\n生产数量：2公斤\n销售价金额：60元\n成本价金额：40元\n预期利润：20元\n", row(leaves, 1));
    }

    /** Waits for a query's failure to be reported, and closes the report. */
    private static void failed() {
        waitDialog("查询失败，请检查网络设置！");
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void queriesThatFailAreReportedOnEveryScreen() throws Exception {
        String token = signIn(newPhone());
        JsonObject bought = purchase(token, 2, null, line(1, "勐海中树夏茶鲜叶", 0, 10, 20, 30));
        sell(token, 2, sold(token, code(bought, 0), 2, 30, false));
        leaf(token, "云南古树鲜叶", "2.5", 2, TeaServer.now());
        RecyclerView stocks = rows(open(StockStatisticsActivity.class, browse()), R.id.rv_sale_summary, 1);
        SaleStatisticsActivity sales = open(SaleStatisticsActivity.class, browse());
        click(sales, R.id.btn_query);
        RecyclerView sums = rows(sales, R.id.rv_sale_summary, 2);
        AmountStatisticsActivity amounts = open(AmountStatisticsActivity.class, browse());
        click(amounts, R.id.btn_query);
        RecyclerView made = rows(amounts, R.id.rv_sale_summary, 1);

        expireToken(); // every query gets an error reply
        open(StockStatisticsActivity.class, browse());
        failed();
        // Tapping a summary row runs the detail query, which fails like the summary's.
        clickInRow(stocks, 0, 0);
        failed();
        click(sales, R.id.btn_query);
        failed();
        clickInRow(sums, 1, 0);
        failed();
        click(amounts, R.id.btn_query);
        failed();
        clickInRow(made, 0, 0);
        failed();
        // A second kind of failure, with no backend reply at all, gives the same report.
        backendDown();
        click(sales, R.id.btn_query);
        failed();
    }
}
