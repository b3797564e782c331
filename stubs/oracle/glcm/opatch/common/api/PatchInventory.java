/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

/**
 * The components a patch carries.
 */
public interface PatchInventory
{
    /**
     * One component of a patch. Two components are equal when name, version, patch level and
     * option string are.
     */
    public interface Component
    {
        String getName();

        String getVersion();

        String getPatchLevel();

        /** "R" for a required component, "O" for an optional one. */
        String getOptString();

        boolean isRequired();
    }
}
