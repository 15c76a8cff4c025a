package media;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DatedMediaItem extends MediaItem implements Comparable<DatedMediaItem> {
    private long bucketId;
    private Date date;

    /**
     * An item with no parsed date compares equal to any other item; dated pairs order oldest
     * first.
     */
    @Override
    public int compareTo(DatedMediaItem o) {
        if (date == null || o.date == null) {
            return 0;
        }
        return date.compareTo(o.date);
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * A null timestamp keeps any earlier date, while an unparseable one clears it to null. Parsing
     * uses the default-locale date format.
     */
    public void setDate(String timestamp) {
        if (timestamp == null) {
            return;
        }
        try {
            DateFormat dateFormat = DateFormat.getDateInstance();
            date = dateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
    }

}
