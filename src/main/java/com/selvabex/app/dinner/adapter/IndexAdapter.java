/*
 * Drives a home-page RecyclerView with four kinds of row: position 0 is a banner ViewPager over
 * the focus items, position 1 is a horizontal strip of members, each following position shows one
 * dinner from data, and the last position is a loading footer. getItemCount adds 3 to data.size(),
 * and getItemViewType maps positions onto those kinds, which onCreateViewHolder and
 * onBindViewHolder then switch on. The banner page lives in the shared index field. The
 * constructor seeds it, setIndex overwrites it, and a single Timer runnable advances it and
 * reposts itself on one Handler; the Timer starts on the first banner bind. Dinner-row clicks and
 * avatar clicks report the dinner's list index to listeners set through the two setters.
 */
package com.selvabex.app.dinner.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.config.FooterViewHolder;
import com.selvabex.app.dinner.fragment.IndexFragment;
import com.selvabex.app.dinner.model.DinnerListData;
import com.selvabex.app.dinner.model.DinnerListExtFo;
import com.selvabex.app.dinner.model.MemberDto;
import com.seldelio.betterimageview.BetterImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页适配器
 */
public class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View-type codes produced by getItemViewType and switched on when creating and binding
     * holders; the numbers only need to be distinct.
     */
    private final static int TYPE_ZERO = 0;
    private final static int TYPE_ONE = 1;
    private final static int TYPE_TWO = 2;
    private final static int TYPE_FOOTER = 3;

    /**
     * Host fragment. It supplies the activity for inflating and for screen metrics, the Glide
     * context, and the isAdded() check that stops the Timer.
     */
    private Fragment fragment;
    /**
     * Dinner rows; its size sets both the row count and the footer spinner state.
     */
    private List<DinnerListData> data;
    private List<MemberDto> famous;
    private List<DinnerListExtFo> focus;

    private final SimpleDateFormat sdf;

    /**
     * Replaced by a new instance each time row 1 is bound.
     */
    private GalleryAdapter mAdapter;
    private ViewPagerAdapter viewPagerAdapter;
    private View mItemView;
    /**
     * Current banner page, read when the banner is bound and pre-incremented by each Timer tick.
     * With 4 focus items it starts at 400.
     */
    private int index;
    /**
     * Both are created together on the first banner bind and kept for the adapter's life, so only
     * one Timer chain is ever posted.
     */
    private Handler handler;
    private Timer timer;

    /**
     * Overwrites the banner page. It takes effect on the next banner bind, or on the next Timer
     * tick, which increments from the new value.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public IndexAdapter(Fragment fragment, List<DinnerListExtFo> focus,List<MemberDto> famous,List<DinnerListData> data) {
        this.fragment = fragment;
        this.data = data;
        this.famous = famous;
        this.focus = focus;
        // focus must be non-null here; an empty list starts the banner at page 0.
        this.index = focus.size() * 100;

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so with an empty data list the count is 3 and positions 0,
        // 1 and 2 become banner, strip and footer.
        if(position < 1)
            return TYPE_ZERO;
        else if(position == 1)
            return TYPE_ONE;
        else if (position+1 == getItemCount()) {
            return TYPE_FOOTER;
        } else
            return TYPE_TWO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type that getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_ZERO:
                holder = new OneViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listitem_main_viewpager, parent,false));
                break;
            case TYPE_ONE:
                holder = new TwoViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listitem_main_hrv, parent,false));
                break;
            case TYPE_TWO:
                holder = new ThreeViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listitem_index_new, parent,false));
                break;
            case TYPE_FOOTER:
                holder = new FooterViewHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.footer_load, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the casts below match what
        // onCreateViewHolder built for that position.
        int holderType = getItemViewType(position);

        switch (holderType) {
            case TYPE_ZERO:
                oneViewPager((OneViewHolder)holder);
                break;
            case TYPE_ONE:
                twoHRecyclerView((TwoViewHolder)holder);
                break;
            case TYPE_TWO:
                ThreeList((ThreeViewHolder)holder,position);
                break;
            case TYPE_FOOTER:
                // The spinner runs only while data.size() is a multiple of the page size, including
                // 0. For example, 16 items spin and 13 items stop.
                if (data.size() % IndexFragment.PAGE_SIZE != 0)
                    ((FooterViewHolder) holder).rcvLoadMore.stopSpinning();
                else ((FooterViewHolder) holder).rcvLoadMore.spin();
                break;
        }
    }

    private void ThreeList(ThreeViewHolder holder, int position) {
        // Rows 0 and 1 are the banner and the member strip, so dinner i is at position i + 2; the
        // listeners get the dinner's index.
        final int i = position - 2;
        DinnerListData item = data.get(i);
        // Avatar loading is tied to the fragment through Glide.
        Glide.with(fragment).load(item.owner.face).into(holder.iv_head_portrait);
        holder.tv_name.setText(item.owner.real_name);
        holder.tv_job.setText(item.owner.job_title);
        holder.tv.setText(item.summary);
        holder.tv_position.setText(item.place_addr);
        // begin_date is taken as seconds. Multiplying by 1000L makes the product a long, so
        // 1500000000 becomes 1500000000000 milliseconds without int overflow.
        holder.tv_date.setText(sdf.format(new Date(item.begin_date * 1000L)));
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, i);
                }
            }
        });
        holder.iv_head_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onViewClick(v, i);
                }
            }
        });
    }

    /**
     * Each bind of row 1 builds a new horizontal layout manager and a new GalleryAdapter over
     * famous, so changes to famous show once that row is rebound.
     */
    private void twoHRecyclerView(TwoViewHolder holder) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(fragment,famous);
        holder.recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The strip position indexes famous directly, and the click opens the member's
                // profile by member_id.
                MemberDto m = famous.get(position);
                UiHelper.personInfo(fragment.getContext(),m.member_id);
            }
        });
    }

    /**
     * Each bind makes a new ViewPagerAdapter over focus and jumps to the stored index. It also
     * adds a page-change listener that receives this adapter, the holder's radio views and the
     * focus count.
     */
    private void oneViewPager(final OneViewHolder holder) {
        viewPagerAdapter = new ViewPagerAdapter(fragment, holder.viewPager,focus);
        holder.viewPager.setAdapter(viewPagerAdapter);
        holder.viewPager.setCurrentItem(index);
        holder.viewPager.addOnPageChangeListener(new OnPageChangeOfAdColumn(null, this, holder.radioButton, focus.size(), holder.radioGroup));

        // The first bind starts the timer with a 4.5 s delay. Later binds only point the existing
        // Timer at the new ViewPager, so a recycled or recreated banner keeps advancing.
        if (timer == null) {
            timer = new Timer();
            handler = new Handler();
            timer.setViewPager(holder.viewPager);
            handler.postDelayed(timer, 4500);
        }else {
            timer.setViewPager(holder.viewPager);
        }
    }

    @Override
    public int getItemCount() {
        // The three extra rows are the banner, the member strip and the footer.
        return data.size() + 3;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnViewClickListener(OnViewClickListener mOnViewClickListener) {
        this.mOnViewClickListener = mOnViewClickListener;
    }

    /**
     * Both stay null until set, and clicks are then ignored.
     */
    private OnViewClickListener mOnViewClickListener;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnViewClickListener {
        void onViewClick(View view, int position);
    }

    /**
     * Builds one banner indicator dot. The id is offset by 10000, so dot 2 gets 10002, and the dot
     * is not clickable, so it only shows state.
     */
    private RadioButton newRadioButton(int id) {
        RadioButton radioButton = new RadioButton(fragment.getActivity());
        radioButton.setId(id + 10000);
        radioButton.setClickable(false);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 15 px left margin, in raw pixels rather than dp.
        lp.setMargins(15, 0, 0, 0);
        radioButton.setLayoutParams(lp);
        radioButton.setButtonDrawable(R.drawable.selector_radiobutton);
        return radioButton;
    }

    /**
     * Holder for one dinner row, inflated from listitem_index_new.
     */
    private class ThreeViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_head_portrait;
        TextView tv_name;
        TextView tv_job;
        LinearLayout viewItem;
        LinearLayout item;
        TextView tv_position;
        TextView tv_date;
        TextView tv;
        BetterImageView iv_image;

        public ThreeViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            viewItem = (LinearLayout) itemView.findViewById(R.id.layout_detail);
            iv_head_portrait = (ImageView) itemView.findViewById(R.id.iv_head_portrait);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_job = (TextView) itemView.findViewById(R.id.tv_job);
            tv = (TextView) itemView.findViewById(R.id.tv_content);
            tv_position = (TextView) itemView.findViewById(R.id.tv_position);
            tv_date = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {

        TextView tv;
        RecyclerView recyclerView;

        public TwoViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.hRecyclerView);
        }
    }


    /**
     * Holder for the banner row. At creation it sizes the pager to the screen and adds the
     * indicator dots once.
     */
    private class OneViewHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        RadioGroup radioGroup;
        RadioButton radioButton;
        RelativeLayout relativeLayout;

        public OneViewHolder(View itemView) {
            super(itemView);

            viewPager = (ViewPager) itemView.findViewById(R.id.home_page_ad_column_pager);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            DisplayMetrics dm = new DisplayMetrics();
            // Needs the fragment attached, since getActivity() supplies the window manager.
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            // The pager and its container are both 9/16 of the screen width: 1080x607 on a
            // 1080x1920 screen (integer division drops the .5).
            int height = dm.widthPixels * 9 / 16;
            params.height = height;
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 9 / 16));

            radioGroup = (RadioGroup) itemView.findViewById(R.id.home_page_radioGroup);
            radioButton = (RadioButton) itemView.findViewById(R.id.home_page_radio);

            // Adds focus.size() - 1 dots with ids from 10000 upward; with zero or one focus item
            // no dots are added.
            for (int i = 0; i < focus.size() - 1; i++) {//每页一个小圆点,最后一页除外
                RadioButton radioButton = newRadioButton(i);
                radioGroup.addView(radioButton);
            }
        }
    }


    /**
     * Runnable that turns the banner one page and reposts itself every 3 s on the same Handler,
     * until the fragment is gone.
     */
    private class Timer implements Runnable {

        /**
         * Swapped by setViewPager on each banner bind, so ticks move the pager that is currently
         * bound.
         */
        private ViewPager viewPager;

        public ViewPager getViewPager() {
            return viewPager;
        }

        public void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void run() {
            // Returning without reposting ends the chain once the fragment is detached.
            if (!fragment.isAdded()) {
                return;
            }
            // index moves first, so 400 becomes 401 before the pager is moved.
            viewPager.setCurrentItem(++index);
            handler.postDelayed(this, 3000);
        }
    }
}
