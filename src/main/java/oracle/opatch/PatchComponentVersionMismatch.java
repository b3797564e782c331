package oracle.opatch;

/**
 * Stands in a list of checked components for a patch component installed in the home in another
 * version than the patch's.
 */
public class PatchComponentVersionMismatch extends PatchComponent
{
    public PatchComponentVersionMismatch(String name, String searchVersion, String foundVersion,
            boolean required)
    {
        super(name, searchVersion, required);
    }
}
