/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiip.oiipg;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Finds the central inventory through the inventory pointer file, whose path the tool puts in the
 * system property oracle.installer.invPtrLoc. The pointer file is a properties file with
 * inventory_loc=&lt;central inventory folder&gt;.
 */
public class OiipgPropertyLoader
{
    public static final String INV_PTR_PROPERTY = "oracle.installer.invPtrLoc";

    public OiipgPropertyLoader()
    {
    }

    /**
     * @return the central inventory folder named by the pointer file
     * @throws IOException if no pointer file is set or it cannot be read or names no folder
     */
    public String getLocationFileLoc() throws IOException
    {
        String pointer = System.getProperty(INV_PTR_PROPERTY);
        if (pointer == null || pointer.trim().length() == 0)
            throw new IOException("no inventory pointer file is set (" + INV_PTR_PROPERTY + ")");
        Properties prop = new Properties();
        FileInputStream in = new FileInputStream(pointer);
        try
        {
            prop.load(in);
        }
        finally
        {
            in.close();
        }
        String location = prop.getProperty("inventory_loc");
        if (location == null || location.trim().length() == 0)
            throw new IOException("the inventory pointer file " + pointer + " names no inventory_loc");
        return location.trim();
    }
}
