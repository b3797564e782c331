/*
 * Runs the SDK's prerequisite checks, one public static method per check, with no state kept
 * between calls. Each check gets its patches through patches(), and the conflict checks also turn
 * them into inventory entries through entries(). It then builds a PrereqResult, or one per patch,
 * through PrereqAPI or the conflict analysers, and logs it through print(). The printOrFail
 * variants also throw on a FAILED result, so a caller running several checks stops at the first
 * one that fails.
 */
package oracle.opatch.opatchprereq;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.napplyhelper.CheckInterConflict;
import oracle.opatch.napplyhelper.CheckIntraConflict;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * The prerequisite session of the SDK: each check runs on the given patches (null: the patches of
 * the session, those of the prereq pass or else those under the patch base directory), prints its
 * result and returns it. The checks that must hold for the patches to be applied throw
 * FailedPrereqException when they fail.
 */
public class PQSession
{
    /**
     * The caller's list wins over NApplyData's prereq list, and the home is searched under the
     * NApply session name only when both are null; an empty, non-null list stays empty and yields
     * zero patches.
     */
    private static PatchObject[] patches(String oracleHomePath, List patchObjects)
    {
        List list = patchObjects != null ? patchObjects : NApplyData.getPrereqPatchObject();
        if (list != null)
        {
            return (PatchObject[])list.toArray(new PatchObject[list.size()]);
        }
        // The patches are resolved in two steps under the same session name: first the entries to
        // apply, then the patch objects for those entries.
        OneOffEntry[] entries = OPatchUtilHelper.getPatchesToApply(oracleHomePath, OPatchEnv.getNApplySessionName());
        return OPatchUtilHelper.getPatchesToApply(oracleHomePath, entries, OPatchEnv.getNApplySessionName());
    }

    /**
     * Builds one entry per patch object, in the same order, for the conflict analyses, which work
     * on inventory entries.
     */
    private static OneOffEntry[] entries(String oracleHomePath, PatchObject[] pos)
    {
        OneOffEntry[] entries = new OneOffEntry[pos.length];
        for (int i = 0; i < pos.length; i++)
        {
            entries[i] = pos[i].toOneOffEntry(oracleHomePath);
        }
        return entries;
    }

    /**
     * Logs the check's name and the result's text through message OUI-67794, then returns the
     * result unchanged so callers can return it directly.
     */
    private static PrereqResult print(String check, PrereqResult result)
    {
        OLogger.println(OLogger.getString("OUI-67794", new Object[] { check, result.toString() }));
        return result;
    }

    /**
     * The result is printed before the status is tested, so a failed result is always logged; only
     * FAILED throws, and NOT_EXECUTED passes through.
     */
    private static PrereqResult printOrFail(String check, PrereqResult result) throws FailedPrereqException
    {
        print(check, result);
        if (result.getResult() == PrereqResult.ExecuteStatus.FAILED)
        {
            throw new FailedPrereqException(result.toString());
        }
        return result;
    }

    /**
     * Stops at the first failed result: for PASSED, FAILED, PASSED, the first two are printed, the
     * second throws, and the third is never printed.
     */
    private static List printOrFail(String check, List results) throws FailedPrereqException
    {
        for (int i = 0; i < results.size(); i++)
        {
            printOrFail(check, (PrereqResult)results.get(i));
        }
        return results;
    }

    public static List checkActiveFilesAndExecutablesAndPrint(String oracleHomePath, List patchObjects)
        throws FailedPrereqException
    {
        PatchObject[] pos = patches(oracleHomePath, patchObjects);
        List results = new ArrayList();
        for (int i = 0; i < pos.length; i++)
        {
            results.add(PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, pos[i]));
        }
        return printOrFail("checkActiveFilesAndExecutables", results);
    }

    public static List checkApplicableAndPrint(String oracleHomePath, List patchObjects) throws FailedPrereqException
    {
        PatchObject[] pos = patches(oracleHomePath, patchObjects);
        List results = new ArrayList();
        for (int i = 0; i < pos.length; i++)
        {
            // Each patch goes in its own one-element array, so there is one result per patch
            // instead of one result that stops at the first patch that cannot be applied.
            results.add(PrereqAPI.checkApplicableIgnoreMisingOptionalComp(oracleHomePath, new PatchObject[] { pos[i] }));
        }
        return printOrFail("checkApplicable", results);
    }

    /**
     * Each patch folder must hold the files its copy actions take from it.
     */
    public static List checkPatchShipHomeAndPrint(List patchObjects) throws FailedPrereqException
    {
        // This check takes no home parameter, so the patches are resolved against the home that
        // OPatchEnv holds.
        PatchObject[] pos = patches(OPatchEnv.getOracleHome(), patchObjects);
        List results = new ArrayList();
        for (int i = 0; i < pos.length; i++)
        {
            StringBuffer missing = new StringBuffer();
            CopyAction[] copies = pos[i].getAllIncludedCopyActions();
            for (int j = 0; j < copies.length; j++)
            {
                String src = copies[j].getSourceFile(pos[i].getPatchLocation());
                // Copy actions that unzip are skipped; only plain copies need their source to be a
                // file in the patch folder.
                if (!copies[j].getIsUnzip() && !new File(src).isFile())
                {
                    missing.append(missing.length() == 0 ? "" : ", ").append(src);
                }
            }
            // A failing patch's message gets its location and the comma-separated list of missing
            // sources, for example "a, b".
            results.add(PrereqAPI.result(missing.length() == 0, "OUI-67786",
                new Object[] { pos[i].getPatchLocation(), missing.toString() }));
        }
        return printOrFail("checkPatchShipHome", results);
    }

    public static PrereqResult checkCentralInventoryLocationAndPrint()
    {
        String loc = OPatchEnv.getCentralInvLoc();
        // The central inventory must be a folder that can be read; this result is only printed and
        // never throws.
        return print("checkCentralInventoryLocation",
            PrereqAPI.result(new File(loc).isDirectory() && new File(loc).canRead(), "OUI-67787", new Object[] { loc }));
    }

    public static PrereqResult checkConflictAgainstOHWithDetailAndPrint(String oracleHomePath, List patchObjects)
        throws FailedPrereqException
    {
        OneOffEntry[] entries = entries(oracleHomePath, patches(oracleHomePath, patchObjects));
        // ConflictMatrixOutput is FAILED only while some incoming patch must be merged with an
        // installed one, so only that case throws below.
        ConflictMatrixOutput out = CheckInterConflict.analyze(oracleHomePath, entries, false);
        // The relation report is printed only when there is one, and always before the pass or
        // fail line.
        if (out.getDetails().length() > 0)
        {
            OLogger.println(out.getDetails());
        }
        return printOrFail("checkConflictAgainstOHWithDetail", out);
    }

    public static PrereqResult checkConflictAmongPatchesAndPrint(String oracleHomePath, List patchObjects)
        throws FailedPrereqException
    {
        // An empty string means no two of the given patches conflict; otherwise the text goes into
        // message OUI-67760.
        String conflicts = CheckIntraConflict.conflictsAmong(entries(oracleHomePath, patches(oracleHomePath, patchObjects)));
        return printOrFail("checkConflictAmongPatches",
            PrereqAPI.result(conflicts.length() == 0, "OUI-67760", new Object[] { conflicts }));
    }

    /**
     * The classes of the libraries the tool needs must load: the XML binding and the inventory.
     */
    public static PrereqResult checkRequiredLibsAndPrint(String oracleHomePath)
    {
        String[] classes = { "javax.xml.bind.JAXBContext", "oracle.sysman.oii.oiii.OiiiInstallInventory" };
        StringBuffer missing = new StringBuffer();
        for (int i = 0; i < classes.length; i++)
        {
            try
            {
                // Throwable is caught so that linkage errors raised while loading or initialising
                // the class also count the class as missing.
                Class.forName(classes[i]);
            }
            catch (Throwable t)
            {
                missing.append(missing.length() == 0 ? "" : ", ").append(classes[i]);
            }
        }
        return print("checkRequiredLibs", PrereqAPI.result(missing.length() == 0, "OUI-67788", new Object[] { missing.toString() }));
    }

    /**
     * A no-operation patch has no component that the home installs. The check passes when the
     * case the option names holds: all patches, some (not all) of them, or none of them are no-ops.
     */
    public static PrereqResult checkForNooppatchesAndPrint(String oracleHomePath, CheckNoOpPatchesOption option,
        List patchObjects)
    {
        PatchObject[] pos = patches(oracleHomePath, patchObjects);
        StringBuffer noOps = new StringBuffer();
        int count = 0;
        for (int i = 0; i < pos.length; i++)
        {
            Map<PatchComponent, PatchComponentCheckResult> results =
                PrereqSession.getReadServices(oracleHomePath).analyzePatchComponents(pos[i], false);
            // A patch whose components are all not to be processed counts as a no-op, and so does
            // a patch with no components at all, because the flag starts true.
            boolean noOp = true;
            for (PatchComponentCheckResult r : results.values())
            {
                noOp = noOp && !r.getResult().isProcessComponent();
            }
            if (noOp)
            {
                count++;
                noOps.append(noOps.length() == 0 ? "" : ", ").append(pos[i].getPatchID());
            }
        }
        // For 3 patches with 1 no-op, IF_ALL_NO_OPS fails, IF_SOME_NO_OPS holds and any other
        // option fails; with zero patches, IF_ALL_NO_OPS and the other options hold, because 0
        // equals the length.
        boolean holds = option == CheckNoOpPatchesOption.IF_ALL_NO_OPS ? count == pos.length
            : option == CheckNoOpPatchesOption.IF_SOME_NO_OPS ? count > 0 && count < pos.length : count == 0;
        return print("checkForNooppatches " + option,
            PrereqAPI.result(holds, "OUI-67789", new Object[] { noOps.toString() }));
    }

    /**
     * The files that the patches' delete actions remove must be in the home.
     */
    public static PrereqResult checkIfRequiredDeleteActionExistAndPrint(String oracleHomePath, List patchObjects)
    {
        PatchObject[] pos = patches(oracleHomePath, patchObjects);
        StringBuffer missing = new StringBuffer();
        for (int i = 0; i < pos.length; i++)
        {
            PatchComponent[] comps = pos[i].getIncludedPatchComponents();
            for (int j = 0; j < comps.length; j++)
            {
                PatchAction[] actions = comps[j].getAllActions();
                for (int k = 0; k < actions.length; k++)
                {
                    String file = actions[k].getParentFilePath(oracleHomePath);
                    // Every action's path is built, but only delete actions are tested, and only a
                    // missing file is reported.
                    if (actions[k] instanceof DeleteAction && !new File(file).exists())
                    {
                        missing.append(missing.length() == 0 ? "" : ", ").append(file);
                    }
                }
            }
        }
        return print("checkIfRequiredDeleteActionExist",
            PrereqAPI.result(missing.length() == 0, "OUI-67790", new Object[] { missing.toString() }));
    }

    public static PrereqResult checkForIdenticalPatchInOracleHomeAndPrint(String oracleHomePath, List patchObjects)
        throws FailedPrereqException
    {
        ConflictMatrixOutput out = CheckInterConflict.analyze(oracleHomePath,
            entries(oracleHomePath, patches(oracleHomePath, patchObjects)), false);
        StringBuffer identical = new StringBuffer();
        for (int i = 0; i < out.getRowLength(); i++)
        {
            for (int j = 0; j < out.getColumnLength(); j++)
            {
                // Only DUPLICATE cells count here; subset and superset relations do not fail this
                // check.
                if (out.getConflictType(i, j) == ConflictMatrixOutput.ConflictType.DUPLICATE)
                {
                    // Adds one line per duplicate pair, naming the incoming patch, the installed
                    // patch and the home.
                    identical.append(OLogger.getString("OUI-67766", new Object[] { out.getRowPatchID(i, j),
                        out.getColumnPatchID(i, j), oracleHomePath })).append("\n");
                }
            }
        }
        return printOrFail("checkForIdenticalPatchInOracleHome",
            PrereqAPI.result(identical.length() == 0, "OUI-67791", new Object[] { identical.toString() }));
    }

    /**
     * The home must be a folder, and there must be patches, each in a folder.
     */
    public static PrereqResult checkForInputValuesAndPrint(String oracleHomePath, List patchObjects)
        throws FailedPrereqException
    {
        PatchObject[] pos = patches(oracleHomePath, patchObjects);
        // An empty patch list fails, and once ok is false the loop stops checking patch folders.
        boolean ok = new File(oracleHomePath).isDirectory() && pos.length > 0;
        for (int i = 0; i < pos.length; i++)
        {
            ok = ok && new File(pos[i].getPatchLocation()).isDirectory();
        }
        // The failure message names only the home, not which patch folder was missing.
        return printOrFail("checkForInputValues", PrereqAPI.result(ok, "OUI-67792", new Object[] { oracleHomePath }));
    }
}
