/*
 * Serves a fixed image table under the media store authority for tests. install writes one
 * solid-colour PNG per colour into the cache directory, keeps the files in a static list and
 * registers this provider under MediaStore.AUTHORITY. Row ids are list positions plus one, so
 * install, query and openFile agree on which file an id means, and writes are rejected.
 */
package com.solrotec.melrenex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's image table for tests: PNG files behind MediaStore.Images rows (id 1, 2, ...).
 */
public class MediaImages extends ContentProvider {

    /**
     * Shared by install and the provider instance Robolectric creates; index i holds the image
     * with id i + 1.
     */
    private static final List<File> files = new ArrayList<>();

    /** Registers the table with one image per given colour, w x h each; returns their Uris. */
    public static List<Uri> install(int w, int h, int... colors) throws Exception {
        // Each install replaces the previous set, so ids restart at 1.
        files.clear();
        List<Uri> uris = new ArrayList<>();
        for (int color : colors) {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(color);
            // Named by the current count, so the files are media0.png, media1.png and so on; a
            // later install overwrites them.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + files.size() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(file);
            // Built after the add, so the id equals the new size: the first colour gets id 1.
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
        }
        // Registering under MediaStore.AUTHORITY routes content resolver calls for media store
        // Uris to this provider.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        return uris;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        // Projection, selection and sort are ignored, and every row is returned with the highest
        // id first: with three images the rows are 3, 2, 1, each with its file path in DATA.
        for (int i = files.size(); i >= 1; i--) {
            cursor.addRow(new Object[]{(long) i, files.get(i - 1).getPath()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            // The id maps back to index id - 1, so id 2 opens media1.png. The file is opened
            // read-only whatever mode is asked for, and a bad id surfaces as
            // IllegalArgumentException.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
