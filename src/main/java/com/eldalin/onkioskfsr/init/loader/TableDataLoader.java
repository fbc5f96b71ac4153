/*
 * Fetches tables and table areas from the server and stores them through DinnerSession, then
 * notifies the caller's listeners. For both tables and areas, the request carries the shop's init
 * flag together with the local maxId and maxDateTime values. The response listener saves the
 * result before reporting success. A save failure is sent into the same onFailed path as a request
 * failure, so the caller receives one failed() in either case. The isSync flag only chooses which
 * DinnerDalImpl method sends the request.
 */
package com.eldalin.onkioskfsr.init.loader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.TableArea;
import com.eldalin.onkioskfsr.common.entity.Tables;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaResp;
import com.eldalin.onkioskfsr.init.DinnerSession;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

public class TableDataLoader implements IDataLoader{
    public void load(final Context context, final ISuccessListener successListener
        ,final IFailedListener failedListener) {
        // The interface form always uses the synchronous DAL call.
        load(context, successListener, failedListener, true);
    }

    public void load (final Context context, final ISuccessListener successListener
        ,final IFailedListener failedListener, boolean isSync) {
        // DinnerDalImpl gets its context through this adapter, which returns the caller's context.
        IOperates.ImplContext implContext = new IOperates.ImplContext() {
    
            @Override
            public Context getContext() {
                return context;
            }
        };
        DinnerDalImpl dinnerDal = new DinnerDalImpl(implContext);

        TableAndAreaReq tableAndAreaReq = new TableAndAreaReq();
        TableAndAreaReq.Table table = new TableAndAreaReq.Table();
        // initValue is called separately here and for the area below, so each one does its own
        // ShopInit lookup.
        table.setIsInit(OnDataLoader.initValue());
        Tables tables = new Tables();
        table.setLastId(tables.maxId());
        table.setLastUpdateTime(tables.maxDateTime());
        tableAndAreaReq.setTable(table);
        TableArea tableAreas = new TableArea();
        TableAndAreaReq.TableArea tableArea = new TableAndAreaReq.TableArea();
        tableArea.setIsInit(OnDataLoader.initValue());
        tableArea.setLastId(tableAreas.maxId());
        tableArea.setLastUpdateTime(tableAreas.maxDateTime());
        tableAndAreaReq.setTableArea(tableArea);

        OnResponseListener<ResponseObject<TableAndAreaResp>> rl = new OnResponseListener<ResponseObject<TableAndAreaResp>>() {

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onSucceed(int i, Response<ResponseObject<TableAndAreaResp>> response) {
                // success() fires only after the save returns true, and the response is logged
                // after the callback.
                if(saveTableAndArea(context, response)){
                    if (successListener != null) {
                        successListener.success();
                    }
                    Log.d("TableDataLoader", "请求成功："+ new Gson().toJson(response.get()));
                }else {
                    // Passing a null response reuses the failure path, so failedListener also
                    // fires when parsing or saving fails.
                    onFailed(i, null);
                }
            }

            @Override
            public void onFailed(int i, Response<ResponseObject<TableAndAreaResp>> response) {
                Log.d("TableDataLoader", "请求失败");
                if (failedListener != null) {
                    failedListener.failed();
                }
            }

            @Override
            public void onFinish(int i) {

            }
        };
        // Both branches use the same listener; only the DAL method differs.
        if(isSync){
            dinnerDal.tableDataSyncLoad(tableAndAreaReq, rl);
        }else{
            dinnerDal.tableDataLoad(tableAndAreaReq, rl);
        }
    }

    /**
     * Returns false for a null response, a ResponseObject that is not OK, or null content. Any
     * exception thrown while saving is logged and also turns into false, so nothing propagates
     * into the listener.
     */
    private boolean saveTableAndArea(Context context, Response<ResponseObject<TableAndAreaResp>> response) {
        try {
            if(response == null || !ResponseObject.isOk(response.get())){
                return false;
            }
            TableAndAreaResp tableAndAreaResp = response.get().getContent();
            if(tableAndAreaResp == null){
                return false;
            }
            // Each area's status is copied from its isDelete value before commit. A null area list
            // skips this loop, and the response is still committed.
            if(tableAndAreaResp.getTableAreas() != null){
                for(TableArea tableArea : tableAndAreaResp.getTableAreas()){
                    tableArea.setStatus(tableArea.getIsDelete());
                }
            }
            DinnerSession dishSession = new DinnerSession();
            dishSession.commit(context, tableAndAreaResp);
            return true;
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), "保存桌台与区域信息失败");
        }
        return false;
    }
}
