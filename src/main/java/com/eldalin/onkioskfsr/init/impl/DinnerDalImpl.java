/*
 * Client-side request layer for the dine-in flow. Each method sends one server request covering
 * tables, dishes, trades (open, order, modify, clear, merge, move), payments, printing, customers
 * or waiter calls. Most methods hand OpsRequest a tag, a URL read from GlobalConstants, the
 * request object, an expected response type and the caller's OnResponseListener, and the listener
 * receives the outcome. Methods named Sync go through OpsRequest's sync factories instead and
 * carry no tag. A few payment and trade methods build a JavaBeanRequest themselves and either run
 * it blocking through NoHttp or add it to MyNoHttp's request queue. The class declares no fields
 * of its own, so every call stands alone.
 */
package com.eldalin.onkioskfsr.init.impl;

import com.eldalin.onkioskfsr.callwaiter.CallWaiterCreateReq;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterInfo;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterQueryReq;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.JavaBeanRequest;
import com.eldalin.onkioskfsr.common.MyNoHttp;
import com.eldalin.onkioskfsr.common.OpsRequest;
import com.eldalin.onkioskfsr.common.entity.DishContent;
import com.eldalin.onkioskfsr.common.entity.DishReq;
import com.eldalin.onkioskfsr.common.entity.TableInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.BatchHurryReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.BatchUpdateExtraFeeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearTableReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearTableResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ClearingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CloudPrintReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CookDishReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GeneratePayUrlReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GeneratePayUrlResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetWechatPayUrlReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GetWechatPayUrlResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MergeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OfflineCashPayReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OpenTableReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OpenTableResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OrderPayStatusResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OrderingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OrderingResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.PrintPrepareTradeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.PrintPrepareTradeResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.RefundDishReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ShopPayModeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ShopPayModeResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableDetailReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableIdReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableIdResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeCustomerUnBindReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeItemOperation;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeItemOperationsReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLabelReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLabelResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TurnTableReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.UpdatePeopleCountReq;
import com.eldalin.onkioskfsr.customer.Customer;
import com.eldalin.onkioskfsr.customer.CustomerQueryReq;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.dal.DinnerDal;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * DinnerDal implementation handed out by OperatesFactory.create when DinnerDal.class is asked for;
 * every public method maps one request type to one URL and one expected response shape.
 */
public class DinnerDalImpl extends AbstractOpeartesImpl implements DinnerDal {

    /**
     * Only forwards the context wrapper to AbstractOpeartesImpl; OperatesFactory builds that
     * wrapper around an Android Context.
     */
    public DinnerDalImpl(IOperates.ImplContext context) {
        super(context);
    }

    /**
     * Async table and area load. The literal tag "tableAndArea" given to OpsRequest is also
     * returned, so the caller holds the same key the request was created with, whatever the
     * outcome.
     */
    @Override
    public String tableDataLoad(TableAndAreaReq tableAndAreaReq, OnResponseListener<ResponseObject<TableAndAreaResp>> listener) {
        String tag = "tableAndArea";
        // The URL is read from GlobalConstants on every call rather than kept in this class.
        String url = GlobalConstants.getTABLE_LIST_URL();
        OpsRequest.createRequest(tag,
                url,
                tableAndAreaReq,
                OpsRequest.<ResponseObject<TableAndAreaResp>>getResponseType(TableAndAreaResp.class),
                listener);
        return tag;
    }

    /**
     * Sync counterpart of tableDataLoad with the same URL and response type; createSyncRequest
     * takes no tag, so nothing is returned and the listener is the only way to see the result.
     */
    public void tableDataSyncLoad(TableAndAreaReq tableAndAreaReq, OnResponseListener<ResponseObject<TableAndAreaResp>> listener) {
        String url = GlobalConstants.getTABLE_LIST_URL();
        OpsRequest.createSyncRequest(url,
                tableAndAreaReq,
                OpsRequest.<ResponseObject<TableAndAreaResp>>getResponseType(TableAndAreaResp.class),
                listener);
    }

    /**
     * Deprecated, while tableDetailSyncLoad, which uses the same URL and response type, is not.
     * getListContentResponseType is used because the payload is an ArrayList of TableInfo rather
     * than a single object.
     */
    @Override
    @Deprecated
    public String tableDetailLoad(TableDetailReq tableDetailReq, OnResponseListener<ResponseObject<ArrayList<TableInfo>>> listener) {
        // getTradeDetail creates its request under this same "tableDetail" tag, so the tag alone
        // does not tell the two apart.
        String tag = "tableDetail";
        String url = GlobalConstants.getTABLE_DETAIL_LIST_URL();
        OpsRequest.createRequest(tag,
                url,
                tableDetailReq,
                OpsRequest.<ResponseObject<ArrayList<TableInfo>>>getListContentResponseType(TableInfo.class),
                listener);
        return tag;
    }

    public void tableDetailSyncLoad(TableDetailReq tableDetailReq, OnResponseListener<ResponseObject<ArrayList<TableInfo>>> listener) {
        String url = GlobalConstants.getTABLE_DETAIL_LIST_URL();
        OpsRequest.createSyncRequest(url,
                tableDetailReq,
                OpsRequest.<ResponseObject<ArrayList<TableInfo>>>getListContentResponseType(TableInfo.class),
                listener);
    }

    /**
     * Deprecated like tableDetailLoad. The response type here is built with getContentResponseType
     * parameterised on DishContent itself, while the listener is typed to receive
     * ResponseObject<DishContent>.
     */
    @Override
    @Deprecated
    public String dishDataLoad(DishReq dishReq, OnResponseListener<ResponseObject<DishContent>> listener) {
        String tag = "dish";
        String url = GlobalConstants.getDISH_LIST_URL();
        OpsRequest.createRequest(tag,
                url,
                dishReq,
                OpsRequest.<DishContent>getContentResponseType(DishContent.class),
                listener);
        return tag;
    }

    /**
     * Sync dish load that skips typed parsing: createStringSyncRequest gives the listener the body
     * as a String, so decoding is left to the caller.
     */
    public void dishDataSyncLoad(DishReq dishReq, OnResponseListener<String> listener) {
        String url = GlobalConstants.getDISH_LIST_URL();
        OpsRequest.createStringSyncRequest(url, dishReq, listener);
    }

    /**
     * Async request whose result is parsed as ResponseObject<TradeLabelResp>; returns its tag like
     * the other String-returning methods.
     */
    public String checkTradeCount(TradeLabelReq tradeLabelReq, OnResponseListener<ResponseObject<TradeLabelResp>> listener) {
        String tag = "checkTradeCount";
        String url = GlobalConstants.getCHECK_TRADE_COUNT_URL();
        OpsRequest.createRequest(tag,
                url,
                tradeLabelReq,
                OpsRequest.<ResponseObject<TradeLabelResp>>getResponseType(TradeLabelResp.class),
                listener);
        return tag;
    }

    /**
     * Sends the OpenTableReq to the open-trade URL; the OpenTableResp in the reply comes back
     * through the listener, and the tag "openTable" is returned at once.
     */
    public String openTable(OpenTableReq openTableReq, OnResponseListener<ResponseObject<OpenTableResp>> listener) {
        String tag = "openTable";
        String url = GlobalConstants.getOPEN_TRADE_URL();
        OpsRequest.createRequest(tag,
                url,
                openTableReq,
                OpsRequest.<ResponseObject<OpenTableResp>>getResponseType(OpenTableResp.class),
                listener);
        return tag;
    }

    /**
     * Targets the trade detail URL but reuses the "tableDetail" tag of tableDetailLoad.
     */
    public String getTradeDetail(TradeDetailReq tradeDetailReq, OnResponseListener<ResponseObject<TradeDetailResp>> listener) {
        String tag = "tableDetail";
        String url = GlobalConstants.getGET_TRADE_DETAIL_URL();
        OpsRequest.createRequest(tag,
                url,
                tradeDetailReq,
                OpsRequest.<ResponseObject<TradeDetailResp>>getResponseType(TradeDetailResp.class),
                listener);
        return tag;
    }

    /**
     * ordering and modifyOrder take the same OrderingReq and expect the same OrderingResp; only
     * the URL and the tag differ, so one request object can be sent to either.
     */
    public String ordering(OrderingReq orderingReq, OnResponseListener<ResponseObject<OrderingResp>> listener) {
        String tag = "ordering";
        String url = GlobalConstants.getTRADE_ORDERING_URL();
        OpsRequest.createRequest(tag,
                url,
                orderingReq,
                OpsRequest.<ResponseObject<OrderingResp>>getResponseType(OrderingResp.class),
                listener);
        return tag;
    }

    /**
     * Same request and response shape as ordering, sent to the modify URL under the tag
     * "modifyOrder".
     */
    public String modifyOrder(OrderingReq orderingReq, OnResponseListener<ResponseObject<OrderingResp>> listener) {
        String tag = "modifyOrder";
        String url = GlobalConstants.getTRADE_MODIFY_URL();
        OpsRequest.createRequest(tag,
                url,
                orderingReq,
                OpsRequest.<ResponseObject<OrderingResp>>getResponseType(OrderingResp.class),
                listener);
        return tag;
    }

    /**
     * Result parsed as ResponseObject<PrintPrepareTradeResp> and delivered to the listener; the
     * tag is returned.
     */
    public String printPrepareTrade(PrintPrepareTradeReq req, OnResponseListener<ResponseObject<PrintPrepareTradeResp>> listener) {
        String tag = "printPrepareTrade";
        String url = GlobalConstants.getPRINT_PRAPARE_TRADE_URL();
        OpsRequest.createRequest(tag,
                url,
                req,
                OpsRequest.<ResponseObject<PrintPrepareTradeResp>>getResponseType(PrintPrepareTradeResp.class),
                listener);
        return tag;
    }

    /**
     * Sends the ClearTableReq to the clear-table URL; the ClearTableResp arrives through the
     * listener.
     */
    public String clearTable(ClearTableReq clearTableReq, OnResponseListener<ResponseObject<ClearTableResp>> listener) {
        String tag = "clearTable";
        String url = GlobalConstants.getCLEAR_TABLE_URL();
        OpsRequest.createRequest(tag,
                url,
                clearTableReq,
                OpsRequest.<ResponseObject<ClearTableResp>>getResponseType(ClearTableResp.class),
                listener);
        return tag;
    }

    /**
     * The reply payload is typed as a plain String, so any structure inside it is left to the
     * caller.
     */
    public String extraCharge(BatchUpdateExtraFeeReq batchUpdateExtraFeeReq, OnResponseListener<ResponseObject<String>> listener) {
        String tag = "extraCharge";
        String url = GlobalConstants.getUPDATE_EXTRA_CHARGE_URL();
        OpsRequest.createRequest(tag,
                url,
                batchUpdateExtraFeeReq,
                OpsRequest.<ResponseObject<String>>getResponseType(String.class),
                listener);
        return tag;
    }

    /**
     * Customer lookup; the reply is parsed as a single Customer inside ResponseObject.
     */
    public String queryCustomer(CustomerQueryReq customerQueryReq, OnResponseListener<ResponseObject<Customer>> listener) {
        String tag = "queryCustomer";
        String url = GlobalConstants.getCUSTOMER_QUERY_URL();
        OpsRequest.createRequest(tag,
                url,
                customerQueryReq,
                OpsRequest.<ResponseObject<Customer>>getResponseType(Customer.class),
                listener);
        return tag;
    }

    /**
     * Payload typed as Object, so the listener gets the response wrapper without a specific model
     * for its content.
     */
    public String createCallWaiter(CallWaiterCreateReq callWaiterCreateReq, OnResponseListener<ResponseObject<Object>> listener) {
        String tag = "createCallWaiter";
        String url = GlobalConstants.getCREATE_CALL_WAITER_URL();
        OpsRequest.createRequest(tag,
                url,
                callWaiterCreateReq,
                OpsRequest.<ResponseObject<Object>>getResponseType(Object.class),
                listener);
        return tag;
    }

    /**
     * Sync only, with no async twin here; the list response type is built with the type argument
     * List<CallWaiterInfo>, while the listener expects ResponseObject<List<CallWaiterInfo>>.
     */
    public void queryCallWaiterSync(CallWaiterQueryReq callWaiterQueryReq, OnResponseListener<ResponseObject<List<CallWaiterInfo>>> listener) {
        String url = GlobalConstants.getQUERY_CALL_WAITER_URL();
        OpsRequest.createSyncRequest(url,
                callWaiterQueryReq,
                OpsRequest.<List<CallWaiterInfo>>getListContentResponseType(CallWaiterInfo.class),
                listener);
    }

    /**
     * Creates its request under the tag "payModeList" but returns void, so the caller never
     * receives the tag.
     */
    public void payModeList(ShopPayModeReq spm, OnResponseListener<ResponseObject<ShopPayModeResp>> listener) {
        String tag = "payModeList";
        String url = GlobalConstants.GET_PAYMODE();
        OpsRequest.createRequest(tag,
                url,
                spm,
                OpsRequest.<ResponseObject<ShopPayModeResp>>getResponseType(ShopPayModeResp.class),
                listener);
    }

    /**
     * Sync twin of payModeList with the same URL and ShopPayModeResp type.
     */
    public void payModeListSync(ShopPayModeReq spm, OnResponseListener<ResponseObject<ShopPayModeResp>> listener) {
        String url = GlobalConstants.GET_PAYMODE();
        OpsRequest.createSyncRequest(url,
                spm,
                OpsRequest.<ResponseObject<ShopPayModeResp>>getResponseType(ShopPayModeResp.class),
                listener);
    }

    /**
     * Unlike most methods, the URL comes from the caller instead of GlobalConstants, so the same
     * call can target whichever payment endpoint the caller picks.
     */
    public void payQR(String url, GetWechatPayUrlReq getWechatPayUrlReq, OnResponseListener<ResponseObject<GetWechatPayUrlResp>> listener) {
        String tag = "payQR";
        OpsRequest.createRequest(tag,
                url,
                getWechatPayUrlReq,
                OpsRequest.<ResponseObject<GetWechatPayUrlResp>>getResponseType(GetWechatPayUrlResp.class),
                listener);
    }

    /**
     * Same caller-supplied URL pattern as payQR, with a GeneratePayUrlReq body and a
     * GeneratePayUrlResp reply.
     */
    public void payQRByOrder(String url, GeneratePayUrlReq generatePayUrlReq, OnResponseListener<ResponseObject<GeneratePayUrlResp>> listener) {
        String tag = "payQRByOrder";
        OpsRequest.createRequest(tag,
                url,
                generatePayUrlReq,
                OpsRequest.<ResponseObject<GeneratePayUrlResp>>getResponseType(GeneratePayUrlResp.class),
                listener);
    }

    /**
     * Blocking pay-status check that skips OpsRequest and drives NoHttp directly, then reports to
     * the listener itself.
     */
    public void payStatusSync(long mTradeId, OnResponseListener<ResponseObject<OrderPayStatusResp>> listener) {
        JavaBeanRequest request = JavaBeanRequest.createRequest(GlobalConstants.getOrderStatus(), RequestMethod.POST, OrderPayStatusResp.class);
        // The trade id alone is the request body.
        request.setReqBodyJson(mTradeId);
        request.setIsCommonJson(true);
        // startRequestSync holds the calling thread until a response or failure is available.
        Response<ResponseObject<OrderPayStatusResp>> response = NoHttp.<ResponseObject<OrderPayStatusResp>>startRequestSync(request);
        // A null listener is accepted: the request still runs, but its outcome is dropped.
        if (null != listener) {
            // Success is judged only by whether a parsed body exists, not by any status inside it;
            // both branches pass what=0.
            if (response.get() != null) {
                listener.onSucceed(0, response);
            } else {
                listener.onFailed(0, response);
            }
        }
    }

    /**
     * Async twin of payStatusSync with the same URL and body; the queue delivers the response to
     * the listener with what=0.
     */
    public void payStatus(long mTradeId, OnResponseListener<ResponseObject<OrderPayStatusResp>> listener) {
        JavaBeanRequest request = JavaBeanRequest.createRequest(GlobalConstants.getOrderStatus(), RequestMethod.POST, OrderPayStatusResp.class);
        request.setReqBodyJson(mTradeId);
        request.setIsCommonJson(true);
        // 4000 ms for reading and 4000 ms for connecting; these are the only timeouts set anywhere
        // in this class, so a status check can give up after about 4 s per phase.
        request.setReadTimeout(4000);
        request.setConnectTimeout(4000);
        MyNoHttp.getRequestQueue().add(0, request, listener);
    }

    /**
     * Reply typed as String content; the tag "cloudPrint" is returned.
     */
    public String cloudPrint(CloudPrintReq req, OnResponseListener<ResponseObject<String>> listener) {
        String tag = "cloudPrint";
        String url = GlobalConstants.getCLOUD_PRINT_URL();
        OpsRequest.createRequest(tag,
                url,
                req,
                OpsRequest.<String>getContentResponseType(String.class),
                listener);
        return tag;
    }

    /**
     * Shares one pattern with tradeClearing, offlineCashPay and refundDish: a POST JavaBeanRequest
     * parsed into the raw ResponseObject class, JSON body flagged as common, added to MyNoHttp's
     * queue with what=0, and no tag returned.
     */
    public void tradeCustomerUnBind(TradeCustomerUnBindReq customerUnBindReq, OnResponseListener<ResponseObject> listener) {
        JavaBeanRequest request = JavaBeanRequest.createRequest(GlobalConstants.getCustomerUnBindURL(), RequestMethod.POST, ResponseObject.class);
        request.setReqBodyJson(customerUnBindReq);
        request.setIsCommonJson(true);
        MyNoHttp.getRequestQueue().add(0, request, listener);
    }

    /**
     * Same raw ResponseObject queue pattern as tradeCustomerUnBind, posting the ClearingReq to the
     * clearing URL.
     */
    public void tradeClearing(ClearingReq clearingReq, OnResponseListener<ResponseObject> listener) {
        JavaBeanRequest request = JavaBeanRequest.createRequest(GlobalConstants.getClearingURL(), RequestMethod.POST, ResponseObject.class);
        request.setReqBodyJson(clearingReq);
        request.setIsCommonJson(true);
        MyNoHttp.getRequestQueue().add(0, request, listener);
    }

    /**
     * Same queue pattern, posting the OfflineCashPayReq; no timeouts are set, unlike payStatus.
     */
    public void offlineCashPay(OfflineCashPayReq ocr, OnResponseListener<ResponseObject> listener) {
        JavaBeanRequest request = JavaBeanRequest.createRequest(GlobalConstants.getOfflineCashPay(), RequestMethod.POST, ResponseObject.class);
        request.setReqBodyJson(ocr);
        request.setIsCommonJson(true);
        MyNoHttp.getRequestQueue().add(0, request, listener);
    }

    /**
     * Same queue pattern, posting the RefundDishReq to the refund URL.
     */
    public void refundDish(RefundDishReq refundDishReq, OnResponseListener<ResponseObject> listener) {
        JavaBeanRequest request = JavaBeanRequest.createRequest(GlobalConstants.getRefundDish_URL(), RequestMethod.POST, ResponseObject.class);
        request.setReqBodyJson(refundDishReq);
        request.setIsCommonJson(true);
        MyNoHttp.getRequestQueue().add(0, request, listener);
    }

    /**
     * Loads the list of TradeItemOperation entries under the tag "config"; the tag is not
     * returned.
     */
    public void getOperationConfig(TradeItemOperationsReq req, OnResponseListener<ResponseObject<ArrayList<TradeItemOperation>>> listener) {
        String url = GlobalConstants.getOperationConfig_URL();
        String tag = "config";
        OpsRequest.createRequest(tag,
                url,
                req,
                OpsRequest.<ArrayList<TradeItemOperation>>getListContentResponseType(TradeItemOperation.class),
                listener);
    }

    /**
     * Cooking request under the tag "cookDish", with a String payload in the reply.
     */
    public void cookDish(CookDishReq cookDishReq, OnResponseListener<ResponseObject<String>> listener) {
        String tag = "cookDish";
        String url = GlobalConstants.getOperationCooking_URL();
        OpsRequest.createRequest(tag,
                url,
                cookDishReq,
                OpsRequest.<String>getContentResponseType(String.class),
                listener);
    }

    /**
     * Reuses the "cookDish" tag of cookDish while posting to the batch hurry URL.
     */
    public void batchHurryDish(BatchHurryReq hurryReq, OnResponseListener<ResponseObject<String>> listener) {
        String tag = "cookDish";
        String url = GlobalConstants.getBatchHurryUrl();
        OpsRequest.createRequest(tag,
                url,
                hurryReq,
                OpsRequest.<String>getContentResponseType(String.class),
                listener);
    }

    /**
     * Sync twin of getTableInfoList: same URL and TradeLableListResp type, with no tag.
     */
    public void getTableInfoListSync(TradeLableListReq req, OnResponseListener<ResponseObject<TradeLableListResp>> listener) {
        String url = GlobalConstants.getTradeInfoListURL();
        OpsRequest.createSyncRequest(url,
                req,
                OpsRequest.<ResponseObject<TradeLableListResp>>getResponseType(TradeLableListResp.class),
                listener);
    }

    /**
     * Async version under the tag "getTableInfoList"; the tag is not returned.
     */
    public void getTableInfoList(TradeLableListReq req, OnResponseListener<ResponseObject<TradeLableListResp>> listener) {
        String tag = "getTableInfoList";
        String url = GlobalConstants.getTradeInfoListURL();
        OpsRequest.createRequest(tag,
                url,
                req,
                OpsRequest.<ResponseObject<TradeLableListResp>>getResponseType(TradeLableListResp.class),
                listener);
    }

    /**
     * Takes a TurnTableReq and posts it to the label exchange URL; the reply is typed as String
     * content.
     */
    public void tradeLableExchange(TurnTableReq req, OnResponseListener<ResponseObject<String>> listener) {
        String tag = "tradeLableExchange";
        String url = GlobalConstants.getLableExchangeURL();
        OpsRequest.createRequest(tag,
                url,
                req,
                OpsRequest.<String>getContentResponseType(String.class),
                listener);
    }

    /**
     * Merge request with a String payload in the reply; void, so the tag stays internal.
     */
    public void mergeOrderReq(MergeReq req, OnResponseListener<ResponseObject<String>> listener) {
        String tag = "mergeOrderReq";
        String url = GlobalConstants.getMergeOrderURL();
        OpsRequest.createRequest(tag,
                url,
                req,
                OpsRequest.<String>getContentResponseType(String.class),
                listener);
    }

    /**
     * Posts to the people-count URL but reuses the "tradeLableExchange" tag of tradeLableExchange.
     */
    public void updatePeopleCount(UpdatePeopleCountReq req, OnResponseListener<ResponseObject<String>> listener) {
        String tag = "tradeLableExchange";
        String url = GlobalConstants.getUpdatePeopleCountURL();
        OpsRequest.createRequest(tag,
                url,
                req,
                OpsRequest.<String>getContentResponseType(String.class),
                listener);
    }

    /**
     * Returns the tag "partInfo"; the reply is parsed as a list of TableIdResp.
     */
    public String partInfo(TableIdReq tableIdReq, OnResponseListener<ResponseObject<List<TableIdResp>>> listener) {
        String tag = "partInfo";
        String url = GlobalConstants.getTABLE_PART_INFO_URL();
        OpsRequest.createRequest(tag,
                url,
                tableIdReq,
                OpsRequest.<List<TableIdResp>>getListContentResponseType(TableIdResp.class),
                listener);
        return tag;
    }

}
