package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.model.DinnerListExtFo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of ad views. The page count is reported as Integer.MAX_VALUE so swiping
 * never reaches an end (0 with no ads). Each position maps onto a view by position %
 * viewList.size().
 */
public class ViewPagerAdapter extends PagerAdapter {
    private View view;
    private List<View> viewList = null;
    private List<DinnerListExtFo> drawableIDList;
    private ViewPager viewPager;
    /**
     * These hold the last positions passed to instantiateItem and destroyItem. destroyItem
     * compares them.
     */
    int creatIndex,destroyIndex;

    public ViewPagerAdapter(Fragment fragment,ViewPager viewPager,List<DinnerListExtFo> extData){
        viewList = getAdColumnViewsList(fragment,extData);
        drawableIDList = extData;
        this.viewPager = viewPager;
    }
    @Override
    public int getCount() {
        return viewList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // A view is removed only when the last destroyed position is behind the last created one
        // and the position is above 2.
        if (destroyIndex < creatIndex){
            if (position > 2){
                destroyIndex = position;
                View view = viewList.get(position%viewList.size());
                viewPager.removeView(view);
            }

        }

    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Positions that share a remainder share a view. Position 5 with 3 ads uses view 2. The
        // view is detached first because a view can have only one parent.
        if (position > 2){
            creatIndex = position;
            view = viewList.get(position%viewList.size());
            viewPager.removeView(view);
            viewPager.addView(view);
        }

        return view;
    }

    /**
     * Builds one view per ad, loads its picture and opens its url when tapped. With no ads the
     * pager has no pages, so instantiateItem never divides by an empty list's size.
     */
    public List<View> getAdColumnViewsList(final Fragment fragment, final List<DinnerListExtFo> drawableIDList) {
        List<View> viewsList = new ArrayList<>();
        for (int i=0;i<drawableIDList.size();i++) {
            View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.ad_column_item, null);

            ImageView imageView1 = (ImageView)view.findViewById(R.id.ad_column_image);
            ImageLoader.getInstance().displayImage(drawableIDList.get(i).picture, imageView1, UiHelper.image(false));
            viewsList.add(view);
            // The listener needs a final copy of i so each view opens its own url.
            final int finalI = i;
            viewsList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.startUri(fragment.getContext(),drawableIDList.get(finalI).url);
                }
            });
        }
        return viewsList;
    }
}
