/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

import java.io.File;
import java.util.Map;

/**
 * A component of a patch being applied, with the home files its actions touch.
 */
public interface PatchComponentInfo extends ComponentInfo
{
    /**
     * The home files the component's actions touch, each mapped to its source in the patch (null
     * when the patch has no source for it).
     */
    Map<File, File> getPatchFiles();
}
