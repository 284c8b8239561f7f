/*
 * Drives one screen for creating or viewing a fresh-leaf pickup record, keeping all entered values
 * in a FreshLeaf held by the view model's PickUpTeaLiveData. Each edit box, radio group, checkbox
 * and spinner listener writes straight into that FreshLeaf, and one LiveData observer writes it
 * back into the widgets whenever the LiveData publishes. Origin areas are fetched from the server,
 * records are posted as JSON through the save (status 1) and commit (status 2) paths, and a server
 * reply replaces the FreshLeaf and marks it saved. The initial calls in onCreate must run in their
 * written order because later steps read widgets and flags set up by earlier ones.
 */
package com.selretix.teajxc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.OriginArea;
import com.selretix.teajxc.bean.PrintTeaInfo;
import com.selretix.teajxc.bean.TreeAge;
import com.selretix.teajxc.bluetoothprinter.DeviceConnFactoryManager;
import com.selretix.teajxc.handler.MntPrntStaHandler;
import com.selretix.teajxc.handler.MntPrntStaThread;
import com.selretix.teajxc.livedatas.PickUpTeaLiveData;
import com.selretix.teajxc.livedatas.PickUpTeaViewModel;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;
import com.selretix.teajxc.utils.MyToken;
import com.selretix.teajxc.utils.PrintModel;
import com.selretix.teajxc.utils.TimestampTypeAdapter;
import com.selretix.teajxc.utils.WidgetUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activity for a single fresh-leaf record; the `type` flag chooses between a blank new record and
 * a record passed in through the intent for browsing.
 */
public class PickupTeaActivity extends AppCompatActivity {
    private static final String TAG = "PickupTeaActivity";
    private PickUpTeaViewModel pickUpTeaViewModel ;
    Spinner spinner_original_area;
    RadioGroup rg_leaf_type;
    EditText et_pick_up_info,et_pick_up_cost,et_leaf_amount;
    EditText et_fresh_leaf_name,et_cost_price,et_sale_price;
    TextView textView_fresh_leaf_name;
    TextView tv_pick_up_date;
    Button button_save,button_cancel,button_print,button_commit;
    CheckBox cb_small,cb_medium,cb_large,cb_old;
    MaterialToolbar mtb;

    /**
     * Parts of the suggested leaf name, joined as area + tree ages + leaf type + product suffix by
     * setDefaultName; they mirror the widget choices but are kept apart from the FreshLeaf.
     */
    String original_are = "";
    String tree_age = "";
    String leaf_type  = "";
    /**
     * Fixed suffix that closes every suggested leaf name.
     */
    String product_type = "鲜叶";
    /**
     * True for a new record, false when a FreshLeaf was passed in; read by the observer, the
     * checkbox setup and GetTeaBasicInfo.
     */
    boolean type;
    /**
     * Print-status handler tied to the print button; built at the end of onCreate and handed to
     * MntPrntStaThread when the printer is not connected.
     */
    MntPrntStaHandler handler;

    /**
     * Sets up the screen; the init calls below depend on one another's side effects, so reordering
     * them changes behaviour.
     */
    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        setContentView(R.layout.activity_pickup_tea);
        pickUpTeaViewModel = new ViewModelProvider(this).get(PickUpTeaViewModel.class);
        getSupportActionBar().hide();
        mtb = findViewById(R.id.pickup_tea_mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickUpTeaCancel();
            }
        });
        // Views must be looked up before GetType hides buttons and before initCheckBox reads
        // `type`; the observer is registered before GetAllArea so the fetched areas reach the
        // spinner; GetTeaBasicInfo runs after InitWidgetFunction so a browsed record replaces the
        // spring leaf type that InitWidgetFunction writes into the blank FreshLeaf.
        InitViewFunction();
        GetType();
        initCheckBox();
        RegisterObserver();
        GetAllArea();
        InitWidgetFunction();
        GetTeaBasicInfo();
        // Created last because it needs button_print, which InitViewFunction finds.
        handler = new MntPrntStaHandler(getMainLooper(),button_print);
    }

    /**
     * The record passed in by the caller; it is null unless `type` is false.
     */
    FreshLeaf freshLeafBrowse;
    /**
     * Reads the intent extras to decide between new and browse mode; a missing "isNewCreated" key
     * counts as a new record.
     */
    private void GetType() {
        Bundle bundle = getIntent().getExtras();
        type = bundle.getBoolean("isNewCreated",true);
        Log.d(TAG, "GetType: "+type);
        if (!type) {
            freshLeafBrowse = (FreshLeaf) bundle.getSerializable("freshLeafBrowse");
            Log.d(TAG, "GetType: "+freshLeafBrowse);

            // Status 2 is the committed state that setData(2) writes, so a committed record can no
            // longer be saved or committed again.
            if (freshLeafBrowse.getStatus()==2) {
                button_save.setVisibility(View.GONE);
                button_commit.setVisibility(View.GONE);
            }
            // A browsed record counts as already saved, which enables commit, shows the barcode
            // and stops setDefaultName from overwriting its name.
            pickUpTeaViewModel.getPickUpTeaLiveData().setIs_saved(true);
        }
    }

    TextView tv_pickup_tea_product_id;
    /**
     * Finds the form widgets and attaches the listeners that copy name, date, prices and button
     * actions into the shared FreshLeaf.
     */
    private void InitViewFunction() {
        spinner_original_area = findViewById(R.id.spinner_original);
        rg_leaf_type = findViewById(R.id.rg_leaf_type);
        tv_pickup_tea_product_id = findViewById(R.id.tv_pickup_tea_product_id);
        // Hidden until the observer sees a saved record and fills in its barcode.
        tv_pickup_tea_product_id.setVisibility(View.INVISIBLE);
        et_pick_up_info = findViewById(R.id.et_pick_up_information);
        textView_fresh_leaf_name = findViewById(R.id.tv_pickup_tea_product_name);
        et_fresh_leaf_name = findViewById(R.id.et_fresh_leaf_name);
        et_fresh_leaf_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires when setDefaultName or the observer sets the text, so generated names
                // reach the model as well.
                pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setFreshLeafName(editable.toString());
            }
        });
        tv_pick_up_date = findViewById(R.id.tv_pick_up_date);
       
        // New records start with today's date both on screen and in the model; a browsed record's
        // date is written over later by the observer.
        tv_pick_up_date.setText(DateTimeUtil.getStrCurrentDate());
        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setPickUpDate(DateTimeUtil.getCurrentDate());
        tv_pick_up_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today rather than on the stored date; the chosen year, month
                // and day go through DateTimeUtil both for the label and for the stored value.
                DatePickerDialog datePickerDialog = new DatePickerDialog(PickupTeaActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tv_pick_up_date.setText(DateTimeUtil.getStrHistoryDate(i,i1,i2));
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setPickUpDate(DateTimeUtil.getHistoryDate(i,i1,i2));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        et_pick_up_cost = findViewById(R.id.et_pick_up_cost);
        et_leaf_amount = findViewById(R.id.et_tea_product_amount);
        et_cost_price = findViewById(R.id.et_fresh_leaf_cost_price);
        et_cost_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke stores the parsed cost price, so the model always follows the
                // box's current text.
                pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setExFactoryPrice(CommonUtil.getDecimalFromString(editable.toString()));
            }
        });
        et_sale_price = findViewById(R.id.et_fresh_leaf_sale_price);
        et_sale_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setSalePrice(CommonUtil.getDecimalFromString(editable.toString()));
            }
        });
        button_save = findViewById(R.id.button_pickup_tea_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once to block a second request; commit() turns it back on when the
                // request ends, whether it succeeded or failed.
                button_save.setEnabled(false);
                pickUpTeaSave();
            }
        });
        button_cancel = findViewById(R.id.button_pickup_tea_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickUpTeaCancel();
            }
        });
        button_print = findViewById(R.id.button_pickup_tea_print);
        // Printing stays off until the observer sees status 2.
        button_print.setEnabled(false);
        button_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickUpTeaPrint();
            }
        });
        button_commit = findViewById(R.id.button_pickup_tea_commit);
        // Commit stays off until the record is saved; the observer enables it from isIs_saved.
        button_commit.setEnabled(false);
        button_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickUpTeaCommit();
            }
        });
    }




    /**
     * Items behind the origin spinner, shared by the observer, which rebuilds it, and the add-area
     * dialog, which inserts at its front.
     */
    List<String> strings = new ArrayList<>();
    /**
     * Redraws the whole form from the LiveData each time it publishes: spinner items and
     * selection, tree-age checkboxes, leaf type, button states and text boxes.
     */
    private void RegisterObserver() {
        pickUpTeaViewModel.getPickUpTeaLiveData().observe(this, new Observer<PickUpTeaLiveData>() {
            @Override
            public void onChanged(PickUpTeaLiveData pickUpTeaLiveData) {
                // Rebuilt from scratch every time so area entries do not pile up across updates.
                strings.clear();

                if (pickUpTeaLiveData.getOriginAreas()!=null) {
                    for (int i=0;i<pickUpTeaLiveData.getOriginAreas().size();i++) {
                        strings.add(pickUpTeaLiveData.getOriginAreas().get(i).getArea());
                    }
                    Log.d(TAG, "onChanged: area");

                }

                // Keeps the record's own area choosable even when the server list lacks it.
                // Example: server areas [A, B] and a browsed record from C give [A, B, C], then
                // the two fixed entries.
                if (!type) {
                    if (!strings.contains(freshLeafBrowse.getOriginArea())) {
                        strings.add(freshLeafBrowse.getOriginArea());
                    }
                }else {
                    if (!TextUtils.isEmpty(pickUpTeaLiveData.getFreshLeaf().getOriginArea())&&!strings.contains(pickUpTeaLiveData.getFreshLeaf().getOriginArea())) {
                        strings.add(pickUpTeaLiveData.getFreshLeaf().getOriginArea());
                    }
                }
                // These two fixed entries always sit after the real areas, and onItemSelected
                // treats the last one as the command to add an area.
                strings.add("不指定产地");
                strings.add("增加产地......");
                // A new record with no area yet takes the first item. With server areas [A, B]
                // that is A; with no areas loaded it is the no-origin entry, because an empty area
                // is not added above.
                if (type) {
                    if (pickUpTeaLiveData.getFreshLeaf().getOriginArea()==null) {
                        Log.d(TAG, "onChanged: type"+type);
                        pickUpTeaLiveData.getFreshLeaf().setOriginArea(strings.get(0));
                        spinner_original_area.setSelection(0);
                    }
                }



                // A new adapter is made on each update since the list was rebuilt in place.
                ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.areaitem,R.id.tv_area,strings);
                spinner_original_area.setAdapter(arrayAdapter);
                arrayAdapter.notifyDataSetChanged();

                String currentArea = pickUpTeaLiveData.getFreshLeaf().getOriginArea();

                // Selects the first entry equal to the stored area; nothing changes when the area
                // is empty or absent from the list.
                if (!TextUtils.isEmpty(currentArea)) {
                    if (strings.size()>1) {
                        for (int i = 0 ;i<strings.size();i++) {
                            Log.d(TAG, "onChanged: "+strings.get(i));
                            if (strings.get(i).equals(currentArea)) {
                                Log.d(TAG, "onChanged: crr"+currentArea);
                                spinner_original_area.setSelection(i);
                                break;
                            }

                        }
                    }
                }

                // Only checks boxes, never unchecks them; the listeners fire and re-add the age,
                // and their contains test keeps it from being added twice. The check relies on
                // TreeAge comparing equal by its age text.
                if (pickUpTeaLiveData.getFreshLeaf().getTreeAge().contains(new TreeAge("小树"))) {
                    cb_small.setChecked(true);
                }

                if (pickUpTeaLiveData.getFreshLeaf().getTreeAge().contains(new TreeAge("中树"))) {
                    cb_medium.setChecked(true);
                }
                if (pickUpTeaLiveData.getFreshLeaf().getTreeAge().contains(new TreeAge("大树"))) {
                    cb_large.setChecked(true);
                }
                if (pickUpTeaLiveData.getFreshLeaf().getTreeAge().contains(new TreeAge("古树"))) {
                    cb_old.setChecked(true);
                }

                // Checks the radio button among the group's four whose label matches the stored
                // leaf type.
                WidgetUtil.setRGCheckByStr(rg_leaf_type,4,pickUpTeaLiveData.getFreshLeaf().getLeafType());
                // Print is allowed only for committed records (status 2); commit only after a
                // save.
                button_print.setEnabled(pickUpTeaLiveData.getFreshLeaf().getStatus() == 2);
                button_commit.setEnabled(pickUpTeaLiveData.isIs_saved());

                et_pick_up_info.setText(pickUpTeaLiveData.getFreshLeaf().getPickUpInfo());

                Log.d(TAG, "onChanged: pickuptime"+pickUpTeaLiveData.getFreshLeaf().getPickUpDate());
                tv_pick_up_date.setText(DateTimeUtil.getStrTimeStamp(pickUpTeaLiveData.getFreshLeaf().getPickUpDate()));

                if (pickUpTeaLiveData.getFreshLeaf().getPickUpCost()!=null) {
                    et_pick_up_cost.setText(CommonUtil.getDecimalToStringZeroToSpace(pickUpTeaLiveData.getFreshLeaf().getPickUpCost()));
                }



                FreshLeaf freshLeaf = pickUpTeaLiveData.getFreshLeaf();



                // The barcode only exists once the server has returned the saved record.
                if ((pickUpTeaLiveData.isIs_saved())) {
                    tv_pickup_tea_product_id.setText("鲜叶编号："+freshLeaf.getBarCode());
                    tv_pickup_tea_product_id.setVisibility(View.VISIBLE);
                }
                if (freshLeaf.getAmount()!=null)
                    et_leaf_amount.setText(CommonUtil.getDecimalToStringZeroToSpace(pickUpTeaLiveData.getFreshLeaf().getAmount()));
                et_fresh_leaf_name.setText(pickUpTeaLiveData.getFreshLeaf().getFreshLeafName());
                et_cost_price.setText(CommonUtil.getDecimalToStringZeroToSpace(pickUpTeaLiveData.getFreshLeaf().getExFactoryPrice()));
                et_sale_price.setText(CommonUtil.getDecimalToStringZeroToSpace(pickUpTeaLiveData.getFreshLeaf().getSalePrice()));
            }
        });
    }

    /**
     * Loads the origin-area list asynchronously with the stored token in the jwtToken header;
     * failures and non-2xx replies leave the list as it was.
     */
    private void GetAllArea() {
        String token = MyToken.getToken();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().get().addHeader("jwtToken",token)
                .url("http://www.server.example:8084/api/account/allarea")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful reply with a non-empty body is parsed as a JSON array of
                // OriginArea and stored in the LiveData, which triggers the spinner rebuild.
                if (!response.isSuccessful()) {
                    return;
                }
                String result = response.body().string();
                Gson gson = new Gson();
                if (!TextUtils.isEmpty(result)) {
                    java.lang.reflect.Type listType = new TypeToken<List<OriginArea>>() {
                    }.getType();
                    List<OriginArea> originAreas = gson.fromJson(result, listType);
                    pickUpTeaViewModel.getPickUpTeaLiveData().setOriginAreas(originAreas);
                }
            }
        });
    }



    /**
     * In browse mode swaps the passed-in record into the LiveData so the observer fills the form
     * from it.
     */
    private void GetTeaBasicInfo() {
        if (!type) {
            pickUpTeaViewModel.getPickUpTeaLiveData().setFreshLeaf(freshLeafBrowse);
            Log.d(TAG, "GetTeaBasicInfo: "+freshLeafBrowse);

        }
    }



    /**
     * Sets the default leaf type and attaches the listeners for leaf type, origin area, pickup
     * info, pickup cost and amount.
     */
    private void InitWidgetFunction() {
        et_fresh_leaf_name.setText(original_are+tree_age+leaf_type+product_type);

        // Checked before the listener is attached, so the listener does not run; leaf_type and the
        // model are set by hand below to match.
        rg_leaf_type.check(R.id.rb_leaf_type_spring);
        leaf_type = "春茶";
        et_fresh_leaf_name.setText(original_are+tree_age+leaf_type+product_type);
        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setLeafType("春茶");


        // Each season button writes its label into the model and into leaf_type, then refreshes
        // the suggested name.
        rg_leaf_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_leaf_type_spring:
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setLeafType("春茶");
                        leaf_type = "春茶";
                        setDefaultName();
                        break;
                    case R.id.rb_leaf_type_summer:
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setLeafType("夏茶");
                        leaf_type = "夏茶";
                        setDefaultName();
                        break;
                    case R.id.rb_leaf_type_autumn:
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setLeafType("秋茶");
                        leaf_type = "秋茶";
                        setDefaultName();
                        break;
                    case R.id.rb_leaf_type_winter:
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setLeafType("冬茶");
                        leaf_type = "冬茶";
                        setDefaultName();
                        break;
                }
            }
        });


        // The add-area entry opens an input dialog instead of being stored; any other entry,
        // including the no-origin one, becomes the record's origin area text.
        spinner_original_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String area = adapterView.getAdapter().getItem(i).toString();
                // The last entry opens a dialog for adding a new origin area
                if (area.equals("增加产地......")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PickupTeaActivity.this);
                    View inputView =  getLayoutInflater().inflate(R.layout.dialog_input_origin,null);
                    EditText et_input_origin = inputView.findViewById(R.id.et_input_origin);
                    builder.setView(inputView);
                    builder.setTitle("增加产地");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An empty entry closes the dialog with no change; a non-empty one is
                            // posted to the server and also put at the front of the local list at
                            // once.
                            String add_area = et_input_origin.getText().toString();
                            if (!TextUtils.isEmpty(add_area)) {
                                FormBody formBodyNet = new FormBody.Builder()
                                        .add("area",add_area)
                                        .build();
                                OkHttpClient okHttpClient = new OkHttpClient();
                                Request request = new Request.Builder().post(formBodyNet)
                                        .url("http://www.server.example:8084/api/account/addArea")
                                        .addHeader("jwtToken", MyToken.getToken())
                                        .build();
                                okHttpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    // The reply is not read, so the local list keeps the new area
                                    // whatever the server answers.
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {

                                    }
                                });
                                // Putting it at index 0 makes the new area the first spinner item,
                                // and selection 0 points at it.
                                strings.add(0,add_area);

                                ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.areaitem,R.id.tv_area,strings);
                                spinner_original_area.setSelection(0);
                                spinner_original_area.setAdapter(arrayAdapter);
                                original_are = add_area;
                                setDefaultName();
                            }

                        }
                    });
                    builder.show();
                }else {
                    // Keeps the model area and the name part in step with the spinner.
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setOriginArea(area);
                    original_are = area;
                    setDefaultName();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        et_pick_up_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setPickUpInfo(editable.toString());
            }
        });

        et_pick_up_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text made only of minus signs and dots, including empty text, counts as zero;
                // for example "" or "." store 0, and "12.5" stores 12.5 via Double and
                // BigDecimal.valueOf.
                if (editable.toString().matches("[-.]*")) {
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setPickUpCost(BigDecimal.valueOf(0));
                }else {
                    double amount = Double.parseDouble(editable.toString());
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setPickUpCost(BigDecimal.valueOf(amount));
                }

            }
        });
        et_leaf_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same rule as the pickup cost: text of only '-' or '.' characters, or empty text,
                // stores an amount of 0.
                if (!editable.toString().matches("[-.]*")) {
                    double amount = Double.parseDouble(editable.toString());
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setAmount(BigDecimal.valueOf(amount));
                }else {
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setAmount(BigDecimal.valueOf(0));
                }
            }
        });

    }


    /**
     * Fills the derived fields before a request: status is the given code (1 save, 2 commit),
     * stock copies the amount, source is 1, and a commit time is set only for codes other than 1.
     */
    private void setData(int i) {
        if (i!=1) {
            pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setCommitTime(DateTimeUtil.getCurrentDate());
        }
        // Stock is taken from whatever amount is in the model when this runs, so it changes with
        // every save or commit.
        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setStock(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getAmount());
        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setStatus((byte) i);
        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setSource((byte) 1);
        // A blank name is replaced by origin area, joined tree-age strings, leaf type and the
        // fresh-leaf suffix.
        if (TextUtils.isEmpty(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getFreshLeafName()))
        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().setFreshLeafName(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getOriginArea()+TextUtils.join("", pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge())+pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getLeafType()+"鲜叶");



    }

    /**
     * Save marks the record status 1 and posts it; the save button was disabled by its click
     * handler.
     */
    private void pickUpTeaSave() {
        setData(1);
        commit(1);

    }

    /**
     * Posts the FreshLeaf and reports the outcome; the `type` parameter (1 save, 2 commit) hides
     * the activity field of the same name inside this method.
     */
    private void commit(int type) {
        String message = "";
        if (type == 1) {
            message = "保存成功！";
        }else {
            message = "入库成功！";
        }

        final String finalMessage = message;
        // The custom adapter and date format make Timestamp and Date fields serialize in the form
        // the server receives.
        Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The whole record travels as one JSON string in the form field "freshLeaf".
        FormBody requestBody = new FormBody.Builder().add("freshLeaf", gson.toJson(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf())).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url("http://www.server.example:8084/api/tea/freshleaf").addHeader("jwtToken", MyToken.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button_save.setEnabled(true);
                        button_commit.setEnabled(true);
                        if (type == 1) {
                            WidgetUtil.showDialogSave(PickupTeaActivity.this, "保存数据失败！", 1);
                        }else {
                            WidgetUtil.showDialogSave(PickupTeaActivity.this, "入库失败！", 1);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status takes the same path as a network failure: buttons are
                    // re-enabled and an error dialog is shown on the UI thread.
                    onFailure(call, null);
                    return;
                }
                String result = response.body().string();
                Map mapRet = gson.fromJson(result, Map.class);
                // The reply is a JSON object whose "result" is a numeric string, where 0 means
                // success, and whose "content" is the saved record as a JSON string.
                int code = Integer.parseInt((String)mapRet.get("result"));
                if (0 == code) {
                    FreshLeaf leaf = gson.fromJson((String) mapRet.get("content"),FreshLeaf.class);
                    // The server's copy replaces the local one, so the observer shows the barcode,
                    // enables commit and, after a commit, enables print.
                    pickUpTeaViewModel.getPickUpTeaLiveData().setIs_saved(true);
                    pickUpTeaViewModel.getPickUpTeaLiveData().setFreshLeaf(leaf);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button_save.setEnabled(true);
                            new AlertDialog.Builder(PickupTeaActivity.this)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // A commit closes the screen once acknowledged; a save
                                            // keeps it open so the record can still be committed.
                                            if (type == 2) {
                                                finish();
                                            }
                                        }
                                    }).setTitle("提醒！").setMessage(finalMessage).setCancelable(false).show();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button_save.setEnabled(true);
                            button_commit.setEnabled(true);
                            if (type == 1) {
                                WidgetUtil.showDialogSave(PickupTeaActivity.this, "保存数据失败！", 1);
                            }else {
                                WidgetUtil.showDialogSave(PickupTeaActivity.this, "入库失败！", 1);
                            }
                        }
                    });


                }
            }
        });
    }

    /**
     * Used by the toolbar arrow, the cancel button and back; an unsaved record asks for
     * confirmation, while a saved one closes at once.
     */
    private void pickUpTeaCancel() {
        if (!pickUpTeaViewModel.getPickUpTeaLiveData().isIs_saved()) {
            new AlertDialog.Builder(this).setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {


                }
            }).setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).setTitle("提醒！").setMessage("退出后数据不会保存，如果需要保存请按保存按钮！").show();
        }else {
            finish();
        }
    }




    /**
     * Disables print, starts the status monitor when the printer in slot 1 is not connected, and
     * sends the record formatted by PrintModel.printMadeTea.
     */
    private void pickUpTeaPrint() {
        button_print.setEnabled(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "pickUpTeaPrint: ");
                // When connected, the button is turned back on here; otherwise MntPrntStaThread
                // reports through the handler, which holds the button.
                if (!DeviceConnFactoryManager.getDeviceConnFactoryManagers(PickupTeaActivity.this, 1)[1].getConnState()) {
                       new MntPrntStaThread(PickupTeaActivity.this,handler).start();
                }else {
                    button_print.setEnabled(true);
                }

                // The send runs on either branch, right after the connection check.
                DeviceConnFactoryManager.getDeviceConnFactoryManagers(PickupTeaActivity.this, 2)[1].sendDataImmediately(PrintModel.printMadeTea(new PrintTeaInfo(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf())));
            }
        });

    }

    /**
     * Checks amount and tree ages before committing; if both fail, the later tree-age message
     * overwrites the amount message, so only one dialog shows.
     */
    private void pickUpTeaCommit() {
       String message = "";
        if (pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getAmount().compareTo(BigDecimal.ZERO) == 0) {
            message = "鲜叶重量必须输入！";
        }

        // An empty tree-age list means every checkbox is cleared, since the checkbox listeners are
        // what fill this list.
        if (pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().size() == 0) {
            message = "必须选择至少一个树龄！";
        }

        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            }).setTitle("提醒！").setMessage(message).setCancelable(false).show();
        }else {
            // The button is disabled only after validation passes; commit() re-enables it if the
            // request fails.
            setData(2);
            button_commit.setEnabled(false);
            commit(2);
        }

    }

    /**
     * Back goes through the same unsaved-data check as the cancel button.
     */
    @Override
    public void onBackPressed() {
        pickUpTeaCancel();
    }

    /**
     * Links the four tree-age checkboxes to the FreshLeaf's tree-age list and to the tree_age name
     * part.
     */
    private void initCheckBox() {
        cb_small = findViewById(R.id.cb_xiaoshu);
        cb_medium = findViewById(R.id.cb_zhongshu);
        cb_large = findViewById(R.id.cb_dashu);
        cb_old = findViewById(R.id.cb_gushu);

        cb_small.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
               // A new TreeAge is built on each change; contains and remove find the stored entry
               // by equality, and the contains check keeps the list free of duplicates.
               TreeAge treeAge = new TreeAge("小树");
               if (isChecked) {
                   if (!pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().contains(treeAge)){
                       pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().add(treeAge);
                   }
               }else {
                   pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().remove(treeAge);
               }
               setTreeAge(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge());
            }
        });

        // Checked after its listener is attached, so a new record starts with this tree age
        // already in the model; the other three listeners are attached afterwards and begin
        // unchecked.
        if (type) {
            cb_small.setChecked(true);
        }


        cb_medium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TreeAge treeAge = new TreeAge("中树");
                if (isChecked) {
                    if (!pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().contains(treeAge)){
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().add(treeAge);
                    }
                }else {
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().remove(treeAge);
                }
                setTreeAge(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge());
            }
        });
        cb_large.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TreeAge treeAge = new TreeAge("大树");
                if (isChecked) {
                    if (!pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().contains(treeAge)){
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().add(treeAge);
                    }
                }else {
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().remove(treeAge);
                }
                setTreeAge(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge());
            }
        });

        cb_old.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TreeAge treeAge = new TreeAge("古树");
                if (isChecked) {
                    if (!pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().contains(treeAge)){
                        pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().add(treeAge);
                    }
                }else {
                    pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge().remove(treeAge);
                }
                setTreeAge(pickUpTeaViewModel.getPickUpTeaLiveData().getFreshLeaf().getTreeAge());
            }
        });


    }

    /**
     * Suggests a name from the four parts only while the record is unsaved; once saved, the
     * observer shows the stored name and this no longer changes it.
     */
    private void setDefaultName() {
        if (!pickUpTeaViewModel.getPickUpTeaLiveData().isIs_saved()) {
            et_fresh_leaf_name.setText(original_are+tree_age+leaf_type+product_type);
        }
    }

    /**
     * Rebuilds tree_age by joining the ages in list order, so boxes checked as large then small
     * give the large label followed by the small label; an empty or null list leaves it empty, and
     * both branches refresh the suggested name.
     */
    private void setTreeAge(List<TreeAge> treeAgeList) {
        tree_age = "";
        if (treeAgeList != null && treeAgeList.size() != 0) {
            for (TreeAge treeAge :treeAgeList) {
                tree_age += treeAge.getAge();
            }

            setDefaultName();

        }else {
            setDefaultName();
        }

    }


    }
