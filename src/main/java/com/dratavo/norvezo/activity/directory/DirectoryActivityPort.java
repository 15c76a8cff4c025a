/*
 * Subclass of DirectoryActivity that adds one public insertion-ordered map from integer keys to
 * views.
 */
package com.dratavo.norvezo.activity.directory;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DirectoryActivityPort extends DirectoryActivity {
    public Map<Integer, View> viewCache2 = new LinkedHashMap<>();
}
