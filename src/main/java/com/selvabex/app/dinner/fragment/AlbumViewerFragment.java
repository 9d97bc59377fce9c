/*
 * Full-screen pager for album pictures listed in the hosting activity's intent extras.
 * onCreateView builds one image page per picture and loads each bitmap asynchronously with Ion,
 * adding zoom and tap handling once a bitmap arrives. Tapping a photo, the area around it or the
 * root view slides the top and bottom bars out or back in. The bottom summary shows the title of
 * the selected picture, and the back control finishes the activity.
 */
package com.selvabex.app.dinner.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.model.MemberShowAlbumsPictures;

import io.rong.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class AlbumViewerFragment extends Fragment implements View.OnClickListener {
  public static final String K_Title = "k_title";
  public static final String K_Pictures = "k_pictures";
  String title;
  List<MemberShowAlbumsPictures> pictures;

  /**
   * True while the bars are slid out. It starts as false, so the first tap hides the bars.
   */
  boolean isOut = false;
  View top, bottom;
  TextView summary;

  Animation slideTopIn, slideTopOut, slideBottomIn, slideBottomOut;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the activity's intent extras, not the fragment arguments, so the activity must be
    // started with both keys in its extras.
    Bundle bundle = getActivity().getIntent().getExtras();
    title = bundle.getString(K_Title, null);
    // Unchecked cast. The serialized value must be a list of MemberShowAlbumsPictures.
    pictures = (List<MemberShowAlbumsPictures>) bundle.getSerializable(K_Pictures);
  }

  /**
   * Flips the state, then plays the out or in animation on both bars.
   */
  private void toggleSlide() {
    isOut = !isOut;
    // The animations are loaded once, on the first toggle. Only the out animations keep their end
    // state, which leaves the bars where those animations finish until the in animations run.
    if (slideTopIn == null) {
      slideTopIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_in);
      slideTopOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_out);
      slideTopOut.setFillEnabled(true);
      slideTopOut.setFillAfter(true);
      slideBottomIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_in);
      slideBottomOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out);
      slideBottomOut.setFillEnabled(true);
      slideBottomOut.setFillAfter(true);
    }
    // top and bottom are assigned in onCreateView, and every toggle trigger is attached to views
    // created there.
    top.startAnimation(isOut ? slideTopOut : slideTopIn);
    bottom.startAnimation(isOut ? slideBottomOut : slideBottomIn);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // With no pictures, no view is returned, so the screen stays empty and top and bottom are
    // never set.
    if (pictures == null || pictures.size() == 0) {
      return null;
    }

    // All pages are built up front, one per picture and in the same order. The adapter only adds
    // and removes these same instances.
    final List<View> views = new ArrayList<>(pictures.size());
    for (MemberShowAlbumsPictures item : pictures) {
      // Inflated with no parent. The pager attaches the view in instantiateItem.
      final ImageView imageView = (ImageView) inflater.inflate(R.layout.album_viewer_item, null);
      views.add(imageView);

      Ion.with(getContext()).load(item.picture).asBitmap().setCallback(new FutureCallback<Bitmap>() {
        @Override
        public void onCompleted(Exception e, Bitmap bitmap) {
          // A failed load (null bitmap) leaves the page blank, with no zoom or photo tap handling.
          if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
            // Taps on the photo and taps outside it both toggle the bars.
            new PhotoViewAttacher(imageView).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
              @Override
              public void onPhotoTap(View view, float v, float v1) {
                toggleSlide();
              }

              @Override
              public void onOutsidePhotoTap() {
                toggleSlide();
              }
            });
          }
        }
      });
    }

    View view = inflater.inflate(R.layout.fragment_album_viewer, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(title);
    top = view.findViewById(R.id.btnBack);
    top.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().finish();
      }
    });
    bottom = view.findViewById(R.id.bottom);
    summary = (TextView) view.findViewById(R.id.summary);

    // The pager opens at page 0, so the summary starts with the first picture's title.
    summary.setText(pictures.get(0).title);
    ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    viewPager.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return views.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so an identity comparison is enough.
        return view == object;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view but keeps it in the list, so revisiting a page adds the same instance
        // again.
        container.removeView(views.get(position));
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
      }
    });
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {

      }

      @Override
      public void onPageSelected(int i) {
        // Index i matches pictures because the views were built in list order.
        summary.setText(pictures.get(i).title);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
    // Taps on the root view outside the pages also toggle the bars.
    view.setOnClickListener(this);
    return view;
  }

  @Override
  public void onClick(View view) {
    toggleSlide();
  }
}
