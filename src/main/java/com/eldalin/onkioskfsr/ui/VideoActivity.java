/*
 * Plays one advertising video full screen, on a loop, and closes on a tap. CacheVideoManager names
 * the video. A local copy is played when one exists; otherwise the bean's network URL is streamed
 * and the manager's checkVideo is started. The player starts once it is prepared, errors are
 * swallowed, and onDestroy stops playback.
 */
package com.eldalin.onkioskfsr.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.MultyFileSettingBean;
import com.eldalin.onkioskfsr.init.CacheVideoManager;

import java.io.File;

/**
 * 全屏循环播放广告视频(取代VideoDialog): 有缓存文件时播放文件, 否则播放网络地址并检查缓存; 点击关闭
 */
public class VideoActivity extends FullScreenActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video);
        CacheVideoManager cacheVideoManager = new CacheVideoManager();
        // The bean comes from a static call, while the file lookup and checkVideo use the new
        // instance above. A null file means there is no local copy, which selects the streaming
        // branch below.
        MultyFileSettingBean.DatasBean cacheVideo = CacheVideoManager.getCacheVideo();
        File videoFile = cacheVideoManager.getCacheVideoFile(cacheVideo);

        videoView = (VideoView) findViewById(R.id.videoView);
        ImageView bugImageView = (ImageView) findViewById(R.id.bug);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            bugImageView.setVisibility(View.VISIBLE);
        } else {
            bugImageView.setVisibility(View.GONE);
        }
        Uri videoUri;
        if (videoFile == null) {
            videoUri = Uri.parse(cacheVideo.getMultiFileUrl());
            // 检查视频
            cacheVideoManager.checkVideo();
        } else {
            videoUri = Uri.fromFile(videoFile);
        }
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        // Returning true marks every error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        videoView.start();
        videoView.requestFocus();

        // The listener sits on the window's content root, so a tap anywhere the child views do not
        // consume finishes the activity.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // stopPlayback releases the media player before the activity is torn down.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
