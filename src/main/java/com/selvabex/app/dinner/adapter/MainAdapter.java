/*
 * Feeds a ListView with dinner rows built from listResult. getView inflates a new row on every
 * call and fills it from the entry at that position. It also wires three optional click targets
 * (the follow icon, the avatar and the detail area), each reporting the position to its own
 * listener. getCount treats a null list as empty, while the other methods index the list directly.
 */
package com.selvabex.app.dinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.model.DinnerListData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页适配器
 */
public class MainAdapter extends BaseAdapter {
    Context context;
    List<DinnerListData> listResult;
    private SimpleDateFormat sdf;
    /**
     * Holds whichever entry getView handled last.
     */
    private DinnerListData list;

    public MainAdapter(Context context, List<DinnerListData> mlist) {
        this.context = context;
        this.listResult = mlist;

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so a ListView requests no rows from it.
        return listResult == null ? 0 : listResult.size();
    }

    @Override
    public Object getItem(int position) {
        return listResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call, so a row never carries state from another position.
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_index_new,null);

        final ImageView iv_face = (ImageView) view.findViewById(R.id.iv_head_portrait);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        final TextView tv_job = (TextView) view.findViewById(R.id.tv_job);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        final TextView tv_position = (TextView) view.findViewById(R.id.tv_position);
        final TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        final ImageView iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
        final LinearLayout layout_detail = (LinearLayout) view.findViewById(R.id.layout_detail);

        list = listResult.get(position);

        Glide.with(context).load(list.owner.face).into(iv_face);
        tv_name.setText(list.owner.real_name);
        // The job line shows the owner's corp_name.
        tv_job.setText(list.owner.corp_name);
        tv_title.setText(list.title);
        tv_content.setText(list.summary);
        tv_position.setText(list.place_addr);
        // begin_date is in seconds and is scaled to milliseconds as a long.
        String time = sdf.format(new Date(list.begin_date * 1000L));
        tv_time.setText(time);

        // The icon is picked from favorited on every call.
        if (list.favorited){
            iv_attention.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attention_yes));
        }else {
            iv_attention.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attention_no));
        }

        // Each listener is checked when the row is built, so a listener set later reaches only
        // rows built after that.
        if (mOnImageClickListener != null) {
            iv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnImageClickListener.onImageClick(iv_attention, position);
                }
            });
        }

        if (mOnUserClickListener != null) {
            iv_face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnUserClickListener.OnUserClick(iv_face, position);
                }
            });
        }

        if (mOnDetailClickListener != null) {
            layout_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnDetailClickListener.OnDetailClick(layout_detail, position);
                }
            });
        }

        return view;
    }

    private OnImageClickListener mOnImageClickListener;

    public void setOnImageClickListener(OnImageClickListener mOnImageClickListener) {
        this.mOnImageClickListener = mOnImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    private OnUserClickListener mOnUserClickListener;

    public void setOnUserClickListener(OnUserClickListener mOnUserClickListener) {
        this.mOnUserClickListener = mOnUserClickListener;
    }

    public interface OnUserClickListener {
        void OnUserClick(View view, int position);
    }

    private OnDetailClickListener mOnDetailClickListener;

    public void setOnDetailClickListener(OnDetailClickListener mOnDetailClickListener) {
        this.mOnDetailClickListener = mOnDetailClickListener;
    }

    public interface OnDetailClickListener {
        void OnDetailClick(View view, int position);
    }
}
