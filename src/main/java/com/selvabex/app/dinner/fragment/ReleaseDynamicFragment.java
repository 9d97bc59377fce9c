/*
 * Composes a timeline post for a dinner: text plus up to nine photos. Photos chosen in PhotoPicker
 * or returned from PhotoPreview arrive in onActivityResult and replace the contents of
 * selectedPhotos, which the four-column grid displays. The release menu item calls uploadImage,
 * which uploads every selected file, collects the returned thumbnail URLs and hands them to
 * sendRequest. sendRequest posts message, dinner id and URLs with Net.dinner_AddTimeline, then
 * closes the activity and broadcasts the action intent. The loading indicator stays on from the
 * start of the upload until the post completes or the upload returns nothing.
 */
package com.selvabex.app.dinner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.PhotoAdapter;
import com.selvabex.app.dinner.api.KV;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.config.RecyclerItemClickListener;
import com.selvabex.app.dinner.model.DinnerDtoByTimeline;
import com.selvabex.app.dinner.model.ServiceDtoUploadImage;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * 发布动态
 */
public class ReleaseDynamicFragment extends Fragment {
    /**
     * Intent action broadcast after a successful post, carrying the extra dynamic set to -3.
     */
    public static final String action = "tjkx.ReleaseDynamicFragment.action";
    private RecyclerView mRecyclerView;
    private EditText et_content;
    private LinearLayout layout_add_image;
    private PhotoAdapter photoAdapter;
    /**
     * Local paths of the chosen photos; this same instance is passed to PhotoAdapter and
     * PhotoPreview, so it is only cleared and refilled, never reassigned.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Thumbnail URLs from the latest upload, rebuilt on each upload response.
     */
    private ArrayList<String> pathPhotos = new ArrayList<>();
    private int dinnerId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the release item.
        setHasOptionsMenu(true);
        getActivity().setTitle("发布动态");
        // Read from the activity intent's extras under dinner_id; a missing key yields 0, as
        // Bundle.getInt returns by default.
        dinnerId = getActivity().getIntent().getExtras().getInt("dinner_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release_dynamic, container, false);
        init(view);
        addListeners();
        return view;
    }

    private void init(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        et_content = (EditText) v.findViewById(R.id.et_content);
        layout_add_image = (LinearLayout) v.findViewById(R.id.linearLayout);
        photoAdapter = new PhotoAdapter(getActivity(), selectedPhotos);
        // Four columns with vertical scrolling.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);
    }

    private void addListeners() {
        layout_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.builder()
                        .setPhotoCount(9)//照片最大9张
                        .setShowCamera(true)//显示拍照按钮
                        .setShowGif(true)//显示动态图片
                        .setPreviewEnabled(true)//预览图片
                        .start(getActivity(), ReleaseDynamicFragment.this, 233);
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a thumbnail opens the preview at that position; its result comes back
                // through onActivityResult under PhotoPreview.REQUEST_CODE.
                PhotoPreview.builder().setPhotos(selectedPhotos).setCurrentItem(position).start(getActivity(), ReleaseDynamicFragment.this);
            }
        }));
    }

    private void uploadImage() {
        // Text is checked before photos; if either is missing a toast is shown and nothing is
        // uploaded.
        if (TextUtils.isEmpty(et_content.getText())) {
            Toast.makeText(getActivity(), "请说点什么", Toast.LENGTH_SHORT).show();
        } else {
            if (selectedPhotos == null || selectedPhotos.size() == 0) {
                Toast.makeText(getActivity(), "请添加图片", Toast.LENGTH_SHORT).show();
            } else {
                UiHelper.indicator(getActivity(), true);
                int len = selectedPhotos.size();
                KV pathKv = KV.create(len);
                for (int i = 0; i < len; i++) {
                    // Each photo gets an indexed key, e.g. three photos give time_line_image0,
                    // time_line_image1 and time_line_image2.
                    pathKv.set("time_line_image" + i, selectedPhotos.get(i));
                }
                Net.service_UploadImage(getActivity(), pathKv, new FutureCallback<Ret<List<ServiceDtoUploadImage>>>() {
                    @Override
                    public void onCompleted(Exception e, Ret<List<ServiceDtoUploadImage>> result) {
                        // A null result or payload only hides the indicator, with no message;
                        // otherwise the thumb URL of each returned entry is collected in response
                        // order.
                        if (result == null || result.d == null) {
                            UiHelper.indicator(getActivity(), false);
                            return;
                        }
                        pathPhotos.clear();
                        for (int i = 0; i < result.d.size(); i++) {
                            pathPhotos.add(result.d.get(i).thumb);
                        }
                        sendRequest(pathPhotos);
                    }
                });
            }
        }
    }

    private DinnerDtoByTimeline getParams(ArrayList<String> pathPhotos) {
        DinnerDtoByTimeline p = new DinnerDtoByTimeline();
        p.dinner_id = dinnerId;
        p.message = et_content.getText().toString();
        p.pictures = pathPhotos;
        return p;
    }

    private void sendRequest(ArrayList<String> pathPhotos) {
        Net.dinner_AddTimeline(getActivity(), getParams(pathPhotos), new FutureCallback<Ret>() {
            @Override
            public void onCompleted(Exception e, Ret result) {
                UiHelper.indicator(getActivity(), false);
                // Success is judged here by a non-null payload alone; isSuccess is not checked.
                if (result != null && result.d != null) {
                    Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    //通知成功刷新动态
                    Intent intent = new Intent(action);
                    intent.putExtra("dynamic", -3);
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 233: photo picker
        if (resultCode == Activity.RESULT_OK && (requestCode == 233 || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_release, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // Release runs the validation and upload chain and consumes the event; any other item
            // goes to the default handling.
            case R.id.action_release:
                uploadImage();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
