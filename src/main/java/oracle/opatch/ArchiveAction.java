/*
 * Drives the system's ar tool to put one member into an archive of the home and to take it back
 * out. applicable checks the source object and the archive before anything runs. backupForRollback
 * extracts the current member with "ar p" into the rollback directory, and apply replaces the
 * member with "ar r". verify extracts the member again and compares its bytes with the patch's
 * object. rollback either re-adds the kept copy or deletes the member with "ar d". Whether the
 * backup file exists is the state that backupForRollback hands to rollback, so the backup must run
 * before apply.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Puts an object file of the patch into an archive (library) of the home with the system's ar:
 * the object is <patch>/files/<path>/<archiveName>/<member> and becomes the member of
 * <home>/<path>/<archiveName>. The member it replaces is kept under the rollback directory at
 * <path>/<archiveName>/<member>; with no such copy, rollback deletes the member.
 */
public class ArchiveAction extends OrderedPatchAction implements Verifiable
{
    private String archiveName;
    private String path;
    private String member;

    public ArchiveAction(PatchComponent pc, String archiveName, String path, String member, int lineNumber) throws NullPointerException, Exception
    {
        super(pc, lineNumber);
        if (archiveName == null || path == null || member == null)
        {
            throw new NullPointerException("The archive action needs an archive name, a path and a member");
        }
        this.archiveName = archiveName;
        this.path = PatchObjectUtil.filterString(path);
        this.member = member;
    }

    public String getParentFilePath(String oracleHomePath)
    {
        return joinPath(oracleHomePath, path, archiveName);
    }

    public String getSourceFile(String patchLocation)
    {
        // The object sits in a folder named after the archive, so its file name is the member name
        // that "ar r" records when it runs from that folder.
        return joinPath(patchLocation + File.separator + "files", path, archiveName) + File.separator + member;
    }

    private String getBackupPath(String oracleHomePath, String cookedPatchID)
    {
        // The backup path also ends in the member name, so rollback can re-add it with "ar r" run
        // from the backup's folder and get the same member name.
        return joinPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), path, archiveName) + File.separator + member;
    }

    public List<String[]> getFilesTouched(String oracleHomePath)
    {
        ArrayList touched = new ArrayList();
        touched.add(new String[] { member, getParentFilePath(oracleHomePath) });
        return touched;
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File src = new File(getSourceFile(patchLocation));
        File archive = new File(getParentFilePath(oracleHomePath));
        if (!src.isFile() || !src.canRead())
        {
            // The reason is kept in nonApplicableDesc for the failure message; only the first
            // check that fails is reported.
            nonApplicableDesc = "Archive Action: Source file \"" + src + "\" does not exist or is not readable";
            return false;
        }
        if (!archive.isFile() || !archive.canWrite())
        {
            nonApplicableDesc = "Archive Action: Archive \"" + archive + "\" does not exist or is not writeable";
            return false;
        }
        return true;
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID, String patchLocation) throws RuntimeException
    {
        if (getPatchObject() != null && getPatchObject().isNotRollBackable())
        {
            return;
        }
        File backup = new File(getBackupPath(oracleHomePath, cookedPatchID));
        // Any copy left from an earlier run is removed first. rollback treats a present backup as
        // the old member, so a stale copy would put back a member this archive never had.
        backup.delete();
        if (hasMember(oracleHomePath))
        {
            backup.getParentFile().mkdirs();
            // "ar p" writes the member's bytes to its output, and that output goes into the backup
            // file.
            ar("p", oracleHomePath, backup.getParentFile(), member, backup);
        }
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        if (!Rules.SystemWrite_continue())
        {
            OLogger.debug("ArchiveAction::apply() skips updating " + getParentFilePath(oracleHomePath));
            return;
        }
        File src = new File(getSourceFile(patchLocation));
        // Run from the object's folder, "ar r" replaces the member of that name, or appends it
        // when the archive has none.
        ar("r", oracleHomePath, src.getParentFile(), member, null);
    }

    public boolean verify(String oracleHomePath, String patchLocation) throws IOException
    {
        File src = new File(getSourceFile(patchLocation));
        File tmp = File.createTempFile("opatch", ".o");
        try
        {
            // A missing member fails the check without extracting anything; the temporary file is
            // deleted in every case.
            boolean same = hasMember(oracleHomePath);
            if (same)
            {
                ar("p", oracleHomePath, src.getParentFile(), member, tmp);
                same = Arrays.equals(Files.readAllBytes(tmp.toPath()), Files.readAllBytes(src.toPath()));
            }
            if (!same)
            {
                printVerificationFailure(this, src.getPath(), getParentFilePath(oracleHomePath) + ":" + member);
            }
            return same;
        }
        finally
        {
            tmp.delete();
        }
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return isContainerRollbackable(oracleHomePath, cookedPatchID, "Archive Action", "Archive");
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        File backup = new File(getBackupPath(oracleHomePath, cookedPatchID));
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        if (backup.isFile())
        {
            ar("r", oracleHomePath, backup.getParentFile(), member, null);
        }
        else
        {
            // With no backup the member was new with this patch, so "ar d" removes it from the
            // archive.
            ar("d", oracleHomePath, new File(oracleHomePath), member, null);
        }
    }

    private boolean hasMember(String oracleHomePath)
    {
        try
        {
            File list = File.createTempFile("opatch", ".lst");
            try
            {
                ar("t", oracleHomePath, list.getParentFile(), null, list);
                // "ar t" lists member names one per line, so the member counts as present only on
                // an exact whole-line match. An I/O failure on the temporary list becomes a
                // RuntimeException.
                return Files.readAllLines(list.toPath()).contains(member);
            }
            finally
            {
                list.delete();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Runs "ar <op> <archive> [<member>]" in dir (where a member to add lies), its output into
     * output when given.
     */
    private void ar(String op, String oracleHomePath, File dir, String arg, File output)
    {
        // The archive is always the home's copy. arg is the member name and is left out for the
        // listing op "t".
        List<String> cmd = new ArrayList<String>(Arrays.asList("ar", op, getParentFilePath(oracleHomePath)));
        if (arg != null)
        {
            cmd.add(arg);
        }
        runCommand(cmd, dir, null, output);
    }

    public String getActionName()
    {
        return "ArchiveAction";
    }
}
