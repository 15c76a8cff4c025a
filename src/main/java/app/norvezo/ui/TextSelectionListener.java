/*
 * Callback interface that receives a list of selected text strings.
 */
package app.norvezo.ui;

import java.util.List;

public interface TextSelectionListener {
    void onTextsSelected(List<String> list);
}
