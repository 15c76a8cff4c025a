package com.dratavo.norvezo.activity.ocr;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps views by ID, iterating in insertion order.
 */
public final class OcrActivityPort extends com.dratavo.norvezo.activity.ocr.OcrActivity {
  /**
   * Maps view IDs to views; iteration follows insertion order.
   */
  public Map<Integer, View> viewsById = new LinkedHashMap<Integer, View>();

  public OcrActivityPort() {
  }
}
