/*
 * Lets the user pick a purchase order and send it to the server as a purchase return. Tapping the
 * prompt text opens BrowsePurchaseOrderActivity with type 2 and request code 300. The returned
 * order fills an UnmakeTeaItem with its id, sets type to 6, lists the order's products and enables
 * the confirm button. Confirm posts the item and type as JSON form fields with the jwtToken
 * header, and the reply, a bare integer, decides between a success dialog and a failure dialog.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.teajxc.adapter.PurchaseProductAdapter;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.bean.UnmakeTeaItem;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.sql.Timestamp;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PurchaseRefundActivity extends AppCompatActivity {

    MaterialToolbar mtb;
    RecyclerView rv_unmake_tea_item;
    RecyclerView rv_sale_info_list;
    RecyclerView rv_next_step_list;
    TextView tv_select_purchase_order_to_refund;
    Button btn_cancel;
    Button btn_confirm;

    /**
     * Stays 0 until an order is chosen; commit returns early on 0, and onActivityResult sets it to
     * 6.
     */
    int type = 0;
    /**
     * Carries only the chosen order's id and is sent as JSON in the commit request.
     */
    UnmakeTeaItem unmakeTeaItem = null;

    private static final String TAG = "PurchaseRefundActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_refund);

        mtb = findViewById(R.id.mtb_purchase_refund);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initTextView();
        initButton();
        initRecyclerView();
    }

    private void initButton() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);

        // Stays disabled until onActivityResult has a chosen order, so commit normally never sees
        // a null unmakeTeaItem.
        btn_confirm.setEnabled(false);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // Guards the no-order-selected state, in addition to the disabled confirm button.
        if (type == 0) {
            return;
        }
        // Timestamp fields go through TimestampTypeAdapter, and other dates use the yyyy-MM-dd
        // HH:mm:ss pattern, the same setup RefundActivity uses for its requests.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("unmakeTeaItem", gson.toJson(unmakeTeaItem))
                .add("type", gson.toJson(type));

        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = formBuilder.build();
        Call call = okHttpClient.newCall(new Request.Builder()
                .post(formBody)
                .url("http://shop.example:8084/api/tea/unmake/commit")
                .addHeader("jwtToken", MyToken.getToken())
                .build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No runOnUiThread wrapper here; the helper receives the activity and the message.
                WidgetUtil.showDialogOnUiThread(PurchaseRefundActivity.this, "采购退货失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Non-2xx statuses go to onFailure so they show the same dialog as a transport
                    // error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String res = response.body().string();
                // The body must be a bare integer such as 0; parseInt throws NumberFormatException
                // on anything else, so no dialog appears in that case.
                int result = Integer.parseInt(res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result 0 means success; any other integer shows the failure alert.
                        if (result == 0) {
                            WidgetUtil.showDialogSave(PurchaseRefundActivity.this, "采购退货成功!", 2);
                        } else {
                            WidgetUtil.showDialogAlert(PurchaseRefundActivity.this, "采购退货失败！");
                        }
                    }
                });
            }
        });
    }

    /**
     * rv_unmake_tea_item gets its layout manager and adapter later, in onActivityResult, once an
     * order has been picked.
     */
    private void initRecyclerView() {
        rv_unmake_tea_item = findViewById(R.id.rv_product_list);
        rv_sale_info_list = findViewById(R.id.rv_sale_info_list);
        rv_next_step_list = findViewById(R.id.rv_next_step_list);
    }

    private void initTextView() {
        tv_select_purchase_order_to_refund = findViewById(R.id.tv_select_purchase_order_to_refund);
        tv_select_purchase_order_to_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseRefundActivity.this, BrowsePurchaseOrderActivity.class);
                Bundle bundle = new Bundle();
                // Type 2 goes to the browsing screen, and 300 is the request code matched in
                // onActivityResult.
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, 300);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                // A cancelled or other result leaves the earlier selection and the button state
                // unchanged.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    PurchaseOrder purchaseOrder = (PurchaseOrder) bundle.getSerializable("purchaseorder");
                    Log.d(TAG, "onActivityResult: " + purchaseOrder);
                    // A new UnmakeTeaItem replaces any earlier one, so picking again overwrites
                    // the id rather than adding to it.
                    unmakeTeaItem = new UnmakeTeaItem();
                    unmakeTeaItem.setId(purchaseOrder.getId());
                    //采购单类型为6
                    type = 6;
                    tv_select_purchase_order_to_refund.setText("订单编号：" + purchaseOrder.getId());
                    // The layout manager and adapter are set anew on each selection, replacing the
                    // product list shown before.
                    rv_unmake_tea_item.setLayoutManager(new LinearLayoutManager(this));
                    rv_unmake_tea_item.setAdapter(new PurchaseProductAdapter(purchaseOrder.getPurchaseProduct()));
                    btn_confirm.setEnabled(true);
                }

        }
    }
}
