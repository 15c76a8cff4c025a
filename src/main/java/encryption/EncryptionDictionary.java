package encryption;

import java.io.IOException;

import pdfmodel.DictionaryHolder;
import pdfobjects.ParamsOptions;
import pdfobjects.PdfArray;
import pdfobjects.PdfName;
import pdfobjects.PdfString;

/**
 * Represents the encryption dictionary.
 */
public class EncryptionDictionary implements DictionaryHolder {

    /**
     * The second constructor keeps the caller's instance rather than copying it, so edits are
     * shared.
     */
    private final ParamsOptions dictionary;
    private SecurityHandler securityHandler;

    /**
     * Default constructor.
     */
    public EncryptionDictionary()
    {
        dictionary = new ParamsOptions();
    }

    /**
     * Constructor using existing dictionary.
     *
     * @param dictionary The encryption dictionary.
     */
    public EncryptionDictionary(ParamsOptions dictionary)
    {
        this.dictionary = dictionary;
        // The handler is resolved once, at construction, from the Filter name. A later
        // setFilterName does not change it, and an absent or unregistered name leaves it null.
        securityHandler = SecurityHandlerRegistry.INSTANCE.getHandler(getFilter());
    }

    @Override
    public ParamsOptions getDictionary()
    {
        return dictionary;
    }

    /**
     * Returns the name of the preferred security handler.
     * @return the name of the preferred security handler.
     */
    public final String getFilter()
    {
        return dictionary.getName(PdfName.FILTER);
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
        dictionary.put(PdfName.CF, null);
        dictionary.put(PdfName.STM_F, null);
        dictionary.put(PdfName.STR_F, null);
    }

    /**
     * Set the crypt filter.
     *
     * @param name The name of the CryptFilter key.
     * @param filter The filter to use.
     */
    public void setCryptFilter(PdfName name, EncryptDictWrapper filter)
    {
        // An existing CF subdictionary is reused so several named filters can accumulate; a new
        // one is created only on first use.
        ParamsOptions dict = dictionary.getSubDictionary(PdfName.CF);
        if (dict == null)
        {
            dict = new ParamsOptions();
            dictionary.put(PdfName.CF, dict);
        }
        // CF is marked direct on every call, including when it was found already present.
        dict.setDirect(true);
        dict.put(name, filter.getDictionary());
    }

    /**
     * Sets the standard crypt filter, StdCF.
     *
     * @param filter The filter to use.
     */
    public void setStdCryptFilter(EncryptDictWrapper filter)
    {
        // The StdCF entry's own dictionary is also marked direct before it is stored under CF.
        filter.getDictionary().setDirect(true);
        setCryptFilter(PdfName.STD_CF, filter);
    }

    /**
     * Set the preferred security handler.
     *
     * @param filterName The preferred security handler.
     */
    public void setFilterName(String filterName)
    {
        // The string is stored as a PdfName; getFilter reads it back as a string.
        dictionary.put(PdfName.FILTER, PdfName.of(filterName));
    }

    /**
     * sets the length of the key.
     * 
     * @param length length of the encryption key.
     */
    public void setLength(int length)
    {
        dictionary.putInt(PdfName.LENGTH, length);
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
        PdfArray array = new PdfArray();
        for (byte[] bytes : id)
        {
            array.add(new PdfString(bytes));
        }
        dictionary.put(PdfName.ID, array);
        array.setDirect(true);
    }

    /**
     * Set the encryption version.
     *
     * @param version number of the algorithm
     */
    public void setVersion(int version)
    {
        dictionary.putInt(PdfName.V, version);
    }

    /**
     * Set the name of the filter that should be applied by default to streams.
     *
     * @param name The crypt filter name.
     */
    public void setStreamFilter(PdfName name)
    {
        dictionary.put(PdfName.STM_F, name);
    }

    /**
     * Set the name of the filter that should be applied by default to strings.
     *
     * @param name The crypt filter name.
     */
    public void setStringFilter(PdfName name)
    {
        dictionary.put(PdfName.STR_F, name);
    }

    /**
     * Sets the name of the encryption scheme.
     *
     * @param name name of the encryption scheme
     */
    public void setStringValue(String name)
    {
        dictionary.putString(PdfName.NAME, name);
    }

    /**
     * Set the encryption revision.
     *
     * @param revision The revision number.
     */
    public void setRevision(int revision)
    {
        dictionary.putInt(PdfName.R, revision);
    }
}
