/*
 * Adapts a list of DinnerDto entries for a RecyclerView and adds one footer row after them that
 * shows a spinning load indicator. getItemCount reports the items plus one, and getItemViewType
 * marks the last position as the footer. onCreateViewHolder and onBindViewHolder branch on that
 * type to inflate and fill either an item row or the footer. Item rows show a picture, the place
 * title, the address and a start time formatted through the shared sdf, and report taps to the
 * listener given to setOnItemClickListener.
 */
package com.selvabex.app.dinner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.config.FooterViewHolder;
import com.selvabex.app.dinner.model.DinnerDto;
import com.seldelio.betterimageview.BetterImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyJuJuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<DinnerDto> data;
    /**
     * Built once and reused for every row; it formats in the device's default locale and time
     * zone.
     */
    private final SimpleDateFormat sdf;

    /**
     * These are the values returned by getItemViewType and switched on when holders are created
     * and bound; they only need to differ from each other.
     */
    private static final int TYPE_ITEM = 0;//普通Item View
    private static final int TYPE_FOOTER = 1;//底部FootView

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Null until setOnItemClickListener is called; ItemBind attaches a click handler only while it
     * is set.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }



    public MyJuJuAdapter(Context context, List<DinnerDto> data) {
        this.context = context;
        this.data = data;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getItemViewType(int position) {

        // The last position, after the items, maps to the footer type. Every other position is a
        // normal item.
        if (position + 1 == getItemCount()) {
            // With three items getItemCount is 4, so position 3 is the footer; with an empty or
            // null list the only position, 0, is the footer.
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                // attachToRoot is false because RecyclerView adds the inflated row itself.
                holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_my_juju,parent,false));
                break;
            case TYPE_FOOTER:
                holder = new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.footer_load,parent,false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the position by the same rule used when the holder was created, so
        // each cast below matches the holder's class.
        int itemType = getItemViewType(position);

        switch (itemType){
            case TYPE_ITEM:
                ItemBind((MyViewHolder)holder,position);
                break;
            case TYPE_FOOTER:
                final FooterViewHolder footerHolder = (FooterViewHolder)holder;
                // The footer's rcvLoadMore is set spinning each time the footer row is bound.
                footerHolder.rcvLoadMore.spin();
                break;
            default:
                break;
        }
    }

    private void ItemBind(final MyViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage(data.get(position).picture, holder.iv_image, UiHelper.image(false));
        holder.tv.setText(data.get(position).place_title);
        holder.tv_wine.setText(data.get(position).place_addr);
        // begin_date is read as seconds and scaled to milliseconds for Date; the long literal
        // keeps the product in long arithmetic, so 90 becomes 90000 ms.
        String time = sdf.format(new Date(data.get(position).begin_date * 1000L));
        holder.tv_time.setText(time);
        if (mOnItemClickListener != null)//为ItemView设置监听器
        {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row's LinearLayout and the position captured when the row was
                    // bound.
                    mOnItemClickListener.onItemClick(holder.layout, position);
                }
            });
                }
    }



    @Override
    public int getItemCount() {

        // A null list is treated as empty; the footer comes after the items.
        return (data == null ? 0 : data.size()) + 1;
    }


    /**
     * Looks up the row's views once by id from listitem_my_juju, so binding need not search the
     * layout again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        BetterImageView iv_image;
        TextView tv, tv_wine, tv_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            iv_image = (BetterImageView) itemView.findViewById(R.id.betterImageView);
            tv = (TextView) itemView.findViewById(R.id.tv);
            tv_wine = (TextView) itemView.findViewById(R.id.tv_wine);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);

        }
    }

}
