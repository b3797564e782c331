package oracle.opatch.patchlevel;

/**
 * Makes PatchLevel objects from the patch level strings of the metadata and the inventory.
 */
public class PatchLevelFactory
{
    /**
     * Parses dotted numbers ("3", "19.3.2"); null, "" or any other text gives null, which the
     * callers read as "no patch level".
     */
    public static PatchLevel createPatchLevelInstance(String patchLevel)
    {
        if (patchLevel == null || patchLevel.trim().equals(""))
        {
            return null;
        }
        String[] parts = patchLevel.trim().split("\\.", -1);
        int[] numbers = new int[parts.length];
        try
        {
            for (int i = 0; i < parts.length; i++)
            {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return new PatchLevel(patchLevel.trim(), numbers);
    }
}
