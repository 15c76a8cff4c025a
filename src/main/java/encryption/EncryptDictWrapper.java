package encryption;

import pdfmodel.DictionaryHolder;
import pdfobjects.ParamsOptions;
import pdfobjects.PdfName;

/**
 * A wrapper around an encryption dictionary (the CF dictionary)
 *
 */
public class EncryptDictWrapper implements DictionaryHolder {

    /**
     * Each wrapper owns a fresh dictionary. getDictionary returns that same instance, so callers
     * see later edits.
     */
    protected ParamsOptions dictionary = null;

    public EncryptDictWrapper()
    {
        this.dictionary = new ParamsOptions();
    }

    @Override
    public ParamsOptions getDictionary()
    {
        return this.dictionary;
    }

    /**
     * set the name of the crypt filter method
     * 
     * @param filter name of the crypt filter method
     */
    public void setFilter(PdfName filter)
    {
        // Stored under CFM, the entry naming the crypt filter method.
        this.dictionary.put(PdfName.CFM, filter);
    }

    /**
     * set the length of the key in bytes
     * 
     * @param length length of the key in bytes
     */
    public void setKeyLength(int length)
    {
        // Stored under Length in this crypt filter's own dictionary.
        this.dictionary.putInt(PdfName.LENGTH, length);
    }
}
