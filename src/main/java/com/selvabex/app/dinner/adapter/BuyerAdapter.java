/*
 * Shows a list of members in a RecyclerView, one row per MemberDto, with the avatar loaded through
 * the Universal Image Loader singleton and the real name as text. The RecyclerView calls
 * onCreateViewHolder to inflate a row, where BuyerViewHoler looks up its views once, and then
 * onBindViewHolder to fill that row for a position. Clicks on a row go to the listener given
 * through setOnItemClickListener.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.model.MemberDto;

import java.util.List;

public class BuyerAdapter extends RecyclerView.Adapter<BuyerAdapter.BuyerViewHoler> {

  private Fragment fragment;
  /**
   * The adapter keeps the caller's list reference and reads it on every bind and count, so changes
   * the caller makes to that list show after the adapter is notified.
   */
  private List<MemberDto> data;
  private OnItemClickListener mOnItemClickListener;

  public BuyerAdapter(Fragment fragment, List<MemberDto> data) {
    this.fragment = fragment;
    this.data = data;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.mOnItemClickListener = onItemClickListener;
  }

  @Override
  public BuyerAdapter.BuyerViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.listitem_buyer, parent, false);
    return new BuyerViewHoler(view);
  }

  @Override public void onBindViewHolder(final BuyerViewHoler holder, final int position) {
    ImageLoader.getInstance().displayImage(data.get(position).face, holder.iv_face, UiHelper.image(true));
    holder.tv_name.setText(data.get(position).real_name);
    // The click handler is attached only when a listener exists at bind time, and it reports the
    // position captured then, not the holder's current adapter position.
    if (mOnItemClickListener != null) {
      holder.layout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnItemClickListener.OnItemClick(holder.layout, position);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  public class BuyerViewHoler extends RecyclerView.ViewHolder {

    ImageView iv_face;
    TextView tv_name;
    LinearLayout layout;

    public BuyerViewHoler(View itemView) {
      super(itemView);
      iv_face = (ImageView) itemView.findViewById(R.id.face);
      tv_name = (TextView) itemView.findViewById(R.id.name);
      layout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
    }
  }

  public interface OnItemClickListener {
    void OnItemClick(View view, int position);
  }
}
