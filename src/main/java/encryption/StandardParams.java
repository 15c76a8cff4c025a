package encryption;

import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;

/**
 * Parameters for the Standard Security Handler.
 */
public final class StandardParams extends EncryptionParams
{
    /**
     * Both keys stay null and getPermissions always returns null; this class has no setters.
     */
    private String ownerKey;
    private String userKey;

    /**
     * Returns the owner key.
     *
     * @return The owner key.
     */
    public String getOwnerKey()
    {
        return ownerKey;
    }

    public AccessPermission getPermissions()
    {
        return null;
    }

    /**
     * Returns the user key.
     *
     * @return The user key.
     */
    public String getUserKey()
    {
        return userKey;
    }

    public StandardParams()
    {
    }
}
