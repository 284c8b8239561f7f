/*
 * Carries out a sales return in two server round trips. Tapping the prompt opens
 * BrowseSaleOrderActivity with request code 100, and the SaleOrder it returns is stored and its id
 * posted to the sale-order-detail endpoint. A zero result there returns the order, its
 * SaleInfoInOrder lines and the SaleProduct records. These are joined by bar code into the
 * adapter's list, summed into money and gift totals, and shown with the date and order number
 * before the two refund buttons are enabled. Either button disables both and posts the stored
 * order, stamped with the current reject date, with type 1 from the without-gift button or 2 from
 * the with-gift button.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.adapter.RefundProductAdapter;
import com.selretix.teajxc.bean.SaleInfoInOrder;
import com.selretix.teajxc.bean.SaleOrder;
import com.selretix.teajxc.bean.SaleProduct;
import com.selretix.teajxc.bean.SaleProductToShow;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RefundActivity extends AppCompatActivity {
    private static final String TAG = "RefundActivity";

    MaterialToolbar mtb;
    TextView tv_select_sale_order_to_refund;
    TextView tv_sale_date;
    TextView tv_sale_order_number;
    TextView tv_sale_order_total_money;
    TextView tv_sale_order_total_gift;
    RecyclerView rv_product_list;
    RefundProductAdapter refundProductAdapter;
    Button btn_cancel;
    Button btn_refund_without_gift;
    Button btn_refund_with_gift;

    /**
     * Set only in onActivityResult. refund changes and sends this object, so both refund buttons
     * stay disabled until an order's details have loaded.
     */
    SaleOrder saleOrder;

    /**
     * The list refundProductAdapter draws from; it is refilled in place on the UI thread rather
     * than reassigned.
     */
    List<SaleProductToShow> saleProductToShowsInRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        getSupportActionBar().hide();

        mtb = findViewById(R.id.mtb_create_refund);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initTextView();
        initRecycler();
        initButton();
    }


    private void initTextView() {
          tv_select_sale_order_to_refund = findViewById(R.id.tv_select_sale_order_to_refund);
          tv_select_sale_order_to_refund.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Intent intent = new Intent(RefundActivity.this, BrowseSaleOrderActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putInt("type", 2);
                  intent.putExtras(bundle);
                  startActivityForResult(intent, 100);
              }
          });

          tv_sale_date = findViewById(R.id.tv_sale_date);
          tv_sale_order_number = findViewById(R.id.tv_sale_order_number);
          tv_sale_order_total_money = findViewById(R.id.tv_sale_order_total_money);
          tv_sale_order_total_gift = findViewById(R.id.tv_sale_order_total_gift);
    }

    private void initRecycler() {
        rv_product_list  = findViewById(R.id.rv_product_list);
        saleProductToShowsInRecycler = new ArrayList<>();
        // The adapter keeps this exact list, so later updates must change its contents; assigning
        // a new list would leave the adapter showing the old one.
        refundProductAdapter = new RefundProductAdapter(saleProductToShowsInRecycler);
        rv_product_list.setAdapter(refundProductAdapter);
        rv_product_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_product_list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void initButton() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_refund_with_gift = findViewById(R.id.btn_refund_with_gift);
        btn_refund_with_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before refund to block a second submission. Only the
                // failure path, a transport error or a non-2xx status, enables them again; a
                // nonzero server result leaves them disabled.
                btn_refund_without_gift.setEnabled(false);
                btn_refund_with_gift.setEnabled(false);
                refund(2);
            }
        });
        btn_refund_without_gift = findViewById(R.id.btn_refund_without_gift);
        btn_refund_without_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_refund_without_gift.setEnabled(false);
                btn_refund_with_gift.setEnabled(false);
                refund(1);
            }
        });

        // Both refund buttons start disabled; getDataFromServer enables them once an order's
        // details are on screen.
        btn_refund_without_gift.setEnabled(false);
        btn_refund_with_gift.setEnabled(false);
    }

    /**
     * Sends the whole stored order, not just its id, with type taken from the pressed button. The
     * reject date is set on the stored object itself, so it stays on that order if the request is
     * repeated.
     */
    public void refund(int type) {
        //set reject date
        saleOrder.setRejectDate(DateTimeUtil.getCurrentDate());
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("saleorder", gson.toJson(saleOrder))
                .add("type", Integer.toString(type));

        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = formBuilder.build();
        Call call = okHttpClient.newCall(new Request.Builder()
                .post(formBody)
                .url("http://shop.example:8084/api/tea/refund")
                .addHeader("jwtToken", MyToken.getToken())
                .build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_refund_without_gift.setEnabled(true);
                        btn_refund_with_gift.setEnabled(true);
                        // Failure enables both buttons again so the user can retry with the same
                        // order.
                        WidgetUtil.showDialogSave(RefundActivity.this, "退货失败，请检查网络设置！", 1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Non-2xx responses reuse the failure path, which also enables the buttons
                    // again.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseData = response.body().string();
                Map<String, String> map = gson.fromJson(responseData, Map.class);
                // The result entry is read as a numeric string and parsed. Zero shows the success
                // alert and any other value shows the failure alert, and the buttons stay disabled
                // in both cases.
                int result = Integer.valueOf(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            WidgetUtil.showDialogAlert(RefundActivity.this, "退货成功!");
                        } else {
                            WidgetUtil.showDialogAlert(RefundActivity.this, "退货失败，请联系客服！");
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the details of the chosen order by id and refreshes the list, totals and header on
     * the UI thread. Only the id of the argument is used. The SaleOrder parsed from the reply is a
     * local that hides both the parameter and the field, so the field, which refund sends, stays
     * the object picked in the browser.
     */
    public void getDataFromServer(SaleOrder saleOrder) {
        Log.d(TAG, "getDataFromServer: " + saleOrder);
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("saleOrderID", gson.toJson(saleOrder.getId()));

        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = formBuilder.build();
        Call call = okHttpClient.newCall(new Request.Builder()
                .post(formBody)
                .url("http://shop.example:8084/api/tea/saleorderdetail")
                .addHeader("jwtToken", MyToken.getToken())
                .build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures only show a dialog; the display and the disabled buttons are
                // left as they were.
                WidgetUtil.showDialogOnUiThread(RefundActivity.this, "获取订单失败，请检查网络设置！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responseData = response.body().string();
                // The reply is a JSON object whose saleOrder and saleProducts entries are
                // themselves JSON strings, parsed a second time below. A nonzero result ends the
                // callback with no message.
                Map<String, String> map = gson.fromJson(responseData, Map.class);
                int result = Integer.parseInt(map.get("result"));
                if (result == 0) {
                    SaleOrder saleOrder = gson.fromJson(map.get("saleOrder"), SaleOrder.class);
                    String customer = map.get("customer");
                    List<SaleProduct> saleProducts = gson.fromJson(map.get("saleProducts"), new TypeToken<List<SaleProduct>>(){}.getType());

                    // A missing or empty product list returns silently, leaving the previous rows,
                    // totals and button state untouched.
                    if (saleProducts == null || saleProducts.size() == 0) {
                        return;
                    }

                    List<SaleProductToShow> saleProductToShows = new ArrayList<>();
                    List<SaleInfoInOrder> saleInfoInOrders = saleOrder.getProducts();

                    // Nested join on bar code: each SaleProduct is paired with every order line
                    // that has the same code. A product sold twice, once paid and once as a gift,
                    // therefore gives two rows, and a product with no matching line gives none.
                    // The work grows as products times lines.
                    for (SaleProduct saleProduct : saleProducts) {
                        for (SaleInfoInOrder saleInfoInOrder : saleInfoInOrders) {
                            if (saleProduct.getBarCode().equals(saleInfoInOrder.getBar_code())) {
                                SaleProductToShow spt = new SaleProductToShow();
                                spt.setSaleProduct(saleProduct);
                                spt.setIs_gift(saleInfoInOrder.isIs_gift());
                                spt.setSale_amount(saleInfoInOrder.getSale_amount());
                                spt.setSale_price(saleInfoInOrder.getSale_price());
                                spt.setSale_total_price(saleInfoInOrder.getSale_total_price());
                                saleProductToShows.add(spt);
                            }
                        }
                    }

                    // Totals are split by is_gift. Rows priced 30 and 20 (paid) and 10 (gift) give
                    // total_money 50 and total_gift 10; with no rows both stay 0.
                    BigDecimal total_money = BigDecimal.valueOf(0);
                    BigDecimal total_gift = BigDecimal.valueOf(0);
                    if (saleProductToShows.size() > 0) {
                        for (SaleProductToShow spt : saleProductToShows) {
                            if (spt.isIs_gift()) {
                                total_gift = total_gift.add(spt.getSale_total_price());
                            } else {
                                total_money = total_money.add(spt.getSale_total_price());
                            }
                        }
                    }

                    // Copied into effectively final locals because the anonymous Runnable can
                    // capture only effectively final variables, and the totals are reassigned in
                    // the loop above.
                    BigDecimal finalTotalMoney = total_money;
                    BigDecimal finalTotalGift = total_gift;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared and refilled in place so the adapter's list reference stays
                            // valid; notifyDataSetChanged then redraws every row.
                            saleProductToShowsInRecycler.clear();
                            for (SaleProductToShow saleProductToShow : saleProductToShows) {
                                saleProductToShowsInRecycler.add(saleProductToShow);
                            }
                            refundProductAdapter.notifyDataSetChanged();
                            // Date and order number come from the SaleOrder parsed from this
                            // reply, not the one stored in the field.
                            tv_sale_date.setText(DateTimeUtil.getStrTimeStamp(saleOrder.getCommitDate()));
                            tv_sale_order_number.setText("订单编号：" + saleOrder.getId().toString());
                            tv_sale_order_total_money.setText("订单总金额：" + CommonUtil.getDecimalToStringZeroToZero(finalTotalMoney));
                            tv_sale_order_total_gift.setText("赠品总金额：" + CommonUtil.getDecimalToStringZeroToZero(finalTotalGift));
                            // Enabled after any zero result with a non-empty product list, even
                            // when no bar code matched and the list shown is empty.
                            btn_refund_without_gift.setEnabled(true);
                            btn_refund_with_gift.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; other codes reach the empty default.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    //从销售订单页面返回，获取到销售订单，然后从服务器获取其他信息
                    Bundle bundle = data.getExtras();
                    // The chosen order replaces the field before the fetch, so a later refund
                    // sends this object.
                    saleOrder = (SaleOrder) bundle.getSerializable("saleOrder");
                    Log.d(TAG, "onActivityResult: " + saleOrder);
                    getDataFromServer(saleOrder);
                }
                break;
            default:
        }
    }
}
