/*
 * Stand-in replacement for the com.yolanda.nohttp HTTP library (no registry serves it),
 * written for this project: only the members the app calls.
 */
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求队列：请求在工作线程上执行，回调在主线程上依次执行 onStart、onSucceed 或 onFailed、onFinish
 */
public class RequestQueue {

    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp-RequestQueue");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(what);
                }
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = ((RestRequest<T>) request).execute();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }
}
