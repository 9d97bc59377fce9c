/*
 * Shows one dinner ticket read from the hosting activity's intent extra "result": the venue title,
 * the owner's face, name, company and job title, the start time, the address, and a QR code image
 * loaded from its URL. onCreate reads the ticket before onCreateView fills the views, so the
 * ticket must be in the intent.
 */
package com.selvabex.app.dinner.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.model.DinnerDtoTicket;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyVolumeDetailFragment extends Fragment {
    private TextView tv_title, tv_name, tv_job, tv_wine, tv_time, tv_addr;
    private ImageView iv_code, iv_face;
    private DinnerDtoTicket data;
    private SimpleDateFormat sdf;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same key MyVolumeFragment uses when it puts the chosen ticket in its bundle.
        data = (DinnerDtoTicket) getActivity().getIntent().getSerializableExtra("result");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_volume_detail, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v)
    {
        tv_title=(TextView)v.findViewById(R.id.tv_title);
        iv_face=(ImageView)v.findViewById(R.id.iv_head);
        tv_name=(TextView)v.findViewById(R.id.tv_name);
        tv_job=(TextView)v.findViewById(R.id.tv_job);
        tv_wine=(TextView)v.findViewById(R.id.tv_wine);
        tv_time=(TextView)v.findViewById(R.id.tv_time);
        tv_addr=(TextView)v.findViewById(R.id.tv_addr);
        iv_code=(ImageView)v.findViewById(R.id.iv_code);
        setDataToView();
    }
    private void setDataToView()
    {
        sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // begin_date is in seconds; multiplying by 1000L keeps the math in long, e.g. 1500000000
        // gives 1500000000000 ms without int overflow. The time is shown in the device's default
        // time zone.
        String time=sdf.format(new Date(data.dinner.begin_date*1000L));
        tv_title.setText(data.dinner.place_title);
        ImageLoader.getInstance().displayImage(data.dinner.owner.face,iv_face,UiHelper.image(true));
        tv_name.setText(data.dinner.owner.real_name);
        // Company and job title are joined with no separator; tv_wine shows the company again.
        tv_job.setText(data.dinner.owner.corp_name+data.dinner.owner.job_title);
        tv_wine.setText(data.dinner.owner.corp_name);
        tv_time.setText(time);
        tv_addr.setText(data.dinner.place_addr);
        // Ion fetches the QR image from the URL in the background and sets it when loaded.
        Ion.with(getContext()).load(data.qr_code).intoImageView(iv_code);
    }



}
