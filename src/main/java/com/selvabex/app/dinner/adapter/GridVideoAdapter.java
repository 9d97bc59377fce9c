/*
 * Fills the shared cover cell with each video's title and poster and passes taps to a listener
 * that may be set after construction. What a tap does is up to that listener.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.model.MemberShowVideos;

import java.util.List;

/**
 * The grid of a member's videos, poster and title (in GridAdapter's cells); a tap is reported
 * to the listener.
 */
public class GridVideoAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {

    private Fragment fragment;
    private List<MemberShowVideos> videos;
    private OnItemClickListener mOnItemClickListener;

    public GridVideoAdapter(Fragment fragment, List<MemberShowVideos> videos) {
        this.fragment = fragment;
        this.videos = videos;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public GridAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.griditem_cover, parent, false);
        // Reuses GridAdapter's holder, since the cell layout and its two views are the same.
        return new GridAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridAdapter.MyViewHolder holder, int position) {
        MemberShowVideos video = videos.get(position);
        holder.tv_title.setText(video.title);
        ImageLoader.getInstance().displayImage(video.picture, holder.iv_picture, UiHelper.image(false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, since it is set after the adapter.
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read at tap time, so it reflects inserts and removals
                    // made since the bind. It can be RecyclerView.NO_POSITION while the adapter's
                    // data is changing.
                    mOnItemClickListener.onClickListener(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    /**
     * Callback for a tap on a cell, given the tapped view and its adapter position.
     */
    public interface OnItemClickListener {
        void onClickListener(View view, int position);
    }
}
