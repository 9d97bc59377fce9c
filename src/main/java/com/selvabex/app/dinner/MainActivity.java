/*
 * Hosts the home screen as a ViewPager of three pages built from the static Tabs list. A
 * SmartTabLayout shows one icon tab per page and switches pages without animation. Selecting a
 * page updates the activity title and the custom action-bar title text. It also shows the city
 * label only on page 0, and on page 1 reloads the conversation list and connects to RongIM with
 * the stored member token or shows the login prompt. onCreate must call setCustomActionBar before
 * the page listener can fire, because the listener reads the bar and tv_city fields that call
 * assigns.
 */
package com.selvabex.app.dinner;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.selvabex.app.dinner.busi.Service;
import com.selvabex.app.dinner.fragment.CommentFragment;
import com.selvabex.app.dinner.fragment.MainFragment;
import com.selvabex.app.dinner.fragment.MyNewFragment;
import com.selvabex.app.dinner.fragment.ReleaseJuJuFragment;
import com.selvabex.app.dinner.model.MemberDto;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Callback type a caller can register through setmOnCityListener; it receives the clicked
     * view.
     */
    public interface OnCityListener {
        public void onClick(View v);
    }
    private TextView tv,tv_city;
    private OnCityListener mOnCityListener;
    private FloatingActionButton floatButton;
    /**
     * Height in pixels of the custom action-bar view, measured in setCustomActionBar; being
     * static, it holds the value from the most recently created instance.
     */
    public static int actionBarHeight;
    public void setmOnCityListener(OnCityListener onCityListener){
        this.mOnCityListener = onCityListener;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Has to run before any page selection, since onPageSelected dereferences bar and tv_city,
        // which this call assigns.
        setCustomActionBar(0);
        floatButton = (FloatingActionButton) findViewById(R.id.floatingButton);

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A user who is not logged in gets the login dialog instead of the release screen.
                if (!App.isLogin()) {

                    UiHelper.login(MainActivity.this);
                }else{
                    UiHelper.startGenericActivity(MainActivity.this,ReleaseJuJuFragment.class);
                }
            }
        });

        final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

        SmartTabLayout tab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        assert tab != null;
        // Each tab view is inflated from nav_tabitem, and the code sets only its top compound
        // drawable, from Tabs.get(position).icon, with no text.
        tab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                final Tab tb = Tabs.get(position);
                TextView v = (TextView) getLayoutInflater().inflate(R.layout.nav_tabitem,container, false);
                final Drawable d = getResources().getDrawable(tb.icon);
                assert d != null;
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size here; without them the icon would have zero size.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                v.setCompoundDrawables(null, d, null, null);
                return v;
            }
        });

        tab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                assert pager != null;
                // Passing false jumps straight to the page with no scroll animation.
                pager.setCurrentItem(position, false);
            }
        });


        FragmentPagerItems.Creator pageCreator = FragmentPagerItems.with(this);
        // Pages are added in Tabs order, so adapter position n always matches Tabs.get(n). A tab
        // with null args uses the overload that takes no arguments.
        for (Tab tb : Tabs) {
            if (tb.args != null)
                pageCreator.add(null,tb.fragment,tb.args);
            else
                pageCreator.add(null,tb.fragment);
        }
        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pageCreator.create());


        assert pager != null;
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the MyConversationListFragment entry in Tabs; this cast depends on
                // that order.
                if (position == 1) {
                    MyConversationListFragment fragment = (MyConversationListFragment)adapter.getPage(position);
                    fragment.reload();
                }
                // This updates the activity title from Tabs, while the text shown in the custom
                // bar is set separately in the switch below.
                setTitle(Tabs.get(position).title);

                switch (position){
                    case 0:
                        // Only page 0 shows the city label. The other pages use INVISIBLE, which
                        // hides the label but keeps its space in the bar layout.
                        tv_city.setVisibility(View.VISIBLE);
                        TextView bar_tv = (TextView) bar.getCustomView().findViewById(R.id.bar_title);
                        bar_tv.setText("聚局");
                        break;
                    case 1:
                        tv_city.setVisibility(View.INVISIBLE);
                        TextView bar_tv2 = (TextView) bar.getCustomView().findViewById(R.id.bar_title);
                        bar_tv2.setText("消息");
                        MemberDto memberDto = App.getInstance().getMe();
                        // Each visit to the message page retries the RongIM connection when a
                        // token is stored. A missing member or an empty token shows the login
                        // prompt instead.
                        if(memberDto != null && !TextUtils.isEmpty(memberDto.rongcloud_token)) {
                            String token = memberDto.rongcloud_token;
                            rongConnect(token);
                        }else{
                            UiHelper.login(MainActivity.this);
                        }
                        break;
                    case 2:
                        tv_city.setVisibility(View.INVISIBLE);
                        TextView bar_tv3 = (TextView) bar.getCustomView().findViewById(R.id.bar_title);
                        bar_tv3.setText("个人中心");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        // The tab strip is bound after setAdapter so it can build one tab per adapter page.
        tab.setViewPager(pager);


        // This also connects at startup, so the IM session can open before the message page is
        // first shown; unlike page 1, it shows no login prompt when there is no token.
        MemberDto memberDto = App.getInstance().getMe();
        if(memberDto != null && !TextUtils.isEmpty(memberDto.rongcloud_token)) {
            String token = memberDto.rongcloud_token;
            rongConnect(token);
        }

        // The update check runs 10000 ms (10 s) after creation, posted on the Handler of the
        // creating thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查更新
                Service.update(MainActivity.this);
            }
        }, 10000);
    }

    /**
     * Connects only when the current process name equals the package name, that is, the app's main
     * process; in any other process the call does nothing. Each outcome (bad token, success with
     * the user id, or an error code) is only logged.
     */
    private void rongConnect(String token) {
        if (getApplicationInfo().packageName.equals(App.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                    Log.d("MainActivity", "登录融云IM失败");
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("MainActivity", "登录融云IM成功, userid: " + s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    Log.d("MainActivity", "登录融云IM出错, errorCode: " + errorCode);
                }
            });
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it is 0 until the first press.
     */
    long timeFinish = 0;
    Toast toast = null;
    /**
     * Every back press is consumed. A press within 800 ms of the last hinted press finishes the
     * activity; otherwise the press time is stored and a new hint toast is shown. Example: presses
     * at t=1000 and t=1500 differ by 500, which is under 800, so the activity exits; presses at
     * 1000 and 2000 differ by 1000, so the hint shows again. The first press compares against 0,
     * so it always hints.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long timeStart = System.currentTimeMillis();
            if ((timeStart - timeFinish) < 800) {
                // The pending hint toast is cancelled so it does not stay on screen after
                // finishing.
                if (toast != null) toast.cancel();
                finish();
            } else {
                timeFinish = timeStart;
                if (toast != null) toast.cancel();
                toast = Toast.makeText(this, "连按两次退出", Toast.LENGTH_SHORT);
                toast.show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Immutable description of one home page: its icon drawable resource, its title, the fragment
     * class to create, and optional arguments, where null means none.
     */
    private static final class Tab {
        public final int icon;
        public final String title;
        public final Class<? extends Fragment> fragment;
        public final Bundle args;
        public Tab(int icon, String title, Class<? extends Fragment> fragment, Bundle args) {
            this.icon = icon;
            this.title = title;
            this.fragment = fragment;
            this.args = args;
        }
    }

    /**
     * The order of this list fixes the page positions: 0 is home, 1 is messages, 2 is the personal
     * center. The switch in onPageSelected and the cast at position 1 both rely on it.
     */
    static List<Tab> Tabs = new ArrayList<>(3);
     static {
        Tabs.add(new Tab(R.drawable.nav_tab_home, "聚局", MainFragment.class,null));
        Tabs.add(new Tab(R.drawable.nav_tab_chat, "消息", MyConversationListFragment.class,null));
        Tabs.add(new Tab(R.drawable.nav_tab_user, "个人中心", MyNewFragment.class,null));
    }

    private ActionBar bar;

    /**
     * Inflates action_bar_title as a horizontally centered custom bar view with home and up
     * hidden. It sets both labels to the same default text and stores bar, tv and tv_city for
     * later use by the page listener.
     */
    private void setCustomActionBar(int id) {
        bar = getSupportActionBar();
        assert bar != null;
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionView = inflater.inflate(R.layout.action_bar_title, null);
         tv_city = (TextView) actionView.findViewById(R.id.tv_city);
        tv = (TextView) actionView.findViewById(R.id.tv);
        tv_city.setText("全国");
        tv.setText("全国");
        ActionBar.LayoutParams lp;

        bar.setCustomView(actionView);
        bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // Clears the horizontal gravity bits, keeps the vertical ones and adds CENTER_HORIZONTAL.
        lp.gravity = (lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
        bar.setCustomView(actionView, lp);
        // 获取标题
        TextView textView = (TextView) bar.getCustomView().findViewById(R.id.bar_title);
        textView.setText(getTitle());
        // Measuring with UNSPECIFIED specs gives the view's natural height before any layout pass,
        // when its laid-out height would still be 0.
        actionView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        actionBarHeight = actionView.getMeasuredHeight();
    }

    /**
     * Conversation-list page used at position 1, with an added menu item that opens the comment
     * screen.
     */
    public static class MyConversationListFragment extends ConversationListFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without this call, the host does not invoke this fragment's onCreateOptionsMenu.
            setHasOptionsMenu(true);
        }

        /**
         * Runs the RongIM fragment's initFragment again with null; it is called each time page 1
         * is selected.
         */
        public void reload() {
            initFragment(null);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            inflater.inflate(R.menu.menu_comment, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_comment:

                    // Logged-out users get the login dialog; in both cases the item counts as
                    // handled.
                    if (App.isLogin() == false) {

                        UiHelper.login(getContext());
                    }
                    else {

                        UiHelper.startGenericActivity(getContext(), CommentFragment.class);
                    }
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }
}
