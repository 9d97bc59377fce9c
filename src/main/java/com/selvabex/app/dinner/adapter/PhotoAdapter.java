/*
 * Shows each path in the caller's list as a thumbnail that Glide loads from the local file and
 * centre-crops.
 */
package com.selvabex.app.dinner.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selvabex.app.dinner.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of the chosen local photos, one cell per path of the shared list.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<String> paths;

    public PhotoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        // The list is held by reference, so the caller adds paths to it and notifies this adapter.
        // It must not be null, because getItemCount reads it directly.
        this.paths = paths;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;

        public MyViewHolder(View view) {
            super(view);
            iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each path becomes a file Uri. centerCrop fills the cell and cuts off whatever overflows
        // it.
        Glide.with(context).load(Uri.fromFile(new File(paths.get(position)))).centerCrop().into(holder.iv_photo);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
