/*
 * Stands in for the device's image media store in Robolectric tests. add puts a file in a static
 * list shared by every instance, gives it a content uri ending in its 1-based position, and has
 * the shadow content resolver open that file for that uri. query answers a single-image uri with
 * that file's path, or any other uri with every file, the latest added first. call takes a file
 * path, adds it the same way and returns its uri under EXTRA_STREAM.
 */
package com.selvabex.app.dinner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store for the tests (Robolectric has none): the pictures in the gallery, by
 * id, with their files; and the scan that Android runs on a camera's output file.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * A file's position in this list, plus one, is the id in its uri, so removing or reordering
     * entries would make uris that were already handed out point at other files.
     */
    static final List<File> files = new ArrayList<>();

    static Uri add(final File file) {
        files.add(file);
        // The id is the list size after adding: the third file added gets .../images/media/3.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size()));
        // Each open of the uri gets a new stream on the file. A file that is missing at that point
        // surfaces as an IllegalStateException wrapping the FileNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    static File fileOf(Uri uri) {
        // Reverses add: id 3 gives index 2. A last segment that is not a number throws
        // NumberFormatException, and an id of 0 or above the list size is out of bounds.
        return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
        // A numeric last segment names one image. Any other uri, such as the collection uri, lists
        // every file in reverse order of adding.
        if (uri.getLastPathSegment().matches("\\d+")) {
            // The projection, selection, args and sort are ignored, and every row reports a PNG
            // type.
            cursor.addRow(new Object[]{fileOf(uri).getPath(), "image/png"});
        } else {
            for (int i = files.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{files.get(i).getPath(), "image/png"});
            }
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
