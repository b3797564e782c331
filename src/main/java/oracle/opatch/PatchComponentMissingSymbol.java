package oracle.opatch;

/**
 * Stands in a list of checked components for a patch component whose symbol no distribution of
 * the home maps to a directory.
 */
public class PatchComponentMissingSymbol extends PatchComponentMissing
{
    private String missingSymbol;

    public PatchComponentMissingSymbol(String name, String version, String symbol, boolean required)
    {
        super(name, version, required);
        this.missingSymbol = symbol;
    }

    public String getMissingSymbol()
    {
        return missingSymbol;
    }
}
