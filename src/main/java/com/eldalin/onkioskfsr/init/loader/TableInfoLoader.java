/*
 * Fetches per-table detail records for the current shop and stores them through DinnerSession,
 * then notifies the caller's listeners. The request holds only the shop id. The response list is
 * adjusted and committed before success() fires. When saving fails, the code calls onFailed with a
 * null response, so the caller receives failed() for both request and storage errors.
 */
package com.eldalin.onkioskfsr.init.loader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.TableInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableDetailReq;
import com.eldalin.onkioskfsr.init.DinnerSession;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

public class TableInfoLoader implements IDataLoader{

    /**
     * This loader always uses the synchronous DAL call and has no asynchronous variant.
     */
    public void load(final Context context, final ISuccessListener successListener,
                              final IFailedListener failedListener) {
        IOperates.ImplContext implContext = new IOperates.ImplContext() {

            @Override
            public Context getContext() {
                return context;
            }
        };
        DinnerDalImpl dinnerDal = new DinnerDalImpl(implContext);

        TableDetailReq tableDetailReq = new TableDetailReq();
        // The shop id must be a numeric string. Long.parseLong throws NumberFormatException for
        // null, empty or non-numeric input, and that happens before any request is made, so the
        // exception reaches the caller rather than failedListener.
        tableDetailReq.setShopId(Long.parseLong(DinnerApplication.getInstance().getShopId()));

        OnResponseListener<ResponseObject<ArrayList<TableInfo>>> responseResponseListener =
                new OnResponseListener<ResponseObject<ArrayList<TableInfo>>>() {

                    @Override
                    public void onStart(int i) {

                    }

                    @Override
                    public void onSucceed(int i, Response<ResponseObject<ArrayList<TableInfo>>> response) {
                        if(saveTableDetails(context, response)) {
                            if (successListener != null) {
                                successListener.success();
                            }
                            Log.d("TableInfoLoader", "请求成功：" + new Gson().toJson(response.get()));
                        }else {
                            // A null response routes save failures through the same failure
                            // callback as request failures.
                            onFailed(i, null);
                        }
                    }

                    @Override
                    public void onFailed(int i, Response<ResponseObject<ArrayList<TableInfo>>> response) {
                        if (failedListener != null) {
                            failedListener.failed();
                        }
                        Log.d("TableInfoLoader", "请求失败");
                    }

                    @Override
                    public void onFinish(int i) {

                    }
                };
        dinnerDal.tableDetailSyncLoad(tableDetailReq, responseResponseListener);
    }

    /**
     * Returns false for a null response, a status that is not OK, or null content. An empty list
     * still commits and returns true. Exceptions are printed and turned into false.
     */
    private boolean saveTableDetails(Context context, Response<ResponseObject<ArrayList<TableInfo>>> response) {
        try {
            if(response == null || !ResponseObject.isOk(response.get())){
                return false;
            }
            ArrayList<TableInfo> tableInfos = response.get().getContent();
            if(tableInfos == null){
                return false;
            }
            for(TableInfo tableInfo : tableInfos){
                // Copying tableId into id means every committed record has id equal to its
                // tableId.
                tableInfo.setId(tableInfo.getTableId());
            }
            DinnerSession dishSession = new DinnerSession();
            dishSession.commit(context, tableInfos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
