/*
 * Lets a user build a list of wines for one dinner, each a name with a photo, and publish them.
 * The name list and the photo list are parallel, with one entry per row, and both are handed to
 * WineAdapter, which shows the rows; the footer button appends a row only once every existing row
 * is complete. Gallery picks and camera shots come back through onActivityResult, pass through
 * ImageTools.thumbImage and are stored at WineAdapter.POSITION. The release menu item calls
 * sendRequest, whose per-row uploads report to answered, which finishes the activity and
 * broadcasts once all of them are done.
 */
package com.selvabex.app.dinner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.R;
import com.selvabex.app.dinner.UiHelper;
import com.selvabex.app.dinner.adapter.WineAdapter;
import com.selvabex.app.dinner.api.KV;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;
import com.selvabex.app.dinner.model.DinnerDtoByWine;
import com.selvabex.app.dinner.model.ServiceDtoUploadImage;
import com.selvabex.app.dinner.util.ImageTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ReleaseWineFragment extends Fragment implements EasyPermissions.PermissionCallbacks{
    /**
     * Row names, indexed like selectedPhotos; a null or empty entry marks a row whose name is not
     * filled in.
     */
    private List<String> listName = new ArrayList<>();
    private ListView mListView;
    private WineAdapter wineAdapter;
    /**
     * Photo file path per row, null until a picture is chosen; always the same length as listName,
     * since rows are only ever appended to both lists together.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide where
     * the picture path comes from.
     */
    public static final int PHOTOZOOM = 0; // 相册
    public static final int PHOTOTAKE = 1; // 照相
    public static final int IMAGE_COMPLETE = 2; // 结果

    private Future uploading;

    private TextView tv_title;
    private ImageView iv_return, iv_release;
    /**
     * Path of the picture from the latest activity result, replaced by its thumbnail path once
     * ImageTools.thumbImage returns a file.
     */
    private String path;

    /**
     * Broadcast action sent by answered after a successful release.
     */
    public static final String action = "tjkx.ReleaseWineFragment.action";
    private int dinnerId; // 饭局id

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle("发布酒单");

        // The host activity must carry extras; when dinner_id is absent getInt yields 0, and the
        // wines are then sent with dinner id 0.
        dinnerId = getActivity().getIntent().getExtras().getInt("dinner_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release_wine, container, false);

        // Seeds the lists before the adapter is built, so the page opens with two blank rows.
        initData();

        mListView = (ListView) view.findViewById(R.id.listView);
        // The adapter gets these same list objects, so whatever it writes into them is what
        // sendRequest later reads.
        wineAdapter = new WineAdapter(this, listName, selectedPhotos);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        addFooter();
        mListView.setAdapter(wineAdapter);

        return view;
    }

    private void initData() {
        // Adds a null name and a null photo per row, keeping the two lists the same length.
        for (int i = 0; i < 2; i++) {
            listName.add(null);
            selectedPhotos.add(null);
        }
    }

    private void addFooter() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.footer_wine, null);
        mListView.addFooterView(v);

        v.findViewById(R.id.iv_adding).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scans every row, and one missing name or photo blocks the add; for example, with
                // rows [named with photo, blank] the second row stops it.
                for (int i = 0; i < listName.size(); i++) {
                    if (listName.get(i) == null
                            || "".equals(listName.get(i))
                            || selectedPhotos.get(i) == null) {
                        Toast.makeText(getActivity(), "请填写完前面的内容", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Appends to both lists together to keep them aligned; notifyDataSetChanged then
                // shows the new blank row.
                listName.add(null);
                selectedPhotos.add(null);
                wineAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rows are sent in order and sending stops at the first incomplete row, so filled rows after
     * it are not sent. Each sent row uploads its photo first, then adds the wine using the first
     * returned thumb. The uploading field keeps only the last row's future. The page finishes
     * once every row sent has answered.
     */
    private void sendRequest() {
        // pending first counts the leading complete rows (for example, rows complete, complete,
        // missing photo give 2), then serves as the countdown that answered decrements.
        pending = 0;
        anyAdded = false;
        while (pending < listName.size() && listName.get(pending) != null
                && !"".equals(listName.get(pending)) && selectedPhotos.get(pending) != null) {
            pending++;
        }
        // If the first row is incomplete, the loop never runs, so no indicator appears and
        // answered is never called.
        for (int i = 0; i < pending; i++) {
            UiHelper.indicator(getActivity(), true);
            final String name = listName.get(i);

            // Each upload uses a key numbered by row, for example wine_image0 for the first row.
            KV pathKv = KV.create(1).set("wine_image" + i, selectedPhotos.get(i));

            uploading = Net.service_UploadImage(getActivity(), pathKv, new FutureCallback<Ret<List<ServiceDtoUploadImage>>>() {
                @Override
                public void onCompleted(Exception e, Ret<List<ServiceDtoUploadImage>> result) {
                    // An empty or failed upload drops this row; no message is shown.
                    if (result == null || result.d == null || result.d.isEmpty()) {
                        answered(false);
                        return;
                    }
                    final DinnerDtoByWine p = new DinnerDtoByWine();
                    p.dinner_id = dinnerId;
                    // Only the first returned entry's thumb becomes the wine picture.
                    p.picture = result.d.get(0).thumb;
                    p.title = name;
                    Net.dinner_AddWine(getActivity(), p, new FutureCallback<Ret>() {
                        @Override
                        public void onCompleted(Exception e, Ret result) {
                            // Counts as added only when the add call returned a body with d; any
                            // other outcome still decrements the countdown.
                            answered(result != null && result.d != null);
                        }
                    });
                }
            });
        }
    }

    /** Rows sent that have not answered yet, and whether any wine was added. */
    private int pending;
    private boolean anyAdded;

    /**
     * After the last row's answer: on success the activity finishes, and the broadcast on action
     * carries "wine" = -1.
     */
    private void answered(boolean added) {
        // Uses |= so one success anywhere is enough; for example, answers false then true leave
        // anyAdded true.
        anyAdded |= added;
        // Pre-decrement: with 2 rows sent, the first answer brings pending to 1 and returns, and
        // the second brings it to 0 and carries on.
        if (--pending > 0) {
            return;
        }
        // The indicator is hidden when the last answer arrives; if no wine was added, the page
        // stays open with no message.
        UiHelper.indicator(getActivity(), false);
        if (anyAdded) {
            Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_LONG).show();
            // finish only schedules closing, so getActivity still returns the activity for the
            // broadcast below.
            getActivity().finish();

            Intent intent = new Intent(action);
            intent.putExtra("wine", -1);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot leaves every row unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case PHOTOZOOM:
                    if (data != null) {
                        uri = data.getData();
                        String[] proj = { MediaStore.Images.Media.DATA };
                        // Asks the content provider for the file path column of the picked image.
                        Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
                        // A picture from another app's provider has no path there: imageConfig
                        // copies it into the photo folder and hands it back as IMAGE_COMPLETE.
                        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // column_index < 0 is tested first, so a null cursor never reaches
                        // moveToFirst.
                        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
                            WineAdapter.imageConfig.onResult(requestCode, resultCode, data);
                            return;
                        }
                        path = cursor.getString(column_index);
                    } else {
                        return;
                    }
                    break;
                case PHOTOTAKE:
                    // The two parts are joined with no separator, so the save path must end with
                    // one for this to name the file the camera wrote.
                    path = WineAdapter.imageConfig.getPhotoSavePath() + WineAdapter.imageConfig.getPhotoSaveName();
                    break;
                case IMAGE_COMPLETE:
                    // IMAGE_COMPLETE results carry the final file path in the path extra.
                    path = data.getStringExtra("path");
                    break;
            }

            if (!TextUtils.isEmpty(path)) {
                // Bounds are 1024 by 1024; a null result leaves the row's photo unchanged.
                File thum = ImageTools.thumbImage(new File(path), 1024, 1024);
                if (thum != null) {
                    path = thum.toString();

                    // The thumbnail goes into the row at WineAdapter.POSITION, a static index read
                    // at the time the result arrives.
                    selectedPhotos.set(WineAdapter.POSITION, path);
                    wineAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_release, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.action_release:
                sendRequest();
                // Returning true consumes the menu click.
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied and rerun the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens from the @AfterPermissionGranted method, which EasyPermissions runs once
        // every permission is granted; opening it here too would open it twice.
    }

    private void openCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write its picture to mPhotoSavePath/mPhotoSaveName through a file
        // Uri passed as EXTRA_OUTPUT.
        Uri imageUri = Uri.fromFile(new File(wineAdapter.mPhotoSavePath, wineAdapter.mPhotoSaveName));
        openCameraIntent.putExtra("orientation", 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result returns to onActivityResult under PHOTOTAKE.
        startActivityForResult(openCameraIntent, PHOTOTAKE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Lets EasyPermissions show its dialog, with the rationale_ask_again text and the setting
        // and cancel buttons, when a permission was denied for good.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(getContext(),
                getContext().getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel, perms);
    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    public void requestCodeQrcodePermissions() {
        // The camera opens only when all three permissions are held.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.ask),
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            openCamera();
        }
    }

    /**
     * Shares the value 1 with PHOTOTAKE without clashing, because permission results and activity
     * results arrive through different callbacks.
     */
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
}
