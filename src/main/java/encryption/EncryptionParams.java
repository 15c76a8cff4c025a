/*
 * Base for handler parameter types, holding a key length that starts at 40 and an encryption flag.
 */
package encryption;

public abstract class EncryptionParams
{
    private short length = 40;
    private boolean encrypted = false;
    public int getLength()
    {
        return length;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public EncryptionParams() {
    }
}
