/*
 * Stand-in for the device's media provider (authority "media"), which the host does not have:
 * it holds the pictures a test or run puts on the "phone" and answers the app's queries of
 * MediaStore.Images.Media and MediaStore.Images.Thumbnails (external; none here). The app asks
 * with blank column names where the row id goes, so this provider keeps the row id under the
 * blank key "" and returns all its columns for any projection.
 */
package com.qualarel.smh.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
  private static final String[] MEDIA = {"", "_display_name", "_data", "title", "_size",
      "bucket_display_name", "bucket_id", "picasa_id"};
  private static final String[] THUMBNAILS = {"", "image_id", "_data"};

  private final List<Object[]> media = new ArrayList<>();

  /** Puts a picture file in the given album; returns its row id. */
  public synchronized long addPicture(File file, String album) {
    long id = media.size() + 1;
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    media.add(new Object[] {id, name, file.getAbsolutePath(), dot > 0 ? name.substring(0, dot) : name,
        file.length(), album, String.valueOf(album.hashCode()), null});
    return id;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    if (uri.getPath().contains("/thumbnails")) {
      return new MatrixCursor(THUMBNAILS); // the pictures put here have no thumbnails
    }
    MatrixCursor cursor = new MatrixCursor(MEDIA);
    for (Object[] row : media) {
      cursor.addRow(row);
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return "image/*";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("pictures are put with addPicture");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
