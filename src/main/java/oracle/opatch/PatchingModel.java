package oracle.opatch;

/**
 * The patching model of a home: 1 for the plain model, 2 for the language ("snowball") model, in
 * which patches carry languages and composite patches are refused.
 */
public class PatchingModel
{
    public static final int PLAIN = 1;
    public static final int SNOWBALL = 2;

    /**
     * The model code of the home. A home's inventory holds no model of its own, so the run's
     * setting (OPatchEnv.getPatchingModel) chooses the language model; without it the plain model
     * applies.
     */
    public static int returnModelCode(String oracleHomePath)
    {
        Integer model = OPatchEnv.getPatchingModel();
        if (model != null && model.intValue() == SNOWBALL)
        {
            return SNOWBALL;
        }
        return PLAIN;
    }
}
