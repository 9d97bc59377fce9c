/*
 * Shows dinner tickets, taken from the d list inside a RetList, as listitem_my_volume rows of a
 * RecyclerView. Each row shows the owner of the ticket's dinner with face and name, then the place
 * title, start time and address. It then restyles the background, text colours and date and place
 * icons according to is_consumed. onBindViewHolder hands each row to bindData, which also wires an
 * optional click listener onto the row's RelativeLayout.
 */
package com.selvabex.app.dinner.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.DinnerDtoTicket;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyVolumAdapter extends RecyclerView.Adapter<MyVolumAdapter.MyViewHolder> {

    private Context context;
    /**
     * Must be non-null; only its d list is read, and a null d counts as empty.
     */
    private RetList<DinnerDtoTicket> data;
    /**
     * Reused for every row; it formats in the default locale and time zone.
     */
    private final SimpleDateFormat sdf;


    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until set; while null, bindData attaches no click handler to the row.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public MyVolumAdapter(Context context, RetList<DinnerDtoTicket> data) {
        this.context = context;
        this.data = data;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public MyVolumAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every ticket uses the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_my_volume, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {

        // With d holding 5 tickets the count is 5; with d null it is 0, so RecyclerView requests
        // no binds.
        return data.d == null ? 0 : data.d.size();
    }

    /**
     * TargetApi tells lint that setBackground, which needs API level 16, is accepted here; it
     * changes nothing at run time.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindData(final MyViewHolder holder, final int position) {
        // Every ticket must carry a dinner, and that dinner an owner, because both are read
        // without a null check.
        ImageLoader.getInstance().displayImage(data.d.get(position).dinner.owner.face, holder.iv_head_portrait, UiHelper.image(true));
        holder.tv_name.setText(data.d.get(position).dinner.owner.real_name);
        holder.tv.setText(data.d.get(position).dinner.place_title);
        // begin_date is in seconds; times 1000L gives milliseconds in long arithmetic, so 120
        // becomes 120000 ms.
        String time = sdf.format(new Date(data.d.get(position).dinner.begin_date * 1000L));
        holder.tv_date.setText(time);
        holder.tv_addr.setText(data.d.get(position).dinner.place_addr);
        // Consumed tickets get bg_used, the plain colour set and the ic_un icons. Each branch sets
        // the same eight properties (the background, five text colours and two icons), so neither
        // state carries over to a recycled row.
        if (data.d.get(position).is_consumed) {
            holder.relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_used));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.colorName));
            holder.tv.setTextColor(context.getResources().getColor(R.color.colorTv));
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.colorTime));
            holder.tv_addr.setTextColor(context.getResources().getColor(R.color.colorTime));
            holder.tv1.setTextColor(context.getResources().getColor(R.color.colorTitle));
            holder.iv_date.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_untime));
            holder.iv_position.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unposition));
        } else {
            // A recycled row gets the unused look back.
            holder.relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_ticket));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.colorNameActive));
            holder.tv.setTextColor(context.getResources().getColor(R.color.colorTvActive));
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.colorTimeActive));
            holder.tv_addr.setTextColor(context.getResources().getColor(R.color.colorTimeActive));
            holder.tv1.setTextColor(context.getResources().getColor(R.color.colorTitleActive));
            holder.iv_date.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_time));
            holder.iv_position.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_position));
        }

        if (mOnItemClickListener != null)//为ItemView设置监听器
        {
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's RelativeLayout and the position captured at bind time.
                    mOnItemClickListener.onItemClick(holder.relativeLayout, position);
                }
            });
        }
    }

    /**
     * Looks up the ticket row's views once by id from listitem_my_volume.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        ImageView iv_head_portrait, iv_date, iv_position;
        TextView tv_name, tv, tv_date, tv_addr, tv1;


        public MyViewHolder(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            iv_head_portrait = (ImageView) itemView.findViewById(R.id.iv_head_portrait);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv = (TextView) itemView.findViewById(R.id.tv);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_addr = (TextView) itemView.findViewById(R.id.tv_addr);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            iv_date = (ImageView) itemView.findViewById(R.id.iv_date);
            iv_position = (ImageView) itemView.findViewById(R.id.iv_position);
        }
    }

}
