/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

/**
 * A file that a one-off patch changed: the file itself, and either the archive or jar that holds
 * it (owner) or the directory it lies in (parent directory).
 */
public class OiiiFileMapFileEntry
{
    private String filePath;
    private String ownerFilePath;
    private String parentDirPath;

    OiiiFileMapFileEntry(String filePath, String ownerFilePath, String parentDirPath)
    {
        this.filePath = filePath;
        this.ownerFilePath = ownerFilePath;
        this.parentDirPath = parentDirPath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getOwnerFilePath()
    {
        return ownerFilePath;
    }

    public String getParentDirPath()
    {
        return parentDirPath;
    }
}
