/*
 * Shows dinners as cards. Each card holds the owner's face, name and job title, the dinner title,
 * summary, place and start time, and a follow icon whose image follows the favorited flag. Rows
 * are inflated from the fragment's context and filled from listResult by position. Three listeners
 * route clicks: the face goes to OnItemClickListener, the follow icon to OnImageClickListener,
 * which receives the whole holder, and the summary text to OnDetailClickListener.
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
import com.selvabex.app.dinner.model.DinnerListFavorite;
import com.seldelio.betterimageview.BetterImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.IndexViewHolder> {

  private Fragment fragment;
  private List<DinnerListFavorite> listResult;
  private OnItemClickListener mOnItemClickListener;
  private OnImageClickListener mOnImageClickListener;
  private OnDetailClickListener mOnDetailClickListener;
  /**
   * Overwritten with the item being bound at the start of each onBindViewHolder, so afterwards it
   * holds the last bound row rather than any selected one; the click handlers use position instead
   * of this field.
   */
  private DinnerListFavorite list;
  private final SimpleDateFormat sdf;

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  public void setmOnImageClickListener(OnImageClickListener mOnImageClickListener) {
    this.mOnImageClickListener = mOnImageClickListener;
  }

  public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
    this.mOnDetailClickListener = onDetailClickListener;
  }

  public FavoriteAdapter(Fragment fragment, List<DinnerListFavorite> listResult) {
    this.fragment = fragment;
    this.listResult = listResult;
    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  }

  @Override public FavoriteAdapter.IndexViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View v = LayoutInflater.from(fragment.getContext())
        .inflate(R.layout.listitem_index_new, parent, false);
    return new IndexViewHolder(v);
  }

  @Override public void onBindViewHolder(final IndexViewHolder holder, final int position) {
    list = listResult.get(position);
    Glide.with(fragment)
        .load(list.owner.face)
        .into(holder.iv_face);
    holder.tv_name.setText(list.owner.real_name);
    holder.tv_job.setText(list.owner.job_title);
    holder.tv_title.setText(list.title);
    holder.tv_content.setText(list.summary);
    holder.tv_position.setText(list.place_addr);
    // begin_date is treated as seconds and scaled by 1000L to milliseconds in long arithmetic; for
    // example 3600 becomes 3600000.
    String time = sdf.format(new Date(list.begin_date * 1000L));
    holder.tv_time.setText(time);
    // Both branches set the icon, so a recycled row never shows the previous dinner's follow
    // state.
    if (list.favorited) {
      holder.iv_attention.setImageDrawable(
          fragment.getResources().getDrawable(R.drawable.ic_attention_yes));
    } else {
      holder.iv_attention.setImageDrawable(
          fragment.getResources().getDrawable(R.drawable.ic_attention_no));
    }
    // Handlers are attached only for listeners set before this bind, and each uses the position
    // captured at bind time.
    if (mOnItemClickListener != null) {
      holder.iv_face.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnItemClickListener.onItemClick(holder.iv_face, position);
        }
      });
    }

    if (mOnImageClickListener != null) {
      holder.iv_attention.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Passing the holder lets the listener reach iv_attention and the other views of this
          // row directly, for instance to change the icon without a rebind.
          mOnImageClickListener.onImageClick(holder, position);
        }
      });
    }

    if (mOnDetailClickListener != null) {
      holder.tv_content.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnDetailClickListener.OnDetailClick(holder.tv_content, position);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return listResult.size();
  }

  public class IndexViewHolder extends RecyclerView.ViewHolder {

    BetterImageView iv_image;
    LinearLayout item;
    ImageView iv_face;
    TextView tv_name;
    TextView tv_job;
    TextView tv_title;
    TextView tv_content;
    TextView tv_position;
    TextView tv_time;
    ImageView iv_attention;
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

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  public interface OnImageClickListener {
    void onImageClick(IndexViewHolder holder, int position);
  }

  public interface OnDetailClickListener {
    void OnDetailClick(View view, int position);
  }
}
