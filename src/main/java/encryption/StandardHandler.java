/*
 * Standard password security handler that writes its settings into a document's encryption
 * dictionary. It is built either from StandardParams, which supply the params and key length, or
 * through the no-argument constructor that SecurityHandlerRegistry calls by reflection.
 * populateDictionary uses resolveRevision to turn the version into a revision, then records the
 * filter, revision, version and key length.
 */
package encryption;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;

public final class StandardHandler extends SecurityHandler {

    public static final Class<?> PARAMS_CLASS = StandardParams.class;
    private static final byte[] PASSWORD_PADDING = {40, -65, 78, 94, 78, 117, -118, 65, 100, 0, 78, 86, -1, -6, 1, 8,
            46, 46, 0, -74, -48, 104, 62, -128, 47, 12, -87, -2, 100, 83, 105, 122};
    private static final String[] HASH_ALGORITHMS = {"SHA-256", "SHA-384", "SHA-512"};

    public StandardHandler(StandardParams params) {
        setParams(params);
        setKeyLength(params.getLength());
    }

    public StandardHandler() {}

    /**
     * Maps version (V) to revision (R): 5 gives 6, 4 gives 4, and 2 or 3 give 3.
     */
    private int resolveRevision(int version) {
        StandardParams params = (StandardParams) getParams();
        AccessPermission permissions = params.getPermissions();

        if(version < 2) {
            throw null;
        } else if (version == 5) {
            return 6;
        } else if (version == 4) {
            return 4;
        } else if (version == 2 || version == 3) {
            return 3;
        } else {
            throw null;
        }
    }

    @Override
    public void populateDictionary(PDDocument doc) {
        // An existing encryption dictionary is wrapped around that same COS dictionary, so the
        // writes below change the document's own entry rather than a copy.
        EncryptionDictionary dict = doc.getEncryption() == null ? null : new EncryptionDictionary(doc.getEncryption().getCOSObject());
        if(dict == null) {
            dict = new EncryptionDictionary();
        }

        // getVersion gives the version (V), from which resolveRevision gives the revision (R).
        int version = getVersion();
        int revision = resolveRevision(version);
        dict.setFilterName("Standard");
        dict.setRevision(revision);

        // Crypt filters are kept only for versions 4 and 5 and cleared otherwise.
        if (version != 4 && version != 5)
            dict.clearCryptFilters();

        dict.setVersion(version);
        dict.setLength(getKeyLength());

        StandardParams params = (StandardParams) getParams();
        params.getOwnerKey();
        params.getUserKey();
        params.getPermissions();
        throw null;
    }

}
