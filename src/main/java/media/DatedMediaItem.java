package media;

import java.util.Date;

public class DatedMediaItem extends MediaItem implements Comparable<DatedMediaItem> {
    private long bucketId;
    private Date date;

    /**
     * Dated items order oldest first, and items with no parsed date follow them.
     */
    @Override
    public int compareTo(DatedMediaItem o) {
        if (date == null || o.date == null) {
            return Boolean.compare(date == null, o.date == null);
        }
        return date.compareTo(o.date);
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * A null timestamp keeps any earlier date, while an unparseable one clears it to null. The
     * timestamp is the date-taken column's epoch milliseconds.
     */
    public void setDate(String timestamp) {
        if (timestamp == null) {
            return;
        }
        try {
            date = new Date(Long.parseLong(timestamp));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            date = null;
        }
    }

}
