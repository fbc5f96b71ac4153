/*
 * Stores Serializable values with Java serialization, one file per key, under the app's files
 * directory. get returns one shared instance per directory path, and that instance's synchronized
 * methods stop puts, reads and removes from running at the same time within the process. A put
 * writes a temporary file and renames it over the target.
 */
package com.eldalin.onkioskfsr.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地持久化缓存：每个 key 一个文件，保存在应用私有目录 files/ACache 下，进程重启后仍可读取。
 */
public class ACache {

    private static final String CACHE_DIR_NAME = "ACache";
    /**
     * Keyed by absolute directory path and guarded by its own lock in get.
     */
    private static final Map<String, ACache> sInstanceMap = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        // The application context is used, so every caller's context resolves to the same
        // directory.
        File cacheDir = new File(context.getApplicationContext().getFilesDir(), CACHE_DIR_NAME);
        synchronized (sInstanceMap) {
            ACache cache = sInstanceMap.get(cacheDir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(cacheDir);
                sInstanceMap.put(cacheDir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * 保存对象，value 为 null 时删除该 key
     */
    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!mCacheDir.exists()) {
            // The directory is created on first write, not when the instance is built.
            mCacheDir.mkdirs();
        }
        File file = newFile(key);
        File tmpFile = new File(file.getPath() + ".tmp");
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(tmpFile));
            oos.writeObject(value);
            oos.close();
            oos = null;
            // 先写临时文件再替换，避免写到一半留下损坏的缓存
            if (!tmpFile.renameTo(file)) {
                file.delete();
                tmpFile.renameTo(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tmpFile.delete();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 读取对象，不存在或无法读取时返回 null
     */
    public synchronized Object getAsObject(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            // Any read failure, such as a file whose class cannot be loaded, returns null instead
            // of throwing.
            ois = new ObjectInputStream(new FileInputStream(file));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file exists for the key.
        return newFile(key).delete();
    }

    private File newFile(String key) {
        // key 可能含有文件名不允许的字符，用其 MD5 作为文件名
        return new File(mCacheDir, Utils.getMD5(key));
    }
}
