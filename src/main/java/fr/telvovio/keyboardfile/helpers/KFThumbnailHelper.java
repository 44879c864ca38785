/*
 * Loads, caches and deletes image and video thumbnails for files shown in ImageViews. A cached
 * thumbnail is a PNG in a subfolder of the app cache, named by the URL-safe Base64 of the file
 * path, with "_large" added to the path before encoding for large ones. On a cache hit the PNG is
 * decoded and shown at once. On a miss, a background task builds the bitmap, from the media store
 * for images and from the file itself for videos, saves it under the same name and then shows it
 * only if the view's tag is still the same File object.
 */
package fr.telvovio.keyboardfile.helpers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFAsyncTask;
import fr.telvovio.keyboardfile.utils.KFUtils;

import java.io.File;
import java.io.FileOutputStream;

public class KFThumbnailHelper {

    private static final String CACHE_DIR_IMAGE_THUMBNAILS = "image_thumbnails";
    private static final String CACHE_DIR_VIDEO_THUMBNAILS = "video_thumbnails";

    /**
     * The context passed to the first getInstance call fixes the cache folder locations, and later
     * calls ignore their context.
     */
    private static KFThumbnailHelper instance;

    /**
     * Both folders live under the app cache directory; if one is missing, loads and saves for that
     * kind return early.
     */
    private final File imageThumbnailsFolder;
    private final File videoThumbnailsFolder;

    /*
     Initialization
     */

    public static KFThumbnailHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KFThumbnailHelper(context);
        }
        return instance;
    }

    private KFThumbnailHelper(Context context) {
        // Create image thumbnails folder if needed
        imageThumbnailsFolder = new File(context.getCacheDir(), CACHE_DIR_IMAGE_THUMBNAILS);
        if (!imageThumbnailsFolder.exists()) {
            // A failure is only logged and construction goes on, so the folder may stay absent and
            // every later method checks for it.
            if (!imageThumbnailsFolder.mkdirs()) {
                KFUtils.log("KFThumbnailHelper", "Error wile preparing image thumbnails folder");
            }
        }
        // Create video thumbnails folder if needed
        videoThumbnailsFolder = new File(context.getCacheDir(), CACHE_DIR_VIDEO_THUMBNAILS);
        if (!videoThumbnailsFolder.exists()) {
            if (!videoThumbnailsFolder.mkdirs()) {
                KFUtils.log("KFThumbnailHelper", "Error wile preparing video thumbnails folder");
            }
        }
    }

    /*
     Private methods
     */

    private void saveThumbnail(File folder, File file, Bitmap thumbnailBitmap, boolean large) {
        // Check folder
        if (!folder.exists()) {
            // Without the folder the thumbnail is simply not cached, and the caller still shows
            // its bitmap.
            return;
        }
        // Create thumbnail file
        String filePath = file.getPath();
        if (large) {
            filePath += "_large";
        }
        // For example, "/a/b.jpg" with large set is encoded as "/a/b.jpg_large"; NO_WRAP keeps the
        // name on one line and URL_SAFE avoids "/", so it stays a single file name inside the
        // folder.
        File thumbnailFile = new File(folder, Base64.encodeToString(filePath.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
        // Write file
        try {
            FileOutputStream fos = new FileOutputStream(thumbnailFile);
            // PNG is lossless, so the encoder ignores the quality value of 100.
            thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // Failures are only logged, so the bitmap is still shown but is generated again on the
            // next load.
            Log.d("KFUtils", "Error saveThumbnail : " + e.getMessage());
        }
    }

    /*
     Public methods
     */

    // Returns the result of the last existing thumbnail deletion, false if none exists
    public boolean deleteThumbnail(KFFile file) {
        // Checks four candidates in order: small and large in the image folder, then small and
        // large in the video folder. Each existing one overwrites the result, so if the small
        // image is deleted but deleting the large image fails, false is returned.
        boolean isDeleted = false;
        // A KFFile built without a File has no path to build a name from, so nothing is deleted
        // and false is returned.
        if (file.getFile() != null) {
            // Prepare small image thumbnail file
            File smallImageThumbnailFile = new File(imageThumbnailsFolder, Base64.encodeToString(file.getFile().getPath().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            if (smallImageThumbnailFile.exists()) {
                isDeleted = smallImageThumbnailFile.delete();
            }
            // Prepare large image thumbnail file
            String largeImageFilePath = file.getFile().getPath() + "_large";
            File largeImageThumbnailFile = new File(imageThumbnailsFolder, Base64.encodeToString(largeImageFilePath.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            if (largeImageThumbnailFile.exists()) {
                isDeleted = largeImageThumbnailFile.delete();
            }
            // Prepare small video thumbnail file
            File smallVideoThumbnailFile = new File(videoThumbnailsFolder, Base64.encodeToString(file.getFile().getPath().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            if (smallVideoThumbnailFile.exists()) {
                isDeleted = smallVideoThumbnailFile.delete();
            }
            // Prepare large video thumbnail file
            String largeVideoFilePath = file.getFile().getPath() + "_large";
            File largeVideoThumbnailFile = new File(videoThumbnailsFolder, Base64.encodeToString(largeVideoFilePath.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            if (largeVideoThumbnailFile.exists()) {
                isDeleted = largeVideoThumbnailFile.delete();
            }
        }
        return isDeleted;
    }

    public boolean deleteThumbnail(File file) {
        // Wraps the File so that both overloads share the same four-file lookup.
        return deleteThumbnail(new KFFile(file));
    }

    public void loadImageThumbnail(Context context, File file, ImageView imageView, View gradientView, boolean large) {
        // Check folders and file
        if (!imageThumbnailsFolder.exists() || file == null || !file.exists()) {
            return;
        }
        // Check view
        if (imageView == null) {
            return;
        }
        // Prepare thumbnail filename
        String filePath = file.getPath();
        if (large) {
            filePath += "_large";
        }
        File smallImageThumbnailFile = new File(imageThumbnailsFolder, Base64.encodeToString(filePath.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
        // Thumbnail already created
        if (smallImageThumbnailFile.exists()) {
            // Show thumbnail
            imageView.setVisibility(View.VISIBLE);
            // Decoding runs on the calling thread. If it fails, the view is cleared and the
            // gradient keeps whatever visibility it had.
            Bitmap thumbnail = BitmapFactory.decodeFile(smallImageThumbnailFile.getPath());
            imageView.setImageBitmap(thumbnail);
            if (gradientView != null && thumbnail != null) {
                gradientView.setVisibility(View.VISIBLE);
            }
        }
        // Must create thumbnail in background
        else {
            // The media store lookup decides the path: an indexed image goes straight to the task,
            // while an unindexed one is scanned first so that the task's own query can find its
            // id.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                // Only the presence of a row matters here, because the task repeats the query to
                // read the id.
                cursor.close();
                LoadImageThumbnailTask loadImageThumbnailTask = new LoadImageThumbnailTask();
                loadImageThumbnailTask.setContentResolver(context.getContentResolver());
                loadImageThumbnailTask.setFile(file);
                loadImageThumbnailTask.setImageView(imageView);
                loadImageThumbnailTask.setGradientView(gradientView);
                loadImageThumbnailTask.setLarge(large);
                loadImageThumbnailTask.startTask();
            } else {
                if (cursor != null) cursor.close();
                // The scan callback starts the task once scanning ends. If the file still has no
                // row, the task produces a null bitmap and clears the view when the tag matches.
                MediaScannerConnection.scanFile(
                        context, new String[]{file.getPath()}, null,
                        (path, uri) -> {
                            LoadImageThumbnailTask loadImageThumbnailTask = new LoadImageThumbnailTask();
                            loadImageThumbnailTask.setContentResolver(context.getContentResolver());
                            loadImageThumbnailTask.setFile(file);
                            loadImageThumbnailTask.setImageView(imageView);
                            loadImageThumbnailTask.setGradientView(gradientView);
                            loadImageThumbnailTask.setLarge(large);
                            loadImageThumbnailTask.startTask();
                        }
                );
            }
        }
    }

    /**
     * Needs no context, unlike the image path, because the bitmap is taken from the video file and
     * not from the media store.
     */
    public void loadVideoThumbnail(File file, ImageView imageView, View gradientView, boolean large) {
        // Check folders and file
        if (!videoThumbnailsFolder.exists() || file == null || !file.exists()) {
            return;
        }
        // Check view
        if (imageView == null) {
            return;
        }
        // Prepare thumbnail filename
        String filePath = file.getPath();
        if (large) {
            filePath += "_large";
        }
        File smallVideoThumbnailFile = new File(videoThumbnailsFolder, Base64.encodeToString(filePath.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
        // Thumbnail already created
        if (smallVideoThumbnailFile.exists()) {
            // Show thumbnail
            imageView.setVisibility(View.VISIBLE);
            Bitmap thumbnail = BitmapFactory.decodeFile(smallVideoThumbnailFile.getPath());
            imageView.setImageBitmap(thumbnail);
            if (gradientView != null && thumbnail != null) {
                gradientView.setVisibility(View.VISIBLE);
            }
        }
        // Must create thumbnail in background
        else {
            LoadVideoThumbnailTask loadVideoThumbnailTask = new LoadVideoThumbnailTask();
            loadVideoThumbnailTask.setFile(file);
            loadVideoThumbnailTask.setImageView(imageView);
            loadVideoThumbnailTask.setGradientView(gradientView);
            loadVideoThumbnailTask.setLarge(large);
            loadVideoThumbnailTask.startTask();
        }
    }

    /*
     Async tasks
     */

    @SuppressLint("StaticFieldLeak")
    private class LoadImageThumbnailTask extends KFAsyncTask {
        /**
         * Fields are filled through setters before startTask; doInBackground computes the bitmap
         * and onPostExecute reads it to update the view.
         */
        private ContentResolver contentResolver;
        private File file;
        private ImageView imageView;
        private View gradientView;
        private boolean large;

        /**
         * Passes the result from the background step to the post step. It stays null when no media
         * store row or id column is found, or no thumbnail comes back.
         */
        private Bitmap imageThumbnailBitmap;

        private void setContentResolver(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        private void setFile(File file) {
            this.file = file;
        }

        private void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        private void setGradientView(View gradientView) {
            this.gradientView = gradientView;
        }

        private void setLarge(boolean large) {
            this.large = large;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Cursor cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (idIndex >= 0) {
                    int id = cursor.getInt(idIndex);
                    // The id comes from the row whose DATA column equals the path. When large is
                    // set, MINI_KIND asks for the bigger media store thumbnail; otherwise
                    // MICRO_KIND asks for the small one.
                    imageThumbnailBitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, large ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND, null);
                }
            }
            // Closed in every case, including when no row matched.
            if (cursor != null) cursor.close();
            // Save thumbnail bitmap
            if (imageThumbnailBitmap != null) {
                // Only non-null bitmaps are cached, so a failed lookup is tried again on the next
                // load.
                KFThumbnailHelper.this.saveThumbnail(KFThumbnailHelper.this.imageThumbnailsFolder, file, imageThumbnailBitmap, large);
            }
            return super.doInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This is a reference comparison, so the caller must tag the view with this exact File
            // instance. A view that has since been tagged for another file is left alone, and the
            // late result is dropped.
            if (file == imageView.getTag()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(imageThumbnailBitmap);
                if (gradientView != null && imageThumbnailBitmap != null) {
                    gradientView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Follows the same setter-then-startTask flow as the image task, but creates the bitmap
     * straight from the video file.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVideoThumbnailTask extends KFAsyncTask {
        private File file;
        private ImageView imageView;
        private View gradientView;
        private boolean large;

        private Bitmap videoThumbnailBitmap;

        private void setFile(File file) {
            this.file = file;
        }

        private void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        private void setGradientView(View gradientView) {
            this.gradientView = gradientView;
        }

        private void setLarge(boolean large) {
            this.large = large;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When large is set, MINI_KIND asks for a bigger frame than MICRO_KIND. A null result
            // is not cached, and the view is cleared if its tag still matches.
            videoThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), large ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND);
            // Save thumbnail bitmap
            if (videoThumbnailBitmap != null) {
                KFThumbnailHelper.this.saveThumbnail(KFThumbnailHelper.this.videoThumbnailsFolder, file, videoThumbnailBitmap, large);
            }
            return super.doInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Makes the same identity check against the view tag as the image task, so results for
            // reused views are dropped.
            if (file == imageView.getTag()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(videoThumbnailBitmap);
                if (gradientView != null && videoThumbnailBitmap != null) {
                    gradientView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
