/*
 * Shows the user's comments. Each row combines the comment itself, an optional quoted comment it
 * answers, and a summary card for the dinner it belongs to. Rows come from data.d, the list inside
 * the RetList wrapper, which is read by position on every bind and count. The comment author's
 * avatar loads through the Universal Image Loader singleton, while the dinner owner's face loads
 * through Glide using the fragment's context. Three listeners, each with its own setter, receive
 * clicks on the reply button, the dinner card and the owner's face.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.api.RetList;
import com.selvabex.app.dinner.model.CommentMine;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

  private Fragment fragment;
  private RetList<CommentMine> data;
  /**
   * One formatter is created per adapter and reused for every row; it uses the device's default
   * locale and time zone.
   */
  private final SimpleDateFormat sdf;

  private OnReplyClickListener mOnReplyClickListener;
  private OnDetailClickListener mOnDetailClickListener;
  private OnFaceClickListener mOnFaceClickListener;

  public CommentAdapter(Fragment fragment, RetList<CommentMine> data) {
    this.fragment = fragment;
    this.data = data;
    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  }

  public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
    this.mOnReplyClickListener = onReplyClickListener;
  }

  public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
    this.mOnDetailClickListener = onDetailClickListener;
  }

  public void setOnFaceClickListener(OnFaceClickListener onFaceClickListener) {
    this.mOnFaceClickListener = onFaceClickListener;
  }

  @Override
  public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.listitem_comment, parent, false);
    return new CommentViewHolder(view);
  }

  @Override public void onBindViewHolder(final CommentViewHolder holder, final int position) {
    ImageLoader.getInstance().displayImage(data.d.get(position).comment.member.face,
        holder.iv_face_circle, UiHelper.image(true));
    holder.tv_name.setText(data.d.get(position).comment.member.real_name);
    // comment.date is treated as seconds; multiplying by 1000L gives the milliseconds Date expects
    // and makes the product a long, so 1500000000 becomes 1500000000000 without the overflow int
    // arithmetic would cause.
    String time = sdf.format(new Date(data.d.get(position).comment.date * 1000L));
    holder.tv_time.setText(time);
    holder.tv_reply_content.setText(data.d.get(position).comment.message);
    //没有评论
    if (data.d.get(position).comment_ref == null) {
      // Visibility is set in both branches because a recycled row could otherwise keep the
      // previous row's quoted block.
      holder.layout.setVisibility(View.GONE);
    } else {
      holder.layout.setVisibility(View.VISIBLE);
      // The quoted author's name is followed by a full-width colon, then the quoted message goes
      // in its own view.
      holder.name.setText(data.d.get(position).comment_ref.member.real_name + "：");
      holder.reply_content.setText(data.d.get(position).comment_ref.message);
    }
    Glide.with(fragment.getContext())
        .load(data.d.get(position).dinner.owner.face)
        .into(holder.face);
    holder.title.setText(data.d.get(position).dinner.title);
    holder.content.setText(data.d.get(position).dinner.summary);
    // Each of these three handlers is attached only if its listener was set before this bind, and
    // each reports the position captured at bind time.
    if (mOnReplyClickListener != null) {
      holder.tv_reply.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnReplyClickListener.onReplyClick(holder.tv_reply, position);
        }
      });
    }
    if (mOnDetailClickListener != null) {
      holder.layout_detail.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnDetailClickListener.OnDetailClick(holder.layout_detail, position);
        }
      });
    }
    if (mOnFaceClickListener != null) {
      holder.face.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnFaceClickListener.OnFaceClick(holder.face, position);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return data.d.size();
  }

  public class CommentViewHolder extends RecyclerView.ViewHolder {

    LinearLayout layout_detail;
    ImageView iv_face_circle;
    TextView tv_name;
    TextView tv_time;
    TextView tv_reply;
    TextView tv_reply_content;
    LinearLayout layout;
    TextView name;
    TextView reply_content;
    ImageView face;
    TextView title;
    TextView content;

    public CommentViewHolder(View itemView) {
      super(itemView);
      // The ids do not match the field names: layout_detail, the OnDetailClick target, is found by
      // id layout, while the field layout is the quoted-comment block with id
      // layout_comment_content.
      layout_detail = (LinearLayout) itemView.findViewById(R.id.layout);
      iv_face_circle = (ImageView) itemView.findViewById(R.id.iv_title_circle);
      tv_name = (TextView) itemView.findViewById(R.id.tv_name);
      tv_time = (TextView) itemView.findViewById(R.id.tv_time);
      tv_reply = (TextView) itemView.findViewById(R.id.tv_reply);
      tv_reply_content = (TextView) itemView.findViewById(R.id.tv_reply_content);
      layout = (LinearLayout) itemView.findViewById(R.id.layout_comment_content);
      name = (TextView) itemView.findViewById(R.id.name);
      reply_content = (TextView) itemView.findViewById(R.id.reply_content);
      face = (ImageView) itemView.findViewById(R.id.iv_face);
      title = (TextView) itemView.findViewById(R.id.tv_title);
      content = (TextView) itemView.findViewById(R.id.tv_content);
    }
  }

  public interface OnReplyClickListener {
    void onReplyClick(View view, int position);
  }

  public interface OnFaceClickListener {
    void OnFaceClick(View view, int position);
  }

  public interface OnDetailClickListener {
    void OnDetailClick(View view, int position);
  }
}
