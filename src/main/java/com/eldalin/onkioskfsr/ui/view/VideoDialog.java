/*
 * Plays a cached looping video full-window, falling back to the remote URL when no cached file
 * exists; a tap anywhere cancels the dialog. The constructor only sets up the window and inflates
 * the layout. show() resolves the video source each time, wires the player callbacks, and installs
 * its own cancel listener that stops playback before forwarding to the one stored by
 * setOnCancelListener.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.VideoView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.MultyFileSettingBean;
import com.eldalin.onkioskfsr.init.CacheVideoManager;
import com.eldalin.onkioskfsr.util.Utils;

import java.io.File;

@Deprecated
public class VideoDialog extends Dialog {

    private CacheVideoManager cacheVideoManager;
    private DialogInterface.OnCancelListener cancelListener;
    private View rootView;
    private VideoView videoView;

    public VideoDialog(Context context, CacheVideoManager cacheVideoManager) {
        super(context, R.style.mainDialogTheme);
        Window mWindow = getWindow();
        Utils.setWindowArrtibutes(mWindow);
        mWindow.setGravity(Gravity.CENTER);
        this.cacheVideoManager = cacheVideoManager;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video, null);
        setContentView(rootView);
    }

    // 全局设置，只有1个生效，不要随便调用
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Only stores the listener. The real cancel listener is installed in show(), which calls
        // it after stopping playback; each call here replaces the stored listener.
        this.cancelListener = listener;
    }

    @Override
    public void show() {
        // The source is read again on every show, so a file cached since the last show is picked
        // up.
        MultyFileSettingBean.DatasBean cacheVideo = CacheVideoManager.getCacheVideo();
        File videoFile = cacheVideoManager.getCacheVideoFile(cacheVideo);
        String videoUrl = cacheVideo.getMultiFileUrl();

        if (rootView != null) {
            videoView = (VideoView) rootView.findViewById(R.id.videoView);
            ImageView bugImageView = (ImageView) rootView.findViewById(R.id.bug);
            // The bug image is shown only on API level 19 and hidden on every other version.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                bugImageView.setVisibility(View.VISIBLE);
            } else {
                bugImageView.setVisibility(View.GONE);
            }
            Uri videoUri = null;
            // With no cached file the video streams from its URL, and checkVideo is then called on
            // the manager.
            if (videoFile == null) {
                videoUri = Uri.parse(videoUrl);
            } else {
                videoUri = Uri.fromFile(videoFile);
            }
            if (videoFile == null) {
                // 检查视频
                cacheVideoManager.checkVideo();
            }
            videoView.setVideoURI(videoUri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts once the player is prepared and then loops until the dialog
                    // is cancelled.
                    mp.start();
                    mp.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks every playback error as handled, so VideoView does not
                    // fall through to its default error handling.
                    return true;
                }
            });
            videoView.start();
            videoView.requestFocus();
        }

        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (videoView != null) {
                    videoView.stopPlayback();
                }

                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling cancel rather than dismiss runs the listener above, so playback stops
                // and the stored listener is notified.
                VideoDialog.this.cancel();
            }
        });
        super.show();
    }
}
