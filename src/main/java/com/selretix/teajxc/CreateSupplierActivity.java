/*
 * Creates or edits one supplier: a supplier passed in the intent under the key supplier means
 * edit, and none means create with a fresh Supplier. The object is kept in a field and shown in
 * the name and phone fields. On save it is updated from them, checked for a name, posted as JSON
 * to the create or update endpoint, and the outcome is shown in a dialog on the main thread.
 */
package com.selretix.teajxc;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.teajxc.bean.Supplier;
import com.selretix.teajxc.configuration.NetWorkConf;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CreateSupplierActivity extends AppCompatActivity {
    private static final String TAG = "CreateSupplierActivity";
    MaterialToolbar mtb;
    TextInputEditText tie_supplier_name;
    TextInputEditText tie_supplier_phone;
    Button btn_cancel;
    Button btn_save;

    /**
     * The supplier being edited, or a new one; save changes this same object.
     */
    Supplier supplier;
    //没有传入供应商则为新建，否则为修改
    boolean is_new_created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_supplier);
        getSupportActionBar().hide();

        supplier = (Supplier) getIntent().getSerializableExtra("supplier");
        // Fixed at creation; save uses it to pick the create or update URL.
        is_new_created = supplier == null;
        if (is_new_created) {
            supplier = new Supplier();
        }

        mtb = findViewById(R.id.mtb_create_supplier);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tie_supplier_name = findViewById(R.id.tie_supplier_name);
        tie_supplier_phone = findViewById(R.id.tie_supplier_phone);
        tie_supplier_name.setText(supplier.getName());
        tie_supplier_phone.setText(supplier.getPhone());

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Copied in before the name check, so a rejected save still leaves the typed text in the
        // held supplier.
        supplier.setName(tie_supplier_name.getText().toString());
        supplier.setPhone(tie_supplier_phone.getText().toString());
        // The name is the only required field.
        if (TextUtils.isEmpty(supplier.getName())) {
            WidgetUtil.showDialogAlert(this, "供应商名称不能为空！");
            return;
        }

        // Timestamp fields are written through TimestampTypeAdapter with this date format, and the
        // same instance parses the reply.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        FormBody formBody = new FormBody.Builder()
                .add("supplier", gson.toJson(supplier))
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(NetWorkConf.baseURL + (is_new_created ? "/api/supplier/create" : "/api/supplier/update"))
                .addHeader("jwtToken", MyToken.getToken())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                Map map = gson.fromJson(result, Map.class);
                // The result arrives as a string field; a parsed value of 0 counts as success, and
                // any other number as failure.
                showResult(Integer.parseInt((String) map.get("result")) == 0);
            }
        });
    }

    /**
     * Called from OkHttp's background thread, so the dialog is posted to the main thread.
     */
    private void showResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    WidgetUtil.showDialogSave(CreateSupplierActivity.this, "保存成功！", 2);
                } else {
                    WidgetUtil.showDialogSave(CreateSupplierActivity.this, "保存失败！", 1);
                }
            }
        });
    }
}
