/*
 * Builds production chains through direct backend posts: fresh leaf, then initial tea, then two
 * sorted products, ten refined cakes and three gift packages, each helper feeding the next. Briefs
 * carry the shares the app would compute, alongside the material weights. The tests then check the
 * trace screen, reached either through the home screen's scanner or by a barCode extra. They also
 * check the undo screen and the unmake info and commit calls behind it. In the checks, commits
 * answer 0 when an undo is done and 1 when it is refused.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yxing.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Tracing a product by its code, and undoing a production step (issue 8). */
public class UnmakeTest extends AppTest {

    @Test
    public void scanningAProductsCodeOnTheHomeScreenShowsTheFreshLeavesBehindIt() throws IOException {
        String token = signIn(newPhone());
        // Two fresh leaves of 10 kg each with different areas, tree ages and leaf types, so each
        // trace row can be told apart.
        String yunnan = leaf(token, "云南", "[{\"age\":\"小树\"},{\"age\":\"中树\"}]", "春茶"), menghai = leaf(token, "勐海", "[{\"age\":\"古树\"}]", "秋茶");
        JsonObject mixed = refined(token, 300, "[" + brief(yunnan, true, "0.8") + "," + brief(menghai, false, "0.2") + "]",
                "[{\"fresh_leaf_id\":" + yunnan + ",\"weight\":8,\"is_major_material\":true},{\"fresh_leaf_id\":" + menghai + ",\"weight\":2}]");
        JsonObject pure = refined(token, 50, "[" + brief(yunnan, true, "1") + "]", "[{\"fresh_leaf_id\":" + yunnan + ",\"weight\":1,\"is_major_material\":true}]");
        // A box holds one 300 g cake (80% 云南, 20% 勐海) and two 50 g cakes of 云南: 3/4 and 1/4 of its weight.
        JsonObject box = pack(token, "[{\"refine_tea_id\":" + mixed.get("refineTeaId") + ",\"amount\":1},{\"refine_tea_id\":" + pure.get("refineTeaId") + ",\"amount\":2}]");

        open(StartActivityVivo.class, new Intent());
        next(SplashActivity.class);
        next(MainActivity.class);
        FirstPageActivity home = next(FirstPageActivity.class);
        BrowseDetailActivity trace = scan(home, box.get("barCode").getAsString());
        waitFor("name", () -> text(trace, R.id.tv_tea_name).equals("礼盒"));
        // Box weight is 300 + 2 × 50 = 400 g. 云南 holds 0.8 × 300 + 100 = 340 g, which is 85%, and
        // 勐海 holds 0.2 × 300 = 60 g, which is 15%. The major leaf is listed first, and tree ages
        // are joined with no separator.
        assertEquals("原料类别：主料\n产地：云南\n树龄：小树中树\n叶类：春茶\n85%\n原料类别：辅料\n产地：勐海\n树龄：古树\n叶类：秋茶\n15%\n",
                rows(trace.findViewById(R.id.rv_fresh_leaf_info)));

        // A code no product has gives the not-found text in the name field.
        BrowseDetailActivity unknown = scan(home, "TC0");
        waitFor("not found", () -> text(unknown, R.id.tv_tea_name).equals("没有找到此商品！"));
    }

    /** Types the code into the scanner the home screen's scan icon opens, and opens the trace the home screen starts with it. */
    private static BrowseDetailActivity scan(FirstPageActivity home, String code) {
        // Grants the camera first so the scan icon goes on to open the scanner.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(home, R.id.iv_scan);
        ScanCodeActivity scanner = next(ScanCodeActivity.class);
        // The scanner's form is found by position: its first child holds the code field at index 0
        // and the submit button at index 1, so a change to that layout breaks this lookup.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // Robolectric does not deliver activity results by itself, so the scanner's result is
        // handed to the home screen, which then starts the trace.
        shadowOf(home).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return next(BrowseDetailActivity.class);
    }

    @Test
    public void anotherAccountSeesOnlyTheMajorFreshLeavesWithoutSharesAndAFreshLeafTracesToItself() throws IOException {
        String token = signIn(newPhone());
        String yunnan = leaf(token, "云南", "[{\"age\":\"小树\"}]", "春茶"), menghai = leaf(token, "勐海", "[{\"age\":\"古树\"}]", "秋茶");
        JsonObject tea = initial(token, "[" + brief(yunnan, true, "0.8") + "," + brief(menghai, false, "0.2") + "]",
                "[{\"fresh_leaf_id\":" + yunnan + ",\"weight\":8,\"is_major_material\":true},{\"fresh_leaf_id\":" + menghai + ",\"weight\":2}]");
        // The first listed fresh leaf is the later 勐海 one, as the name check below expects.
        String leafCode = page("/api/tea/browsefreshleaf", token, "1").get(0).getAsJsonObject().get("barCode").getAsString();
        BrowseDetailActivity own = open(BrowseDetailActivity.class, new Intent().putExtra("barCode", leafCode));
        waitFor("leaf", () -> text(own, R.id.tv_tea_name).equals("勐海鲜叶"));
        // Traced on its own, a fresh leaf is its sole major material at 100%.
        assertEquals("原料类别：主料\n产地：勐海\n树龄：古树\n叶类：秋茶\n100%\n", rows(own.findViewById(R.id.rv_fresh_leaf_info)));

        // Signing in with a new number makes the app act as another account. Its trace of the
        // first account's tea shows only the major leaf, without category or share.
        signIn(newPhone());
        BrowseDetailActivity other = open(BrowseDetailActivity.class, new Intent().putExtra("barCode", tea.get("barCode").getAsString()));
        waitFor("tea", () -> text(other, R.id.tv_tea_name).equals("毛茶"));
        assertEquals("产地：云南\n树龄：小树\n叶类：春茶\n", rows(other.findViewById(R.id.rv_fresh_leaf_info)));
    }

    @Test
    public void aTraceWithAnExpiredSignInSaysTheLookUpFailed() throws IOException {
        String token = signIn(newPhone());
        leaf(token, "云南", "[]", "春茶");
        String code = page("/api/tea/browsefreshleaf", token, "1").get(0).getAsJsonObject().get("barCode").getAsString();
        // The code was fetched while the token was valid, so only the trace's own look-up fails.
        expireToken();
        BrowseDetailActivity trace = open(BrowseDetailActivity.class, new Intent().putExtra("barCode", code));
        waitFor("failure", () -> text(trace, R.id.tv_tea_name).equals("查询失败，请检查网络设置！"));
    }

    @Test
    public void undoingAnInitialTeaNothingWasMadeFromGivesItsFreshLeafBack() throws IOException {
        String token = signIn(newPhone());
        String id = leaf(token, "云南", "[]", "春茶");
        // Of the leaf's 10 kg, the kept initial tea takes 3 and the second takes 4. Then 5 kg of
        // the kept one are sorted, so it has a next step and the second has none.
        JsonObject kept = initial(token, "[" + brief(id, true, "1") + "]", "[{\"fresh_leaf_id\":" + id + ",\"weight\":3,\"is_major_material\":true}]");
        JsonObject sorted = select(token, kept);
        initial(token, "[" + brief(id, true, "1") + "]", "[{\"fresh_leaf_id\":" + id + ",\"weight\":4,\"is_major_material\":true}]");

        TeaUnmakeActivity unmake = open(TeaUnmakeActivity.class, new Intent().putExtra("isNewCreated", true));
        RecyclerView items = unmake.findViewById(R.id.rv_product_list), next = unmake.findViewById(R.id.rv_next_step_list);
        // Position 1 is the kept tea that the sorting was made from, so its next step is listed
        // and confirm stays off.
        pickInitialTea(unmake, 1);
        waitFor("next step", () -> next.getAdapter() != null && rows(next).contains("编号：" + sorted.get("barCode").getAsString()));
        assertFalse(unmake.findViewById(R.id.btn_confirm).isEnabled());
        // Position 0 is the later tea with nothing made from it: its 10 kg item shows and the
        // next-step list empties.
        pickInitialTea(unmake, 0);
        waitFor("item", () -> rows(items).contains("加工重量：10公斤\n当前库存：10公斤") && rows(next).isEmpty());
        // Two picks still leave a single divider on the next-step list.
        assertEquals(1, next.getItemDecorationCount());
        click(unmake, R.id.btn_confirm);
        waitDialog("制茶撤销成功!");

        // Undoing hands the 4 kg back: 10 − 3 − 4 + 4 = 7 kg of the leaf in stock.
        assertEquals(7.0, page("/api/tea/browsefreshleaf", token, "2").get(0).getAsJsonObject().get("stock").getAsDouble(), 0);
        BrowseInitialTeaActivity list = open(BrowseInitialTeaActivity.class, new Intent().putExtra("is_select_tea", false));
        RecyclerView rows = list.findViewById(R.id.rv_browse_tea);
        waitFor("undone", () -> rows(rows).contains("入库状态：已撤销"));
    }

    @Test
    public void undoReportsAFailedCommitOrQueryAndConfirmsNoItemBeforeItsOwnChecks() throws IOException {
        String token = signIn(newPhone());
        String id = leaf(token, "云南", "[]", "春茶");
        // The picker helper waits for exactly two initial teas, so two are made.
        for (int i = 0; i < 2; i++) initial(token, "[" + brief(id, true, "1") + "]", "[{\"fresh_leaf_id\":" + id + ",\"weight\":3,\"is_major_material\":true}]");
        TeaUnmakeActivity unmake = open(TeaUnmakeActivity.class, new Intent().putExtra("isNewCreated", true));
        pickInitialTea(unmake, 0);
        waitFor("confirm", () -> unmake.findViewById(R.id.btn_confirm).isEnabled());
        // The commit itself fails once the token is expired.
        expireToken();
        click(unmake, R.id.btn_confirm);
        waitDialog("制茶撤销失败！");

        // Puts the valid token back so the picker's list can load; commit writes it before the
        // click.
        app().getSharedPreferences("config", 0).edit().putString("token", token).commit();
        click(unmake, R.id.tv_select_tea_to_refund);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Activity picker = next(BrowseInitialTeaActivity.class);
        RecyclerView rows = picker.findViewById(R.id.rv_browse_tea);
        waitFor("initial teas", () -> rows.getAdapter() != null && ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 2);
        clickInRow(rows, 1, R.id.button_select);
        // The token is expired again before the result is handed back, so only the item query that
        // follows fails. Confirm stays off both before and after its report.
        expireToken();
        shadowOf(unmake).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(unmake.findViewById(R.id.btn_confirm).isEnabled());
        waitDialog("查询商品信息失败");
        assertFalse(unmake.findViewById(R.id.btn_confirm).isEnabled());
    }

    /** Chooses 毛茶 in the screen's list, picks the initial tea at the position and hands it back as the picker does. */
    private static void pickInitialTea(TeaUnmakeActivity unmake, int position) {
        click(unmake, R.id.tv_select_tea_to_refund);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Activity picker = next(BrowseInitialTeaActivity.class);
        RecyclerView rows = picker.findViewById(R.id.rv_browse_tea);
        // Waits for exactly two rows, so callers must have made two initial teas.
        waitFor("initial teas", () -> rows.getAdapter() != null && ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 2);
        clickInRow(rows, position, R.id.button_select);
        shadowOf(unmake).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void undoRefusesWhatSomethingWasMadeFromOrSoldAndGivesBackAPackagesAmountsOnceAndAProcessWithAllItsProducts() throws IOException {
        String token = signIn(newPhone());
        String id = leaf(token, "云南", "[]", "春茶");
        // Ten 100 g cakes from 2 kg of the sorted product.
        JsonObject tea = refined(token, 100, "[" + brief(id, true, "1") + "]", "[{\"fresh_leaf_id\":" + id + ",\"weight\":1,\"is_major_material\":true}]");
        // Three packages of two cakes each take 6 of the 10 cakes, leaving 4.
        JsonObject box = pack(token, "[{\"refine_tea_id\":" + tea.get("refineTeaId") + ",\"amount\":2}]");
        assertEquals(4, page("/api/tea/browserefinetea", token, "2").get(0).getAsJsonObject().get("stock").getAsInt());
        String refineItem = "{\"id\":" + tea.get("refineTeaId") + ",\"process_id\":" + tea.get("refineProcessId") + "}";
        JsonObject info = json(post("/api/tea/unmake/getinfo", token, "unmakeTeaItem", refineItem, "type", "4"));
        // The box is listed as the refined tea's next step, so the commit below is refused with 1.
        assertEquals(box.get("barCode"), JsonParser.parseString(info.get("nextStep").getAsString()).getAsJsonArray().get(0).getAsJsonObject().get("barCode"));
        assertEquals("1", post("/api/tea/unmake/commit", token, "unmakeTeaItem", refineItem, "type", "4"));

        String boxItem = "{\"id\":" + box.get("packageTeaId") + "}";
        // The first undo of the box succeeds with 0 and a second is refused with 1. The cakes come
        // back once: 4 + 6 = 10.
        assertEquals("0", post("/api/tea/unmake/commit", token, "unmakeTeaItem", boxItem, "type", "5"));
        assertEquals("1", post("/api/tea/unmake/commit", token, "unmakeTeaItem", boxItem, "type", "5"));
        assertEquals(10, page("/api/tea/browserefinetea", token, "2").get(0).getAsJsonObject().get("stock").getAsInt());

        JsonObject initialTea = initial(token, "[" + brief(id, true, "1") + "]", "[{\"fresh_leaf_id\":" + id + ",\"weight\":3,\"is_major_material\":true}]");
        JsonObject sorted = select(token, initialTea);
        String selectItem = "{\"id\":" + sorted.get("selectedTeaId") + ",\"process_id\":" + sorted.get("selectProcessId") + "}";
        info = json(post("/api/tea/unmake/getinfo", token, "unmakeTeaItem", selectItem, "type", "3"));
        // Undoing the sorting step covers both of its products, 散茶 and 黄片.
        assertEquals(2, JsonParser.parseString(info.get("unmaketeaitems").getAsString()).getAsJsonArray().size());
        assertEquals("0", post("/api/tea/unmake/commit", token, "unmakeTeaItem", selectItem, "type", "3"));
        assertEquals(2, page("/api/tea/browseselecttea", token, "2").size());
        // The initial tea's 5 sorted kg come back: 10 − 5 + 5 = 10, while the two sorted products
        // are still listed.
        assertEquals(10, page("/api/tea/browseinitialtea", token, "2").get(0).getAsJsonObject().get("stock").getAsInt());

        String soldLeaf = "{\"id\":" + leaf(token, "云南", "[]", "春茶") + "}";
        // Sells one unit of the first listed fresh leaf. The info for the new leaf then shows one
        // sale, so its undo is refused.
        TradeTest.sale(token, 2, null, false, 1, page("/api/tea/browsefreshleaf", token, "1").get(0).getAsJsonObject().get("barCode").getAsString());
        info = json(post("/api/tea/unmake/getinfo", token, "unmakeTeaItem", soldLeaf, "type", "1"));
        assertEquals(1, JsonParser.parseString(info.get("saleinfo").getAsString()).getAsJsonArray().size());
        assertEquals("1", post("/api/tea/unmake/commit", token, "unmakeTeaItem", soldLeaf, "type", "1"));
    }

    private static String brief(String id, boolean major, String percent) {
        // The percent is spliced in unquoted, so it must be a JSON number such as 0.8 or 1.
        return "{\"material_id\":" + id + ",\"is_major_material\":" + major + ",\"percent\":" + percent + "}";
    }

    /** A committed fresh leaf of 10 公斤; answers its id. */
    private static String leaf(String token, String area, String ages, String leafType) throws IOException {
        String reply = post("/api/tea/freshleaf", token, "freshLeaf", "{\"freshLeafName\":\"" + area + "鲜叶\",\"amount\":10,\"status\":2,\"source\":1,"
                + "\"originArea\":\"" + area + "\",\"leafType\":\"" + leafType + "\",\"treeAge\":" + ages + "}");
        // The reply nests the stored leaf as a JSON string under content, parsed a second time for
        // its id.
        return json(json(reply).get("content").getAsString()).get("freshLeafId").getAsString();
    }

    /** A committed initial tea of 10 公斤 from the fresh leaves, with the app's briefs of them. */
    private static JsonObject initial(String token, String briefs, String materials) throws IOException {
        String reply = post("/api/tea/initialtea", token, "initialTea", "{\"initialTeaName\":\"毛茶\",\"amount\":10,\"status\":2,\"source\":1,"
                + "\"freshLeafMaterial\":" + materials + ",\"freshLeafMaterialBrief\":" + briefs + "}");
        return json(json(reply).get("content").getAsString());
    }

    /** Sorts 5 公斤 of the initial tea into two committed products; answers the first. */
    private static JsonObject select(String token, JsonObject initial) throws IOException {
        // Both sorted products share this tail, 3 kg each with the same leaf briefs. The tail
        // closes each object, so only the name and type differ.
        String briefs = "[" + brief(initial.get("initialTeaId").getAsString(), true, "1") + "]", product = ",\"amount\":3,\"source\":1,\"initialTeaMaterial\":"
                + briefs + ",\"freshLeafMaterial\":" + initial.get("freshLeafMaterialBrief") + "}";
        String reply = post("/api/tea/selecttea", token, "selectteaprocess", "{\"initialTeaMaterial\":[{\"initial_tea_id\":" + initial.get("initialTeaId")
                        + ",\"weight\":5,\"is_major_material\":true}]}", "selectteaproducts",
                "[{\"selectedTeaName\":\"散茶\",\"productType\":3" + product + ",{\"selectedTeaName\":\"黄片\",\"productType\":4" + product + "]", "type", "2");
        // Answers the first listed product, 散茶.
        return JsonParser.parseString(json(reply).get("selectTeaProductList").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Ten committed cakes of spec grams, made from the fresh leaves through initial and select tea, with the app's briefs. */
    private static JsonObject refined(String token, int spec, String briefs, String materials) throws IOException {
        JsonObject sorted = select(token, initial(token, briefs, materials));
        // Takes 2 kg of the first sorted product as the refining material.
        String reply = post("/api/tea/refinetea", token, "refineteaprocess", "{\"selectTeaMaterial\":[{\"select_tea_id\":" + sorted.get("selectedTeaId")
                        + ",\"weight\":2,\"is_major_material\":true}]}", "refineteaproducts",
                "[{\"refineTeaName\":\"茶饼\",\"productType\":10,\"spec\":" + spec + ",\"amount\":10,\"source\":1,\"freshLeafMaterialBrief\":" + briefs
                        + ",\"selectTeaMaterialBrief\":[" + brief(sorted.get("selectedTeaId").getAsString(), true, "1") + "]}]", "type", "2");
        return JsonParser.parseString(json(reply).get("refineTeaProductList").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Three committed packages 礼盒 of the refine products per package. */
    private static JsonObject pack(String token, String materials) throws IOException {
        // The materials say how many of each cake go into one package; three packages are made.
        String reply = post("/api/tea/packagetea", token, "packageteaproduct", "{\"packageTeaName\":\"礼盒\",\"amount\":3,\"refineTeaMaterial\":" + materials + "}",
                "type", "2");
        return json(json(reply).get("packageteaproduct").getAsString());
    }

    private static JsonArray page(String path, String token, String browseType) throws IOException {
        // Posts the browse type and answers the content array of the reply.
        return json(post(path, token, "browse_tea_type", browseType)).getAsJsonArray("content");
    }
}
