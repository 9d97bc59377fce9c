/*
 * Shows at most the first five members, each as a name and a face image loaded through the
 * Universal Image Loader singleton, in rows inflated from the parent's context. Taps on a face go
 * to OnItemClickListener, and an OnTitleClickListener can be stored through its own setter.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.model.MemberDto;

import java.util.List;

public class GalleryPerAdapter extends RecyclerView.Adapter<GalleryPerAdapter.MyViewHolder> {

  private Fragment fragment;
  private List<MemberDto> data;
  private OnItemClickListener mOnItemClickListener;
  private OnTitleClickListener mOnTitleClickListener;

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
    this.mOnTitleClickListener = onTitleClickListener;
  }

  public GalleryPerAdapter(Fragment fragment,List<MemberDto> data) {
    this.fragment = fragment;
    this.data = data;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.listitem_personal_h, parent, false);
    return new MyViewHolder(view);
  }

  @Override public void onBindViewHolder(final MyViewHolder holder, final int position) {
    holder.tv_name.setText(data.get(position).real_name);
    ImageLoader.getInstance().displayImage(data.get(position).face, holder.iv_image, UiHelper.image(true));
    // The handler is attached only if a listener was set before this bind, and it reports the
    // position captured then.
    if (mOnItemClickListener != null) {
      holder.iv_image.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnItemClickListener.onItemClick(holder.iv_image, position);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // Caps the count at five: a list of 8 members gives 5 rows, so positions 5 to 7 are never
    // bound, while a list of 3 gives 3. data must be non-null here.
    if(data.size() <= 5){
      return data.size();
    }else{
      return 5;
    }
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {

    TextView tv_name;
    ImageView iv_image;

    public MyViewHolder(View itemView) {
      super(itemView);
      tv_name = (TextView) itemView.findViewById(R.id.person_gallery_item_text);
      iv_image = (ImageView) itemView.findViewById(R.id.person_gallery_item_image);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  public interface OnTitleClickListener {
    void onTitleClick(View view, int position);
  }
}
