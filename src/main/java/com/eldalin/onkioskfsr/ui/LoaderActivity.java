/*
 * Takes a kiosk tablet from launch to its first working screen. It checks whether the device is
 * activated and, if not, walks it through receiving a shop id, checking the activation limit and
 * activating. It then checks the app version and loads data one step at a time: each step starts
 * the next from its success or finish callback, so dish data, tables and areas, pay modes, table
 * config, logos, cash points, custom configuration, shop users and permissions load strictly in
 * that order. Nearly every step sends a package-scoped broadcast carrying this instance's token;
 * the registered receiver advances the progress bar on the main thread and, on the final finish
 * broadcast, starts the push service and opens the screen chosen by the user rule. Activation
 * errors and low storage end in a one-button dialog that closes the activity, optional loads are
 * skipped on failure, and dish or table failures flagged by OnDataLoader.initValue() clear the
 * database and retry once.
 */
package com.eldalin.onkioskfsr.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.autoactivate.ActivateManager;
import com.eldalin.onkioskfsr.autoactivate.ReceiveListener;
import com.eldalin.onkioskfsr.common.AuthManager;
import com.eldalin.onkioskfsr.common.Config;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.JavaBeanRequest;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.OpsRequest;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.TableOperationManager;
import com.eldalin.onkioskfsr.common.UserManager;
import com.eldalin.onkioskfsr.common.callback.IFailedListener;
import com.eldalin.onkioskfsr.common.callback.ISuccessListener;
import com.eldalin.onkioskfsr.common.entity.CashPoint;
import com.eldalin.onkioskfsr.common.entity.CommercialCustomSettings;
import com.eldalin.onkioskfsr.common.entity.CustomConfiguration;
import com.eldalin.onkioskfsr.common.entity.MultyFileSettingBean;
import com.eldalin.onkioskfsr.common.entity.ReportTransferReq;
import com.eldalin.onkioskfsr.common.entity.RespPadInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CashHandoverBean;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CashPointReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CashPointResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MultyFileSettingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.MultyFileSettingResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.ShopPayModeResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableConfigReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableConfigResp;
import com.eldalin.onkioskfsr.db.CalmDatabaseHelper;
import com.eldalin.onkioskfsr.init.CacheVideoManager;
import com.eldalin.onkioskfsr.init.loader.OnDataLoader;
import com.eldalin.onkioskfsr.push.PushService;
import com.eldalin.onkioskfsr.ui.view.LoadProgressView;
import com.eldalin.onkioskfsr.util.ACacheUtils;
import com.eldalin.onkioskfsr.util.FileUtil;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.eldalin.onkioskfsr.util.Utils;
import com.eldalin.onkioskfsr.version.VersionManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class LoaderActivity extends FullScreenActivity {

    public static final String TAG = LoaderActivity.class.getSimpleName();
    /**
     * Number of reloads allowed before giving up. With 1, the first flagged failure triggers one
     * reload (retryTimes goes from 0 to 1) and the second failure shows the failure dialog.
     */
    public static final int MAX_RETRY_LOAD_TIMES = 1;
    private ActivateManager activateManager;
    private BroadcastReceiver receiver;
    private LoadProgressView progressView;
    private TextView shopIdView;
    private TextView environmentView;
    private TextView versionView;
    private TextView macAddressView;
    private TextView codeView;
    private TextView deviceView;
    private TextView tipView;
    private TextView activateTipView;
    private TextView activateTipView2;
    /**
     * Counts reloads done by reLoadDishAndTableData; onInitError compares it with
     * MAX_RETRY_LOAD_TIMES, and it is set back to 0 when the failure dialog is shown.
     */
    private int retryTimes = 0;
    /**
     * Random token fixed per activity instance and put on every progress broadcast; only a
     * broadcast carrying this exact token can trigger the finish path in the receiver.
     */
    private final String progressToken = UUID.randomUUID().toString();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The language is set before setContentView and initView, which read string resources for
        // the views.
        LanguageManager.getInstance().startSetLanguage(this, "zh");
        setContentView(R.layout.activity_loader);
        initView();
        activateManager = ActivateManager.getInstance();
        // Passing true lets an unactivated device see the activation prompt; the whole load chain
        // starts from the onActivated callback of this check.
        checkActivateStatus(true);

       // Registered here and unregistered in onDestroy, so progress broadcasts are only handled
       // while this activity exists.
       registerProgressUpdateReceiver();
    }

    private void registerProgressUpdateReceiver() {
        // The receiver object is created once and reused; this method only runs from onCreate, so
        // it is registered once per instance.
        if(receiver == null){
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // onReceive runs on the main thread, which lets load steps running on a worker
                    // thread update progressView by sending a broadcast.
                    if(intent.getAction().equals("update.progress.when.loader")){
                        // Both the isFinish flag and a matching token are required; a broadcast
                        // with isFinish true but a different token falls through to the ordinary
                        // progress step.
                        boolean isFinish = intent.getBooleanExtra("isFinish",false)
                                && progressToken.equals(intent.getStringExtra("progressToken"));
                        if(isFinish){
                            // The progress view is handed a callback, so navigation waits until
                            // the bar reports its end.
                            progressView.finish(new LoadProgressView.OnProgressFinishListener() {
                                @Override
                                public void onFinish() {
                                    PushService.startPushService(LoaderActivity.this);
                                    // The user rule comes from the configuration saved earlier in
                                    // the chain by loadCustomConfigurationSync; CustomerAndServer
                                    // opens table operation, and any other rule opens the begin
                                    // screen.
                                    if(CustomConfigurationManager.getInstance().getUserRule() == UserRule.CustomerAndServer) {
                                        startActivity(new Intent(LoaderActivity.this, TableOperationActivity.class));
                                    }else{
                                        startActivity(new Intent(LoaderActivity.this, BeginActivity.class));
                                    }
                                    // Finishing after starting the next screen removes the loader
                                    // from the back stack.
                                    finish();
                                }
                            });
                        }else{
                            progressView.progressing();
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("update.progress.when.loader");
        registerReceiver(receiver, filter);
    }

    /**
     * Called from load steps that may run on a worker thread; the broadcast hands the progress
     * update to the receiver, and setPackage limits delivery to this app.
     */
    public void sendUpdateProgressBroadcast(boolean isFinish){
        Intent intent = new Intent("update.progress.when.loader");
        intent.putExtra("isFinish", isFinish);
        intent.putExtra("progressToken", progressToken);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    private void initView() {
        progressView = (LoadProgressView) findViewById(R.id.progressView);
        shopIdView = (TextView) findViewById(R.id.shop_id);
        environmentView = (TextView) findViewById(R.id.environment);
        versionView = (TextView) findViewById(R.id.version);
        macAddressView = (TextView) findViewById(R.id.mac_address);
        codeView = (TextView) findViewById(R.id.code);
        deviceView = (TextView) findViewById(R.id.devide_type);
        tipView = (TextView) findViewById(R.id.load_tip);
        activateTipView = (TextView) findViewById(R.id.activate_tip);
        activateTipView2 = (TextView) findViewById(R.id.activate_tip2);
        Resources resources = getResources();
        // Colors and text size are set in one chained call before any progress is reported.
        progressView.color(resources.getColor(R.color.loader_progress_foreground),
                resources.getColor(R.color.loader_progress_background),
                resources.getColor(R.color.loader_progress_text)).textSize((int) resources.getDimension(R.dimen.px24s));
        environmentView.setText(Config.getDefaultConfig().getConfigName());
        versionView.setText(String.format(getString(R.string.version_name), SystemUtil.getVersionName()));
        macAddressView.setText(String.format(getString(R.string.mac_address), SystemUtil.getMacAddress()));
    }

    /**
     * needShowDialog only matters in the not-yet-activated case (type 2): true shows the
     * activation prompt first, false goes straight to listening for the activation message, as
     * happens after a timeout retry.
     */
    private void checkActivateStatus(final boolean needShowDialog) {
        activateManager.checkActivateStatus(new ActivateManager.OnCheckActivateListener() {

            @Override
            public void onActivated(RespPadInfo padInfo) {
                onDeviceActivateSuccess(padInfo);
            }

            @Override
            public void onUnActivated(int type, String message) {
                // Types 0, 1 and 3 are terminal: each shows an error dialog whose button closes
                // the activity; type 0 uses the network error text and type 1 the activation error
                // text.
                if (type == 0) {
                    showDialog(getString(R.string.loader_check_error),
                            getString(R.string.network_error), R.string.ok, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    Log.d(TAG, getString(R.string.network_error));
                } else if (type == 1) {
                    showDialog(getString(R.string.loader_check_error),
                            getString(R.string.activate_error_info), R.string.ok, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    Log.d(TAG, getString(R.string.activate_error_info));
                } else if (type == 2) {
                    if (needShowDialog) {
                        activateManager.showActivateDialog(LoaderActivity.this, new ActivateManager.OnDialogClickListener2() {
                            @Override
                            public void onCancelClick() {
                                finish();
                            }

                            @Override
                            public void onConfirmClick() {
                                // An analytics event is sent before listening for the activation
                                // message starts.
                                DinnerApplication.sendUmengEventData("Zizhujihuo");
                                startReceiveActivateMessage();
                            }
                        });
                    } else {
                        startReceiveActivateMessage();
                    }
                } else if (type == 3) {
                    String s = message;
                    // Only when the server message equals the activate_invalid_update_info text is
                    // the MAC address appended on a new line after the app_deviceid label; any
                    // other message is shown as is.
                    if (getString(R.string.activate_invalid_update_info).equals(message)) {
                        s = message + "\n" + getString(R.string.app_deviceid) + SystemUtil.getMacAddress();
                    }
                    showDialog(getString(R.string.loader_check_error),
                            s, R.string.ok, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                }
            }
        });

    }

    /**
     * Shows tip stage 1 and waits for the activation message; the received message is then used as
     * the shop id in checkActivateLimit.
     */
    private void startReceiveActivateMessage() {
        changeTipView(1);
        activateManager.receiveActivateMessage(new ReceiveListener() {

            @Override
            public void receive(String message) {
                // Tip stage 2 marks that a message arrived and that the limit check is starting.
                changeTipView(2);
                checkActivateLimit(message);
            }

            @Override
            public void error(int status) {
                // The timeout dialog is skipped if the activity is already closing; confirming
                // reruns the status check with needShowDialog false, so an unactivated device goes
                // straight back to listening.
                if (!isFinishing()) {
                    activateManager.showActivateTimeoutDialog(LoaderActivity.this, new ActivateManager.OnDialogClickListener2() {
                        @Override
                        public void onCancelClick() {
                            finish();
                        }

                        @Override
                        public void onConfirmClick() {
                            checkActivateStatus(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only canActivate continues, to activateDevice with the same shop id. Types 0 to 2 show an
     * error dialog that closes the activity, and type 3 shows the manager's own limit dialog,
     * whose confirm also closes it.
     */
    private void checkActivateLimit(final String shopId) {
        activateManager.checkActivateLimit(shopId, new ActivateManager.OnCheckActivateLimitListener() {
            @Override
            public void canActivate() {
                activateDevice(shopId);
            }

            @Override
            public void cannotActivate(int type, String errorMessage) {
                if (type == 0) {
                    showDialog(getString(R.string.loader_check_error),
                            getString(R.string.network_error), R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    Log.d(TAG, getString(R.string.network_error));
                } else if (type == 1) {
                    showDialog(getString(R.string.activate_error),
                            getString(R.string.activate_error_info), R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    Log.d(TAG, getString(R.string.activate_error_info));
                } else if (type == 2) {
                    // Type 2 shows the server's errorMessage as the dialog body instead of a fixed
                    // string.
                    showDialog(getString(R.string.activate_error), errorMessage, R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    Log.d(TAG, errorMessage);
                } else if (type == 3) {
                    activateManager.showActivateLimitDialog(LoaderActivity.this, new ActivateManager.OnDialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows tip stage 3. On success the status is checked again with needShowDialog true, and an
     * activated result then enters onDeviceActivateSuccess and the load chain. Failure types 0 to
     * 2 are handled as in checkActivateLimit.
     */
    private void activateDevice(String shopId) {
        changeTipView(3);
        activateManager.activateDevice(shopId, new ActivateManager.OnActivateListener() {
            @Override
            public void onActivateSuccess() {
                checkActivateStatus(true);
            }

            @Override
            public void onActivateFailed(int type, String errorMessage) {
                if (type == 0) {
                    showDialog(getString(R.string.loader_check_error),
                            getString(R.string.network_error), R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    Log.d(TAG, getString(R.string.network_error));
                } else if (type == 1) {
                    showDialog(getString(R.string.activate_error),
                            getString(R.string.activate_error_info), R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    Log.d(TAG, getString(R.string.activate_error_info));
                } else if (type == 2) {
                    showDialog(getString(R.string.activate_error), errorMessage, R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    Log.d(TAG, errorMessage);
                }
            }
        });
    }

    /**
     * padInfo is stored on the application first because the code label reads the tablet number
     * back from the application, not from the parameter. The method then hides the activation
     * hints, advances the bar once and starts the version check.
     */
    private void onDeviceActivateSuccess(RespPadInfo padInfo) {
        DinnerApplication.getInstance().setPadInfo(padInfo);
        codeView.setText(String.format(getString(R.string.pad_code), DinnerApplication.getInstance().getPadInfo().getTabletNumber()));
        shopIdView.setText(DinnerApplication.getInstance().getShopId());
        deviceView.setText(padInfo.getBindDeviceTypeFormatString());
        changeTipView(0);
        progressView.progressing();
        startCheckVersion();
    }

    /**
     * Type 0 hides both activation hints and any other type shows them. Types 0 to 3 each choose a
     * loader tip string; other values leave the text unchanged.
     */
    private void changeTipView(int type) {
        if (type == 0) {
            activateTipView.setVisibility(View.INVISIBLE);
            activateTipView2.setVisibility(View.INVISIBLE);
        } else {
            activateTipView.setVisibility(View.VISIBLE);
            activateTipView2.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case 0:
                tipView.setText(R.string.loader_tip);
                break;
            case 1:
                tipView.setText(R.string.loader_tip2);
                break;
            case 2:
                tipView.setText(R.string.loader_tip3);
                break;
            case 3:
                tipView.setText(R.string.loader_tip4);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is non-cancelable, so back presses cannot dismiss it and the button is the only
     * way out. The button dismisses the dialog before running okListener, which at every call site
     * in this class calls finish().
     */
    private void showDialog(String title, String message, int okStringId, View.OnClickListener okListener) {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_one_button, null);
        final Dialog dialog = new Dialog(this, R.style.mainDialogTheme);
        dialog.setContentView(customView);
        Utils.setWindowArrtibutes(dialog.getWindow());
        TextView dialogTitle = (TextView) customView.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);
        TextView dialogContent = (TextView) customView.findViewById(R.id.dialog_content);
        dialogContent.setText(message);
        customView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                okListener.onClick(v);
            }
        });
        dialog.setCancelable(false);
        // Once the activity is finishing nothing is shown, and the dialog is dropped without ever
        // calling okListener.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * onDownloadBackground and onCancel both continue loading on a new thread, so loading goes on
     * whether an update downloads in the background or is declined; onMustFinishApp closes the
     * loader instead.
     */
    private void startCheckVersion() {
        final VersionManager.StatusListener listener = new VersionManager.StatusListener() {

            @Override
            public void onDownloadBackground() {
                progressView.progressing();
                loadDishAndTableData(true);
            }

            @Override
            public void onCancel() {
                progressView.progressing();
                loadDishAndTableData(true);
            }

            @Override
            public void onMustFinishApp() {
                finish();
            }
        };

        final VersionManager versionManager = new VersionManager(this);
        versionManager.checkVersion(listener);
    }


    /**
     * isOpenNewThread is true on the first run, from the version callbacks, and false on a retry,
     * so the retry stays on the thread that called reLoadDishAndTableData.
     */
    private void loadDishAndTableData(boolean isOpenNewThread) {
        // If FileUtil.getAvailaleSize reports less than 50, loading stops with a dialog that
        // closes the activity; runOnUiThread posts that dialog to the main thread whichever thread
        // this runs on.
        if (FileUtil.getAvailaleSize() < 50) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(getString(R.string.title_loader_error),
                            getString(R.string.memory_low), R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                }
            });
        } else {
            if(isOpenNewThread){
                // 放入线程下载
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadDishData();
                    }
                }).start();
            }else{
                loadDishData();
            }
        }
    }

    /**
     * 加载菜品数据
     */
    private void loadDishData(){
        // Tables only load after dish data succeeds or fails in a way getFailedListener lets
        // through; the same successListener doubles as the continuation for a tolerated failure.
        ISuccessListener successListener = new ISuccessListener() {
            @Override
            public void success() {
                // 菜品进度完成 发送广播更新进度条
                sendUpdateProgressBroadcast(false);
                // 加载完菜品数据才能加载桌台数据
                loadTableAreaData();
            }
        };
        OnDataLoader.dishDataLoadSync(LoaderActivity.this, successListener, getFailedListener(successListener));
    }

    /**
     * Reached only after dish data; on success or a tolerated failure it advances the bar and
     * moves on to pay modes.
     */
    private void loadTableAreaData(){
        ISuccessListener successListener = new ISuccessListener() {
            @Override
            public void success() {
                // 桌台进度完成 发送广播更新进度条
                sendUpdateProgressBroadcast(false);
                loadPayConfigSync();
            }
        };
        OnDataLoader.tableAndAreaDataLoadSync(LoaderActivity.this, successListener, getFailedListener(successListener));
    }


    private void loadTableInfoData(){
        ISuccessListener successListener = new ISuccessListener() {
            @Override
            public void success() {
                // 桌台进度完成 发送广播更新进度条
                sendUpdateProgressBroadcast(false);
                loadPayConfigSync();
            }
        };
        OnDataLoader.tableInfoDataLoadSync(LoaderActivity.this, successListener, getFailedListener(successListener));
    }


    /**
     * onFinish, not onSucceed, drives the next step, so table config loads whether the pay-mode
     * request succeeds, fails or returns a non-ok body; the pay list is only replaced when the
     * body is ok and has content.
     */
    private void loadPayConfigSync() {
        OnResponseListener<ResponseObject<ShopPayModeResp>> payModeListener = new OnResponseListener<ResponseObject<ShopPayModeResp>>() {
            @Override
            public void onStart(int i) {
            }

            @Override
            public void onSucceed(int i, Response<ResponseObject<ShopPayModeResp>> response) {
                if (response != null && ResponseObject.isOk(response.get())) {
                    ResponseObject<ShopPayModeResp> responseObject = response.get();
                    ShopPayModeResp payModeConfig = responseObject.getContent();
                    if (payModeConfig != null) {
                        PayManager.getInstance().setPayList(payModeConfig);
                    }
                } else {
                    // A non-ok body is routed to onFailed, which does nothing, and onFinish still
                    // continues the chain.
                    onFailed(i, null);
                }
            }

            @Override
            public void onFailed(int i, Response<ResponseObject<ShopPayModeResp>> response) {
                // 不影响其他请求
            }

            @Override
            public void onFinish(int i) {
                // 支付方式完成 发送广播更新进度条
                sendUpdateProgressBroadcast(false);
                loadTableConfigDataSync();
            }
        };
        // 不影响其他请求
        PayManager.getInstance().getPayModeList(payModeListener, true);

    }

    /**
     * NoHttp.startRequestSync blocks the calling thread, and the next step then runs directly on
     * that thread; the bar advances and logos load whatever the response was.
     */
    private void loadTableConfigDataSync(){
        String url = GlobalConstants.getSYNC_OWNS_URL();
        JavaBeanRequest request = JavaBeanRequest.createRequest(url, RequestMethod.POST, TableConfigResp.class);
        String jsonReq = new Gson().toJson(new TableConfigReq());
        request.setDefineRequestBodyForJson(jsonReq);
        request.setIsCommonJson(false);
        com.yolanda.nohttp.rest.Response<TableConfigResp> response = NoHttp.startRequestSync(request);
        // Only status 1000 with a non-null content, handover config and data list is read; a null
        // anywhere along that path skips the scan.
        if (response != null && response.get() != null && response.get().getStatus() == 1000) {
            if(response.get().getContent() != null
                    && response.get().getContent().getCashHandoverConfig() != null
                    && response.get().getContent().getCashHandoverConfig().getDatas() != null) {
                List<CashHandoverBean> chbList = response.get().getContent().getCashHandoverConfig().getDatas();
                for (CashHandoverBean cashHandoverBean : chbList) {
                    // 是否是同品多单
                    if (cashHandoverBean.getConfigKey() == 6 && cashHandoverBean.getStatusFlag() == 1 && cashHandoverBean.getConfigValue()==1) {
                        TableOperationManager.getInstance().setTableMultiOrder();
                    }
                }

            }
        }
        // 桌台配置完成 发送广播更新进度条
        sendUpdateProgressBroadcast(false);
        loadLogoDataSync();
    }

    /**
     * Same blocking pattern as table config, posting to the same sync URL with a different request
     * body. Logos are cached and the video check runs only when the response has at least one
     * entry.
     */
    private void loadLogoDataSync() {
        String url = GlobalConstants.getSYNC_OWNS_URL();
        JavaBeanRequest request = JavaBeanRequest.createRequest(url, RequestMethod.POST, MultyFileSettingResp.class);
        String jsonReq = new Gson().toJson(new MultyFileSettingReq());
        request.setDefineRequestBodyForJson(jsonReq);
        request.setIsCommonJson(false);
        com.yolanda.nohttp.rest.Response<MultyFileSettingResp> response = NoHttp.startRequestSync(request);
        if (response != null && response.get() != null && response.get().getStatus() == 1000) {
            if (response.get().getContent() != null && response.get().getContent().getMultyFileSetting() != null && response.get().getContent().getMultyFileSetting().getDatas() != null && response.get().getContent().getMultyFileSetting().getDatas().size() > 0) {
                // If every entry is filtered out, sortData returns null, and null is what gets
                // cached under LOGO_DATA.
                MultyFileSettingResp resp = response.get();
                // 过滤、排序（启用的LOGO）
                List<MultyFileSettingBean.DatasBean> list = sortData(resp.getContent().getMultyFileSetting().getDatas());
                // 保存
                ACacheUtils.getInstance().putCache("LOGO_DATA", (ArrayList) list);
                // 检查本地视频缓存
                new CacheVideoManager().checkVideo();
            }
        }
        // LOGO数据完成 发送广播更新进度条
        sendUpdateProgressBroadcast(false);

        loadCashierSync();
    }

    /**
     * 过滤并排序数据，只保留启用且文件类型为1或2的数据，没有数据时返回null
     */
    private List<MultyFileSettingBean.DatasBean> sortData(List<MultyFileSettingBean.DatasBean> datas) {
        // Keeps entries with status flag 1 and file type 1 or 2, then sorts them with
        // DatasBeanComparator. For example, of entries with flag and type (1,1), (0,2) and (1,3),
        // only the first is kept.
        List<MultyFileSettingBean.DatasBean> sortList = new ArrayList<MultyFileSettingBean.DatasBean>();
        for (MultyFileSettingBean.DatasBean bean : datas) {
            if (bean.getStatusFlag() == 1) {
                if (bean.getFileType() == 1 || bean.getFileType() == 2) {
                    sortList.add(bean);
                }
            }
        }
        Collections.sort(sortList, new MultyFileSettingBean.DatasBeanComparator());
        if (sortList.size() == 0) {
            sortList = null;
        }
        return sortList;
    }


    /**
     * The request goes through a transfer endpoint: the inner path and the brand and shop ids are
     * wrapped in a ReportTransferReq, and the response is parsed as CashPointResp.
     */
    private void loadCashierSync(){
        String url = GlobalConstants.getMindTransfer_URL();
        ReportTransferReq<CashPointReq> request = new ReportTransferReq<>();
        request.setUrl("/mind/innerApi/printerKitchen/getPrinterCashier");
        CashPointReq cashPointReq = new CashPointReq();
        cashPointReq.setBrandIdenty(DinnerApplication.getInstance().getShopCommercialId());
        cashPointReq.setShopIdenty(DinnerApplication.getInstance().getShopId());
        request.setPostData(cashPointReq);
        OnResponseListener<ResponseObject<CashPointResp>> listener = new OnResponseListener<ResponseObject<CashPointResp>>() {
            @Override
            public void onStart(int i) {
            }

            @Override
            public void onSucceed(int i, Response<ResponseObject<CashPointResp>> responseCashier) {
                if(responseCashier != null && ResponseObject.isOk(responseCashier.get())) {
                    CashPointResp cashPointResp = responseCashier.get().getContent();
                    if(cashPointResp != null) {
                        List<CashPoint> cashPoints = cashPointResp.getData();
                        if(cashPoints != null && cashPoints.size() != 0){

                            // Merges with the saved list instead of overwriting it, keeping the
                            // selected state of cash points already stored; matching relies on
                            // List.contains, which uses CashPoint's equals.
                            List<CashPoint> saveCashPoints = GlobalFileStorage.getCashierPoint(false);
                            // Example: saved [A unselected, B], server [A, C]. C is added as
                            // selected, B is removed, and [A unselected, C selected] is saved.
                            if(saveCashPoints.size() != 0) {
                                for (CashPoint item : cashPoints) {
                                    if (!saveCashPoints.contains(item)) {
                                        item.setSelected(true);
                                        saveCashPoints.add(item);
                                    }
                                }
                                // 移除服务端已经不存在的本地item数据
                                for (Iterator<CashPoint> iterator = saveCashPoints.iterator(); iterator.hasNext(); ) {
                                    CashPoint item = iterator.next();
                                    if (!cashPoints.contains(item)) {
                                        iterator.remove();
                                    }
                                }
                                GlobalFileStorage.saveCashierPoint((ArrayList) saveCashPoints);
                            }else {
                                // With nothing saved, every server cash point starts selected.
                                for (CashPoint item : cashPoints){
                                    item.setSelected(true);
                                }
                                GlobalFileStorage.saveCashierPoint((ArrayList) cashPoints);
                            }
                            Log.i(TAG,"获取收银点数据成功");
                        }else{
                            // An ok response with an empty or null cash point list removes the
                            // CASHIER_POINT_DATA cache entry.
                            ACacheUtils.getInstance().remove("CASHIER_POINT_DATA");
                        }
                    }
                }
            }

            @Override
            public void onFailed(int i, Response<ResponseObject<CashPointResp>> responseCashier) {
                Log.i(TAG,"获取收银点数据失败");
            }

            // The next step hangs off onFinish rather than onSucceed or onFailed, so a failed cash
            // point load still moves on to custom configuration.
            @Override
            public void onFinish(int i) {
                // 收银点完成 发送广播更新进度条
                sendUpdateProgressBroadcast(false);
                loadCustomConfigurationSync();
            }
        };
        OpsRequest.createSyncRequest(url, request, OpsRequest.getResponseType(CashPointResp.class), listener);
    }

    /**
     * 加载定制配置
     */
    private void loadCustomConfigurationSync(){
        // Only the user-role key is copied into a CustomConfiguration and saved; its rule is read
        // back right after for analytics, and later by the progress receiver to pick the next
        // screen.
        CustomConfigurationManager.getInstance().loadCustomConfiguration(new CustomConfigurationManager.OnLoadCustomConfigurationListener() {
            @Override
            public void onSuccess(List<CommercialCustomSettings> customConfiguration) {
                // 只保存"OnKiosk.User.Scene.User.Role"的定制配置
                for(CommercialCustomSettings c : customConfiguration){
                    if("OnKiosk.User.Scene.User.Role".equals(c.getKey())){
                        CustomConfiguration configuration = new CustomConfiguration();
                        configuration.setId(c.getId());
                        configuration.setKey(c.getKey());
                        configuration.setValue(c.getValue());
                        configuration.setCreatorId(c.getCreatorId());
                        configuration.setCreatorName(c.getCreatorName());
                        configuration.setUpdatorId(c.getUpdatorId());
                        configuration.setUpdatorName(c.getUpdatorName());
                        GlobalFileStorage.saveCustomConfiguration("OnKiosk.User.Scene.User.Role", configuration);
                    }
                }
                sendUmengEventData();
            }

            // Sends one analytics event for each of the two recognised rules; any other rule sends
            // none.
            private void sendUmengEventData() {
                UserRule userRule = CustomConfigurationManager.getInstance().getUserRule();
                if(userRule == UserRule.CustomerOnly){
                    DinnerApplication.sendUmengEventData("Gukemoshi");
                }else if(userRule == UserRule.CustomerAndServer){
                    DinnerApplication.sendUmengEventData("Hunyongmoshi");
                }
            }

            @Override
            public void onFailed(int type) {
                Log.i(LoaderActivity.class.getSimpleName(), "load custom configuration error, type = " + type);
            }

            // The chain continues from onFinish, so a failed load still reaches shop users and
            // permissions.
            @Override
            public void onFinish() {
                sendUpdateProgressBroadcast(false);
                loadShopUserSync();
            }
        }, true);
    }

    /**
     * 加载门店用户
     */
    private void loadShopUserSync() {
        // No progress broadcast is sent for this step; permissions load next once the listener
        // reports the end.
        UserManager.getInstance().loadShopUserSync(new UserManager.OnLoadShopUserListener() {
            @Override
            public void onLoadFinish() {
                loadAuthConfigSync();
            }
        });
    }

    /**
     * 加载权限
     */
    private void loadAuthConfigSync() {
        // Last link of the chain: it sends the only broadcast with isFinish true, which lets the
        // receiver finish the bar and leave this screen.
        AuthManager.getInstance().loadAuthConfig(new AuthManager.OnAuthLoadCallback() {
            @Override
            public void onFinish() {
                Log.i(TAG, getString(R.string.loader_dish_and_table_success));
                // 加载完成（全部数据）
                sendUpdateProgressBroadcast(true);
            }
        }, true);
    }

    /**
     * 异步请求中用来统一处理init_value的失败监听
     */
    private IFailedListener getFailedListener(final ISuccessListener successListener){
        // Whether a failure stops loading depends on OnDataLoader.initValue(). A value of 1 routes
        // to onInitError; any other value runs successListener, so the chain carries on as if the
        // step had succeeded.
        IFailedListener failedLister = new IFailedListener() {
            @Override
            public void failed() {
                if(OnDataLoader.initValue() == 1){
                    onInitError();
                }else{
                    successListener.success();
                }
            }
        };
        return failedLister;
    }

    private void onInitError() {
        // With MAX_RETRY_LOAD_TIMES at 1, the first failure reloads and the second shows this
        // dialog, which runOnUiThread posts to the main thread.
        if(retryTimes == MAX_RETRY_LOAD_TIMES){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(getString(R.string.title_loader_error),
                            getString(R.string.loader_dish_and_table_failed), R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                    Log.d(TAG, getString(R.string.loader_dish_and_table_failed));
                    retryTimes = 0;
                }
            });
        }else{
            reLoadDishAndTableData();
        }
    }

    /**
     * Clears the database before reloading so the retry starts from an empty store, bumps the
     * retry count that onInitError checks, resets the progress view's task state so the bar
     * restarts, and reloads from dish data.
     */
    private void reLoadDishAndTableData(){
        CalmDatabaseHelper.getHelper(this).clearData();
        retryTimes++;
        progressView.resetTask();
        loadDishAndTableData(false);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and stops the activation message
        // listening that startReceiveActivateMessage may have started.
        super.onDestroy();
        unregisterReceiver(receiver);
        activateManager.stopReceive();
    }

}
