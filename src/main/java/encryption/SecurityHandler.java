package encryption;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

/**
 * Base of the security handlers the registry creates: holds the encryption parameters and the key
 * length, and writes a document's encryption dictionary.
 */
public abstract class SecurityHandler {
    private EncryptionParams params;
    private int keyLength = 40;

    public SecurityHandler() {
    }

    public void setParams(EncryptionParams params) {
        this.params = params;
    }

    public EncryptionParams getParams() {
        return params;
    }

    /** Key length in bits; 40 until set. */
    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /** The version (V) the key length asks for: 1 for 40 bits, 5 for 256 bits, 2 otherwise. */
    public int getVersion() {
        if (keyLength == 40) {
            return 1;
        } else if (keyLength == 256) {
            return 5;
        }
        return 2;
    }

    /** Writes this handler's entries into the document's encryption dictionary. */
    public abstract void populateDictionary(PDDocument doc);
}
