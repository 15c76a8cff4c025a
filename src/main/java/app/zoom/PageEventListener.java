package app.zoom;

import app.signature.SignatureData;

/**
 * Callbacks a paged view sends as pages start, stop, change or load.
 */
public interface PageEventListener {
    void onInteractionStarted();

    void onInteractionFinished();

    void onPageSelected(int page);

    void onPageChanged(int page);

    void onPageLoaded(int page, SignatureData signatureData);
}
