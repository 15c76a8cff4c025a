package app.dao;

import app.signature.SignatureStroke;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Type token for reading a list of signature strokes from JSON
 */
public final class PointsListTypeToken extends TypeToken<ArrayList<SignatureStroke>> {
    /**
     * Package-private. Subclassing TypeToken keeps the full generic list type available at
     * runtime.
     */
    PointsListTypeToken() {
    }
}
