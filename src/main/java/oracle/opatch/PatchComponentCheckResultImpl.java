/*
 * Records a component's check outcome: the component is fixed at construction, and whoever runs
 * the check sets the result and the details.
 */
package oracle.opatch;

import oracle.glcm.opatch.common.api.Result;

/**
 * The check result of a patch component; it starts with no result.
 */
public class PatchComponentCheckResultImpl implements PatchComponentCheckResult
{
    private PatchComponent patchComponent;
    /**
     * Stays null until setResult is called, so getResult returns null before any check is
     * recorded.
     */
    private Result result = null;
    private String details = "";

    public PatchComponentCheckResultImpl(PatchComponent patchComponent)
    {
        this.patchComponent = patchComponent;
    }

    public PatchComponent getPatchComponent()
    {
        return patchComponent;
    }

    public Result getResult()
    {
        return result;
    }

    public void setResult(Result result)
    {
        this.result = result;
    }

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        this.details = details;
    }
}
