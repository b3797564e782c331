/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

/**
 * A patch as the common API sees it: its ids, its sub type and its components.
 */
public interface Patch
{
    String getPatchId();

    String getPatchUpi();

    PatchSubType getPatchSubType();

    List<PatchInventory.Component> getComponents();
}
