package oracle.opatch.patchlevel;

/**
 * The version a patch gives one of its files, with the sub-type ("update" or "upgrade") of that
 * patch; set on a CopyAction when its entry carries a version.
 */
public class FileVersion
{
    private PatchLevel pl;
    private String patchSubType;

    public FileVersion(String version, String patchSubType)
    {
        this.pl = PatchLevelFactory.createPatchLevelInstance(version);
        this.patchSubType = patchSubType;
    }

    /**
     * The file's version as a patch level, or null when the version is not dotted numbers.
     */
    public PatchLevel getPl()
    {
        return pl;
    }

    public String getPatchSubType()
    {
        return patchSubType;
    }
}
