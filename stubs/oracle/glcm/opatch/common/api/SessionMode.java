/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

/**
 * How a session on a home's inventory is opened: READ only looks, WRITE may save.
 */
public enum SessionMode
{
    READ,
    WRITE
}
