/*
 * An Android screen whose View-taking methods exercise the app's local database and network layer.
 * Four routines build twenty records each with fixed field values and pass them to
 * DishBatchInsert.batchInsert, and one runs a joined raw SQL query over the dish tables. Three
 * methods post requests through the shared queue from MyNoHttp and report the reply by log and
 * toast. dishLoad and tableLoad both start from the header filled by getRequstCommon and send the
 * whole object as a Gson JSON body, while macLoad sends form parameters and stores a good reply in
 * DinnerApplication. The rest open two activities and a keypad dialog for typing a weight.
 */
package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.JavaBeanRequest;
import com.eldalin.onkioskfsr.common.MyNoHttp;
import com.eldalin.onkioskfsr.common.entity.CrmCustomerLevelRights;
import com.eldalin.onkioskfsr.common.entity.CustomerLevel;
import com.eldalin.onkioskfsr.common.entity.DishItem;
import com.eldalin.onkioskfsr.common.entity.DishReq;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTemplet;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTempletDetail;
import com.eldalin.onkioskfsr.common.entity.RespPadInfo;
import com.eldalin.onkioskfsr.common.entity.TableReq;
import com.eldalin.onkioskfsr.common.entity.base.RequestObject;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;
import com.eldalin.onkioskfsr.init.DishBatchInsert;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final int NOHTTP_WHAT_TEST = 0x001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is inflated here; no fields are set up, so every method below works on
        // its own and in any order.
        setContentView(R.layout.activity_main);
    }

    /**
     * Builds twenty rights rows with ids 0 to 19, all tied to customer level 1 and price template
     * 1, and writes them in one batch call; the ids are the same on every run, so a repeat run's
     * outcome rests on how batchInsert treats keys that already exist.
     */
    public void testInsertCrmCustomerLevelRights(){
        List<CrmCustomerLevelRights> crmCustomerLevelRightses = new ArrayList<>();
        for(int i = 0; i < 20; i++){
            CrmCustomerLevelRights crmCustomerLevelRights = new CrmCustomerLevelRights();
            crmCustomerLevelRights.setBrandId(4899L);
            crmCustomerLevelRights.setCarryBitRule(1);
            crmCustomerLevelRights.setCreatorId(3L);
            crmCustomerLevelRights.setCreatorName("cccccc");
            crmCustomerLevelRights.setCustomerLevelId(1L);
            // The id comes from the loop index, so the rows are numbered 0 through 19.
            crmCustomerLevelRights.setId((long)i);
            crmCustomerLevelRights.setServerCreateTime(System.currentTimeMillis());
            crmCustomerLevelRights.setServerUpdateTime(System.currentTimeMillis());
            crmCustomerLevelRights.setStatusFlag(StatusFlag.VALID);
            crmCustomerLevelRights.setUpdatorId(3L);
            crmCustomerLevelRights.setUpdatorName("cccccc");
            crmCustomerLevelRights.setPriceTempletId(1L);
            crmCustomerLevelRightses.add(crmCustomerLevelRights);
        }
        DishBatchInsert.batchInsert(CrmCustomerLevelRights.class, crmCustomerLevelRightses);
    }

    /**
     * Builds twenty price templates with ids 0 to 19, all of price type 1 and valid status, and
     * writes them in one batch.
     */
    public void testInsertMemberPriceTemplet(){
        List<MemberPriceTemplet> memberPriceTemplets = new ArrayList<>();
        for(int i = 0; i < 20; i++){
            MemberPriceTemplet memberPriceTemplet = new MemberPriceTemplet();
            memberPriceTemplet.setBrandId(4899L);
            memberPriceTemplet.setCreatorId(3L);
            memberPriceTemplet.setCreatorName("ccccc");
            // Names are the fixed prefix followed by the index, so row 3 gets the prefix plus "3".
            memberPriceTemplet.setName("会员" + i);
            memberPriceTemplet.setPriceType(1);
            memberPriceTemplet.setServerCreateTime(System.currentTimeMillis());
            memberPriceTemplet.setServerUpdateTime(System.currentTimeMillis());
            memberPriceTemplet.setStatusFlag(StatusFlag.VALID);
            memberPriceTemplet.setUpdatorId(3L);
            memberPriceTemplet.setUpdatorName("ccccc");
            memberPriceTemplet.setId((long)i);
            memberPriceTemplets.add(memberPriceTemplet);
        }
        DishBatchInsert.batchInsert(MemberPriceTemplet.class, memberPriceTemplets);
    }

    /**
     * Builds twenty template detail rows, all for brand dish 108088 and template 1 with discount
     * 0.8 and member price 24. Template id 1 is among the rows testInsertMemberPriceTemplet
     * creates (at i = 1).
     */
    public void testInsertMemberPriceTempletDetail(){
        List<MemberPriceTempletDetail> memberPriceTempletDetails = new ArrayList<>();
        for(int i = 0; i < 20; i++){
            MemberPriceTempletDetail memberPriceTempletDetail = new MemberPriceTempletDetail();
            memberPriceTempletDetail.setBrandDishId(108088L);
            memberPriceTempletDetail.setBrandId(4899L);
            memberPriceTempletDetail.setCreatorId(3L);
            memberPriceTempletDetail.setCreatorName("ccccc");
            memberPriceTempletDetail.setDiscount(0.8f);
            memberPriceTempletDetail.setMemberPrice(24f);
            memberPriceTempletDetail.setPriceTempletId(1L);
            memberPriceTempletDetail.setServerCreateTime(System.currentTimeMillis());
            memberPriceTempletDetail.setServerUpdateTime(System.currentTimeMillis());
            memberPriceTempletDetail.setStatusFlag(StatusFlag.VALID);
            memberPriceTempletDetail.setUpdatorId(3L);
            memberPriceTempletDetail.setUpdatorName("ccccc");
            memberPriceTempletDetail.setId((long)i);
            memberPriceTempletDetails.add(memberPriceTempletDetail);
        }
        DishBatchInsert.batchInsert(MemberPriceTempletDetail.class, memberPriceTempletDetails);
    }

    /**
     * Builds twenty customer levels with ids 0 to 19, where the level number equals the id, and
     * writes them in one batch. The rights rows from testInsertCrmCustomerLevelRights point at
     * level id 1, which this loop creates at i = 1.
     */
    public void testInsertCustomerLevel(){
        List<CustomerLevel> customerLevels = new ArrayList<>();
        for(int i = 0; i < 20; i++){
            CustomerLevel customerLevel = new CustomerLevel();
            customerLevel.setBrandId(4899L);
            customerLevel.setCommercialId(810002805L);
            customerLevel.setCreateDateTime(System.currentTimeMillis());
            customerLevel.setIsEnable(0);
            customerLevel.setIsNew(1);
            customerLevel.setLevel(i);
            customerLevel.setModifyDateTime(System.currentTimeMillis());
            customerLevel.setName("cccc"+i);
            customerLevel.setNeedGrownValue(1);
            customerLevel.setStatus(0);
            customerLevel.setId((long)i);
            customerLevels.add(customerLevel);
        }
        DishBatchInsert.batchInsert(CustomerLevel.class, customerLevels);
    }

    /**
     * Returns one String[] per child dish of the set meal whose id is given, with six columns in
     * SELECT order: clear_status, scene, name, is_default, is_replace, price. Children are reached
     * from DishSetmealGroup (matched on setmeal_dish_id) through DishSetmeal.combo_dish_type_id to
     * DishShop.brand_dish_id. Only rows that are valid at all three levels, enabled, and of sale
     * type 2 are kept.
     */
    public List<String[]> getSetmealWithJoinSQL(String brandDishId){
        Dao<DishShop, ?> dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        List<String[]> list;
        try {
            // brandDishId is bound as a query argument
            String sql = "SELECT DishShop.clear_status, DishShop.scene, DishShop.name, DishSetmeal.is_default, DishSetmeal.is_replace, DishSetmeal.price FROM DishShop" +
                    "        INNER JOIN DishSetmeal ON DishShop.brand_dish_id = DishSetmeal.child_dish_id" +
                    "        INNER JOIN DishSetmealGroup ON DishSetmeal.combo_dish_type_id = DishSetmealGroup.id" +
                    "        WHERE DishSetmealGroup.status_flag = 1 AND DishSetmealGroup.setmeal_dish_id = ? AND" +
                    "              DishSetmeal.status_flag = 1 AND DishShop.enabled_flag = 1 AND DishShop.status_flag = 1 AND DishShop.sale_type = 2";
            GenericRawResults<String[]> genericRawResults = dishShopDao.queryRaw(sql, brandDishId);
            // getResults reads every matching row into one list before returning.
            list = genericRawResults.getResults();

        } catch (SQLException e) {
            e.printStackTrace();
            // A database error yields an empty list rather than null, so callers can loop over the
            // result without a null check.
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * Posts a first-load request for a single business list and shows the raw reply text.
     */
    public void dishLoad(View view) {
        RequestObject<DishReq> requestObject = getRequstCommon();
        DishReq reqDishList = new DishReq();
        reqDishList.setIsInit(1);
        List<DishItem> lst = new ArrayList<>();



        // One list entry keyed "dishSetmealGroup", with last id and last update time both 0 and
        // page 1 of up to 500 rows.
        DishItem bean2 = new DishItem<>();

        bean2.setIsServerReturn(false);

        bean2.setKey("dishSetmealGroup");
        bean2.setLastId(0L);
        bean2.setLastUpdateTime(0L);
        bean2.setNowPage(1L);
        bean2.setPageSize(500L);
        bean2.setStatus(0);
        bean2.setTotalCount(0L);

        lst.add(bean2);

        reqDishList.setBussList(lst);

        requestObject.setContent(reqDishList);

        // Gson writes the header fields from getRequstCommon and this content into one JSON
        // string, which becomes the POST body.
        String json = new Gson().toJson(requestObject);
        Log.i("txg", "请求JSON字符串" + json);


        String url = GlobalConstants.getDISH_LIST_URL();
        Request<String> req = NoHttp.createStringRequest(url, RequestMethod.POST);
        req.setDefineRequestBodyForJson(json);
        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        // Queued with what code 0. Success logs the body and shows it as a toast. Failure only
        // logs, and start and finish print the what code.
        requestQueue.add(0, req, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                System.out.print(what);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i("txg", "onSucceed：" + response.get());

                Toast.makeText(MainActivity.this, response.get(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Log.i("txg", " onFailed：" + response.get());
            }

            @Override
            public void onFinish(int what) {
                System.out.print(what);
            }
        });


    }

    /**
     * Posts a first-load request that carries two separate cursors, one for tables and one for
     * table areas. Unlike dishLoad, both stamp the current time as their last update time.
     */
    public void tableLoad(View view) {
        RequestObject<TableReq> requestObject = getRequstCommon();

        TableReq req = new TableReq();
        TableReq.TableAreaReq tab = new TableReq.TableAreaReq();
        tab.setIsInit(1);
        tab.setLastId(0L);
        tab.setLastUpdateTime(System.currentTimeMillis());
        req.setTable(tab);


        TableReq.TableAreaReq areaReq = new TableReq.TableAreaReq();
        areaReq.setIsInit(1);
        areaReq.setLastId(0L);
        areaReq.setLastUpdateTime(System.currentTimeMillis());
        req.setTableArea(areaReq);

        requestObject.setContent(req);


        String json = new Gson().toJson(requestObject);
        Log.i("txg", "桌台 请求JSON字符串" + json);


        // The endpoint is written inline here, while dishLoad takes its from GlobalConstants.
        String url = "https://api.example/CalmRouter/on_mobile/table/list";
        Request<String> req2 = NoHttp.createStringRequest(url, RequestMethod.POST);
        req2.setDefineRequestBodyForJson(json);
        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        // Same listener shape as dishLoad: log and toast on success, log only on failure.
        requestQueue.add(0, req2, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                System.out.print(what);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.i("txg", "onSucceed：" + response.get());

                Toast.makeText(MainActivity.this, response.get(), Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Log.i("txg", " onFailed：" + response.get());
            }

            @Override
            public void onFinish(int what) {
                System.out.print(what);
            }
        });
    }

    /**
     * Returns the raw RequestObject type so that dishLoad and tableLoad can assign it to
     * RequestObject<DishReq> and RequestObject<TableReq> by unchecked conversion. The device, app,
     * version, brand, shop and user fields are all fixed values.
     */
    private RequestObject getRequstCommon() {
        RequestObject<DishReq> requestObject = new RequestObject<>();
        requestObject.setDeviceID("b8:bc:1b:f8:18:32");
        requestObject.setSystemType("android");
        // Concatenating with an empty string turns the int 8 into the string "8".
        requestObject.setAppType(8 + "");
        requestObject.setVersionName("3.8.0");
        requestObject.setVersionCode("2110030800");

        requestObject.setBrandID(4891L);
        requestObject.setShopID("810004427");

        requestObject.setUserId("88888911599");
        return requestObject;
    }


    /**
     * Sends the device parameters as request fields, and JavaBeanRequest turns the reply into a
     * RespPadInfo. app_type and ov come from SystemUtil, while mac and p are fixed.
     */
    public void macLoad(View view) {
        String url = "http://test.example/version/checkSyncWithPrinter";
        Request<RespPadInfo> oRequest = new JavaBeanRequest<>(url, RespPadInfo.class);

        oRequest.set("app_type", SystemUtil.getAppType());

        oRequest.set("mac", "5c412e72-e1d4-4c85-adb5-679346dadef5");

        oRequest.set("ov", SystemUtil.getVersionCode());
        oRequest.set("p", "ios");
        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        requestQueue.add(0, oRequest, new OnResponseListener<RespPadInfo>() {
            @Override
            public void onStart(int what) {
                System.out.print(what);
            }

            @Override
            public void onSucceed(int what, Response<RespPadInfo> response) {
                Log.i("txg", "onSucceed：" + response.get());

                RespPadInfo padInfo = response.get();

                // Status 0 counts as success, and the parsed info is then kept on the application
                // object. Any other status with a body shows the server's message, and a null body
                // shows nothing.
                if (padInfo != null && padInfo.getStatus() == 0) {
                    DinnerApplication.getInstance().setPadInfo(padInfo);
                    DinnerApplication.getInstance().getPadInfo().getCommercialGroupName();
                } else {
                    if (padInfo != null) {
                        Toast.makeText(MainActivity.this, padInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }




            }

            @Override
            public void onFailed(int what, Response<RespPadInfo> response) {
                Log.i("txg", " onFailed：" + response.get());
            }

            @Override
            public void onFinish(int what) {
                System.out.print(what);
            }
        });
    }

    /**
     * Opens PadInfoActivity on top of this screen.
     */
    public void startInfo(View v) {
        startActivity(new Intent(this, PadInfoActivity.class));
    }

    /**
     * Opens BeginActivity on top of this screen.
     */
    public void gotoStartActivity(View view) {
        startActivity(new Intent(this, BeginActivity.class));
    }

    /**
     * Shows a keypad dialog. Each key appends its label to one input field, the delete key removes
     * the last character, and confirm parses the text as a weight.
     */
    public void showDialog(View view) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_weight_scale_input, null);
        final Dialog dialog = new Dialog(this,R.style.mainDialogTheme);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This single EditText is shared by the key, delete and confirm listeners below.
        final EditText weightInput = (EditText) dialogView.findViewById(R.id.dialog_weight_input_text);
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(v instanceof TextView){
                    TextView item = (TextView)v;
                    // getText returns the field's Editable, and append changes it in place before
                    // setText stores it again. The cursor is then moved to the end so later keys
                    // keep appending.
                    weightInput.setText(weightInput.getText().append(item.getText()));
                    weightInput.setSelection(weightInput.getText().length());
                }

            }
        };

        // Walks exactly two levels: each LinearLayout row inside the main layout, then every child
        // of that row. Views nested deeper get no listener, and children that are not TextViews
        // are ignored by the listener's type check.
        View rootView = dialogView.findViewById(R.id.dialog_weight_input_main);
        if(rootView instanceof  LinearLayout){
            LinearLayout root = (LinearLayout)rootView;
            for(int i = 0; i < root.getChildCount(); i++){
                View child = root.getChildAt(i);
                if(child instanceof LinearLayout){
                    LinearLayout targetChild = (LinearLayout) child;
                    for(int j= 0; j < targetChild.getChildCount(); j++){
                        targetChild.getChildAt(j).setOnClickListener(listener);
                    }
                }
            }
        }
        dialogView.findViewById(R.id.dialog_input_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence chars = weightInput.getText();
                // On an empty field the delete key does nothing, which keeps subSequence from
                // being called with an end of -1.
                if(chars.length() > 0){
                    CharSequence temp = chars.subSequence(0,chars.length() -1);
                    weightInput.setText(temp);
                    weightInput.setSelection(weightInput.getText().length());
                }
            }
        });
        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text goes through Double first, so BigDecimal.valueOf gets Double's
                    // canonical form: "2." becomes 2.0 and "1.5" stays 1.5. Empty text, "." or
                    // "1.2.3" throw NumberFormatException, so the error toast shows and the dialog
                    // stays open.
                    BigDecimal weight = BigDecimal.valueOf(Double.valueOf(weightInput.getText().toString()).doubleValue());
                    Toast.makeText(MainActivity.this, weight.toString(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }catch(NumberFormatException e){
                    Toast.makeText(MainActivity.this, R.string.weight_input_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shown only after every listener is attached, so no key can be pressed before it is
        // wired.
        dialog.show();
    }
}
