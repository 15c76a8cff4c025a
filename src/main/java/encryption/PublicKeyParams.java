/*
 * Public-key encryption parameters: a recipient list that starts empty and is read only through
 * its size and an iterator.
 */
package encryption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PublicKeyParams extends EncryptionParams
{
    private final List<Recipient> recipients;

    public int getRecipientCount()
    {
        return recipients.size();
    }

    public Iterator<Recipient> recipientIterator()
    {
        return recipients.iterator();
    }

    public PublicKeyParams()
    {
        this.recipients = new ArrayList<>();
    }
}
