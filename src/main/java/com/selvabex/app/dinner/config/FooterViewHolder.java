/*
 * View holder for a list footer row. It looks up the progress wheel and the status text once, at
 * construction, so a binder can show loading progress or a status message without searching the
 * view again.
 */
package com.selvabex.app.dinner.config;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.widget.ProgressWheel;

public class FooterViewHolder extends RecyclerView.ViewHolder {
   public ProgressWheel rcvLoadMore;
    public TextView tv_status;

    public FooterViewHolder(View footerView){
        super(footerView);
       rcvLoadMore=( ProgressWheel) footerView.findViewById(R.id.load_more);
        tv_status= (TextView) footerView.findViewById(R.id.tv_status);
    }
}
