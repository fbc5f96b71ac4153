/*
 * Runs one version check through the shared NoHttp request queue, sending this build's version
 * code and the app type. Each success or failure callback ends in exactly one StatusListener call.
 * When a new version is offered, the package download is queued with DownloadManager before the
 * listener is told. A forced update has therefore already started its download by the time
 * onMustFinishApp runs.
 */
package com.eldalin.onkioskfsr.version;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.eldalin.onkioskfsr.common.GlobalConstants;
import com.eldalin.onkioskfsr.common.JavaBeanRequest;
import com.eldalin.onkioskfsr.common.MyNoHttp;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

/**
 * 版本检查：GET 版本升级服务器的 /version/checkVersion（参数 versionCode、appType），
 * 响应 ResponseObject，content 为 {"versionCode","versionName","downloadUrl","forceUpdate":0|1,"hasNewVersion":bool}。
 * 无更新或检查失败 → onCancel；有更新 → 后台下载安装包并 onDownloadBackground；强制更新 → onMustFinishApp。
 */
public class VersionManager {

    private static final String TAG = "VersionManager";

    private Context mContext;

    public VersionManager(Context context) {
        this.mContext = context;
    }

    public interface StatusListener {
        void onDownloadBackground();

        void onCancel();

        void onMustFinishApp();
    }

    public void checkVersion(final StatusListener listener) {
        JavaBeanRequest request = new JavaBeanRequest(GlobalConstants.getVERSION_UPDATE_CHECK_API(), VersionInfo.class);
        request.setIsCommonJson(true);
        request.set("versionCode", SystemUtil.getVersionCode());
        request.set("appType", SystemUtil.getAppType());
        // The what value 0 comes back in every callback and is not used; onStart and onFinish do
        // nothing.
        MyNoHttp.getRequestQueue().add(0, request, new OnResponseListener<ResponseObject<VersionInfo>>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<VersionInfo>> response) {
                // A reply that ResponseObject.isOk rejects, or one with no content, counts as no
                // update.
                VersionInfo info = ResponseObject.isOk(response.get()) ? response.get().getContent() : null;
                if (info == null || !info.hasNewVersion) {
                    listener.onCancel();
                    return;
                }
                // A blank URL is skipped and a failed enqueue is only logged; in both cases the
                // listener is still told to download in the background or to finish.
                download(info);
                if (info.forceUpdate == 1) {
                    listener.onMustFinishApp();
                } else {
                    listener.onDownloadBackground();
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<VersionInfo>> response) {
                listener.onCancel();
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    private void download(VersionInfo info) {
        if (TextUtils.isEmpty(info.downloadUrl)) {
            return;
        }
        try {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.downloadUrl));
            // The title names this download in the system's download UI.
            request.setTitle(info.versionName);
            downloadManager.enqueue(request);
        } catch (Exception e) {
            Log.e(TAG, "download " + info.downloadUrl + " failed", e);
        }
    }

    /**
     * Mirrors the content keys described above except versionCode, which is therefore not read;
     * forceUpdate 1 means a forced update, any other value an optional one.
     */
    private static class VersionInfo {
        private String versionName;
        private String downloadUrl;
        private int forceUpdate;
        private boolean hasNewVersion;
    }
}
