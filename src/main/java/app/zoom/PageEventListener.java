package app.zoom;

import app.signature.SignatureData;

/**
 * Callbacks a paged view sends as pages start, stop or change, and when a tap places a signature.
 */
public interface PageEventListener {
    void onInteractionStarted();

    void onInteractionFinished();

    void onPageSelected(int page);

    void onPageChanged(int page);

    void onSignaturePlaced(int page, SignatureData signatureData);
}
