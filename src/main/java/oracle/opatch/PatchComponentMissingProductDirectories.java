package oracle.opatch;

/**
 * Stands in a list of checked components for a patch component whose symbol is mapped, but to
 * no directory that the home has.
 */
public class PatchComponentMissingProductDirectories extends PatchComponentMissing
{
    private String missingSymbol;

    public PatchComponentMissingProductDirectories(String name, String version, String symbol,
            boolean required)
    {
        super(name, version, required);
        this.missingSymbol = symbol;
    }

    public String getMissingSymbol()
    {
        return missingSymbol;
    }
}
