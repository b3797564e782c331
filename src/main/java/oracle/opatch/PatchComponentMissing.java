package oracle.opatch;

/**
 * Stands in a list of checked components for a patch component that the home does not have.
 */
public class PatchComponentMissing extends PatchComponent
{
    public PatchComponentMissing(String name, String version, boolean required)
    {
        super(name, version, required);
    }
}
