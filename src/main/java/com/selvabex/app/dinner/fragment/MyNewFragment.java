/*
 * Builds the personal tab: a header with avatar, name and unit, plus a set of entries that each
 * open another screen. onStart refreshes the header from App.getInstance().getMe() every time the
 * fragment starts. When no one is logged in, it shows placeholders and a visible login button
 * instead. Every entry goes through one onClick switch on the view id; six of the eight cases
 * first check App.isLogin() and send the user to UiHelper.login instead. The public receiver
 * patches single header fields from intent extras, joining a new job or unit with the other half
 * kept in me.
 */
package com.selvabex.app.dinner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.model.MemberDto;

public class MyNewFragment extends Fragment implements View.OnClickListener {

    private TextView tv_name, tv_job;
    private ImageView iv_face;
    private RelativeLayout layout_my;
    private TextView tv_publish, tv_collect, tv_join, tv_my_publish, tv_setting,tv_scan;
    private Button bt_login_user;
    /**
     * Cached from App in onStart; the receiver reads corp_name and job_title from it to rebuild
     * the job line.
     */
    private MemberDto me;

    /**
     * Applies each extra only when it is present. A new "job" is appended to the stored corp_name,
     * and a new "corp" is followed by the stored job_title. For example, stored unit "A" with an
     * incoming job "C" shows "AC", with no separator.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Assumes the intent always carries an extras bundle.
            if (intent.getExtras().getString("face")!=null) {
                ImageLoader.getInstance().displayImage(intent.getExtras().getString("face"),iv_face, UiHelper.image(true));
            }
            if (intent.getExtras().getString("real")!=null){
                tv_name.setText(intent.getExtras().getString("real"));
            }
            if (intent.getExtras().getString("job")!=null){
                tv_job.setText(me.corp_name+intent.getExtras().getString("job"));
            }
            // When both "job" and "corp" arrive together, this later setText replaces the
            // job-based line and uses the stored job_title, not the incoming job.
            if (intent.getExtras().getString("corp")!=null){
                tv_job.setText(intent.getExtras().getString("corp")+me.job_title);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal, container, false);

        initViews(v);
        addListener();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start so edits made on other screens show when the user returns.
        me = App.getInstance().getMe();
        // Requires both the login flag and a stored member; either one missing falls into the
        // placeholder branch.
        if (App.isLogin()&& me!=null) {
            bt_login_user.setVisibility(View.GONE);
            // An empty field skips its setText, so that view keeps whatever it showed before,
            // possibly a placeholder.
            if (!TextUtils.isEmpty(me.face)) {
                ImageLoader.getInstance().displayImage(me.face,iv_face, UiHelper.image(true));
            }
            if (!TextUtils.isEmpty(me.real_name)) {
                tv_name.setText(me.real_name);
            }

            // Only the unit is shown here, while the receiver shows unit plus job title.
            if (!TextUtils.isEmpty(me.corp_name)) {
                tv_job.setText(me.corp_name);
            }
        }else{
            // Resetting every header field keeps a previous user's data from staying on screen
            // after logout.
            bt_login_user.setVisibility(View.VISIBLE);
            iv_face.setImageDrawable(getResources().getDrawable(R.drawable.test_head_portrait));
            tv_name.setText("姓名");
            tv_job.setText("单位和职务");
        }
    }

    /**
     * Must run before addListener, which dereferences every field assigned here.
     */
    private void initViews(View v) {

        iv_face = (ImageView) v.findViewById(R.id.iv_head_portrait);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_job = (TextView) v.findViewById(R.id.tv_job);
        layout_my = (RelativeLayout) v.findViewById(R.id.layout_my);

        tv_publish = (TextView) v.findViewById(R.id.tv_publish_wine);
        tv_collect = (TextView) v.findViewById(R.id.tv_collect_wine);
        tv_my_publish = (TextView) v.findViewById(R.id.tv_my_publish);
        tv_join = (TextView) v.findViewById(R.id.tv_join_wime);
        tv_setting = (TextView) v.findViewById(R.id.tv_setting);
        bt_login_user = (Button) v.findViewById(R.id.bt_login_user);
        tv_scan = (TextView) v.findViewById(R.id.tv_scan);
    }

    private void addListener() {
        layout_my.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        tv_my_publish.setOnClickListener(this);//我发起的酒局
        tv_join.setOnClickListener(this);//参于的酒局
        tv_setting.setOnClickListener(this);
        bt_login_user.setOnClickListener(this);
        tv_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_my:
                if (!App.isLogin()) {
                    UiHelper.login(getContext());
                } else {
                    Bundle bundle = new Bundle();
                    // Relies on getMe() being non-null whenever isLogin() is true.
                    bundle.putInt("member_id",App.getInstance().getMe().member_id);
                    UiHelper.startGenericActivity(getContext(),MyPersonalFragment.class,bundle);
                }
                break;
            case R.id.tv_publish_wine://发布酒聚
                if (!App.isLogin()) {
                    UiHelper.login(getContext());
                } else {
                    UiHelper.startGenericActivity(getContext(), ReleaseJuJuFragment.class);
                }
                break;
            // Scanning is one of the two entries that skip the login check.
            case R.id.tv_scan:
                UiHelper.startGenericActivity(getContext(),MyScanCodeFragment.class);
                break;
            case R.id.tv_collect_wine://收藏
                if (!App.isLogin()) {
                    UiHelper.login(getContext());
                } else {
                    UiHelper.startGenericActivity(getActivity(), MyFavoriteFragment.class);
                }
                break;
            case R.id.tv_my_publish://我发起的
                if (!App.isLogin()){
                    UiHelper.login(getContext());
                }else{
                    UiHelper.startGenericActivity(getActivity(), MyJuJuNewFragment.class);
                }
                break;
            case R.id.tv_join_wime://参于的酒局
                if (!App.isLogin()) {
                    UiHelper.login(getContext());
                } else {
                    UiHelper.startGenericActivity(getActivity(), MyVolumeFragment.class);
                }
                break;
            case R.id.tv_setting://设置
                if (!App.isLogin()) {
                    UiHelper.login(getContext());
                } else {
                    UiHelper.startGenericActivity(getActivity(), SettingFragment.class);
                }
                break;
            case R.id.bt_login_user://登录
                // Opens LoginFragment directly rather than going through UiHelper.login as the
                // guarded entries do.
                UiHelper.startGenericActivity(getActivity(),LoginFragment.class);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
