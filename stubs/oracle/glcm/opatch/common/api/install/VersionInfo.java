/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

/**
 * What a provider tells about the home it serves.
 */
public interface VersionInfo
{
    /** True for a home that keeps its inventory in the next-generation form. */
    boolean isNextGen();
}
