/*
 * Shows a member's profile page from one Net.member_Show call. It has a header, a horizontal strip
 * of people who joined the member's dinners, and a tabbed pager of dinners, albums and videos. The
 * member id comes from the host activity's intent extras. Comparing it with App's stored member
 * decides three things: whether the header uses local data (filled in onStart) or server data,
 * which label the strip gets, and whether the menu offers edit or chat. The pager, tabs and
 * pull-to-refresh frame are set up only inside a successful response. A pull runs Work, which
 * waits two seconds and closes the header without reloading anything.
 */
package com.selvabex.app.dinner.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovo.PagerSlidingTabStrip;
import com.alrovo.library.StickyNavLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.FragmentsViewPagerAdapter;
import com.selvabex.app.dinner.adapter.GalleryPerAdapter;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.MemberDto;
import com.selvabex.app.dinner.model.MemberShow;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class MyPersonalFragment extends Fragment {

    private StickyNavLayout stickyNavLayout;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager viewPager;
    private PtrClassicFrameLayout mPtrFrame;
    private ImageView face;
    private TextView name;
    private TextView job;
    /**
     * Kept as a field because the response callback later looks up layout_recyc on it.
     */
    private View view;
    private RecyclerView recyclerView;
    private LinearLayoutManager linear_h;
    private TextView tv;
    private MemberDto me;
    /**
     * Callers put "member_id" in the bundle; Bundle.getInt gives 0 when the key is absent, which
     * the chat action treats as no member.
     */
    private int memberId;
    /**
     * Stays null until a successful response fills it, so a chat opened earlier passes null as the
     * name.
     */
    private String memberNmame;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置Titlebar标题
        getActivity().setTitle("个人主页");
        //定义菜单
        setHasOptionsMenu(true);
        //会员id
        memberId = getActivity().getIntent().getExtras().getInt("member_id");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_my_personal, container, false);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
        stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.id_stick);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_personal);
        tv = (TextView) view.findViewById(R.id.tv_personal);

        linear_h = new LinearLayoutManager(getActivity());
        linear_h.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linear_h);

        sendRequest();

        face = (ImageView) view.findViewById(R.id.face);
        name = (TextView) view.findViewById(R.id.name);
        job = (TextView) view.findViewById(R.id.job);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on each start; the own-page check below and in the response callback compares
        // memberId with it.
        me = App.getInstance().getMe();
        //自己的主页, 则直接使用本地保存的"我"的信息。
        if (me != null && memberId == me.member_id){

            // Own page: the header comes from locally stored data, and empty fields are left as
            // the layout set them.
            if (!TextUtils.isEmpty(me.face)) {
                ImageLoader.getInstance().displayImage(me.face,face, UiHelper.image(true));
            }

            if (!TextUtils.isEmpty(me.real_name)) {
                name.setText(me.real_name);
            }

            if (!TextUtils.isEmpty(me.corp_name)) {
                job.setText(me.corp_name);
            }

        }
    }

    //自己的主页显示修改按钮, 否则显示私聊按钮
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Picks the menu from me as it is when the menu is created: edit for one's own page, chat
        // for anyone else.
        if (me != null && memberId == me.member_id) {
            inflater.inflate(R.menu.menu_update, menu);
        } else{
            inflater.inflate(R.menu.menu_chat, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_chat:

                if (!App.isLogin()){
                    UiHelper.login(getContext());
                }else{
                    // A memberId of 0 means the extra was missing, so no chat is opened.
                    if(memberId>0) {
                        UiHelper.chat(getContext(), memberId, memberNmame);
                    }
                }
                break;
            case R.id.action_update: //me.member_id==memberId
                //进入设置界面
                UiHelper.startGenericActivity(getContext(), MySettingFragment.class);
                // The edit case consumes the event; the chat case breaks out and returns whatever
                // the superclass returns.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendRequest() {

        UiHelper.indicator(getContext(), true);

        Net.member_Show(getContext(), memberId, new FutureCallback<Ret<MemberShow>>() {

            // Holds the label added when the member has no buyers.
            TextView textView;
            @Override
            public void onCompleted(Exception e, final Ret<MemberShow> result) {
                // The indicator is hidden before any checks, so errors clear it too.
                UiHelper.indicator(getContext(), false);

                // On failure or a null result nothing changes except the hidden indicator, nor on a
                // page already gone.
                if (result != null && result.isSuccess() && getActivity() != null) {

                    // Saved for the chat action in onOptionsItemSelected.
                    memberNmame = result.d.member.real_name;
                    // On one's own page the header was already filled in onStart, so only the
                    // strip label is set here.
                    if (me != null && memberId == me.member_id) {
                        tv.setText("参加我聚局的人");
                    }else {
                        //ImageLoader显示头像，个人信息。
                        ImageLoader.getInstance().displayImage(result.d.member.face, face, UiHelper.image(true));
                        name.setText(result.d.member.real_name);
                        job.setText(result.d.member.corp_name);
                        tv.setText("参加他聚局的人");
                    }

                    // With no buyers, a centered 12sp label is added into the layout_recyc frame
                    // and the horizontal list gets no adapter.
                    if (result.d.buyers.size() == 0) {//判断买家数量是否是0
                        textView = new TextView(getContext());
                        textView.setText("暂无参加聚局的人");
                        textView.setTextSize(12);
                        textView.setGravity(Gravity.CENTER);
                        ((FrameLayout) view.findViewById(R.id.layout_recyc)).addView(textView);
                    } else {
                        final GalleryPerAdapter mAdapter = new GalleryPerAdapter(MyPersonalFragment.this, result.d.buyers);
                        recyclerView.setAdapter(mAdapter);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                // The cast requires the runtime list to be Serializable. The whole
                                // buyers list goes to BuyerFragment.
                                bundle.putSerializable("buyer_data", (Serializable) result.d.buyers);
                                UiHelper.startGenericActivity(getContext(), BuyerFragment.class,bundle);
                            }
                        });

                        mAdapter.setOnItemClickListener(new GalleryPerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                            }
                        });
                    }

                    // List order sets tab order: dinners first, then albums, then videos.
                    ArrayList<BaseFragment> fragments = new ArrayList<>();
                    final BaseFragment mNormalFragment = VRecycleViewFragment.newInstance(result.d.dinners);
                    final BaseFragment mNormalFragment2 = GRecycleViewFragment.newInstance(result.d.albums);
                    final BaseFragment mNormalFragment3 = VideoRecycleViewFragment.newInstance(result.d.videos);
                    fragments.add(mNormalFragment);
                    fragments.add(mNormalFragment2);
                    fragments.add(mNormalFragment3);
                    // The pages are attached through this fragment's child manager.
                    FragmentsViewPagerAdapter adapter = new FragmentsViewPagerAdapter(
                            getChildFragmentManager(), fragments
                    );

                    viewPager.setAdapter(adapter);

                    // The tab strip reads the pager's adapter when bound, so the adapter must be
                    // set first.
                    pagerSlidingTabStrip.setViewPager(viewPager);
                    pagerSlidingTabStrip.setOnPageChangeListener(mPageChangeListener);

                    // Keys the frame's last-update time to this callback object.
                    mPtrFrame.setLastUpdateTimeRelateObject(this);
                    mPtrFrame.setPtrHandler(new PtrHandler() {
                        @Override
                        public void onRefreshBegin(PtrFrameLayout frame) {
                            new Work().execute();
                        }

                        @Override
                        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                            return stickyNavLayout.getScrollY() == 0;
                        }
                    });

                    // A resistance of 1.7 slows the drag, and a pull of 1.2 times the header
                    // height is needed to trigger a refresh.
                    mPtrFrame.setResistance(1.7f);
                    mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
                    mPtrFrame.setDurationToClose(200);
                    mPtrFrame.setDurationToCloseHeader(1000);

                    // False means the refresh fires on release past that threshold, not as soon as
                    // the threshold is reached.
                    mPtrFrame.setPullToRefresh(false);

                    // The header stays visible until refreshComplete is called from Work.
                    mPtrFrame.setKeepHeaderWhenRefresh(true);


                }
            }
        });
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    /**
     * doInBackground sleeps 2000 ms off the main thread, then onPostExecute runs on the main
     * thread and calls refreshComplete to close the header.
     */
    private class Work extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            SystemClock.sleep(2000);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mPtrFrame.refreshComplete();

        }
    }
}
