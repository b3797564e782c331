/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.glcm.opatch.common.impl.ComponentCheckResultImpl;

/**
 * The check results of one patch, one per component, in the order they were first set.
 */
public class PatchCheckResults
{
    private final Map<PatchInventory.Component, ComponentCheckResult> results = new LinkedHashMap<PatchInventory.Component, ComponentCheckResult>();

    /**
     * Records the result of a component, replacing an earlier one.
     */
    public void setResult(PatchInventory.Component component, Result result, String details)
    {
        ComponentCheckResult r = new ComponentCheckResultImpl(component);
        r.setResult(result);
        r.setDetails(details);
        results.put(component, r);
    }

    public Map<PatchInventory.Component, ComponentCheckResult> getComponentCheckResults()
    {
        return results;
    }
}
