package app.signature;

import android.graphics.Path;
import android.graphics.PointF;

import com.dratavo.norvezo.activity.signature.DrawView;

import json.core.Gson;
import json.core.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;

import app.reflect.TypeToken;

import p6.JsonReader;
import p6.JsonToken;
import p6.JsonWriter;

/**
 * Reads and writes a stroke as a JSON object, with the points carried as a JSON string nested
 * inside it.
 */
public class SignatureStrokeAdapter extends TypeAdapter<SignatureStroke> {

    @Override
    public void write(JsonWriter out, SignatureStroke value) {
        out.e();
        out.r("color").g0(value.color);
        out.r("thickness").g0(value.thickness);
        // Written as a string holding JSON, which read parses a second time, so both sides must
        // change together.
        out.r("points").n0(new Gson().q(value.points));
        out.r("originalWidth").g0(value.originalWidth);
        out.r("originalHeight").g0(value.originalHeight);
        out.h();
    }

    @Override
    public SignatureStroke read(JsonReader in) {
        // DrawView defaults stay in place for any field that is missing or null.
        SignatureStroke signatureStroke = new SignatureStroke(DrawView.color, DrawView.thickness);
        try {
            in.c();
            while (in.l()) {
                String name = in.Q();
                // Null values are skipped, leaving the default.
                if (in.i0() == JsonToken.NULL) {
                    in.L0();
                    continue;
                }
                switch (name) {
                    case "color":
                        signatureStroke.color = in.K();
                        break;
                    case "thickness":
                        signatureStroke.thickness = in.K();
                        break;
                    case "points":
                        String fromJson = in.e0();
                        Type type = new TypeToken<LinkedList<PointF>>() {
                        }.d();
                        signatureStroke.points = new Gson().h(fromJson, type);
                        PointF lastPoint = null;
                        boolean isFirstPoint = true;
                        signatureStroke.path = new Path();
                        signatureStroke.path.reset();
                        // Rebuilds path with the same smoothing as toPath at scale 1.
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
                        signatureStroke.originalWidth = in.K();
                        break;
                    case "originalHeight":
                        signatureStroke.originalHeight = in.K();
                        break;
                    // Unknown names are skipped, so extra fields do not break reading.
                    default:
                        in.L0();
                        break;
                }
            }
            in.h();
        } catch (IOException e) {
            // A read error is only printed, and the partly filled stroke is still returned.
            e.printStackTrace();
        }
        return signatureStroke;
    }
}
