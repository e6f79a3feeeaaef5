/*
 * Supplies a File for a named folder or a default File; either call can throw CryptoException2.
 */
package GarnoRio;

import java.io.File;

interface FileProvider
{
    File getFile(String folder)
            throws CryptoException2;

    File getDefaultFile() throws CryptoException2;
}
