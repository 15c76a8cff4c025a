package encryption;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

/**
 * The handler registered for "Adobe.PubSec" (public-key security, PublicKeyParams).
 */
public final class PublicKeyHandler extends SecurityHandler {
    public PublicKeyHandler() {
    }

    /**
     * Public-key security needs a PKCS#7 envelope per recipient, and nothing here builds them
     * (PublicKeyParams has no way to add a recipient), so no dictionary is written.
     */
    @Override
    public void populateDictionary(PDDocument doc) {
        throw new UnsupportedOperationException("Public-key security is not supported");
    }
}
