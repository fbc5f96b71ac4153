/*
 * Single shared helper for device activation. It builds three non-cancelable dialogs, sends four
 * HTTP checks or actions through the shared NoHttp request queue, and starts or stops a datagram
 * receive thread. Each request reports through a listener with a numeric type, and type 0 marks a
 * failed request in all four. validateVersionZone takes a RespPadInfo, such as the one
 * checkActivateStatus hands to onActivated, and passes it through on success. Received datagrams
 * reach the caller through a Handler created in receiveActivateMessage.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.JavaBeanRequest;
import com.eldalin.onkioskfsr.common.MyNoHttp;
import com.eldalin.onkioskfsr.common.entity.ActivationPointCount;
import com.eldalin.onkioskfsr.common.entity.RespPadInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ActivationPointCountResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CommercialBindSaveResp;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

/**
 * Des: 激活管理者
 */
public class ActivateManager {

    /**
     * Created on the first getInstance call and reused afterwards; it also keeps the latest
     * receive thread and Handler.
     */
    private static ActivateManager instance;

    /**
     * Both checkActivateStatus and validateVersionZone report here; validateVersionZone also uses
     * type 0 for an empty body and type 3 for every status other than 1000.
     */
    public interface OnCheckActivateListener {
        void onActivated(RespPadInfo respPadInfo);

        /**
         * type: 类/型 \n
         * 0:请求失败 \n
         * 1:设备未激活 \n
         * 2:http请求成功,返回非0 \n
         * 3:返回 2101,2102,2103 \n
         */
        void onUnActivated(int type, String message);
    }

    /**
     * Only checkActivateLimit reports here; type 1 also covers a response with no body.
     */
    public interface OnCheckActivateLimitListener {
        void canActivate();

        /**
         * type: 类/型 \n
         * 0:请求失败 \n
         * 1:未查询到用户总可激活数量(可能是未开通) \n
         * 2:http请求成功,返回非1000错误 \n
         * 3:超过总可激活数量 \n
         */
        void cannotActivate(int type, String message);
    }

    /**
     * Only activateDevice reports here, and success means the server answered with status 1000.
     */
    public interface OnActivateListener {
        void onActivateSuccess();

        /**
         * type:类/型 \n
         * 0:请求失败 \n
         * 1:请求成功,但结构有问题 \n
         * 2:请求成功,有返回的错误信息 \n
         */
        void onActivateFailed(int type, String message);
    }

    /**
     * Thread from the latest receiveActivateMessage call; stopReceive can reach only this one.
     */
    private ReceiveDatagramThread receiveDatagramThread;

    /**
     * Bound to the thread that called receiveActivateMessage; the receive thread posts its results
     * to it.
     */
    private Handler mHandler;

    public interface OnDialogClickListener {
        void onConfirmClick();
    }

    /**
     * The activation and timeout dialogs take this two-button variant, while the limit dialog has
     * only a confirm button and takes the base interface.
     */
    public interface OnDialogClickListener2 extends OnDialogClickListener {
        void onCancelClick();
    }

    private ActivateManager() {

    }

    /**
     * Builds the instance on first use; later calls return the same object.
     */
    public static ActivateManager getInstance() {
        if (instance == null) {
            instance = new ActivateManager();
        }
        return instance;
    }

    /**
     * 显示激活对话框
     *
     * @param context  上下文
     * @param listener 监听
     */
    public void showActivateDialog(Context context, OnDialogClickListener2 listener) {
        // The layout is inflated with no parent and the window styled by Utils before the texts
        // are set; the MAC line fills the activate_mac format with the device MAC.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_activate, null);
        Dialog dialog = new Dialog(context, R.style.mainDialogTheme);
        dialog.setContentView(root);
        Utils.setWindowArrtibutes(dialog.getWindow());

        TextView title = root.findViewById(R.id.dialog_title);
        title.setText(R.string.activate_title);

        TextView mac = root.findViewById(R.id.dialog_mac);
        mac.setText(String.format(context.getString(R.string.activate_mac), SystemUtil.getMacAddress()));

        TextView content = root.findViewById(R.id.dialog_content);
        content.setText(R.string.activate_content);

        TextView confirm = root.findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.activate_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then notifies; with a null listener the button only closes the
                // dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });

        TextView cancel = root.findViewById(R.id.dialog_cancel);
        cancel.setText(R.string.activate_quit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        // Back presses and touches outside cannot close it, so one of the two buttons must be
        // used.
        dialog.setCancelable(false);

        // context must be an Activity or this cast throws; showing is skipped while that Activity
        // is finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 显示激活超时对话框
     *
     * @param context  上下文
     * @param listener 监听
     */
    public void showActivateTimeoutDialog(Context context, OnDialogClickListener2 listener) {
        // Same layout and flow as showActivateDialog; only the title, content and confirm strings
        // differ.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_activate, null);
        Dialog dialog = new Dialog(context, R.style.mainDialogTheme);
        dialog.setContentView(root);
        Utils.setWindowArrtibutes(dialog.getWindow());

        TextView title = root.findViewById(R.id.dialog_title);
        title.setText(R.string.activate_title2);

        TextView mac = root.findViewById(R.id.dialog_mac);
        mac.setText(String.format(context.getString(R.string.activate_mac), SystemUtil.getMacAddress()));

        TextView content = root.findViewById(R.id.dialog_content);
        content.setText(R.string.activate_content2);

        TextView confirm = root.findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.activate_confirm2);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });

        TextView cancel = root.findViewById(R.id.dialog_cancel);
        cancel.setText(R.string.activate_quit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        dialog.setCancelable(false);

        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 显示激活限制对话框
     *
     * @param context  上下文
     * @param listener 监听
     */
    public void showActivateLimitDialog(Context context, OnDialogClickListener listener) {
        // Uses the single-button limit layout, with the quit text on its confirm button and no MAC
        // line.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_activate_limit, null);
        Dialog dialog = new Dialog(context, R.style.mainDialogTheme);
        dialog.setContentView(root);
        Utils.setWindowArrtibutes(dialog.getWindow());

        TextView content = root.findViewById(R.id.dialog_content);
        content.setText(R.string.activate_content3);

        TextView confirm = root.findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.activate_quit);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        dialog.setCancelable(false);

        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 检查pad是否激活
     *
     * @param listener 监听
     */
    public void checkActivateStatus(OnCheckActivateListener listener) {
        // The server identifies the pad by the app type, MAC address, platform and version code
        // taken from SystemUtil.
        final String url = GlobalConstants.getINIT_PAD_URL();
        Request<RespPadInfo> oRequest = new JavaBeanRequest<RespPadInfo>(url, RespPadInfo.class);
        oRequest.set("app_type", SystemUtil.getAppType());
        oRequest.set("mac", SystemUtil.getMacAddress());
        oRequest.set("p", SystemUtil.getSystemType());
        oRequest.set("ov", SystemUtil.getVersionCode());
        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        // what is 0 for every request in this class, so each result is told apart only by its own
        // listener.
        requestQueue.add(0, oRequest, new OnResponseListener<RespPadInfo>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<RespPadInfo> response) {
                // With a null listener the request is still sent and its result is dropped.
                if (listener != null) {
                    RespPadInfo respPadInfo = response.get();
                    // An empty body counts as not activated (type 1), while validateVersionZone
                    // reports the same case as type 0.
                    if (respPadInfo == null) {
                        listener.onUnActivated(1, null);
                    } else {
                        // Status 0 is success. Codes 2101, 2102 and 2103 get local strings under
                        // type 3, and any other code passes the server message as type 2.
                        if (respPadInfo.getStatus() == 0) {
                            listener.onActivated(respPadInfo);
                        } else {
                            // Strings come from the application context because this callback
                            // holds no Activity.
                            Context context = DinnerApplication.getInstance();
                            if ("2101".equals(respPadInfo.getCode())) {
                                listener.onUnActivated(3, context.getString(R.string.activate_no_init_info));
                            } else if ("2102".equals(respPadInfo.getCode())) {
                                listener.onUnActivated(3, context.getString(R.string.activate_no_update_info));
                            } else if ("2103".equals(respPadInfo.getCode())) {
                                listener.onUnActivated(3, context.getString(R.string.activate_invalid_update_info));
                            } else {
                                listener.onUnActivated(2, respPadInfo.getMessage());
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailed(int what, Response<RespPadInfo> response) {
                if (listener != null) {
                    listener.onUnActivated(0, null);
                }
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * 校验版本兼容信息
     *
     * @param listener 监听
     */
    public void validateVersionZone(final RespPadInfo padInfo, final OnCheckActivateListener listener) {
        final String url = GlobalConstants.getVALIDATE_VERSION_ZONE_URL();
        // ResponseObject<Object>.class cannot be written, so the raw class is cast to fit the
        // generic request type.
        Request<ResponseObject<Object>> oRequest = new JavaBeanRequest<ResponseObject<Object>>(
                url, (Class) ResponseObject.class);
        oRequest.set("versionCode", SystemUtil.getVersionCode());
        // padInfo must not be null, since its commercial group id is read here as brandId.
        oRequest.set("brandId", padInfo.getCommercialGroupId());
        oRequest.set("appType", SystemUtil.getAppType());
        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        requestQueue.add(0, oRequest, new OnResponseListener<ResponseObject<Object>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<Object>> response) {
                if (listener != null) {
                    ResponseObject<Object> res = response.get();
                    if (res == null) {
                        listener.onUnActivated(0, null);
                    } else {
                        // 1000 passes the same padInfo on to onActivated; 30001 and every other
                        // status both give type 3 and differ only in the message string.
                        if (res.getStatusCode() == 1000) {
                            listener.onActivated(padInfo);
                        } else if (res.getStatusCode() == 30001) {
                            listener.onUnActivated(3, DinnerApplication.getInstance().getString(R.string.version_zone_fail));
                        } else {
                            listener.onUnActivated(3, DinnerApplication.getInstance().getString(R.string.version_zone_error));
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<Object>> response) {
                if (listener != null) {
                    listener.onUnActivated(0, null);
                }
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * 检查孵化器激活数量限制
     */
    public void checkActivateLimit(String commercialGroupId, final OnCheckActivateLimitListener listener) {
        // Asks the server for the commercial group's total and used activation point counts.
        String url = GlobalConstants.getActivateLimitURL();
        Request<ActivationPointCountResp> request = new JavaBeanRequest<ActivationPointCountResp>(url, ActivationPointCountResp.class);
        request.set("commercialId", commercialGroupId);
        request.set("applicationTypeId", SystemUtil.getAppType());
        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        requestQueue.add(0, request, new OnResponseListener<ActivationPointCountResp>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ActivationPointCountResp> response) {
                if (listener != null) {
                    // A null response or body is reported as type 1, the same as a 1000 status
                    // that carries no content.
                    if (response != null && response.get() != null) {
                        ActivationPointCountResp resp = response.get();
                        if (resp.getStatus() == 1000) {
                            ActivationPointCount count = resp.getContent();
                            if (count != null) {
                                // Total must be strictly above used: total 10 with 9 used allows
                                // activation, while 10 used gives type 3.
                                if (count.getTotalPointCount() > count.getUsedPointCount()) {
                                    listener.canActivate();
                                } else {
                                    listener.cannotActivate(3, null);
                                }
                            } else {
                                listener.cannotActivate(1, null);
                            }
                        } else {
                            listener.cannotActivate(2, resp.getMessage());
                        }
                    } else {
                        listener.cannotActivate(1, null);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ActivationPointCountResp> response) {
                if (listener != null) {
                    listener.cannotActivate(0, null);
                }
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * 激活设备
     */
    public void activateDevice(String commercialGroupId, final OnActivateListener listener) {
        // Every form value is sent as a string; the numeric flags are fixed and only
        // bindDeviceType varies.
        String url = GlobalConstants.getActivateURL();
        Request<CommercialBindSaveResp> request = new JavaBeanRequest<CommercialBindSaveResp>(url, CommercialBindSaveResp.class);
        request.set("commercialId", commercialGroupId);
        request.set("applicationTypeId", SystemUtil.getAppType());
        request.set("deviceType", String.valueOf(1));
        request.set("deviceId", SystemUtil.getMacAddress());
        request.set("secretKey", "<SECRET_KEY>");
        // 1 or 3 depending on SystemUtil's device check.
        request.set("bindDeviceType", SystemUtil.isKeRuYunDevice() ? String.valueOf(1) : String.valueOf(3));
        request.set("autoBind", String.valueOf(2));
        request.set("isMainPos", String.valueOf(1));
        request.set("isBindPos", String.valueOf(2));
        request.set("isKDSDevice", String.valueOf(2));
        RequestQueue requestQueue = MyNoHttp.getRequestQueue();
        requestQueue.add(0, request, new OnResponseListener<CommercialBindSaveResp>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<CommercialBindSaveResp> response) {
                if (listener != null) {
                    // Only status 1000 is success; another status gives type 2 with the server
                    // message, and a missing body gives type 1.
                    if (response != null && response.get() != null) {
                        CommercialBindSaveResp resp = response.get();
                        if (resp.getStatus() == 1000) {
                            listener.onActivateSuccess();
                        } else {
                            listener.onActivateFailed(2, resp.getMessage());
                        }
                    } else {
                        listener.onActivateFailed(1, null);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<CommercialBindSaveResp> response) {
                if (listener != null) {
                    listener.onActivateFailed(0, null);
                }
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * 接受广播,阻塞式
     *
     * @param listener 成功监听
     */
    public void receiveActivateMessage(final ReceiveListener listener) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, and the listener callbacks run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 1006: 收到激活消息
                if (msg.what == 1006) {
                    if (listener != null) {
                        // obj is read with toString, so the receive thread must supply it with
                        // this message.
                        listener.receive(msg.obj.toString());
                    }
                } else {
                    if (listener != null) {
                        // Any other what value is handed to error unchanged as the code.
                        listener.error(msg.what);
                    }
                }
            }
        };
        // Returns right after starting the thread; results arrive later through mHandler. A second
        // call replaces both fields.
        receiveDatagramThread = new ReceiveDatagramThread(mHandler);
        receiveDatagramThread.start();
    }

    /**
     * 关闭接受者
     */
    public void stopReceive() {
        // Does nothing if receiving never started or the thread has already ended.
        if (receiveDatagramThread != null && receiveDatagramThread.isAlive()) {
            receiveDatagramThread.stopReceive();
        }
    }

}
