/*
 * Lists cities under sticky alphabetical headers, adding the StickyRecyclerHeadersAdapter contract
 * to a plain RecyclerView adapter. Each row shows a city's full name. getHeaderContent takes the
 * first letter of the city's first pinyin entry, and that letter serves both as the header id and,
 * upper-cased, as the header text. The sticky-header library puts consecutive rows with equal
 * header ids under one header, so the order of cityTotal decides how cities are grouped.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.model.CityListBean;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

  private Fragment fragment;
  private OnItemClickListener mOnItemClickListener;
  private List<CityListBean> cityTotal;

  public CityAdapter(Fragment fragment, List<CityListBean> cityTotal) {
    this.cityTotal = cityTotal;
    this.fragment = fragment;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_city, parent, false);
    return new CityHolder(v);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // onCreateViewHolder only ever builds CityHolder rows, so this check passes for every normal
    // row.
    if(holder instanceof CityHolder){
      ((CityHolder)holder).tv_city.setText(cityTotal.get(position).getFullname());
      if (mOnItemClickListener != null) {
        ((CityHolder)holder).tv_city.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            mOnItemClickListener.onItemClick(((CityHolder) holder).tv_city, position);
          }
        });
      }
    }
  }

  @Override
  public long getHeaderId(int position) {
    // The header id is the char's numeric value, so every city whose pinyin starts with the same
    // letter gets the same id; for example 'b' gives id 98.
    return getHeaderContent(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_city_header, parent, false);
    return new CityHeaderHolder(view);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if(holder instanceof CityHeaderHolder){
      ((CityHeaderHolder)holder).tv_header.setText(String.valueOf(Character.toUpperCase(getHeaderContent(position))));
    }
  }

  @Override public int getItemCount() {
    return cityTotal.size();
  }

  private char getHeaderContent(int position) {
    // Takes element 0 of the pinyin array and its first character, so "beijing" yields 'b'; an
    // empty array or an empty first string throws here.
    return cityTotal.get(position).getPinyin()[0].substring(0, 1).charAt(0);
  }

  class CityHolder extends RecyclerView.ViewHolder {

    TextView tv_city;

    public CityHolder(View itemView) {
      super(itemView);
      tv_city = (TextView) itemView.findViewById(R.id.tv_city);
    }
  }

  class CityHeaderHolder extends RecyclerView.ViewHolder {

    TextView tv_header;

    public CityHeaderHolder(View itemView) {
      super(itemView);
      tv_header = (TextView) itemView.findViewById(R.id.tv_header);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

}
