/*
 * Shows a flat list of dinners followed by one footer row with a loading spinner. getItemCount is
 * listResult.size() + 1, and getItemViewType marks only the last position as the footer. Each
 * dinner row shows the owner's avatar, name and job, the summary, the place, the start time, and a
 * follow icon chosen from favorited. Row and icon clicks report the row position to listeners set
 * through the setters; that position equals the list index because there are no header rows.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.widget.ProgressWheel;
import com.seldelio.betterimageview.BetterImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IndexNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes for dinner rows and the footer.
     */
    private final static int TYPE = 0;
    private final static int TYPE_FOOTER = 1;
    private List<DinnerListData> listResult;
    private final SimpleDateFormat sdf;
    private Fragment fragment;
    /**
     * Holds whichever entry was bound last; typeList overwrites it on every bind.
     */
    private DinnerListData list;

    public IndexNewAdapter(Fragment fragment, List<DinnerListData> result) {
        this.fragment = fragment;
        this.listResult = result;

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the count is 1 and position 0 is the footer.
        if (position + 1 == getItemCount())
            return TYPE_FOOTER;
        else
            return TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE:
                holder = new IndexViewHolder(LayoutInflater.from(
                        fragment.getContext()).inflate(R.layout.listitem_index_new, parent, false));
                break;
            case TYPE_FOOTER:
                // This builds the nested FooterViewHolder declared below.
                holder = new FooterViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.footer_load, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int holderType = getItemViewType(position);

        switch (holderType) {
            case TYPE:
                typeList((IndexViewHolder) holder, position);
                break;
            case TYPE_FOOTER:
                // The spinner runs only while the size is a multiple of 8, including 0: 8 items
                // spin, 10 stop.
                if (listResult.size() % 8 != 0)
                    ((FooterViewHolder) holder).rcvLoadMore.stopSpinning();
                else ((FooterViewHolder) holder).rcvLoadMore.spin();
                break;
        }
    }

    private void typeList(final IndexViewHolder holder, final int position) {
        list = listResult.get(position);

        Glide.with(fragment).load(list.owner.face).into(holder.iv_face);
        holder.tv_name.setText(list.owner.real_name);
        holder.tv_job.setText(list.owner.job_title);
        holder.tv_content.setText(list.summary);
        holder.tv_position.setText(list.place_addr);
        // begin_date is read as seconds and scaled to milliseconds in long arithmetic.
        String time = sdf.format(new Date(list.begin_date * 1000L));
        holder.tv_time.setText(time);

        // The icon is set on every bind, so a recycled row never keeps the previous entry's state.
        if (list.favorited) {
            holder.iv_attention.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_attention_yes));
        } else {
            holder.iv_attention.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_attention_no));
        }

        // The listener is checked when the row is bound, so a listener set later reaches only rows
        // bound after that. The click reports the position captured at bind time.
        if (mOnItemClickListener != null) {
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.item, position);
                }
            });
        }

        if (mOnImageClickListener != null) {
            holder.iv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnImageClickListener.onImageClick(holder.iv_attention, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listResult.size() + 1;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnImageClickListener mOnImageClickListener;

    public void setOnImageClickListener(OnImageClickListener mOnImageClickListener) {
        this.mOnImageClickListener = mOnImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }


    /**
     * Looks up the row's views from listitem_index_new once, when the holder is created.
     */
    public class IndexViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_face;
        TextView tv_name;
        TextView tv_job;
        TextView tv_title;
        TextView tv_content;
        TextView tv_position;
        TextView tv_time;
        BetterImageView iv_image;
        TextView tv;
        LinearLayout item;
        ImageView iv_attention;

        public IndexViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            iv_face = (ImageView) itemView.findViewById(R.id.iv_head_portrait);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_job = (TextView) itemView.findViewById(R.id.tv_job);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_position = (TextView) itemView.findViewById(R.id.tv_position);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_attention = (ImageView) itemView.findViewById(R.id.iv_attention);

        }
    }

    /**
     * Footer holder exposing the ProgressWheel that onBindViewHolder spins or stops.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public ProgressWheel rcvLoadMore;
        public TextView tv_status;

        public FooterViewHolder(View itemView) {
            super(itemView);
            rcvLoadMore = (ProgressWheel) itemView.findViewById(R.id.load_more);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);

        }
    }

}
