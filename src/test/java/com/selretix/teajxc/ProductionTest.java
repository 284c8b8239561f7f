/*
 * Robolectric tests walk tea through its production chain, from fresh leaf to initial tea to
 * select, refine and package products, and each stage draws stock from the one before. A test
 * seeds the earlier stages by posting records straight to the server. It then drives a screen:
 * materials come in through a picker activity whose result is handed back to the caller, weights
 * are typed, and save and commit are clicked. Afterwards the server's pages are read back to check
 * names and stock. In the seeding helpers, status or type 1 makes a draft and 2 a committed
 * record.
 */
package com.selretix.teajxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.BrowseInitialTeaAdapter;
import com.selretix.teajxc.adapter.BrowsePackageTeaAdapter;
import com.selretix.teajxc.adapter.BrowseRefineTeaAdapter;
import com.selretix.teajxc.adapter.BrowseSelectTeaAdapter;
import com.selretix.teajxc.adapter.BrowseTeaAdapter;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.PackageTeaProduct;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.bean.SelectTeaProduct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The production chain's screens: fresh leaf and initial tea (issue 6), select, refine and package (issue 7). */
public class ProductionTest extends AppTest {

    /**
     * A new fresh leaf is saved as a draft, and its commit is refused until the screen's checks
     * pass.
     */
    @Test
    public void freshLeafIsSavedAsDraftThenCommittedWithItsChecks() throws IOException {
        String token = signIn(newPhone());
        // isNewCreated opens the screen empty, for a record that does not exist yet.
        PickupTeaActivity pickup = open(PickupTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        Spinner areas = pickup.findViewById(R.id.spinner_original);
        // The origin spinner is filled from the server, with two entries on a new account.
        // Selecting position 1 then opens the dialog that adds an origin.
        waitFor("areas", () -> areas.getCount() == 2);
        areas.setSelection(1);
        waitDialog("增加产地");
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_input_origin)).setText("云南");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CheckBox) pickup.findViewById(R.id.cb_zhongshu)).setChecked(true);
        // Ticking the middle tree age and choosing summer rebuilds the suggested name from origin,
        // ages and leaf type, as the assertion shows.
        click(pickup, R.id.rb_leaf_type_summer);
        assertEquals("云南小树中树夏茶鲜叶", text(pickup, R.id.et_fresh_leaf_name));

        // Saving gives the draft a bar code, shown with the TC prefix.
        click(pickup, R.id.button_pickup_tea_save);
        waitDialog("保存成功！");
        assertTrue(text(pickup, R.id.tv_pickup_tea_product_id).startsWith("鲜叶编号：TC"));
        click(pickup, R.id.button_pickup_tea_commit);
        // Commit refuses while the weight field is empty.
        waitDialog("鲜叶重量必须输入！");
        ((CheckBox) pickup.findViewById(R.id.cb_xiaoshu)).setChecked(false);
        ((CheckBox) pickup.findViewById(R.id.cb_zhongshu)).setChecked(false);
        click(pickup, R.id.button_pickup_tea_commit);
        // The weight is still empty here, yet the tree age message is the one shown, so the age
        // check runs before the weight check.
        waitDialog("必须选择至少一个树龄！");
        ((CheckBox) pickup.findViewById(R.id.cb_gushu)).setChecked(true);
        type(pickup, R.id.et_tea_product_amount, "12.5");
        // With the name blanked, the committed record takes a name built from the choices,
        // carrying only the one age still ticked.
        type(pickup, R.id.et_fresh_leaf_name, "");
        click(pickup, R.id.button_pickup_tea_commit);
        waitDialog("入库成功！");

        // Reads the committed record back through browse type 2 and checks its name, its stock of
        // 12.5 and its origin. The new origin must also join the account's area list.
        JsonObject leaf = page("/api/tea/browsefreshleaf", token, "2", null).get(0).getAsJsonObject();
        assertEquals("云南古树夏茶鲜叶", leaf.get("freshLeafName").getAsString());
        assertEquals(12.5, leaf.get("stock").getAsDouble(), 0);
        assertEquals("云南", leaf.get("originArea").getAsString());
        assertTrue(post("/api/account/allarea", token).contains("云南"));
    }

    /**
     * One committed leaf and eleven drafts fill two list pages. Browse deletes a draft and then
     * opens the committed record.
     */
    @Test
    public void freshLeafListPagesSearchesDeletesAndReopens() throws IOException {
        String token = signIn(newPhone());
        JsonObject leaf = freshLeaf(token, "老树鲜叶", "3", 2);
        // The drafts are made with status 1, so only the leaf named above is committed.
        String draft = drafts(token, () -> freshLeaf(token, "鲜叶", "1", 1));
        PickupTeaActivity detail = browse(BrowseFreshLeafActivity.class, R.id.tea_browse_mtb, token, "/api/tea/queryfreshleaf", draft,
                "老树鲜叶", PickupTeaActivity.class);
        // The detail screen fills in only after its replies arrive, so the bar code label is
        // polled rather than read at once.
        waitFor("barcode", () -> text(detail, R.id.tv_pickup_tea_product_id).equals("鲜叶编号：" + leaf.get("barCode").getAsString()));
        // A committed record opens without its commit button.
        assertEquals(View.GONE, detail.findViewById(R.id.button_pickup_tea_commit).getVisibility());
        waitFor("areas", () -> ((Spinner) detail.findViewById(R.id.spinner_original)).getCount() == 3);
        assertEquals("老树鲜叶", text(detail, R.id.et_fresh_leaf_name));
    }

    /**
     * Two committed leaves feed one initial tea. A third leaf, left as a draft, must not be
     * offered in the picker.
     */
    @Test
    public void initialTeaTakesItsFreshLeavesOutOfStockAndReopensWithThem() throws IOException {
        String token = signIn(newPhone());
        freshLeaf(token, "云南小树春茶鲜叶", "10", 2);
        freshLeaf(token, "勐海鲜叶", "5", 2);
        freshLeaf(token, "未入库鲜叶", "5", 1);
        InitialStageActivity stage = open(InitialStageActivity.class, new Intent().putExtra("isNewCreated", true));
        click(stage, R.id.tv_pick_major_from_stock);
        // Only the two committed leaves are offered, so pick answers 2.
        assertEquals(2, pick(stage, BrowseFreshLeafActivity.class, "云南小树春茶鲜叶"));
        click(stage, R.id.tv_pick_other_from_stock);
        pick(stage, BrowseFreshLeafActivity.class, "勐海鲜叶");
        RecyclerView materials = stage.findViewById(R.id.rv_fresh_leaf_material);
        // Row 0 holds the major leaf and row 1 the other leaf. These are the weights that commit
        // later subtracts from stock.
        enter(materials, 0, R.id.et_fresh_leaf_material_weight, "4");
        enter(materials, 1, R.id.et_fresh_leaf_material_weight, "2");
        // The screen suggests a name from the picked materials before anything is typed.
        assertEquals("云南小树春茶毛茶", text(stage, R.id.et_initial_stage_name));
        // Once the field is cleared, saving falls back to a generated name. That name carries both
        // tree ages of the seeded leaves, 小树 and 中树.
        type(stage, R.id.et_initial_stage_name, "");
        type(stage, R.id.et_initial_stage_weight, "1.5");
        click(stage, R.id.button_initial_tea_save);
        waitDialog("保存成功");
        // Before commit, the record is already readable through browse type 1.
        assertEquals("云南小树中树春茶毛茶", page("/api/tea/browseinitialtea", token, "1", null).get(0).getAsJsonObject().get("initialTeaName").getAsString());
        click(stage, R.id.button_initial_tea_commit);
        waitDialog("入库成功");

        // After commit, the leaves page lists 勐海鲜叶 first at 5 − 2 = 3, then 云南小树春茶鲜叶 at 10 − 4 =
        // 6.
        JsonArray leaves = page("/api/tea/browsefreshleaf", token, "2", null);
        assertEquals(3.0, leaves.get(0).getAsJsonObject().get("stock").getAsDouble(), 0);
        assertEquals(6.0, leaves.get(1).getAsJsonObject().get("stock").getAsDouble(), 0);
        BrowseInitialTeaActivity list = open(BrowseInitialTeaActivity.class, new Intent().putExtra("is_select_tea", false));
        RecyclerView rows = list.findViewById(R.id.rv_browse_tea);
        waitFor("initial tea", () -> data(rows) == 1);
        // The list row shows the typed 1.5 as the initial tea weight.
        assertTrue(texts(row(rows, 0)).contains("毛茶重量：1.5公斤"));
        clickInRow(rows, 0, R.id.button_browse_detail);
        // Reopening from the list must restore both materials, the saved name and the weight typed
        // for the first material.
        InitialStageActivity reopened = next(InitialStageActivity.class);
        RecyclerView shown = reopened.findViewById(R.id.rv_fresh_leaf_material);
        waitFor("materials", () -> data(shown) == 2);
        assertEquals("云南小树中树春茶毛茶", text(reopened, R.id.et_initial_stage_name));
        assertTrue(texts(row(shown, 0)).contains("原料描述：云南小树春茶鲜叶"));
        assertEquals("4", ((EditText) row(shown, 0).findViewById(R.id.et_fresh_leaf_material_weight)).getText().toString());
    }

    /**
     * Runs commit's checks in the order they fire. It then lets the server refuse a commit whose
     * leaf was used up in the meantime.
     */
    @Test
    public void initialTeaChecksItsMaterialsAndTheServerRefusesStockUsedMeanwhile() throws IOException {
        String token = signIn(newPhone());
        JsonObject leaf = freshLeaf(token, "鲜叶", "10", 2);
        InitialStageActivity stage = open(InitialStageActivity.class, new Intent().putExtra("isNewCreated", true));
        click(stage, R.id.button_initial_tea_save);
        // A save with nothing picked still succeeds; only commit checks the materials.
        waitDialog("保存成功");
        click(stage, R.id.button_initial_tea_commit);
        waitDialog("请选择至少一种原料！");
        click(stage, R.id.tv_pick_major_from_stock);
        pick(stage, BrowseFreshLeafActivity.class, "鲜叶");
        RecyclerView materials = stage.findViewById(R.id.rv_fresh_leaf_material);
        click(stage, R.id.button_initial_tea_commit);
        // Traced order of the checks: no material, then a missing or non-positive weight, then a
        // weight of 11 above the stock of 10, then the initial tea weight.
        waitDialog("部分原料没有输入重量或输入重量不大于0！");
        enter(materials, 0, R.id.et_fresh_leaf_material_weight, "11");
        click(stage, R.id.button_initial_tea_commit);
        waitDialog("输入原料重量不能大于当前库存！");
        enter(materials, 0, R.id.et_fresh_leaf_material_weight, "10");
        click(stage, R.id.button_initial_tea_commit);
        waitDialog("毛茶重量必须大于0！");

        // Takes 6 of the leaf's 10 through the server. The screen still holds the stock it loaded
        // at pick time, so its own check passes the weight of 10. The server then refuses the
        // commit, and stock stays at 10 − 6 = 4.
        initialTea(token, leaf, "6", "5", "毛茶", 2);
        type(stage, R.id.et_initial_stage_weight, "8");
        clickFails(stage, R.id.button_initial_tea_commit, "入库失败！");
        assertEquals(4.0, page("/api/tea/browsefreshleaf", token, "2", null).get(0).getAsJsonObject().get("stock").getAsDouble(), 0);
    }

    /**
     * The paging, search, delete and reopen walk, repeated for the initial tea list.
     */
    @Test
    public void initialTeaListPagesSearchesDeletesAndReopens() throws IOException {
        String token = signIn(newPhone());
        JsonObject tea = initialTea(token, freshLeaf(token, "鲜叶", "3", 2), "3", "2", "老树毛茶", 2);
        // The drafts name no leaf, so their material id is 0 with weight 0.
        String draft = drafts(token, () -> initialTea(token, null, "0", "1", "毛茶", 1));
        InitialStageActivity detail = browse(BrowseInitialTeaActivity.class, R.id.tea_browse_initial_tea_mtb, token, "/api/tea/queryinitialtea",
                draft, "老树毛茶", InitialStageActivity.class);
        // Reopened committed records hide commit.
        waitFor("barcode", () -> text(detail, R.id.tv_initial_stage_product_id).equals("毛茶编号：" + tea.get("barCode").getAsString()));
        assertEquals(View.GONE, detail.findViewById(R.id.button_initial_tea_commit).getVisibility());
    }

    /**
     * A lone decimal point in each number field must not stop a save. With the token expired the
     * save fails, and leaving the screen warns that the data is lost.
     */
    @Test
    public void freshLeafTakesALonePointAndStaysUnsavedAfterAFailedSaveOrCheck() throws IOException {
        String phone = newPhone();
        signIn(phone);
        PickupTeaActivity pickup = open(PickupTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        for (int id : new int[] {R.id.et_pick_up_cost, R.id.et_tea_product_amount, R.id.et_fresh_leaf_cost_price, R.id.et_fresh_leaf_sale_price}) {
            type(pickup, id, ".");
        }
        expireToken();
        clickFails(pickup, R.id.button_pickup_tea_save, "保存数据失败！");
        // The back press comes after the failed save and must still warn, because nothing was
        // stored.
        pickup.onBackPressed();
        waitDialog("退出后数据不会保存");
        // Signing in again with the same phone gives a fresh token, and the same open screen then
        // saves.
        String token = signIn(phone);
        click(pickup, R.id.button_pickup_tea_save);
        waitDialog("保存成功！");
        click(pickup, R.id.button_pickup_tea_commit);
        // The lone point counts as no weight, so commit still refuses.
        waitDialog("鲜叶重量必须输入！");
        click(pickup, R.id.button_pickup_tea_save);
        waitDialog("保存成功！");
        // commitTime is absent, so the record was never committed.
        assertEquals(null, page("/api/tea/browsefreshleaf", token, "1", null).get(0).getAsJsonObject().get("commitTime"));
    }

    /**
     * The same lone-point walk, run for initial tea, with a point typed in the material weight row
     * as well.
     */
    @Test
    public void initialTeaTakesALonePointAndStaysUnsavedAfterAnErrorReply() throws IOException {
        freshLeaf(signIn(newPhone()), "鲜叶", "10", 2);
        InitialStageActivity stage = open(InitialStageActivity.class, new Intent().putExtra("isNewCreated", true));
        click(stage, R.id.tv_pick_major_from_stock);
        pick(stage, BrowseFreshLeafActivity.class, "鲜叶");
        // The material row takes a lone point too, and the save must not fail on it.
        enter(stage.findViewById(R.id.rv_fresh_leaf_material), 0, R.id.et_fresh_leaf_material_weight, ".");
        for (int id : new int[] {R.id.et_initial_stage_cost, R.id.et_initial_stage_weight, R.id.et_initial_stage_pre_sale_price,
                R.id.et_initial_stage_ecFactory_price}) {
            type(stage, id, ".");
        }
        expireToken();
        // The save fails only because the token expired, and the screen then warns on leaving.
        clickFails(stage, R.id.button_initial_tea_save, "保存失败，请重新保存！");
        stage.onBackPressed();
        waitDialog("退出后数据不会保存");
    }

    /**
     * Select tea splits one initial tea into several products. The screen starts with one product
     * row, and the test adds a second.
     */
    @Test
    public void selectTeaSortsInitialTeaIntoProductsAndReopens() throws IOException {
        String token = signIn(newPhone());
        initialTea(token, freshLeaf(token, "鲜叶", "10", 2), "10", "8", "云南毛茶", 2);
        SelectTeaActivity select = open(SelectTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        RecyclerView products = select.findViewById(R.id.tv_select_tea_product);
        // List item 1 adds a product type that has no spec; it lands after the row already
        // present.
        addProduct(select, R.id.tv_select_tea_add_product, 1, null, "1", "20", "30");
        assertEquals("黄片", name(products, 1));
        click(select, R.id.tv_pick_major_from_stock);
        // Once the material is picked and weights are entered, the first product's name carries
        // the material's origin.
        pick(select, BrowseInitialTeaActivity.class, "云南毛茶");
        enter(select.findViewById(R.id.rv_initial_tea_material), 0, R.id.et_initial_tea_material_weight, "5");
        enter(products, 0, R.id.et_product_weight, "3");
        enter(products, 0, R.id.et_select_tea_product_ex_factory_price, "40");
        assertEquals("云南散茶", name(products, 0));
        click(select, R.id.button_select_tea_save);
        waitDialog("保存成功！");
        // Saving hands each product a bar code with the TC prefix.
        assertTrue(text(row(products, 1), R.id.tv_select_tea_product_id).startsWith("TC"));
        click(select, R.id.button_select_tea_commit);
        waitDialog("入库成功！");

        // Initial tea stock: 8 − 5 = 3.
        assertEquals(3.0, page("/api/tea/browseinitialtea", token, "2", null).get(0).getAsJsonObject().get("stock").getAsDouble(), 0);
        // Committed products come back in reverse screen order. Index 0 is the added type, and
        // index 1 is the first row, with weight 3 and price 40.
        JsonArray made = page("/api/tea/browseselecttea", token, "2", null);
        assertEquals("云南黄片", made.get(0).getAsJsonObject().get("selectedTeaName").getAsString());
        assertEquals(3.0, made.get(1).getAsJsonObject().get("stock").getAsDouble(), 0);
        assertEquals(40.0, made.get(1).getAsJsonObject().get("exFactoryPrice").getAsDouble(), 0);
        BrowseSelectTeaActivity list = open(BrowseSelectTeaActivity.class, new Intent().putExtra("is_select_tea", false));
        RecyclerView rows = list.findViewById(R.id.rv_browse_tea);
        waitFor("select tea", () -> data(rows) == 2);
        clickInRow(rows, 0, R.id.button_browse_detail);
        SelectTeaActivity reopened = next(SelectTeaActivity.class);
        RecyclerView shown = reopened.findViewById(R.id.tv_select_tea_product);
        waitFor("products", () -> data(shown) == 2 && data(reopened.findViewById(R.id.rv_initial_tea_material)) == 1);
        // The reopened screen lists the products in screen order again, so its row 0 matches page
        // index 1.
        assertEquals(made.get(1).getAsJsonObject().get("barCode").getAsString(), text(row(shown, 0), R.id.tv_select_tea_product_id));
        // A reopened committed process is read-only, and save is hidden.
        assertEquals(View.GONE, reopened.findViewById(R.id.button_select_tea_save).getVisibility());
    }

    /**
     * Besides the list walk, the picker opened with is_select_tea true must offer only the
     * committed product and none of the eleven drafts.
     */
    @Test
    public void selectTeaListPagesSearchesDeletesReopensAndOffersOnlyStockToPick() throws IOException {
        String token = signIn(newPhone());
        JsonObject initial = initialTea(token, freshLeaf(token, "鲜叶", "3", 2), "3", "2", "毛茶", 2);
        JsonObject tea = select(token, initial, "2", "老树散茶", "2", 2);
        String draft = drafts(token, () -> select(token, null, "0", "散茶", "1", 1));
        SelectTeaActivity detail = browse(BrowseSelectTeaActivity.class, R.id.tea_browse_select_tea_mtb, token, "/api/tea/queryselecttea", draft,
                "老树散茶", SelectTeaActivity.class);
        RecyclerView products = detail.findViewById(R.id.tv_select_tea_product);
        waitFor("product", () -> data(products) == 1 && text(row(products, 0), R.id.tv_select_tea_product_id).equals(tea.get("barCode").getAsString()));

        BrowseSelectTeaActivity picker = open(BrowseSelectTeaActivity.class, new Intent().putExtra("is_select_tea", true));
        RecyclerView rows = picker.findViewById(R.id.rv_browse_tea);
        waitFor("pickable", () -> data(rows) == 1);
        clickInRow(rows, 0, R.id.button_select);
        // The picked product returns to the caller as the Serializable extra selecttea.
        SelectTeaProduct picked = (SelectTeaProduct) shadowOf(picker).getResultIntent().getSerializableExtra("selecttea");
        assertEquals(tea.get("barCode").getAsString(), picked.getBarCode());
    }

    /**
     * Refine tea saves with only an "other" material but refuses to commit until a major material
     * is picked.
     */
    @Test
    public void refineTeaNeedsAMajorMaterialThenTakesSelectTeaOutOfStockAndReopens() throws IOException {
        String token = signIn(newPhone());
        select(token, initialTea(token, freshLeaf(token, "鲜叶", "10", 2), "10", "8", "毛茶", 2), "8", "云南散茶", "6", 2);
        RefineTeaActivity refine = open(RefineTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        RecyclerView materials = refine.findViewById(R.id.rv_select_tea_material);
        RecyclerView products = refine.findViewById(R.id.tv_refine_tea_product);
        // Picking first as an "other" material; the row then shows its 挑拣日期 line.
        click(refine, R.id.tv_pick_other_from_stock);
        pick(refine, BrowseSelectTeaActivity.class, "云南散茶");
        assertTrue(texts(row(materials, 0)).contains("挑拣日期："));
        enter(materials, 0, R.id.et_select_tea_material_weight, "2");
        // Type item 0 with spec 357 names the product from its spec, 357克茶饼.
        addProduct(refine, R.id.tv_refine_tea_add_product, 0, "357", "4", "100", "150");
        assertEquals("357克茶饼", name(products, 0));
        click(refine, R.id.button_select_tea_save);
        waitDialog("保存成功！");
        click(refine, R.id.button_select_tea_commit);
        // The save went through, but commit does not, because there is no major material.
        waitDialog("没有选择主料！");
        click(refine, R.id.tv_pick_major_from_stock);
        pick(refine, BrowseSelectTeaActivity.class, "云南散茶");
        enter(materials, 0, R.id.et_select_tea_material_weight, "2");
        // Type item 1 with spec 10 adds the second product, which is later committed as 云南10克龙珠
        // with the origin prefix.
        addProduct(refine, R.id.tv_refine_tea_add_product, 1, "10", "3", "5", "8");
        click(refine, R.id.button_select_tea_commit);
        waitDialog("入库成功");

        // The select tea's stock falls from 6 to 4.
        assertEquals(4.0, page("/api/tea/browseselecttea", token, "2", null).get(0).getAsJsonObject().get("stock").getAsDouble(), 0);
        JsonArray made = page("/api/tea/browserefinetea", token, "2", null);
        assertEquals(2, made.size());
        // Both products were committed together, and each carries a commit time.
        for (int i = 0; i < 2; i++) assertTrue(made.get(i).getAsJsonObject().has("commitTime"));
        assertEquals("云南10克龙珠", made.get(0).getAsJsonObject().get("refineTeaName").getAsString());
        // The 357 product keeps its amount of 4 as stock, and the page lists it second.
        assertEquals(4, made.get(1).getAsJsonObject().get("stock").getAsInt());
        BrowseRefineTeaActivity list = open(BrowseRefineTeaActivity.class, new Intent().putExtra("is_select_tea", false));
        RecyclerView rows = list.findViewById(R.id.rv_browse_tea);
        waitFor("refine tea", () -> data(rows) == 2);
        clickInRow(rows, 0, R.id.button_browse_detail);
        RefineTeaActivity reopened = next(RefineTeaActivity.class);
        waitFor("reopened", () -> data(reopened.findViewById(R.id.tv_refine_tea_product)) == 2 && data(reopened.findViewById(R.id.rv_select_tea_material)) == 1);
        assertEquals(View.GONE, reopened.findViewById(R.id.button_select_tea_save).getVisibility());
    }

    /**
     * The paging, search, delete and reopen walk, repeated for the refine tea list.
     */
    @Test
    public void refineTeaListPagesSearchesDeletesAndReopens() throws IOException {
        String token = signIn(newPhone());
        JsonObject initial = initialTea(token, freshLeaf(token, "鲜叶", "3", 2), "3", "2", "毛茶", 2);
        // The chain is seeded end to end, so the committed refine product has real select stock
        // behind it.
        JsonObject tea = refine(token, select(token, initial, "2", "散茶", "2", 2), "2", "老树茶饼", "5", 2);
        String draft = drafts(token, () -> refine(token, null, "0", "茶饼", "1", 1));
        RefineTeaActivity detail = browse(BrowseRefineTeaActivity.class, R.id.tea_browse_refine_tea_mtb, token, "/api/tea/queryrefinetea", draft,
                "老树茶饼", RefineTeaActivity.class);
        RecyclerView products = detail.findViewById(R.id.tv_refine_tea_product);
        // Refine product rows show their bar code in the same view id as select products.
        waitFor("product", () -> data(products) == 1 && text(row(products, 0), R.id.tv_select_tea_product_id).equals(tea.get("barCode").getAsString()));
    }

    /**
     * A package consumes amount per package times packages: 2 × 3 = 6 of the refine tea's 10.
     */
    @Test
    public void packageTeaTakesPerPackageAmountTimesPackagesAndTheServerRechecksStock() throws IOException {
        String token = signIn(newPhone());
        JsonObject initial = initialTea(token, freshLeaf(token, "鲜叶", "10", 2), "10", "8", "毛茶", 2);
        JsonObject tea = refine(token, select(token, initial, "8", "散茶", "6", 2), "2", "云南357克茶饼", "10", 2);
        PackageTeaActivity pack = open(PackageTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        click(pack, R.id.tv_pick_refine_tea_from_stock);
        pick(pack, BrowseRefineTeaActivity.class, "云南357克茶饼");
        RecyclerView materials = pack.findViewById(R.id.rv_refine_tea_material);
        enter(materials, 0, R.id.et_refine_tea_material_amount, "2");
        type(pack, R.id.et_package_tea_amount, "3");
        type(pack, R.id.et_package_tea_product_name, "礼盒装");
        click(pack, R.id.button_package_tea_save);
        waitDialog("保存成功！");
        assertTrue(text(pack, R.id.tv_package_tea_product_id).startsWith("商品编号：TC"));

        // A second package takes 2 × 3 = 6 through the server and leaves 4. The screen's 6 now
        // exceeds the stock, so the server refuses the commit.
        packageTea(token, tea, "2", "3", "散装", 2);
        clickFails(pack, R.id.button_package_tea_commit, "入库失败，请检查网络设置！");
        // Two packages need 2 × 2 = 4, exactly the rest, which leaves stock 0.
        type(pack, R.id.et_package_tea_amount, "2");
        click(pack, R.id.button_package_tea_commit);
        waitDialog("入库成功！");
        assertEquals(0, page("/api/tea/browserefinetea", token, "1", null).get(0).getAsJsonObject().get("stock").getAsInt());
        JsonObject made = page("/api/tea/browsepackagetea", token, "2", null).get(1).getAsJsonObject();
        assertEquals("礼盒装", made.get("packageTeaName").getAsString());
        assertEquals(2, made.get("stock").getAsInt());
        // The package record is stored with product type 15.
        assertEquals(15, made.get("productType").getAsInt());

        BrowsePackageTeaActivity list = open(BrowsePackageTeaActivity.class, new Intent().putExtra("is_select_tea", false));
        RecyclerView rows = list.findViewById(R.id.rv_browse_tea);
        waitFor("package tea", () -> data(rows) == 2);
        // The package typed on screen is row 1, matching the page.
        clickInRow(rows, 1, R.id.button_browse_detail);
        PackageTeaActivity reopened = next(PackageTeaActivity.class);
        RecyclerView shown = reopened.findViewById(R.id.rv_refine_tea_material);
        waitFor("material", () -> data(shown) == 1 && text(reopened, R.id.et_package_tea_product_name).equals("礼盒装"));
        // The reopened material row shows the per-package amount, 2, not the total of 4.
        assertEquals("2", text(row(shown, 0), R.id.et_refine_tea_material_amount));
        assertEquals(View.GONE, reopened.findViewById(R.id.button_package_tea_save).getVisibility());
    }

    /**
     * The paging, search, delete and reopen walk, repeated for the package tea list.
     */
    @Test
    public void packageTeaListPagesSearchesDeletesAndReopens() throws IOException {
        String token = signIn(newPhone());
        JsonObject initial = initialTea(token, freshLeaf(token, "鲜叶", "3", 2), "3", "2", "毛茶", 2);
        // Package drafts name no refine tea, so their material list is empty and the per-package
        // amount goes unused.
        JsonObject tea = packageTea(token, refine(token, select(token, initial, "2", "散茶", "2", 2), "2", "茶饼", "5", 2), "1", "2", "老树礼盒", 2);
        String draft = drafts(token, () -> packageTea(token, null, "1", "1", "礼盒", 1));
        PackageTeaActivity detail = browse(BrowsePackageTeaActivity.class, R.id.tea_browse_package_tea_mtb, token, "/api/tea/querypackagetea", draft,
                "老树礼盒", PackageTeaActivity.class);
        waitFor("barcode", () -> text(detail, R.id.tv_package_tea_product_id).equals("商品编号：" + tea.get("barCode").getAsString()));
        assertEquals(View.GONE, detail.findViewById(R.id.button_package_tea_commit).getVisibility());
    }

    /**
     * A lone point goes into the cost, prices and product weight, then the material weight is set
     * to 0. The save still succeeds, and only an expired token makes it fail.
     */
    @Test
    public void selectTeaTakesALonePointAndAZeroWeightAndReportsAnErrorReply() throws IOException {
        String token = signIn(newPhone());
        initialTea(token, freshLeaf(token, "鲜叶", "10", 2), "10", "8", "云南毛茶", 2);
        SelectTeaActivity select = open(SelectTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        type(select, R.id.et_select_tea_cost, ".");
        addProduct(select, R.id.tv_select_tea_add_product, 1, null, "1", ".", ".");
        enter(select.findViewById(R.id.tv_select_tea_product), 0, R.id.et_product_weight, ".");
        click(select, R.id.tv_pick_major_from_stock);
        pick(select, BrowseInitialTeaActivity.class, "云南毛茶");
        enter(select.findViewById(R.id.rv_initial_tea_material), 0, R.id.et_initial_tea_material_weight, ".");
        // The point typed just before is overwritten by 0, so both inputs pass through the same
        // row.
        enter(select.findViewById(R.id.rv_initial_tea_material), 0, R.id.et_initial_tea_material_weight, "0");
        click(select, R.id.button_select_tea_save);
        waitDialog("保存成功！");
        expireToken();
        clickFails(select, R.id.button_select_tea_save, "保存数据失败！");
    }

    /**
     * Six products with specs 100 to 600 must each keep their own name after their rows are
     * recycled by scrolling.
     */
    @Test
    public void refineTeaTakesALonePointAndAZeroWeightKeepsScrolledNamesAndReportsAnErrorReply() throws IOException {
        String token = signIn(newPhone());
        select(token, initialTea(token, freshLeaf(token, "鲜叶", "10", 2), "10", "8", "毛茶", 2), "8", "云南散茶", "6", 2);
        RefineTeaActivity refine = open(RefineTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        type(refine, R.id.et_refine_tea_cost, ".");
        click(refine, R.id.tv_pick_major_from_stock);
        pick(refine, BrowseSelectTeaActivity.class, "云南散茶");
        enter(refine.findViewById(R.id.rv_select_tea_material), 0, R.id.et_select_tea_material_weight, ".");
        enter(refine.findViewById(R.id.rv_select_tea_material), 0, R.id.et_select_tea_material_weight, "0");
        // Each spec is built as the string N00; spec 3, for example, gives 300 and later the name
        // 云南300克.
        for (int spec = 1; spec <= 6; spec++) addProduct(refine, R.id.tv_refine_tea_add_product, 0, spec + "00", "1", ".", ".");
        RecyclerView products = refine.findViewById(R.id.tv_refine_tea_product);
        // A short list: rows scrolled off are bound again to the products further down.
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 1080, 300);
        // Thirty steps of 100 pixels scroll 3000 pixels in a list 300 pixels high.
        for (int i = 0; i < 30; i++) products.scrollBy(0, 100);
        click(refine, R.id.button_select_tea_save);
        waitDialog("保存成功！");
        // The whole page is read as one string, and each spec must appear in it with the origin
        // prefix.
        String names = page("/api/tea/browserefinetea", token, "1", null).toString();
        for (int spec = 1; spec <= 6; spec++) assertTrue(names, names.contains("云南" + spec + "00克"));
        expireToken();
        // With the token expired, the refine save reports the network message.
        clickFails(refine, R.id.button_select_tea_save, "保存数据失败，请检查网络设置！");
    }

    /**
     * An expired token makes commit fail, and a downed backend makes save fail. Both report the
     * network message.
     */
    @Test
    public void packageTeaTakesALonePointAndReportsAnErrorReplyAndANetworkFailure() throws IOException {
        String token = signIn(newPhone());
        JsonObject initial = initialTea(token, freshLeaf(token, "鲜叶", "10", 2), "10", "8", "毛茶", 2);
        refine(token, select(token, initial, "8", "散茶", "6", 2), "2", "云南357克茶饼", "10", 2);
        PackageTeaActivity pack = open(PackageTeaActivity.class, new Intent().putExtra("isNewCreated", true));
        for (int id : new int[]{R.id.et_package_tea_cost, R.id.et_package_tea_product_exfactory_price, R.id.et_package_tea_product_sale_price}) type(pack, id, ".");
        click(pack, R.id.tv_pick_refine_tea_from_stock);
        pick(pack, BrowseRefineTeaActivity.class, "云南357克茶饼");
        enter(pack.findViewById(R.id.rv_refine_tea_material), 0, R.id.et_refine_tea_material_amount, "2");
        type(pack, R.id.et_package_tea_amount, "3");
        click(pack, R.id.button_package_tea_save);
        waitDialog("保存成功！");
        expireToken();
        clickFails(pack, R.id.button_package_tea_commit, "入库失败，请检查网络设置！");
        backendDown();
        clickFails(pack, R.id.button_package_tea_save, "保存数据失败，请检查网络设置！");
    }

    /**
     * When the server refuses a delete, each of the five lists keeps its single draft, and each
     * list reports a failed load when reopened.
     */
    @Test
    public void browseListsReportAnErrorReplyAndKeepARowTheServerDidNotDelete() throws IOException {
        String token = signIn(newPhone());
        freshLeaf(token, "鲜叶", "1", 1);
        initialTea(token, null, "0", "1", "毛茶", 1);
        select(token, null, "0", "散茶", "1", 1);
        refine(token, null, "0", "茶饼", "1", 1);
        packageTea(token, null, "1", "1", "礼盒", 1);
        List<Class<? extends Activity>> lists = List.of(BrowseFreshLeafActivity.class, BrowseInitialTeaActivity.class,
                BrowseSelectTeaActivity.class, BrowseRefineTeaActivity.class, BrowsePackageTeaActivity.class);
        List<RecyclerView> shown = new ArrayList<>();
        for (Class<? extends Activity> cls : lists) {
            RecyclerView rows = open(cls, new Intent().putExtra("is_select_tea", false)).findViewById(R.id.rv_browse_tea);
            waitFor(cls.getSimpleName(), () -> data(rows) == 1);
            shown.add(rows);
        }
        // Waits for both first-page replies before expiring the token, so the failures below come
        // only from requests made after it.
        settle();
        expireToken();
        for (int i = 0; i < lists.size(); i++) {
            clickInRow(shown.get(i), 0, R.id.button_delete);
            waitDialog("删除失败，请检查网络设置！");
            assertEquals(1, data(shown.get(i)));
            // Clears Robolectric's record of shown dialogs so that the next wait looks for a new
            // one.
            ShadowDialog.reset();
            open(lists.get(i), new Intent().putExtra("is_select_tea", false));
            waitDialog("加载数据失败，请检查网络设置！");
            // Lets the reopened list's replies arrive before the next list is tried.
            settle();
            ShadowDialog.reset();
        }
    }

    /**
     * Each adapter in picker mode binds a draft row (status 1) and then a committed one (status 2)
     * into one holder. After the rebind, the select button must be visible again.
     */
    @Test
    public void aPickerRowReusedFromADraftOffersSelectAgain() {
        String json = "[{\"status\":1,\"source\":1,\"productType\":1,\"stock\":1},{\"status\":2,\"source\":1,\"productType\":1,\"stock\":1}]";
        // Gson builds the same two-item list for every bean class from one JSON string.
        Function<Class<?>, List> two = cls -> new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        List<BaseQuickAdapter> adapters = List.of(new BrowseTeaAdapter(two.apply(FreshLeaf.class), true),
                new BrowseInitialTeaAdapter(two.apply(InitialTea.class), true), new BrowseSelectTeaAdapter(two.apply(SelectTeaProduct.class), true),
                new BrowseRefineTeaAdapter(two.apply(RefineTeaProduct.class), true), new BrowsePackageTeaAdapter(two.apply(PackageTeaProduct.class), true));
        for (BaseQuickAdapter adapter : adapters) {
            // The FrameLayout serves only as the parent for inflation, and view type 0 is passed.
            BaseViewHolder row = (BaseViewHolder) adapter.createViewHolder(new FrameLayout(app()), 0);
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            assertEquals(View.VISIBLE, row.getView(R.id.button_select).getVisibility());
        }
    }

    /**
     * Makes one seeded record, which lets drafts repeat any of the seeding helpers.
     */
    interface Make {
        JsonObject make() throws IOException;
    }

    /** Eleven drafts (more than one page); answers the bar code of the last. */
    private static String drafts(String token, Make make) throws IOException {
        // Together with the one committed record seeded before, these make the twelve records
        // browse waits for: a page of 10 and a second page of 2.
        JsonObject last = null;
        for (int i = 0; i < 11; i++) last = make.make();
        return last.get("barCode").getAsString();
    }

    /**
     * Opens a list as the menu does: waits for both pages of its twelve records, searches the draft's bar code, deletes
     * it from the results (on the server too), searches the committed record and opens its detail screen.
     */
    private static <A extends Activity> A browse(Class<? extends Activity> cls, int toolbar, String token, String query, String draft,
                                                 String committed, Class<A> detail) throws IOException {
        Activity list = open(cls, new Intent().putExtra("is_select_tea", false));
        RecyclerView rows = list.findViewById(R.id.rv_browse_tea);
        SearchView search = (SearchView) ((MaterialToolbar) list.findViewById(toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The first page holds ten rows.
        waitFor("first page", () -> data(rows) == 10);
        settle();
        // row(rows, 0) lays the list out on every poll, so rows keep being bound while the count
        // climbs from 10 to 12.
        waitFor("second page", () -> {
            row(rows, 0);
            return data(rows) == 12;
        });
        search.setQuery(draft, true);
        waitFor("search", () -> data(rows) == 1);
        // The search reloads must leave exactly one item decoration on the list.
        assertEquals(1, rows.getItemDecorationCount());
        clickInRow(rows, 0, R.id.button_delete);
        waitFor("delete", () -> data(rows) == 0);
        // The query for the deleted bar code comes back empty, which shows the delete reached the
        // server.
        assertEquals(0, page(query, token, "1", draft).size());
        search.setQuery(committed, true);
        waitFor("search", () -> data(rows) == 1);
        // Opens the committed record's detail screen, which is then fetched by its class.
        clickInRow(rows, 0, R.id.button_browse_detail);
        return next(detail);
    }

    /** Picks the row with this name in the list the caller started for a result; answers how many rows it offered. */
    private static int pick(Activity caller, Class<? extends Activity> cls, String name) {
        // The caller's click started the picker, which is fetched here by its class.
        Activity picker = next(cls);
        RecyclerView rows = picker.findViewById(R.id.rv_browse_tea);
        waitFor(name, () -> data(rows) > 0);
        // Counting before both first-page replies have landed could give a stale count.
        settle();
        int offered = data(rows);
        for (int i = 0; i < offered; i++) {
            if (texts(row(rows, i)).contains(name)) {
                clickInRow(rows, i, R.id.button_select);
                // Robolectric does not deliver activity results by itself, so the picker's result
                // code and intent are handed to the caller here. Idling then runs the caller's
                // handling of the result.
                shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
                return offered;
            }
        }
        // No offered row contains the name.
        throw new AssertionError("no row " + name);
    }

    /** Lets both first-page replies of a list (onCreate and onResume) arrive. */
    private static void settle() {
        // A wall-clock wait of 300 ms; the condition turns true only once that time has passed.
        long end = System.currentTimeMillis() + 300;
        waitFor("replies", () -> System.currentTimeMillis() > end);
    }

    private static int data(RecyclerView rows) {
        // Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the list
        // exists.
        return rows.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size();
    }

    /** Lays the list out and answers the row at the position. */
    private static View row(RecyclerView rows, int position) {
        rows(rows);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        // When no holder exists for the position, the list itself is returned, so the lookup then
        // searches every bound row.
        return holder == null ? rows : holder.itemView;
    }

    private static void enter(RecyclerView rows, int position, int id, String text) {
        ((EditText) row(rows, position).findViewById(id)).setText(text);
        // Idles the main looper so that work posted by the edit has run before the next step reads
        // the data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a product through the screen's type list and input dialog (no spec for select tea). */
    private static void addProduct(Activity screen, int add, int item, String spec, String amount, String exFactoryPrice, String salePrice) {
        // Clicking add opens the product type list, and item picks a type by its position.
        click(screen, add);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        // The input dialog has now become the latest dialog.
        androidx.appcompat.app.AlertDialog input = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Select tea's dialog has no spec field, so spec stays null for it.
        if (spec != null) ((EditText) input.findViewById(R.id.et_spec_weight)).setText(spec);
        ((EditText) input.findViewById(R.id.et_product_amount)).setText(amount);
        ((EditText) input.findViewById(R.id.et_ex_factory_price)).setText(exFactoryPrice);
        ((EditText) input.findViewById(R.id.et_sale_price)).setText(salePrice);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the new product row is in the list before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(RecyclerView products, int position) {
        // Select and refine product rows share this name view id.
        return text(row(products, position), R.id.et_san_tea_name);
    }

    private static String text(View row, int id) {
        // This also works for an EditText, since EditText is a TextView.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The content of a list page, as the app asks for it. */
    private static JsonArray page(String path, String token, String browseType, String query) throws IOException {
        // browseType is sent as browse_tea_type, and the query field is added only when a query is
        // given, to narrow the page.
        String reply = query == null ? post(path, token, "browse_tea_type", browseType) : post(path, token, "browse_tea_type", browseType, "query", query);
        return json(reply).getAsJsonArray("content");
    }

    private static JsonObject saved(String reply, String key) {
        // The reply's field holds the record as a JSON string, so it is parsed twice.
        return json(json(reply).get(key).getAsString());
    }

    private static JsonObject freshLeaf(String token, String name, String amount, int status) throws IOException {
        // Every seeded leaf has origin 云南, the spring leaf type and tree ages 小树 and 中树. The name
        // is spliced into the JSON unescaped, so it must hold no quotes.
        return saved(post("/api/tea/freshleaf", token, "freshLeaf", "{\"freshLeafName\":\"" + name + "\",\"amount\":" + amount + ",\"status\":"
                + status + ",\"source\":1,\"originArea\":\"云南\",\"leafType\":\"春茶\",\"treeAge\":[{\"age\":\"小树\"},{\"age\":\"中树\"}]}"), "content");
    }

    private static JsonObject initialTea(String token, JsonObject leaf, String weight, String amount, String name, int status) throws IOException {
        // A null leaf gives material id 0, which is how drafts are seeded without a real material.
        String id = leaf == null ? "0" : leaf.get("freshLeafId").getAsString();
        return saved(post("/api/tea/initialtea", token, "initialTea", "{\"initialTeaName\":\"" + name + "\",\"amount\":" + amount + ",\"status\":" + status
                + ",\"source\":1,\"freshLeafMaterial\":[{\"fresh_leaf_id\":" + id + ",\"weight\":" + weight + ",\"is_major_material\":true}],"
                + "\"freshLeafMaterialBrief\":[{\"material_id\":" + id + ",\"is_major_material\":true,\"percent\":1}]}"), "content");
    }

    /**
     * Type 1 saves the process and 2 commits it. A null initial tea sends an empty material list,
     * but the product's brief still names id 0.
     */
    private static JsonObject select(String token, JsonObject initial, String weight, String name, String amount, int type) throws IOException {
        String id = initial == null ? "0" : initial.get("initialTeaId").getAsString();
        String materials = initial == null ? "[]" : "[{\"initial_tea_id\":" + id + ",\"weight\":" + weight + ",\"is_major_material\":true}]";
        String brief = "[{\"material_id\":" + id + ",\"is_major_material\":true,\"percent\":1}]";
        String reply = post("/api/tea/selecttea", token, "selectteaprocess", "{\"initialTeaMaterial\":" + materials + "}", "selectteaproducts",
                "[{\"selectedTeaName\":\"" + name + "\",\"productType\":3,\"amount\":" + amount + ",\"source\":1,\"initialTeaMaterial\":" + brief
                        + ",\"freshLeafMaterial\":" + brief + "}]", "type", String.valueOf(type));
        // The product list comes back as a JSON string, and the first product is answered.
        return JsonParser.parseString(json(reply).get("selectTeaProductList").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * Refine products are seeded with product type 10 and spec 357, under the same null rule as
     * select.
     */
    private static JsonObject refine(String token, JsonObject select, String weight, String name, String amount, int type) throws IOException {
        String id = select == null ? "0" : select.get("selectedTeaId").getAsString();
        String materials = select == null ? "[]" : "[{\"select_tea_id\":" + id + ",\"weight\":" + weight + ",\"is_major_material\":true}]";
        String reply = post("/api/tea/refinetea", token, "refineteaprocess", "{\"selectTeaMaterial\":" + materials + "}", "refineteaproducts",
                "[{\"refineTeaName\":\"" + name + "\",\"productType\":10,\"spec\":357,\"amount\":" + amount + ",\"source\":1,"
                        + "\"selectTeaMaterialBrief\":[{\"material_id\":" + id + ",\"is_major_material\":true,\"percent\":1}]}]", "type", String.valueOf(type));
        // As with select, the product list arrives as a string, and its first element is answered.
        return JsonParser.parseString(json(reply).get("refineTeaProductList").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * perPackage is the refine material's amount per package and packages is the number made, so
     * the stock taken is their product. A null refine tea leaves the material list empty.
     */
    private static JsonObject packageTea(String token, JsonObject refine, String perPackage, String packages, String name, int type) throws IOException {
        String materials = refine == null ? "[]" : "[{\"refine_tea_id\":" + refine.get("refineTeaId").getAsString() + ",\"amount\":" + perPackage + "}]";
        // The saved record is read from the reply's packageteaproduct field.
        return saved(post("/api/tea/packagetea", token, "packageteaproduct", "{\"packageTeaName\":\"" + name + "\",\"amount\":" + packages
                + ",\"refineTeaMaterial\":" + materials + "}", "type", String.valueOf(type)), "packageteaproduct");
    }
}
