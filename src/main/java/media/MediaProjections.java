/*
 * Column lists for MediaStore image queries. IMAGE_PROJECTION gives each image's id, bucket id,
 * display name and file path, and BUCKET_PROJECTION gives bucket id, bucket name and path.
 */
package media;

import android.provider.MediaStore;

class MediaProjections {
    static final String[] IMAGE_PROJECTION = new String[]{MediaStore.Images.Media._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA};
    /**
     * Selects a literal 0 aliased as bucket_id, so every row carries bucket id 0.
     */
    static final String[] IMAGE_PROJECTION_NO_BUCKET_ID = new String[]{MediaStore.Images.Media._ID,
            "0 AS " + MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA};
    static final String[] BUCKET_PROJECTION = new String[]{
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA};
}
