/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

/**
 * The result of checking one component, with the text that explains it.
 */
public interface ComponentCheckResult
{
    PatchInventory.Component getComponent();

    Result getResult();

    void setResult(Result result);

    String getDetails();

    void setDetails(String details);
}
