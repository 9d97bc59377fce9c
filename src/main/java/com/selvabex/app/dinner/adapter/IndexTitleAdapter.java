/*
 * Lists the titles array, one row per string, and reports a tapped row's position to a listener
 * set with setOnItemClickListener.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvabex.app.dinner.R;

/**
 * 首页标题适配器
 */
public class IndexTitleAdapter extends RecyclerView.Adapter<IndexTitleAdapter.MyViewHolder> {
    private Fragment fragment;
    private String[] titles;

    public IndexTitleAdapter(Fragment fragment, String[] titles) {
        this.fragment = fragment;
        this.titles = titles;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listitem_index_title, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Positions run from 0 to titles.length - 1, since getItemCount returns the array length.
        holder.tv_tile.setText(titles[position]);
        // Checked at bind time, so set the listener before rows are bound or it reaches only later
        // binds.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * Holds the single title TextView of listitem_index_title.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tile;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_tile = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
