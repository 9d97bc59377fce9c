/*
 * Binds a list of MemberShowDinners, one row each, into listitem_personal_juju rows of a
 * RecyclerView hosted by a Fragment. Each row shows the owner's face loaded with Glide, the name
 * and job title, then the title, summary, address and start time, plus a favorite icon chosen from
 * the favorited flag. Taps on the face, the favorite icon and the summary go to three separately
 * set optional listeners, each given the position captured at bind time. The Fragment provides the
 * inflater context, the Glide request scope and the icon resources.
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
import com.selvabex.app.dinner.model.MemberShowDinners;
import com.seldelio.betterimageview.BetterImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VRecycleViewAdapter extends RecyclerView.Adapter<VRecycleViewAdapter.IndexViewHolder> {
    private Fragment fragment;
    private List<MemberShowDinners> listResult;
    /**
     * Refers to the item currently being bound and is reassigned at the start of each
     * onBindViewHolder call.
     */
    private MemberShowDinners list;
    /**
     * Reused for every row; it formats in the default locale and time zone.
     */
    private final SimpleDateFormat sdf;


    //定义OnItemClickListener  接口 普通Item View的监听器
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until set; while null, binding attaches no handler to the face image.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //定义OnImageClickListener  接口 attention Image的监听器
    public static interface OnImageClickListener {
        void onImageClick(VRecycleViewAdapter.IndexViewHolder holder, int position);
    }

    private OnImageClickListener mOnImageClickListener;

    public void setmOnImageClickListener(OnImageClickListener listener) {
        this.mOnImageClickListener = listener;
    }

    //定义OnDetailClickListener  接口 Item View中详情界面的监听器
    public static interface OnDetailClickListener {
        void OnDetailClick(View view, int position);
    }

    private OnDetailClickListener mOnDetailClickListener;

    public void setOnDetailClickListener(OnDetailClickListener listener) {
        this.mOnDetailClickListener = listener;
    }


    public VRecycleViewAdapter(Fragment fragment, List<MemberShowDinners> listResult) {

        this.fragment = fragment;
        this.listResult = listResult;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public VRecycleViewAdapter.IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.listitem_personal_juju, parent, false);
        return new IndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VRecycleViewAdapter.IndexViewHolder holder, final int position) {
        // position must lie within listResult, and each item needs a non-null owner because its
        // face, real_name and job_title are read without a check.
        list = listResult.get(position);
        // Glide.with(fragment) ties the load to the fragment's lifecycle, so the request is paused
        // or cleared along with the fragment.
        Glide.with(fragment).load(list.owner.face).into(holder.iv_face);
        holder.tv_name.setText(list.owner.real_name);
        holder.tv_job.setText(list.owner.job_title);
        holder.tv_title.setText(list.title);
        holder.tv_content.setText(list.summary);
        holder.tv_position.setText(list.place_addr);
        // begin_date counts seconds; times 1000L gives milliseconds in long arithmetic, so 30
        // becomes 30000 ms, shown as yyyy-MM-dd HH:mm.
        String time = sdf.format(new Date(list.begin_date * 1000L));
        holder.tv_time.setText(time);
        // Both branches set the icon, so a recycled row never keeps the previous member's favorite
        // state.
        if (list.favorited) {
            holder.iv_attention.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_attention_yes));
        } else {
            holder.iv_attention.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_attention_no));
        }
        if (mOnItemClickListener != null)//为ItemView设置监听器
        {
            holder.iv_face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.iv_face, position);
                }
            });
        }
        if (mOnImageClickListener != null)//为ItemView设置监听器
        {
            holder.iv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the holder gives the listener iv_attention and every other view of
                    // this row.
                    mOnImageClickListener.onImageClick(holder, position);
                }
            });
        }
        if (mOnDetailClickListener != null)//为ItemView设置监听器
        {
            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnDetailClickListener.OnDetailClick(holder.tv_content, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // listResult must be non-null; its size is the row count, with no extra rows.
        return listResult.size();
    }

    /**
     * Holds the row's views, found once by id from listitem_personal_juju.
     */
    public class IndexViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item;

        ImageView iv_face,
                iv_attention;

        TextView tv_name,
                tv_job,
                tv_title,
                tv_content,
                tv_position,
                tv_time;

        BetterImageView iv_image;
        TextView tv;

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
}
