/*
 * Binds each album in the list to a cover cell: the title text, a cover image loaded through the
 * shared ImageLoader, and a click that opens the album viewer with the album's title and pictures.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.model.MemberShowAlbums;

import java.util.List;

/**
 * The grid of a member's albums, cover and title; a tap opens the album's pictures.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {

    private Fragment fragment;
    private List<MemberShowAlbums> albums;

    public GridAdapter(Fragment fragment, List<MemberShowAlbums> albums) {
        this.fragment = fragment;
        this.albums = albums;
    }

    /**
     * GridVideoAdapter uses this holder too and inflates the same cell layout, so griditem_cover
     * must contain both ids.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_picture;
        TextView tv_title;

        public MyViewHolder(View view) {
            super(view);
            iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the fragment's activity requires the fragment to be attached while rows
        // are being created.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.griditem_cover, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MemberShowAlbums album = albums.get(position);
        holder.tv_title.setText(album.title);
        ImageLoader.getInstance().displayImage(album.picture, holder.iv_picture, UiHelper.image(false));
        // The listener is replaced on every bind, so a recycled cell opens the album it shows now,
        // not the one it held before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.showAlbumViewer(fragment.getContext(), album.title, album.pictures);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return albums == null ? 0 : albums.size();
    }
}
