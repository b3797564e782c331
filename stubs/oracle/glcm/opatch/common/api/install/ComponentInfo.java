/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

/**
 * A component as a home's inventory knows it: name, version, patch level, and how many installed
 * patches refer to it.
 */
public interface ComponentInfo
{
    String getName();

    String getVersion();

    String getPatchLevel();

    int getRefCount();
}
