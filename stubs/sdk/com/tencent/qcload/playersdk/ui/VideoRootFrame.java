// Stand-in for the Tencent video player SDK's player view (not served here): it hands playback to
// Android's own VideoView, plays the given videos one after another, shows the current one's
// description, and has a full-screen button that calls the app's handler. Full screen means the
// screen is in landscape.
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoRootFrame extends FrameLayout {
    private final VideoView videoView;
    private final TextView description;
    private final List<VideoInfo> videos = new ArrayList<>();
    private int current;
    private UiChangeInterface fullScreenHandler;

    public VideoRootFrame(Context context) {
        this(context, null);
    }

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setMediaController(new MediaController(context));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (current + 1 < videos.size()) {
                    playAt(current + 1);
                }
            }
        });
        description = new TextView(context);
        description.setTextColor(Color.WHITE);
        addView(description, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        Button fullScreen = new Button(context);
        fullScreen.setText("全屏");
        addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenHandler != null) {
                    fullScreenHandler.OnChange();
                }
            }
        });
    }

    public void play(List<VideoInfo> list) {
        videos.clear();
        videos.addAll(list);
        if (!videos.isEmpty()) {
            playAt(0);
        }
    }

    private void playAt(int index) {
        current = index;
        VideoInfo video = videos.get(index);
        description.setText(video.description);
        videoView.setVideoURI(Uri.parse(video.url));
        videoView.start();
    }

    public void setToggleFullScreenHandler(UiChangeInterface handler) {
        fullScreenHandler = handler;
    }

    public boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void pause() {
        videoView.pause();
    }

    public void release() {
        videoView.stopPlayback();
    }
}
