/*
 * Content provider registered under the media-store authority, so code that queries MediaStore
 * sees the files that are under external storage at that moment. Every query and every uriOf call
 * rescans and sorts the whole tree, so ids are list positions, and a URI stays valid only while no
 * file that sorts before it is added or removed. Queries for a single id index that list directly;
 * table queries filter it by MIME type and then build the requested columns.
 */
package com.zenrozo.filetransfer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's media store (authority "media"): answers queries from the files found
 * under external storage. A file's _id is its place in the path-sorted list of all files there;
 * images, video and audio are told apart by MIME type, and the files table matches MIME_TYPE=?.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Must run before any media query; setupContentProvider creates the provider and attaches it
     * to the authority.
     */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The content://media URI of a file under external storage, as a gallery app shares it. */
    public static Uri uriOf(File file) {
        // A file that is not under external storage is not in the list, and gets id -1.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, allFiles().indexOf(file));
    }

    static List<File> allFiles() {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), found);
        // File's natural order compares paths, so the same tree always yields the same ids.
        Collections.sort(found);
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, which is treated as empty.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, found);
            } else {
                found.add(child);
            }
        }
    }

    private static String mimeOf(File file) {
        String name = file.getName();
        // The text after the last dot is lowercased, so "Beach.JPG" looks up "jpg". A name without
        // a dot looks up the whole name, and an unknown extension falls back to octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> all = allFiles();
        List<File> rows = new ArrayList<>();
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        // A trailing number marks a single-item URI: ".../images/media/3" returns the fourth file
        // of the full sorted list, whatever table it names.
        if (last.matches("\\d+")) {
            rows.add(all.get(Integer.parseInt(last)));
        } else {
            // Segment 1 names the table: for "external/images/media" it is "images", and for
            // "external/file" it is "file", which falls to the selection test.
            String kind = segments.get(1);
            for (File file : all) {
                String mime = mimeOf(file);
                boolean match = kind.equals("images") ? mime.startsWith("image/")
                        : kind.equals("video") ? mime.startsWith("video/")
                        : kind.equals("audio") ? mime.startsWith("audio/")
                        : selectionArgs == null || mime.equals(selectionArgs[0]);
                if (match) {
                    rows.add(file);
                }
            }
        }
        // Any non-null sort order sorts by modification time, oldest first, whatever its text
        // says.
        if (sortOrder != null) {
            Collections.sort(rows, new Comparator<File>() {
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : rows) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = column.equals(MediaStore.MediaColumns.DATA) ? file.getAbsolutePath()
                        : column.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                        : column.equals(MediaStore.MediaColumns.DATE_MODIFIED) ? (Object) (file.lastModified() / 1000)
                        : column.equals(MediaStore.MediaColumns.MIME_TYPE) ? mimeOf(file)
                        : column.equals(MediaStore.MediaColumns._ID) ? (Object) all.indexOf(file)
                        : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Only query has real behaviour; the other operations report no type, no insert and no
        // changed rows.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
