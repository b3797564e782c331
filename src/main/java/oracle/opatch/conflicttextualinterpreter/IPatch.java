package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;
import java.util.Set;

import oracle.opatch.OneOffEntry;

/**
 * A patch as the conflict map sees it: its entry, the bugs it fixes and the files it touches. Two
 * IPatch objects are the same patch only when they are the same object.
 */
public interface IPatch
{
    OneOffEntry getOneOffEntry();

    /** The bug numbers the patch fixes; the collection may be changed by the caller. */
    Collection<String> getBugs();

    /**
     * The files the patch touches, as absolute paths in the home; a member of an archive is written
     * "archive:member" and a directory ends with "!@!". The set may be changed by the caller.
     */
    Set<String> getFiles();

    String getTripletId();

    String getPatchId();

    boolean isComposite();

    /** True for a patch installed in the home. */
    boolean isInOh();

    /** True for a patch of the home (the same as isInOh). */
    boolean isPoh();

    /** True for a composite patch of the home that no other patch supersedes. */
    boolean isTopLevelPSU();

    /** The ids of the patches this patch overlays. */
    Collection<String> getOverlaysID();

    Collection<IPatch> getSubPatches();
}
