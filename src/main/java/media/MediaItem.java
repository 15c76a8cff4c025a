/*
 * Plain mutable record of an id, a display name and a content Uri, filled through setters.
 * MediaLoader uses it both for images and for bucket summaries.
 */
package media;

import android.net.Uri;

public class MediaItem {
    private long id;
    private String name;
    private Uri uri;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
