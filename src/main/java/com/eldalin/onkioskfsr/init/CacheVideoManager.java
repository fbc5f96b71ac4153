/*
 * Keeps one advert video cached on the device. checkVideo takes the first file-type-2 entry from
 * the "LOGO_DATA" cache and looks in the public Downloads folder for a prefixed file whose middle
 * part matches the base name in the entry's URL. If none is found, it checks the DownloadManager
 * job whose id is stored under "VIDEO_ID", and queues a new download and saves its id when that
 * job is missing, stale or stalled. Files are named PREFIX + name + suffix so that later scans can
 * match them back to the URL.
 */
package com.eldalin.onkioskfsr.init;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.MultyFileSettingBean.DatasBean;
import com.eldalin.onkioskfsr.util.ACacheUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Caches the advert video named by the first file-type-2 entry in "LOGO_DATA" under the public
 * Environment.DIRECTORY_DOWNLOADS folder, named with PREFIX so it can be found again.
 */
public class CacheVideoManager {

    /**
     * Marks the files this class writes into the shared Downloads folder; getLocalVideoFile
     * filters on it, and getVideoNameByFileName cuts exactly its length off the front of a name.
     */
    private static final String PREFIX = "OnKioskFSRVideo-";

    /**
     * Taken from the application instance when the object is built; it is used to get the download
     * service and the app name string.
     */
    private Context context = DinnerApplication.getInstance();

    private DownloadManager mDownloadManager;

    public CacheVideoManager() {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * 检查并缓存视频
     */
    public void checkVideo() {

        DatasBean datasBean = getCacheVideo();

        if (datasBean == null) {
            return;
        }

        // Existence is judged by name only: any prefixed file whose middle part equals the URL's
        // base name counts, whatever its extension or size.
        File[] videoFiles = getLocalVideoFile();

        boolean isExistLocalVideo = isExistLocalVideo(videoFiles,getCacheVideoName(datasBean));

        if (isExistLocalVideo) {
            return;
        }

        // -1 means no id has been saved or the saved text did not parse, so no job is tracked yet.
        long downloadId = getDownloadID();

        if (downloadId == -1) {

            downloadId = download(datasBean);

            if (downloadId != -1) {
                saveDownloadID(downloadId);
            }

            return;
        }

        String localFileAddress = getDownloadFileAddress(downloadId);

        // The id has no row or no local URI is recorded, so a fresh download is queued in place of
        // the tracked one.
        if (localFileAddress == null) {

            downloadId = download(datasBean);

            if (downloadId != -1) {
                saveDownloadID(downloadId);
            }

            return;
        }

        File localCacheFile = new File(localFileAddress);

        String localCacheVideoName = getCacheVideoName(datasBean);

        String localCacheFileName = getVideoNameByFileName(localCacheFile.getName());

        // The tracked job belongs to an older URL: a job writing OnKioskFSRVideo-old.mp4 gives
        // "old", which differs from "promo", so the stale job is removed before the new one is
        // queued.
        if (!TextUtils.equals(localCacheVideoName, localCacheFileName)) {
            mDownloadManager.remove(downloadId);

            downloadId = download(datasBean);

            if (downloadId != -1) {
                saveDownloadID(downloadId);
            }

            return;
        }

        int downloadStatus = getDownloadStatus(downloadId);

        // Reached only when no matching prefixed file exists. -1 means the id has no row. A
        // successful or failed job whose file is absent is queued again, a running job is left
        // alone, and a paused one is removed and replaced. A pending job, or any other status,
        // does nothing until the next call.
        switch (downloadStatus) {
            case -1:
                downloadId = download(datasBean);

                if (downloadId != -1) {
                    saveDownloadID(downloadId);
                }

                break;
            case DownloadManager.STATUS_SUCCESSFUL:
            case DownloadManager.STATUS_FAILED:
                downloadId = download(datasBean);

                if (downloadId != -1) {
                    saveDownloadID(downloadId);
                }

                break;
            case DownloadManager.STATUS_RUNNING:

                break;

            case DownloadManager.STATUS_PAUSED:
                mDownloadManager.remove(downloadId);

                downloadId = download(datasBean);

                if (downloadId != -1) {
                    saveDownloadID(downloadId);
                }

                break;
        }
    }

    private String getCacheVideoName(DatasBean datasBean) {

        String cacheUrl = datasBean.getMultiFileUrl();

        if (TextUtils.isEmpty(cacheUrl)) {
            return null;
        }

        int slashIndex = cacheUrl.lastIndexOf("/");

        int pointIndex = cacheUrl.lastIndexOf(".");

        if (slashIndex == -1 || pointIndex == -1) {
            return null;
        }

        if (pointIndex - slashIndex >= 2) {
            return cacheUrl.substring(slashIndex + 1, pointIndex);
        }

        return null;
    }

    /**
     * Returns -1 without queueing unless the entry is file type 2 with a non-empty URL; otherwise
     * returns the id that DownloadManager assigns.
     */
    private long download(DatasBean datasBean) {

        long downloadId = -1;

        if (datasBean == null ||
                datasBean.getFileType() != 2 ||
                TextUtils.isEmpty(datasBean.getMultiFileUrl())) {
            return downloadId;
        }

        Uri uri = Uri.parse(datasBean.getMultiFileUrl());

        DownloadManager.Request request = new DownloadManager.Request(uri);
        //仅允许在wifi或者移动网络状态下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);

        //禁止在漫游网络中进行下载
        request.setAllowedOverRoaming(false);

        String fileName = datasBean.getMultiFileUrl();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        // The MIME type comes from the URL's extension; an extension that MimeTypeMap does not
        // know yields null.
        String type = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
        request.setMimeType(type);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(true);
        //本地文件文件路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileNameByVideoName(datasBean));
        request.setTitle(context.getResources().getString(R.string.app_name));

        //将下载请求加入下载队列
        downloadId = mDownloadManager.enqueue(request);

        return downloadId;
    }

    /**
     * Yields one of the DownloadManager STATUS_ values, or -1 when no row exists for the id; the
     * cursor is closed in every case.
     */
    private int getDownloadStatus(long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query();

        //通过下载的id查找
        query.setFilterById(downloadId);

        Cursor c = mDownloadManager.query(query);

        int status = -1;
        try {
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            c.close();
        }

        return status;
    }

    private String getDownloadFileAddress(long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query();

        //通过下载的id查找
        query.setFilterById(downloadId);

        Cursor c = mDownloadManager.query(query);

        try {
            if (c.moveToFirst()) {

                String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(fileUri)) {
                    return fileUri.replace("file://", "");
                }
            }
        } finally {
            c.close();
        }

        return null;
    }

    /**
     * Static so callers can read the selected entry without an instance. Returns the first entry
     * with file type 2 and a non-empty URL, or null when the cache is absent or holds no such
     * entry.
     */
    public static DatasBean getCacheVideo() {

        ArrayList<DatasBean> logoCacheList = (ArrayList<DatasBean>) ACacheUtils.getInstance().loadCacheObject(
                "LOGO_DATA");

        if (logoCacheList == null) {
            return null;
        }

        for (DatasBean logoDataBean : logoCacheList) {
            if (logoDataBean.getFileType() == 2 &&
                    !TextUtils.isEmpty(logoDataBean.getMultiFileUrl())) {

                return logoDataBean;
            }
        }

        return null;
    }

    /**
     * Stored as text under "VIDEO_ID" and read back by getDownloadID, so only the most recently
     * queued job is tracked.
     */
    private void saveDownloadID(long downloadID) {
        ACacheUtils.getInstance().putCache("VIDEO_ID", String.valueOf(downloadID));
    }

    private long getDownloadID() {
        String strID = ACacheUtils.getInstance().loadCache("VIDEO_ID");

        long downloadID = -1;
        if (!TextUtils.isEmpty(strID)) {
            // A value that fails to parse is ignored and leaves the -1 sentinel.
            try {
                downloadID = Long.parseLong(strID);
            } catch (Exception e) {
            }
        }

        return downloadID;
    }

    private String getFileNameByVideoName(DatasBean datasBean) {
        return PREFIX + getCacheVideoName(datasBean) + getSuffix(datasBean);
    }

    /**
     * 判断本地缓存中是否存在广告
     */
    private boolean isExistLocalVideo(File[] videoFiles, String cacheVideoName) {

        // Returns false when there are no prefixed files or when the URL gave no usable name.
        if (videoFiles == null || videoFiles.length == 0 || TextUtils.isEmpty(cacheVideoName)) {
            return false;
        }

        for (File videoFile : videoFiles) {

            String videoName = getVideoNameByFileName(videoFile.getName());

            if (cacheVideoName.equals(videoName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取所有插卡视频缓存文件夹的文件
     */
    private File[] getLocalVideoFile() {

        File cacheFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Returns null when the Downloads folder is missing or is not a directory; otherwise lists
        // only the names starting with PREFIX.
        if (cacheFileDir != null && cacheFileDir.isDirectory()) {

            return cacheFileDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith(PREFIX);
                }
            });
        }

        return null;
    }

    /**
     * Builds the expected name from the entry and returns that exact file from Downloads only if
     * it exists as a regular file; otherwise returns null.
     */
    public File getCacheVideoFile(DatasBean datasBean) {

        String cacheFileName = getFileNameByVideoName(datasBean);

        File cacheFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (cacheFileDir != null && cacheFileDir.isDirectory()) {

            File cacheFile = new File(cacheFileDir, cacheFileName);

            if (cacheFile.exists() && cacheFile.isFile()) {
                return cacheFile;
            }
        }

        return null;
    }

    /**
     * 通过文件名获取插卡视频名称
     */
    private String getVideoNameByFileName(String filmName) {
        if (TextUtils.isEmpty(filmName)) {
            return null;
        }

        //获取文件后缀开始位置
        int pointIndex = filmName.lastIndexOf(".");

        if (pointIndex == -1) {
            return null;
        }

        //获取视频名称
        int startIndex = PREFIX.length();
        int endIndex = pointIndex;

        // Keeps the part between the prefix and the last dot, e.g. "OnKioskFSRVideo-promo.mp4"
        // gives substring(16, 21), which is "promo".
        return filmName.substring(startIndex, endIndex);
    }

    private String getSuffix(DatasBean datasBean) {

        String cacheUrl = datasBean.getMultiFileUrl();

        if (TextUtils.isEmpty(cacheUrl)) {
            return "";
        }

        int lastIndex = cacheUrl.lastIndexOf(".");

        if (lastIndex == -1) {
            return "";
        }

        // Includes the dot, e.g. ".mp4"; returns an empty string when the URL has no dot.
        return cacheUrl.substring(lastIndex);
    }
}
