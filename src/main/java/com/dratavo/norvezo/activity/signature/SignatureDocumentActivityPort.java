/*
 * Gives a SignatureDocumentActivity variant whose findViewCached stores findViewById results by id
 * in viewCache.
 */
package com.dratavo.norvezo.activity.signature;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SignatureDocumentActivityPort extends SignatureDocumentActivity {
    public Map<Integer, View> viewCache;

    public SignatureDocumentActivityPort() {
        super();
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        // Misses are not stored, so an id whose view is absent is looked up again on every call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(Integer.valueOf(id), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
