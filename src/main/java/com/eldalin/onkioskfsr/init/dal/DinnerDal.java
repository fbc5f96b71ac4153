/*
 * Declares the remote loads for table areas, table details and dishes. Each method takes a request
 * object and a NoHttp OnResponseListener whose result wraps the payload in ResponseObject. The
 * payload types are the ones that DinnerSession's commit overloads save, and each method returns a
 * String.
 */
package com.eldalin.onkioskfsr.init.dal;

import com.eldalin.onkioskfsr.common.entity.DishContent;
import com.eldalin.onkioskfsr.common.entity.DishReq;
import com.eldalin.onkioskfsr.common.entity.TableInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableDetailReq;
import com.eldalin.onkioskfsr.init.IOperates;
import com.yolanda.nohttp.rest.OnResponseListener;

import java.util.ArrayList;

/**
 * 桌号数据接口
 */
public interface DinnerDal extends IOperates {

    public String tableDataLoad(TableAndAreaReq tableAndAreaReq, OnResponseListener<ResponseObject<TableAndAreaResp>> listener);

    public String tableDetailLoad(TableDetailReq tableDetailReq, OnResponseListener<ResponseObject<ArrayList<TableInfo>>> listener);

    public String dishDataLoad(DishReq dishReq, OnResponseListener<ResponseObject<DishContent>> listener);
}
