/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.impl;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.Result;

/**
 * The check result of one component; it starts as NOT_EVALUATED with no details.
 */
public class ComponentCheckResultImpl implements ComponentCheckResult
{
    private final PatchInventory.Component component;
    private Result result = Result.NOT_EVALUATED;
    private String details = "";

    public ComponentCheckResultImpl(PatchInventory.Component component)
    {
        this.component = component;
    }

    public PatchInventory.Component getComponent()
    {
        return component;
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

    public String toString()
    {
        return component + ": " + result + (details == null || details.length() == 0 ? "" : " (" + details + ")");
    }
}
