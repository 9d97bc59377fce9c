/*
 * Plays a list of MP4 videos in a VideoRootFrame player. onCreate reads the list from the host
 * activity's intent extras under K_Mp4s. onCreateView turns each entry into an MP4 VideoInfo and
 * hands the whole list to play. The full-screen toggle handler switches the activity between
 * portrait and landscape. The player field ties it to the lifecycle: onPause pauses it and
 * onDestroyView releases it, each before calling super.
 */
package com.selvabex.app.dinner.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.model.MemberShowVideosMp4;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerFragment extends Fragment {
    public static final String K_Mp4s = "k_mp4s";

    private List<MemberShowVideosMp4> mp4s;

    private VideoRootFrame player;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list comes from the activity's intent, not from fragment arguments. The extras must
        // hold a serializable List under K_Mp4s, or the loop in onCreateView has nothing valid to
        // iterate.
        mp4s = (List<MemberShowVideosMp4>) getActivity().getIntent().getExtras().getSerializable(K_Mp4s);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        List<VideoInfo> videos = new ArrayList<VideoInfo>();

        // One VideoInfo per entry, in list order: the entry's mp4 becomes the url and its title
        // becomes the description.
        for(MemberShowVideosMp4 mp4:mp4s){

            VideoInfo v = new VideoInfo();
            v.url = mp4.mp4;
            v.description = mp4.title;
            v.type = VideoInfo.VideoType.MP4;
            videos.add(v);
        }

        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        player = (VideoRootFrame) view.findViewById(R.id.player);
        player.play(videos);
        player.setToggleFullScreenHandler(new UiChangeInterface() {
            @Override
            public void OnChange() {

                // The orientation follows the state the player reports when the toggle fires: full
                // screen requests portrait, anything else requests landscape.
                if(player.isFullScreen()){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        player.pause();
        super.onPause();  
    }

    @Override
    public void onDestroyView() {
        // Release happens while the view still exists, before super tears it down.
        player.release();
        super.onDestroyView();
    }
}
