/*
 * Shows members, each with a name and a face image loaded through the Universal Image Loader
 * singleton; taps on the image go to the listener set by setOnItemClickListener. Rows are inflated
 * from the fragment's activity, so creating them relies on the fragment being attached to one.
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

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

  private Fragment fragment;
  private List<MemberDto> famous;
  private OnItemClickListener mOnItemClickListener;

  public GalleryAdapter(Fragment fragment, List<MemberDto> famous) {
    this.fragment = fragment;
    this.famous = famous;
  }

  public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    this.mOnItemClickListener = mOnItemClickListener;
  }

  /**
   * Static, so a holder keeps no reference to the adapter that created it.
   */
  public static class MyViewHolder extends RecyclerView.ViewHolder {

    TextView tv_name;
    ImageView iv_image;

    public MyViewHolder(View view) {
      super(view);
      tv_name = (TextView) view.findViewById(R.id.index_gallery_item_text);
      iv_image = (ImageView) view.findViewById(R.id.index_gallery_item_image);
    }
  }

  @Override public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(fragment.getActivity())
        .inflate(R.layout.listitem_index_h, parent, false);
    MyViewHolder holder = new MyViewHolder(view);
    return holder;
  }

  @Override public void onBindViewHolder(final MyViewHolder holder, final int position) {
    holder.tv_name.setText(famous.get(position).real_name);
    ImageLoader.getInstance().displayImage(famous.get(position).face, holder.iv_image, UiHelper.image(false));
    // The handler is attached only when a listener exists at bind time, and it reports the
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
    // A null list counts as empty, so the adapter can be set before the members arrive; with zero
    // items onBindViewHolder is never called.
    return famous == null ? 0 : famous.size();
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }
}
