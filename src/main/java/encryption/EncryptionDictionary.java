package encryption;

import java.io.IOException;

import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSString;

/**
 * Represents the encryption dictionary.
 */
public class EncryptionDictionary implements COSObjectable {

    /**
     * The second constructor keeps the caller's instance rather than copying it, so edits are
     * shared.
     */
    private final COSDictionary dictionary;
    private SecurityHandler securityHandler;

    /**
     * Default constructor.
     */
    public EncryptionDictionary()
    {
        dictionary = new COSDictionary();
    }

    /**
     * Constructor using existing dictionary.
     *
     * @param dictionary The encryption dictionary.
     */
    public EncryptionDictionary(COSDictionary dictionary)
    {
        this.dictionary = dictionary;
        // The handler is resolved once, at construction, from the Filter name. A later
        // setFilterName does not change it, and an absent or unregistered name leaves it null.
        securityHandler = SecurityHandlerRegistry.INSTANCE.getHandler(getFilter());
    }

    @Override
    public COSDictionary getCOSObject()
    {
        return dictionary;
    }

    /**
     * Returns the name of the preferred security handler.
     * @return the name of the preferred security handler.
     */
    public final String getFilter()
    {
        return dictionary.getNameAsString(COSName.FILTER);
    }

    /**
     * Returns the security handler if registered.
     *
     * @return The security handler.
     *
     * @throws IOException if there is no security handler for the filter.
     */
    public SecurityHandler getSecurityHandler() throws IOException
    {
        // It is null after the default constructor or an unregistered filter name; that case
        // surfaces here as IOException.
        if (securityHandler != null)
        {
            return securityHandler;
        }

        throw new IOException("No security handler for filter " + getFilter());
    }

    /**
     * Removes all keys to crypt filters;
     *
     * @see #setCryptFilter
     * @see #setStreamFilter
     * @see #setStringFilter
     */
    public void clearCryptFilters()
    {
        // StmF and StrF name entries inside CF, so all three are cleared together.
        dictionary.setItem(COSName.CF, null);
        dictionary.setItem(COSName.STM_F, null);
        dictionary.setItem(COSName.STR_F, null);
    }

    /**
     * Set the crypt filter.
     *
     * @param name The name of the CryptFilter key.
     * @param filter The filter to use.
     */
    public void setCryptFilter(COSName name, EncryptDictWrapper filter)
    {
        // An existing CF subdictionary is reused so several named filters can accumulate; a new
        // one is created only on first use.
        COSDictionary dict = dictionary.getCOSDictionary(COSName.CF);
        if (dict == null)
        {
            dict = new COSDictionary();
            dictionary.setItem(COSName.CF, dict);
        }
        // CF is marked direct on every call, including when it was found already present.
        dict.setDirect(true);
        dict.setItem(name, filter.getCOSObject());
    }

    /**
     * Sets the standard crypt filter, StdCF.
     *
     * @param filter The filter to use.
     */
    public void setStdCryptFilter(EncryptDictWrapper filter)
    {
        // The StdCF entry's own dictionary is also marked direct before it is stored under CF.
        filter.getCOSObject().setDirect(true);
        setCryptFilter(COSName.STD_CF, filter);
    }

    /**
     * Set the preferred security handler.
     *
     * @param filterName The preferred security handler.
     */
    public void setFilterName(String filterName)
    {
        // The string is stored as a PdfName; getFilter reads it back as a string.
        dictionary.setItem(COSName.FILTER, COSName.getPDFName(filterName));
    }

    /**
     * sets the length of the key.
     * 
     * @param length length of the encryption key.
     */
    public void setLength(int length)
    {
        dictionary.setInt(COSName.LENGTH, length);
    }

    /**
     * set the document Id
     * 
     * @param id the doc Id
     */
    public void setDocumentIds(byte[][] id)
    {
        // One PdfString per id entry, kept in order; an empty outer array stores an empty ID
        // array.
        COSArray array = new COSArray();
        for (byte[] bytes : id)
        {
            array.add(new COSString(bytes));
        }
        dictionary.setItem(COSName.ID, array);
        array.setDirect(true);
    }

    /**
     * Set the encryption version.
     *
     * @param version number of the algorithm
     */
    public void setVersion(int version)
    {
        dictionary.setInt(COSName.V, version);
    }

    /**
     * Set the name of the filter that should be applied by default to streams.
     *
     * @param name The crypt filter name.
     */
    public void setStreamFilter(COSName name)
    {
        dictionary.setItem(COSName.STM_F, name);
    }

    /**
     * Set the name of the filter that should be applied by default to strings.
     *
     * @param name The crypt filter name.
     */
    public void setStringFilter(COSName name)
    {
        dictionary.setItem(COSName.STR_F, name);
    }

    /**
     * Sets the name of the encryption scheme.
     *
     * @param name name of the encryption scheme
     */
    public void setName(String name)
    {
        dictionary.setString(COSName.NAME, name);
    }

    /**
     * Set the encryption revision.
     *
     * @param revision The revision number.
     */
    public void setRevision(int revision)
    {
        dictionary.setInt(COSName.R, revision);
    }
}
