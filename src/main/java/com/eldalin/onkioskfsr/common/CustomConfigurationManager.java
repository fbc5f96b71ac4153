/*
 * Creates, updates, loads and reads key/value configuration settings for the kiosk, including the
 * user-role setting. createOrUpdateCustomConfiguration sends a single setting inside a list and
 * reports either the server's returned list or an integer error code. createOrUpdateUserRule
 * builds or reuses the role setting and passes it to that method. loadCustomConfiguration fetches
 * all commercial custom settings, blocking or queued, and hands the parsed list to a listener.
 * getCustomConfiguration and getUserRule read settings from GlobalFileStorage rather than from the
 * network.
 */
package com.eldalin.onkioskfsr.common;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.common.entity.CommercialCustomSettings;
import com.eldalin.onkioskfsr.common.entity.CustomConfiguration;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CustomConfigurationReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.SyncOwnsReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.SyncOwnsResp;
import com.eldalin.onkioskfsr.util.ValueEnumHelper;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

public class CustomConfigurationManager {
    private static CustomConfigurationManager instance;

    /**
     * Listener for single-setting writes; onFailed receives the codes listed below.
     */
    public interface OnCustomConfigurationListener {
        void onSuccess(List<CustomConfiguration> list);

        /**
         * 0.配置项为空;1.用户信息为空;2.服务器返回结果错误;3.网络错误
         */
        void onFailed(int errorcode);
    }

    /**
     * Listener for the full load; on both the blocking and the queued path, onFinish comes after
     * onSuccess or onFailed.
     */
    public interface OnLoadCustomConfigurationListener {
        void onSuccess(List<CommercialCustomSettings> list);

        void onFailed(int errorcode);

        void onFinish();
    }

    private CustomConfigurationManager() {

    }

    public static CustomConfigurationManager getInstance() {
        if (instance == null) {
            instance = new CustomConfigurationManager();
        }
        return instance;
    }

    /**
     * 创建或更新配置项
     */
    public void createOrUpdateCustomConfiguration(CustomConfiguration customConfiguration,
                                                  final OnCustomConfigurationListener listener) {
        // A null setting fails with code 0 before any request is made.
        if (customConfiguration == null) {
            if (listener != null) {
                listener.onFailed(0);
            }
            return;
        }

        String url = GlobalConstants.getCustomConfiguration();

        CustomConfigurationReq req = new CustomConfigurationReq();
        // The server takes a list of items, so the single setting is wrapped in a one-element
        // list.
        List<CustomConfiguration> list = new ArrayList<>();
        list.add(customConfiguration);
        req.setSettingItems(list);

        OpsRequest.createRequest("configuration", url, req,
                OpsRequest.getListContentResponseType(CustomConfiguration.class),
                new OnResponseListener<ResponseObject<ArrayList<CustomConfiguration>>>() {
                    @Override
                    public void onStart(int what) {
                    }

                    @Override
                    public void onSucceed(int what, Response<ResponseObject<ArrayList<CustomConfiguration>>> response) {
                        // A non-OK response and an OK response without content both report code 2;
                        // only a transport failure reports code 3.
                        if (response == null || ResponseObject.isOk(response.get()) == false) {
                            if (listener != null) {
                                listener.onFailed(2);
                            }
                            return;
                        }

                        List<CustomConfiguration> datas = response.get().getContent();
                        if (datas != null) {
                            if (listener != null) {
                                listener.onSuccess(datas);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed(2);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<ResponseObject<ArrayList<CustomConfiguration>>> response) {
                        if (listener != null) {
                            listener.onFailed(3);
                        }
                    }

                    @Override
                    public void onFinish(int what) {
                    }
                });
    }

    /**
     * 创建或更新用户身份设置
     */
    public void createOrUpdateUserRule(final UserRule userRole, final CustomConfiguration customConfiguration,
                                       final OnCustomConfigurationListener listener) {
        // Without a logged-in waiter this fails with code 1 and sends nothing.
        final UserInfo userInfo = UserInfo.getWaiterInfo();
        if (userInfo == null) {
            if (listener != null) {
                listener.onFailed(1);
            }
            return;
        }

        // A new setting gets creator fields and an existing one gets updator fields. In both cases
        // the key and value are set, the value being the role's integer as text; a role whose
        // value() is 2 is stored as "2". userId must be numeric text, because Long.parseLong
        // throws otherwise.
        CustomConfiguration customConfigurationNew;
        if (customConfiguration == null) {
            customConfigurationNew = new CustomConfiguration();
            customConfigurationNew.setKey("OnKiosk.User.Scene.User.Role");
            customConfigurationNew.setValue(String.valueOf(userRole.value()));
            customConfigurationNew.setCreatorId(Long.parseLong(userInfo.userId));
            customConfigurationNew.setCreatorName(userInfo.userName);
        } else {
            // The object passed in is modified in place and then sent.
            customConfigurationNew = customConfiguration; // 连续更新时,只需要更新值就可以
            customConfigurationNew.setKey("OnKiosk.User.Scene.User.Role"); // 防止空出现错误
            customConfigurationNew.setValue(String.valueOf(userRole.value()));
            customConfigurationNew.setUpdatorId(Long.parseLong(userInfo.userId));
            customConfigurationNew.setUpdatorName(userInfo.userName);
        }

        createOrUpdateCustomConfiguration(customConfigurationNew, listener);

    }

    /**
     * 加载服务器端的所有配置项
     */
    public void loadCustomConfiguration(final OnLoadCustomConfigurationListener listener, boolean isSync) {
        String url = GlobalConstants.getSYNC_OWNS_URL();

        // The body is serialized with Gson from a SyncOwnsReq that wraps a content object whose
        // settings marker is "0", and is set as the raw JSON body.
        JavaBeanRequest request = JavaBeanRequest.createRequest(url, RequestMethod.POST, SyncOwnsResp.class);
        CustomConfigurationReqContent requestContent = new CustomConfigurationReqContent();
        SyncOwnsReq req = SyncOwnsReq.createReq(requestContent);
        String reqString = new Gson().toJson(req);
        request.setDefineRequestBodyForJson(reqString);
        request.setIsCommonJson(false);

        if (isSync) {
            // On the blocking path the calling thread waits for the response, then the result is
            // checked and onFinish is called on that same thread.
            Response<SyncOwnsResp> response = NoHttp.startRequestSync(request);
            checkCustomConfigurationResult(response, listener);

            if (listener != null) {
                listener.onFinish();
            }
        } else {
            // On the queued path the request uses what 0. A transport failure reports code 1 here,
            // and onFinish follows either outcome.
            MyNoHttp.getRequestQueue().add(0, request, new OnResponseListener<SyncOwnsResp>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<SyncOwnsResp> response) {
                    checkCustomConfigurationResult(response, listener);
                }

                @Override
                public void onFailed(int what, Response<SyncOwnsResp> response) {
                    if (listener != null) {
                        listener.onFailed(1);
                    }
                }

                @Override
                public void onFinish(int what) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        }
    }

    /**
     * A null response, body or content fails with code 0. So does a parse error or a missing datas
     * list.
     */
    private void checkCustomConfigurationResult(Response<SyncOwnsResp> response, OnLoadCustomConfigurationListener listener) {
        if (response == null || response.get() == null || response.get().getContent() == null) {
            if (listener != null) {
                listener.onFailed(0);
            }
            return;
        }

        CustomConfigurationResqContent content = null;
        Gson gson = new Gson();

        try {
            // Converts the object returned by getContent into CustomConfigurationResqContent by
            // round-tripping it through JSON.
            content = gson.fromJson(gson.toJson(response.get().getContent()),
                    CustomConfigurationResqContent.class);
            if (content != null && content.getCommercialCustomSettings() != null &&
                    content.getCommercialCustomSettings().getDatas() != null) {
                List<CommercialCustomSettings> commercialCustomSettingses =
                        content.getCommercialCustomSettings().getDatas();
                if (listener != null) {
                    listener.onSuccess(commercialCustomSettingses);
                }
            } else {
                if (listener != null) {
                    listener.onFailed(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(0);
            }
        }
    }

    /**
     * 获取缓存中指定的某个配置项
     */
    public CustomConfiguration getCustomConfiguration(String key) {
        // Returns null when nothing is stored for the key, or when the stored setting's key
        // differs from the one asked for.
        CustomConfiguration configuration = GlobalFileStorage.getCustomConfiguration(key);
        if (configuration == null) {
            return null;
        }

        if (!configuration.getKey().equals(key)) {
            return null;
        }

        return configuration;
    }

    /**
     * Falls back to CustomerOnly for a null setting, a non-numeric value, a value with no matching
     * UserRule, or __UNKNOWN__. For example, value "abc" fails parseInt and gives CustomerOnly.
     */
    public UserRule getUserRule(CustomConfiguration configuration) {
        if (configuration == null) {
            return UserRule.CustomerOnly;
        }

        UserRule userRule;
        try {
            int value = Integer.parseInt(configuration.getValue());
            ValueEnumHelper<Integer, UserRule> helper = new ValueEnumHelper<Integer, UserRule>(UserRule.class);
            userRule = helper.toEnum(value);
            if (userRule == null) {
                userRule = UserRule.CustomerOnly;
            } else {
                if (userRule == UserRule.__UNKNOWN__) {
                    userRule = UserRule.CustomerOnly;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            userRule = UserRule.CustomerOnly; // 默认为客户身份
        }

        return userRule;
    }

    /**
     * Reads the stored role setting, so the result comes from GlobalFileStorage and not from the
     * reply to a server write.
     */
    public UserRule getUserRule() {
        CustomConfiguration customConfiguration
                = getCustomConfiguration("OnKiosk.User.Scene.User.Role");
        return getUserRule(customConfiguration);
    }

    /**
     * Request content for loadCustomConfiguration: its commercialCustomSettings field carries a
     * LastSyncMarker whose lastSyncMarker is "0".
     */
    public class CustomConfigurationReqContent {
        private LastSyncMarker commercialCustomSettings;

        public CustomConfigurationReqContent() {
            commercialCustomSettings = new LastSyncMarker();
        }

        public LastSyncMarker getCommercialCustomSettings() {
            return commercialCustomSettings;
        }

        public void setCommercialCustomSettings(LastSyncMarker commercialCustomSettings) {
            this.commercialCustomSettings = commercialCustomSettings;
        }

        public class LastSyncMarker {
            private String lastSyncMarker = "0";
        }
    }

    /**
     * Gson target for the load response. commercialCustomSettings holds the settings list in datas
     * along with lastId and lastSyncMarker, and checkCustomConfigurationResult reads only datas.
     */
    public class CustomConfigurationResqContent {
        private RespBean commercialCustomSettings;

        public RespBean getCommercialCustomSettings() {
            return commercialCustomSettings;
        }

        public void setCommercialCustomSettings(RespBean commercialCustomSettings) {
            this.commercialCustomSettings = commercialCustomSettings;
        }

        public class RespBean {
            private List<CommercialCustomSettings> datas;
            private long lastId;
            private String lastSyncMarker;

            public List<CommercialCustomSettings> getDatas() {
                return datas;
            }

            public void setDatas(List<CommercialCustomSettings> datas) {
                this.datas = datas;
            }

            public long getLastId() {
                return lastId;
            }

            public void setLastId(long lastId) {
                this.lastId = lastId;
            }

            public String getLastSyncMarker() {
                return lastSyncMarker;
            }

            public void setLastSyncMarker(String lastSyncMarker) {
                this.lastSyncMarker = lastSyncMarker;
            }
        }
    }
}
