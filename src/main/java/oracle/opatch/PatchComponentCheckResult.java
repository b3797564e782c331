package oracle.opatch;

import oracle.glcm.opatch.common.api.Result;

/**
 * The outcome of checking one of a patch's components against the home: a result and a message
 * that tells why.
 */
public interface PatchComponentCheckResult
{
    public PatchComponent getPatchComponent();

    public Result getResult();

    public void setResult(Result result);

    public String getDetails();

    public void setDetails(String details);
}
