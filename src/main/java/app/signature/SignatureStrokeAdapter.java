/*
 * Gson adapter that writes a SignatureStroke as a flat JSON object and reads it back, rebuilding
 * its Path from the stored points.
 */
package app.signature;

import android.graphics.Path;
import android.graphics.PointF;

import com.dratavo.norvezo.activity.signature.DrawView;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class SignatureStrokeAdapter extends TypeAdapter<SignatureStroke> {

    @Override
    public void write(JsonWriter out, SignatureStroke value) throws IOException {
        out.beginObject();
        out.name("color").value(value.color);
        out.name("thickness").value(value.thickness);
        // The points go in as a JSON string holding their own serialized array, not as a nested
        // array, so read must take them with nextString.
        out.name("points").value(new Gson().toJson(value.points));
        out.name("originalWidth").value(value.originalWidth);
        out.name("originalHeight").value(value.originalHeight);
        out.endObject();
    }

    @Override
    public SignatureStroke read(JsonReader in) {
        // Starts from the current DrawView color and thickness, which stay in place for any field
        // the JSON lacks or holds as null.
        SignatureStroke signatureStroke = new SignatureStroke(DrawView.color, DrawView.thickness);
        try {
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Null values are skipped before the switch, so nextInt and nextString never meet
                // a null token.
                if (in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                switch (name) {
                    case "color":
                        signatureStroke.color = in.nextInt();
                        break;
                    case "thickness":
                        signatureStroke.thickness = in.nextInt();
                        break;
                    case "points":
                        String fromJson = in.nextString();
                        Type type = new TypeToken<LinkedList<PointF>>() {
                        }.getType();
                        // The path is rebuilt with the same midpoint curve rule as toPath,
                        // unscaled; points (0,0) and (4,2) give moveTo(0,0) then quadTo(0,0,2,1).
                        signatureStroke.points = new Gson().fromJson(fromJson, type);
                        PointF lastPoint = null;
                        boolean isFirstPoint = true;
                        signatureStroke.path = new Path();
                        signatureStroke.path.reset();
                        for (PointF p : signatureStroke.points) {
                            if (isFirstPoint) {
                                isFirstPoint = false;
                                signatureStroke.path.moveTo(p.x, p.y);
                            } else {
                                assert lastPoint != null;
                                signatureStroke.path.quadTo(
                                        lastPoint.x,
                                        lastPoint.y,
                                        (lastPoint.x + p.x) / 2,
                                        (lastPoint.y + p.y) / 2
                                );
                            }

                            lastPoint = p;
                        }
                        break;
                    case "originalWidth":
                        signatureStroke.originalWidth = in.nextInt();
                        break;
                    case "originalHeight":
                        signatureStroke.originalHeight = in.nextInt();
                        break;
                    // Unknown names are skipped, so extra fields in stored JSON do not stop
                    // reading.
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return signatureStroke;
    }
}
