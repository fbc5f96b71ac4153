/*
 * Tracks one kiosk table's call-the-waiter request from the guest's tap until a waiter's response
 * is seen. callWaiter builds a create request from the current table and sends it. Its response
 * callback updates the shared status and, when the server accepts the call, remembers the
 * request's uuid. isGotCallWaiterFeedBack later queries the table's recent call records and
 * reports feedback only when a record carries that remembered uuid. clear then resets everything
 * and broadcasts a confirmation. All state lives in one process-wide instance, so every caller
 * sees the same status, uuid and record list.
 */
package com.eldalin.onkioskfsr.callwaiter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 呼叫服务员管理类
 */

public class CallWaiterManager {
    /**
     * Status moves from NONE to USER_CALLED when a request is issued, then to SERVER_SUCCESS once
     * the server accepts it or reports it as already made. It becomes WAITER_CONFIRMED when a
     * matching record is found; failures and clear return it to NONE.
     */
    public static final int CALL_WAITER_STATUS_NONE = 0;
    public static final int CALL_WAITER_STATUS_USER_CALLED = 1;
    public static final int CALL_WAITER_STATUS_SERVER_SUCCESS = 2;
    public static final int CALL_WAITER_STATUS_WAITER_CONFIRMED = 3;

    private Context context;
    private static CallWaiterManager instance;
    /**
     * Holds the last record list fetched by queryCallWaiterSync; each usable response replaces it
     * wholesale, and clear empties it.
     */
    private List<CallWaiterInfo> callWaiterInfoList;
    /**
     * Empty means no accepted request is being watched; in that case findCallWaiter returns false
     * and clear skips the broadcast.
     */
    private String currentUUid;
    private int status;
    /**
     * Starts true and is only read or changed through the accessors below.
     */
    private boolean isWindowOpen;

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls build only
     * one.
     */
    public static synchronized CallWaiterManager getInstance() {
        if (instance == null) {
            instance = new CallWaiterManager();
        }
        return instance;
    }

    private CallWaiterManager() {
        context = DinnerApplication.getInstance();
        callWaiterInfoList = new ArrayList<CallWaiterInfo>();
        currentUUid = ""; // 当前活动窗口发送的请求uuid
        status = CALL_WAITER_STATUS_NONE;
        isWindowOpen = true;
    }

    /** 发起呼叫服务员请求 */
    public void callWaiter(final CallWaiterListener listener) {
        // Calls made without a reason fall back to the OTHER code.
        callWaiter(listener, CallWaiterCode.OTHER);
    }

    /**
     * With no table info the call fails at once, before any network work, and the listener gets
     * onFailed.
     */
    public void callWaiter(final CallWaiterListener listener,
            CallWaiterCode callWaiterCode) {
        TableInfoUI tableInfo = DinnerApplication.getInstance().getTabInfo();
        if (null == tableInfo) {
            status = CALL_WAITER_STATUS_NONE;
            if (null != listener) {
                listener.onFailed();
            }
            return;
        }
        CallWaiterCreateReq req = new CallWaiterCreateReq();
        req.setTableId(tableInfo.getId());
        req.setTableAreaId(tableInfo.getAreaId());
        req.setTableName(tableInfo.getTableName());
        req.setTableAreaName(tableInfo.getAreaName());
        req.setContent(callWaiterCode.content());
        req.setContentCode(callWaiterCode.contentCode());
        req.setSource(19);
        // A fresh id is made for each request. It becomes currentUUid only if the server answers
        // 1000, so later lookups match this exact call.
        final String tempUUid = SystemUtil.genOnlyIdentifier();
        req.setUuid(tempUUid);

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });

        OnResponseListener<ResponseObject<Object>> OnResponseListener = new OnResponseListener<ResponseObject<Object>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onFailed(int what, Response<ResponseObject<Object>> response) {
                status = CALL_WAITER_STATUS_NONE;
                if (null != listener) {
                    listener.onFailed();
                }
            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<Object>> response) {
                if (null != response && null != response.get()) {
                    ResponseObject<Object> responseObject = response.get();
                    // 1000 is the only code treated as a new, accepted call. 1501 sets the status
                    // to SERVER_SUCCESS but leaves currentUUid unchanged, so a duplicate is
                    // matched against the uuid of the earlier accepted call.
                    if (responseObject.getStatusCode() == 1000) {
                        status = CALL_WAITER_STATUS_SERVER_SUCCESS;
                        currentUUid = tempUUid;
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    } else if (responseObject.getStatusCode() == 1501) {
                        // 该桌此次已通知服务员，请勿重复请求
                        status = CALL_WAITER_STATUS_SERVER_SUCCESS;
                        if (null != listener) {
                            listener.onDuplicated();
                        }
                    } else {
                        // 呼叫服务员失败的其他后台异常
                        status = CALL_WAITER_STATUS_NONE;
                        Log.d("CallWaiterManager", "callwaiter, unhandled case");
                        if (null != listener) {
                            listener.onFailed();
                        }
                    }
                } else {
                    // 呼叫服务员ResponseObject为空的case
                    status = CALL_WAITER_STATUS_NONE;
                    if (null != listener) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.createCallWaiter(req, OnResponseListener);
        // Marks the call as pending once it has been issued; the callbacks above later overwrite
        // this with SERVER_SUCCESS or NONE.
        status = CALL_WAITER_STATUS_USER_CALLED;
    }

    /** 判断用户呼叫服务员之后是否得到了反馈 */
    public boolean isGotCallWaiterFeedBack() {
        // Refreshes callWaiterInfoList with records of status "2" before searching it. The search
        // sees the new records only if the query's callback has run by the time findCallWaiter
        // starts.
        queryCallWaiterSync("2");

        boolean isGot = findCallWaiter();
        if (isGot) {
            // Only a match advances the status; a miss leaves the current status as it is.
            status = CALL_WAITER_STATUS_WAITER_CONFIRMED;
        }

        return isGot;
    }

    /** 同步主动获取呼叫服务员列表 */
    private void queryCallWaiterSync(String bizStatus) {
        // The window covers the last two hours up to now, for the current table only. For example,
        // a call at 14:30 asks for calls made from 12:30 to 14:30.
        CallWaiterQueryReq req = new CallWaiterQueryReq();
        Calendar start = Calendar.getInstance();
        // 2小时
        start.add(Calendar.HOUR_OF_DAY, -2);
        req.setCallStartTime(start.getTimeInMillis());
        req.setCallEndTime(System.currentTimeMillis());
        req.setTableId(DinnerApplication.getInstance().getTabId());
        req.setBizStatus(bizStatus);

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });

        OnResponseListener<ResponseObject<List<CallWaiterInfo>>> listener = new OnResponseListener<ResponseObject<List<CallWaiterInfo>>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<List<CallWaiterInfo>>> response) {
                // Error responses keep the previous list instead of clearing it, so the next
                // search still runs against the older records.
                if (null == response || false == ResponseObject.isOk(response.get())) {
                    Log.d("CallWaiterManager", "queryCallWaiterSync onSucceed but error");
                    return;
                }

                List<CallWaiterInfo> infoArray = response.get().getContent();

                if (null != infoArray) {
                    callWaiterInfoList.clear();
                    callWaiterInfoList.addAll(infoArray);
                } else {
                    Log.d("CallWaiterManager", "queryCallWaiterSync onSucceed but error");
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<List<CallWaiterInfo>>> response) {
                Log.d("CallWaiterManager", "queryCallWaiterSync onFailed");
            }

            @Override
            public void onFinish(int what) {

            }
        };
        dinnerDal.queryCallWaiterSync(req, listener);
    }

    /** 在callWaiterInfoList里面找出与currentUUid相同的callWaiter */
    private boolean findCallWaiter() {
        boolean isFound = false;

        if (TextUtils.isEmpty(currentUUid)) {
            return isFound;
        }

        int endIndex = callWaiterInfoList.size() - 1;
        for (int i = endIndex; i > -1; --i) {
            CallWaiterInfo info = callWaiterInfoList.get(i);
            if (currentUUid.equals(info.getUuid())) {
                isFound = true;
                Log.d("CallWaiterManager", "find a matched callWaiter");
                break;
            }
        }

        return isFound;
    }

    /**
     * 清除当前的呼叫服务员状态
     */
    public void clear() {
        if (!TextUtils.isEmpty(currentUUid)) {
            currentUUid = ""; // 不再关心之前的请求
            // 广播呼叫服务员已确认
            context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.CALL_WAITER_CONFIRM"));
        }
        callWaiterInfoList.clear();
        status = CALL_WAITER_STATUS_NONE;
    }

    public int getStatus() {
        return status;
    }

    public boolean isWindowOpen() {
        return isWindowOpen;
    }

    public void setWindowOpen(boolean windowOpen) {
        isWindowOpen = windowOpen;
    }

    /**
     * Receives the result of callWaiter. onSuccess is called for code 1000 and onDuplicated for
     * 1501. onFailed is called otherwise, including for missing table info, a network failure or
     * an empty response.
     */
    public interface CallWaiterListener {
        void onSuccess();

        void onFailed();

        void onDuplicated();
    }

    /**
     * Sets the reason sent with a call: content goes into the request's content field and
     * contentCode into its content code field.
     */
    public enum CallWaiterCode {

        /*
         * [1,催菜][2,倒茶][3,结账][4,其它]
         */
        CUICAI("催菜", "1"), DAOCHA("倒茶", "2"), JIEZHANG("结账", "3"), OTHER("其他", "4");

        private String content;
        private String contentCode;

        CallWaiterCode(String content, String contentCode) {
            this.content = content;
            this.contentCode = contentCode;
        }

        public String content() {
            return content;
        }

        public String contentCode() {
            return contentCode;
        }
    }
}
