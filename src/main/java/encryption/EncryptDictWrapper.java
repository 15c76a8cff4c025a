package encryption;

import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;

/**
 * A wrapper around an encryption dictionary (the CF dictionary)
 *
 */
public class EncryptDictWrapper implements COSObjectable {

    /**
     * Each wrapper owns a fresh dictionary. getDictionary returns that same instance, so callers
     * see later edits.
     */
    protected COSDictionary dictionary = null;

    public EncryptDictWrapper()
    {
        this.dictionary = new COSDictionary();
    }

    @Override
    public COSDictionary getCOSObject()
    {
        return this.dictionary;
    }

    /**
     * set the name of the crypt filter method
     * 
     * @param filter name of the crypt filter method
     */
    public void setFilter(COSName filter)
    {
        // Stored under CFM, the entry naming the crypt filter method.
        this.dictionary.setItem(COSName.CFM, filter);
    }

    /**
     * set the length of the key in bytes
     * 
     * @param length length of the key in bytes
     */
    public void setKeyLength(int length)
    {
        // Stored under Length in this crypt filter's own dictionary.
        this.dictionary.setInt(COSName.LENGTH, length);
    }
}
