/*
 * Holds one drawn signature stroke: its points, color and thickness, plus an antialiased,
 * round-capped stroke Paint built from them. The stroke is written to a Parcel, and to JSON
 * through SignatureStrokeAdapter. toPath turns the points into a smoothed, scaled Path.
 */
package app.signature;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

import java.util.LinkedList;

@JsonAdapter(SignatureStrokeAdapter.class)
public class SignatureStroke implements Parcelable {

    /**
     * List of {@link PointF} that make up the stroke.
     */
    public LinkedList<PointF> points;

    /**
     * Starts empty. The constructors do not fill it, while SignatureStrokeAdapter rebuilds it from
     * the points it reads.
     */
    public Path path = new Path();

    public Paint paint = new Paint();

    public int color;
    public int thickness;

    /**
     * Carried through both Parcel and JSON; here only the setters and serialization touch them.
     */
    public int originalWidth;
    public int originalHeight;

    public SignatureStroke(int color, int thickness) {
        points = new LinkedList<>();
        this.color = color;
        this.thickness = thickness;

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(thickness);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: points, color, thickness,
     * original width, original height. Changing one side without the other shifts every later
     * value.
     */
    protected SignatureStroke(Parcel in) {
        points = new LinkedList<>();
        in.readList(points, PointF.class.getClassLoader());
        paint.setAntiAlias(true);
        color = in.readInt();
        thickness = in.readInt();
        originalWidth = in.readInt();
        originalHeight = in.readInt();

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(thickness);
    }

    /**
     * Returns a {@link Path}.
     * x and y are scaled against given coefficients
     *
     * @param scaleX horizontal scale factor
     * @param scaleY vertical scale factor
     * @return new instance of {@link Path}
     */
    public Path toPath(int scaleX, int scaleY) {
        // Each point after the first adds a quadratic curve whose control point is the previous
        // point and whose end is the midpoint between the two. For (0,0), (10,0), (10,10) at scale
        // 1 this is moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,10,5). An empty list gives an empty
        // path, and a single point gives only a moveTo.
        Path path = new Path();
        path.reset();
        PointF lastPoint = null;
        boolean isFirstPoint = true;
        for (PointF p : points) {
            if (isFirstPoint) {
                isFirstPoint = false;
                path.moveTo(scaleX * p.x, scaleY * p.y);
            } else {
                assert lastPoint != null;
                path.quadTo(
                        scaleX * lastPoint.x,
                        scaleY * lastPoint.y,
                        scaleX * (lastPoint.x + p.x) / 2,
                        scaleY * (lastPoint.y + p.y) / 2
                );
            }

            lastPoint = p;
        }
        return path;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(points);
        parcel.writeInt(color);
        parcel.writeInt(thickness);
        parcel.writeInt(originalWidth);
        parcel.writeInt(originalHeight);
    }

    public static final Creator<SignatureStroke> CREATOR = new Creator<SignatureStroke>() {
        @Override
        public SignatureStroke createFromParcel(Parcel in) {
            return new SignatureStroke(in);
        }

        @Override
        public SignatureStroke[] newArray(int size) {
            return new SignatureStroke[size];
        }
    };
}
