/*
 * Holds the display data for one entry of a collapsible function menu, and builds that menu from a
 * list of permission records. Each entry has a name, an icon, the class names of its create and
 * browse activities, a button-count string and button labels. getFunctionItems walks the records
 * in order. For each recognised permission_item_id (100, 200, 300, 400, 500 or 600) it creates a
 * FirstLevelItem carrying a named, iconed UserPermission and attaches a fixed set of child items,
 * each wrapping its own UserPermission with activity names. The top-level items come back as a
 * list of MultiItemEntity, the type the imported adapter library works with.
 */
package com.selretix.teajxc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selretix.teajxc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//为了实现可折叠分类列表
public class UserPermission implements Serializable{
    /**
     * Text shown for the entry, such as the group label 制茶 or the child label 采叶.
     */
    String name;
    /**
     * Fully qualified class names are stored as plain strings; a field stays null when an entry
     * sets none, as group headers do for both and the 4100 and 4300 statistics entries do for
     * create_activity.
     */
    String create_activity;// 创建数据条目的activity(需确认存在对应activity)
    String browse_activity;// 浏览数据条目的activity(需确认存在对应activity)
    /**
     * Drawable resource id from R.drawable; in getFunctionItems only group headers get one, so
     * child entries keep the default 0.
     */
    int icon;
    /**
     * Kept as a String rather than an int; it starts as "2", and in getFunctionItems only the 4100
     * and 4200 statistics entries change it, to "1".
     */
    String num_buttons = "2";
    /**
     * Starts as null and is not assigned anywhere in this file.
     */
    String[] name_buttons;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreate_activity() {
        return create_activity;
    }

    public void setCreate_activity(String create_activity) {
        this.create_activity = create_activity;
    }

    public String getBrowse_activity() {
        return browse_activity;
    }

    public void setBrowse_activity(String browse_activity) {
        this.browse_activity = browse_activity;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getNum_buttons() {
        return num_buttons;
    }

    public void setNum_buttons(String num_buttons) {
        this.num_buttons = num_buttons;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this entry's
     * labels too.
     */
    public String[] getName_buttons() {
        return name_buttons;
    }

    /**
     * Stores the caller's array reference without copying it, so later changes the caller makes to
     * that array show up here.
     */
    public void setName_buttons(String[] name_buttons) {
        this.name_buttons = name_buttons;
    }



    /**
     * 根据数据表构造 条目
     * @param items 数据表
     */
    public static List<MultiItemEntity> getFunctionItems(List<UserPermissionItem> items) {
        // A new list and new item objects are built on every call; nothing is cached between
        // calls.
        List<MultiItemEntity> out = new ArrayList<>();
        // Records are read in list order and each group is appended as it is found, so menu order
        // follows the input rather than the ids. Example: ids [300, 999, 100] give two groups, 销售
        // with two children and then 制茶 with five, while 999 matches no case. An empty list gives
        // an empty result; a null list or a null element throws NullPointerException.
        for (int i = 0; i < items.size(); i ++){
            // Only the id is read; hasPermission has no effect on the output, so a record whose
            // flag is false still yields its group when the id matches.
            int id = items.get(i).getPermission_item_id();
            // With no default branch, an unknown id adds nothing. A repeated id adds a second,
            // separate group built from fresh objects.
            switch (id){
                case 100:
                    // A group header gets only a name and an icon; its activity fields stay null,
                    // and it serves as the parent the children hang from.
                    FirstLevelItem firstLevelItem_100 = new FirstLevelItem(); //一级菜单
                    UserPermission userPermission_100 = new UserPermission();
                    userPermission_100.setName("制茶");
                    userPermission_100.setIcon(R.drawable.ic_tea_leaf_36);
                    firstLevelItem_100.setUserPermission(userPermission_100);

                    // Each child gets its own UserPermission holding a browse and a create
                    // activity name, leaving num_buttons at "2".
                    SecondLevelItem secondLevelItem_110 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_110 = new UserPermission();
                    userPermission_110.setName("采叶");
                    userPermission_110.setBrowse_activity("com.selretix.teajxc.BrowseFreshLeafActivity");
                    userPermission_110.setCreate_activity("com.selretix.teajxc.PickupTeaActivity");
                    secondLevelItem_110.setUserPermission(userPermission_110);
                    // The order of addSubItem calls sets the child order: 采叶, 初制, 挑拣, 精制, 包装.
                    firstLevelItem_100.addSubItem(secondLevelItem_110);

                    SecondLevelItem secondLevelItem_120 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_120 = new UserPermission();
                    userPermission_120.setName("初制");
                    userPermission_120.setBrowse_activity("com.selretix.teajxc.BrowseInitialTeaActivity");
                    userPermission_120.setCreate_activity("com.selretix.teajxc.InitialStageActivity");
                    secondLevelItem_120.setUserPermission(userPermission_120);
                    firstLevelItem_100.addSubItem(secondLevelItem_120);

                    SecondLevelItem secondLevelItem_130 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_130 = new UserPermission();
                    userPermission_130.setName("挑拣");
                    userPermission_130.setBrowse_activity("com.selretix.teajxc.BrowseSelectTeaActivity");
                    userPermission_130.setCreate_activity("com.selretix.teajxc.SelectTeaActivity");
                    secondLevelItem_130.setUserPermission(userPermission_130);
                    firstLevelItem_100.addSubItem(secondLevelItem_130);

                    SecondLevelItem secondLevelItem_140 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_140 = new UserPermission();
                    userPermission_140.setName("精制");
                    userPermission_140.setBrowse_activity("com.selretix.teajxc.BrowseRefineTeaActivity");
                    userPermission_140.setCreate_activity("com.selretix.teajxc.RefineTeaActivity");
                    secondLevelItem_140.setUserPermission(userPermission_140);
                    firstLevelItem_100.addSubItem(secondLevelItem_140);

                    SecondLevelItem secondLevelItem_150 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_150 = new UserPermission();
                    userPermission_150.setName("包装");
                    userPermission_150.setBrowse_activity("com.selretix.teajxc.BrowsePackageTeaActivity");
                    userPermission_150.setCreate_activity("com.selretix.teajxc.PackageTeaActivity");
                    secondLevelItem_150.setUserPermission(userPermission_150);
                    firstLevelItem_100.addSubItem(secondLevelItem_150);

                    // Adding at index out.size() appends to the end, the same as out.add(x), so
                    // groups keep input order.
                    out.add(out.size(), firstLevelItem_100);
                    break;
                case 200:
                    FirstLevelItem firstLevelItem_200 = new FirstLevelItem(); //一级菜单
                    UserPermission userPermission_200 = new UserPermission();
                    userPermission_200.setName("采购");
                    userPermission_200.setIcon(R.drawable.ic_purchase_36);
                    firstLevelItem_200.setUserPermission(userPermission_200);

                    // This group has a single child, the purchase order entry.
                    SecondLevelItem secondLevelItem_210 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_210 = new UserPermission();
                    userPermission_210.setName("采购单");
                    userPermission_210.setBrowse_activity("com.selretix.teajxc.BrowsePurchaseOrderActivity");
                    userPermission_210.setCreate_activity("com.selretix.teajxc.PurchaseActivity");
                    secondLevelItem_210.setUserPermission(userPermission_210);
                    firstLevelItem_200.addSubItem(secondLevelItem_210);

                    out.add(out.size(), firstLevelItem_200);
                    break;
                case 300:
                    FirstLevelItem firstLevelItem_300 = new FirstLevelItem(); //一级菜单
                    UserPermission userPermission_300 = new UserPermission();
                    userPermission_300.setName("销售");
                    userPermission_300.setIcon(R.drawable.ic_sale_30);
                    firstLevelItem_300.setUserPermission(userPermission_300);

                    // The sales group gets two children in this order: the sale order entry, then
                    // the refund entry.
                    SecondLevelItem secondLevelItem_310 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_310 = new UserPermission();
                    userPermission_310.setName("销售单");
                    userPermission_310.setBrowse_activity("com.selretix.teajxc.BrowseSaleOrderActivity");
                    userPermission_310.setCreate_activity("com.selretix.teajxc.SaleActivity");
                    secondLevelItem_310.setUserPermission(userPermission_310);
                    firstLevelItem_300.addSubItem(secondLevelItem_310);

                    SecondLevelItem secondLevelItem_320 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_320 = new UserPermission();
                    userPermission_320.setName("退货");
                    userPermission_320.setBrowse_activity("com.selretix.teajxc.BrowseRefundSaleOrderActivity");
                    userPermission_320.setCreate_activity("com.selretix.teajxc.RefundActivity");
                    secondLevelItem_320.setUserPermission(userPermission_320);
                    firstLevelItem_300.addSubItem(secondLevelItem_320);

                    out.add(out.size(), firstLevelItem_300);
                    break;
                case 400:
                    FirstLevelItem firstLevelItem_400 = new FirstLevelItem(); //一级菜单
                    UserPermission userPermission_400 = new UserPermission();
                    userPermission_400.setName("统计");
                    userPermission_400.setIcon(R.drawable.ic_statics_36);
                    firstLevelItem_400.setUserPermission(userPermission_400);

                    // The statistics group uses ThirdLevelItem children instead of
                    // SecondLevelItem. 4100 sets num_buttons to "1" and only a browse activity, so
                    // its create_activity stays null.
                    ThirdLevelItem thirdLevelItem_4100 = new ThirdLevelItem(); //三级级菜单
                    UserPermission userPermission_4100 = new UserPermission();
                    userPermission_4100.setName("库存");
                    userPermission_4100.setNum_buttons("1");
                    userPermission_4100.setBrowse_activity("com.selretix.teajxc.StockStatisticsActivity");
                    thirdLevelItem_4100.setUserPermission(userPermission_4100);
                    firstLevelItem_400.addSubItem(thirdLevelItem_4100);

                    // A ThirdLevelItem assigned to a SecondLevelItem variable compiles only
                    // because ThirdLevelItem is a subtype of SecondLevelItem; the object added is
                    // still a ThirdLevelItem.
                    SecondLevelItem thirdLevelItem_4200 = new ThirdLevelItem(); //三级菜单
                    UserPermission userPermission_4200 = new UserPermission();
                    userPermission_4200.setName("销售");
                    userPermission_4200.setNum_buttons("1");
                    // 4200 points both create and browse at the same statistics activity and uses
                    // num_buttons "1".
                    userPermission_4200.setCreate_activity("com.selretix.teajxc.SaleStatisticsActivity");
                    userPermission_4200.setBrowse_activity("com.selretix.teajxc.SaleStatisticsActivity");
                    thirdLevelItem_4200.setUserPermission(userPermission_4200);
                    firstLevelItem_400.addSubItem(thirdLevelItem_4200);

                    SecondLevelItem thirdLevelItem_4300 = new ThirdLevelItem(); //三级菜单
                    UserPermission userPermission_4300 = new UserPermission();
                    userPermission_4300.setName("产量");
                    // 4300 keeps the default num_buttons "2" and sets only a browse activity, so
                    // create_activity stays null.
                    userPermission_4300.setBrowse_activity("com.selretix.teajxc.AmountStatisticsActivity");
                    thirdLevelItem_4300.setUserPermission(userPermission_4300);
                    firstLevelItem_400.addSubItem(thirdLevelItem_4300);

                    out.add(out.size(), firstLevelItem_400);
                    break;
                case 500:
                    FirstLevelItem firstLevelItem_500 = new FirstLevelItem(); //一级菜单
                    UserPermission userPermission_500 = new UserPermission();
                    userPermission_500.setName("伙伴");
                    userPermission_500.setIcon(R.drawable.ic_partner_48);
                    firstLevelItem_500.setUserPermission(userPermission_500);

                    // The partner group gets two children in this order: the customer entry, then
                    // the supplier entry.
                    SecondLevelItem secondLevelItem_510 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_510 = new UserPermission();
                    userPermission_510.setName("我的客户");
                    userPermission_510.setBrowse_activity("com.selretix.teajxc.BrowseCustomerActivity");
                    userPermission_510.setCreate_activity("com.selretix.teajxc.CreateCustomerActivity");
                    secondLevelItem_510.setUserPermission(userPermission_510);
                    firstLevelItem_500.addSubItem(secondLevelItem_510);

                    SecondLevelItem secondLevelItem_520 = new SecondLevelItem(); //二级菜单
                    UserPermission userPermission_520 = new UserPermission();
                    userPermission_520.setName("我的供应商");
                    userPermission_520.setBrowse_activity("com.selretix.teajxc.BrowseSupplierActivity");
                    userPermission_520.setCreate_activity("com.selretix.teajxc.CreateSupplierActivity");
                    secondLevelItem_520.setUserPermission(userPermission_520);
                    firstLevelItem_500.addSubItem(secondLevelItem_520);

                    out.add(out.size(), firstLevelItem_500);
                    break;
                case 600:
                    FirstLevelItem firstLevelItem_600 = new FirstLevelItem(); //一级菜单
                    UserPermission userPermission_600 = new UserPermission();
                    userPermission_600.setName("高级功能");
                    userPermission_600.setIcon(R.drawable.ic_vip_48);
                    firstLevelItem_600.setUserPermission(userPermission_600);

                    // Children of the 600 group are VIPLevelItem objects, whose getItemType
                    // returns 3, so they carry a different item type from the other children.
                    VIPLevelItem vipLevelItem_610 = new VIPLevelItem(); //二级菜单
                    UserPermission userPermission_610 = new UserPermission();
                    userPermission_610.setName("采购退货");
                    userPermission_610.setBrowse_activity("com.selretix.teajxc.BrowseCustomerActivity");
                    userPermission_610.setCreate_activity("com.selretix.teajxc.PurchaseRefundActivity");
                    vipLevelItem_610.setUserPermission(userPermission_610);
                    firstLevelItem_600.addSubItem(vipLevelItem_610);

                    VIPLevelItem vipLevelItem_620 = new VIPLevelItem(); //二级菜单
                    UserPermission userPermission_620 = new UserPermission();
                    userPermission_620.setName("制茶撤销");
                    userPermission_620.setBrowse_activity("com.selretix.teajxc.BrowseCustomerActivity");
                    userPermission_620.setCreate_activity("com.selretix.teajxc.TeaUnmakeActivity");
                    vipLevelItem_620.setUserPermission(userPermission_620);
                    firstLevelItem_600.addSubItem(vipLevelItem_620);

                    VIPLevelItem vipLevelItem_640 = new VIPLevelItem(); //二级菜单
                    UserPermission userPermission_640 = new UserPermission();
                    userPermission_640.setName("按产地统计");
                    userPermission_640.setBrowse_activity("com.selretix.teajxc.BrowseCustomerActivity");
                    userPermission_640.setCreate_activity("com.selretix.teajxc.CreateCustomerActivity");
                    vipLevelItem_640.setUserPermission(userPermission_640);
                    firstLevelItem_600.addSubItem(vipLevelItem_640);

                    // The 600 group ends up with three children, 610, 620 and 640, added in that
                    // order.
                    out.add(out.size(), firstLevelItem_600);
                    break;
            }
        }

        // Holds only top-level group items; child items are reachable through each group's
        // addSubItem list, not as separate list elements.
        return out;
    }
}
