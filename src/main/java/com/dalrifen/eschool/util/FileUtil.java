/*
 * Turns a picked picture's Uri into a readable file path, decodes pictures at a reduced size, and
 * empties a directory on a background thread. getRealPathFromUri handles a file Uri directly.
 * Otherwise it asks the media provider for the DATA column through queryData, and it falls back to
 * copyToCache when no readable path comes back. getScaleBitmap reads only the image bounds first,
 * so the sample size is known before any pixels are loaded. deleteFiles walks the directory with
 * the recursive delete and reports to the given Handler when it is done.
 */
package com.dalrifen.eschool.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {
    // = TeacherMineFragment.CLEARE_CASH_DONE
    private static final int DELETE_DONE = 2;
    // 图片最长边
    private static final int MAX_SIDE = 1024;

    /**
     * 相册返回的Uri转为文件路径。When the provider gives no readable file, the content is copied
     * into the app's cache dir and that path is returned.
     */
    public static String getRealPathFromUri(Context ctx, Uri uri) throws Exception {
        // A file Uri already carries the path, so no provider query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(ctx, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // id looks like "image:123"
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // The part of the document id after the colon is the row id in the external images
            // table, so for "image:123" the query selects _ID=123.
            path = queryData(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Any other content Uri is queried directly; a provider without a DATA column makes
            // queryData throw inside its try and return null.
            path = queryData(ctx, uri, null, null);
        }
        // A path is used only when the file can be read right now; a missing or blocked path falls
        // through to the copy.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(ctx, uri);
    }

    /**
     * Returns the DATA value of the first row, or null when there is no row or the query throws;
     * the cursor is closed in every case.
     */
    private static String queryData(Context ctx, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            L.d(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context ctx, Uri uri) throws Exception {
        // The timestamp keeps successive picks from overwriting one another; the .jpg suffix is
        // fixed whatever the content really is.
        File out = new File(ctx.getCacheDir(), "pick" + System.currentTimeMillis() + ".jpg");
        InputStream is = ctx.getContentResolver().openInputStream(uri);
        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read signals end of stream.
        while ((n = is.read(buf)) > 0) {
            fos.write(buf, 0, n);
        }
        fos.close();
        is.close();
        return out.getAbsolutePath();
    }

    /**
     * Decodes the picture scaled down so its longer side is at most MAX_SIDE; null on failure.
     */
    public static Bitmap getScaleBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The bounds-only decode fills outWidth and outHeight without allocating pixels; if
        // decoding fails they are not positive, so sample stays 1.
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Doubles the sample until the longer side fits: for a 4000-pixel side, 4000/2=2000 and
        // then 4000/4=1000, so sample 4 decodes about 1000 pixels.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 清除缓存：在后台删除目录下的文件，完成后向h发送what=2。
     */
    public static void deleteFiles(final Handler h, final String dirPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // listFiles gives null for a missing or unreadable directory; the done message is
                // still sent in that case.
                File[] files = new File(dirPath).listFiles();
                if (files != null) {
                    for (File f : files) {
                        delete(f);
                    }
                }
                // Sent from the worker thread; the Handler delivers it on its own looper.
                h.sendEmptyMessage(DELETE_DONE);
            }
        }).start();
    }

    /**
     * Children are deleted before the entry itself because File.delete fails on a non-empty
     * directory; a plain file has null children and is deleted directly.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
