/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

/**
 * Creates the common API's result objects.
 */
public class BasePatchFactory
{
    private static final BasePatchFactory INSTANCE = new BasePatchFactory();

    private BasePatchFactory()
    {
    }

    public static BasePatchFactory instance()
    {
        return INSTANCE;
    }

    /**
     * A fresh result set for the patch: every component of the patch starts as NOT_EVALUATED.
     */
    public PatchCheckResults getPatchCheckResults(Patch patch)
    {
        PatchCheckResults results = new PatchCheckResults();
        if (patch.getComponents() != null)
        {
            for (PatchInventory.Component c : patch.getComponents())
            {
                results.setResult(c, Result.NOT_EVALUATED, "");
            }
        }
        return results;
    }
}
