package encryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The RC4 cipher.
 */
class Rc4Cipher
{
    /**
     * State is a permutation of 0..255 plus two stream indexes. It advances with every byte, so
     * both sides must feed bytes in the same order from the same key.
     */
    private final int[] state = new int[256];
    private int iIndex;
    private int jIndex;

    /**
     * Converts an unsigned byte to an int.
     *
     * @param b the byte to convert.
     *
     * @return The int value of the unsigned byte.
     */
    private static int unsignedByte(byte b)
    {
        // For example, byte -1 becomes 255 and -128 becomes 128.
        int i = b;
        if (i < 0)
        {
            i += 256;
        }
        return i;
    }

    /**
     * Swaps two values in an array.
     *
     * @param array The array to operate on.
     * @param index1 The first index to swap.
     * @param index2 The second index to swap.
     */
    private static void swap(int[] array, int index1, int index2)
    {
        int temp = array[index1];
        array[index1] = array[index2];
        array[index2] = temp;
    }

    /**
     * Sets the key for the cipher.
     *
     * @param key The key to set.
     */
    public void setKey(byte[] key)
    {
        // Resetting the indexes makes a re-keyed cipher start its keystream from the beginning.
        iIndex = 0;
        jIndex = 0;

        // Only keys of 1 to 32 bytes are accepted.
        if (key.length < 1 || key.length > 32)
            throw new IllegalArgumentException("number of bytes must be between 1 and 32");

        for (int i = 0, n = state.length; i < n; ++i)
        {
            state[i] = i;
        }

        int k = 0;
        // Key bytes are cycled: a 5-byte key restarts at i = 5, 10 and so on.
        for (int i = 0, j = 0, n = state.length; i < n; ++i)
        {
            j = (unsignedByte(key[k]) + state[i] + j) % 256;
            swap(state, i, j);
            k = (k + 1) % key.length;
        }
    }

    /**
     * Encrypts one byte, writes it to the output stream and updates the cipher state.
     *
     * @param input The byte to encrypt.
     * @param output The output stream to write to.
     *
     * @throws IOException if something went wrong while writing the data.
     */
    public void encryptByte(byte input, OutputStream output) throws IOException
    {
        // Advance i, mix j, swap, then XOR with the state byte at the summed index. XOR undoes
        // itself, so the same call also decrypts.
        iIndex = (iIndex + 1) % 256;
        jIndex = (state[iIndex] + jIndex) % 256;
        swap(state, iIndex, jIndex);
        int t = (state[iIndex] + state[jIndex]) % 256;
        // OutputStream.write keeps only the low 8 bits of the int.
        output.write(input ^ (byte) state[t]);
    }

    /**
     * Encrypts all bytes read from the input and writes them to the output.
     *
     * @param input The stream to read from.
     * @param output The stream to write to.
     *
     * @throws IOException if something went wrong while reading or writing the data.
     */
    public void encryptStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024];

        // Reads until end of stream; each chunk of up to 1024 bytes continues the same keystream.
        for (int amount = input.read(buffer); amount != -1; amount = input.read(buffer))
        {
            encryptBytes(buffer, 0, amount, output);
        }
    }

    /**
     * Encrypts a range of the buffer and writes it to the output.
     *
     * @param data The bytes to encrypt.
     * @param offset The position of the first byte.
     * @param length The number of bytes.
     * @param output The stream to write to.
     *
     * @throws IOException if something went wrong while writing the data.
     */
    public void encryptBytes(byte[] data, int offset, int length, OutputStream output) throws IOException
    {
        for (int i = offset; i < offset + length; ++i)
        {
            encryptByte(data[i], output);
        }
    }

}
