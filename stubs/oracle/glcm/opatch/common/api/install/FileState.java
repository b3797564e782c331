/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

/**
 * What an apply does to a file of the home.
 */
public enum FileState
{
    ADDED,
    DELETED,
    MODIFIED
}
