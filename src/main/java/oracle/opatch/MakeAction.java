package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Runs make on a makefile of the home ("make -f <makefile> [<target>]" in <home>/<path>, with
 * ORACLE_HOME set) to rebuild what the patch's files go into. Rollback runs it again once the
 * other actions have put the old files back.
 */
public class MakeAction extends OrderedPatchAction
{
    private String makefile;
    private String path;
    private String target;

    public MakeAction(PatchComponent pc, String makefile, String path, String target, int lineNumber) throws NullPointerException, Exception
    {
        super(pc, lineNumber);
        if (makefile == null || makefile.equals("") || path == null)
        {
            throw new NullPointerException("The make action needs a makefile and a path");
        }
        this.makefile = makefile;
        this.path = PatchObjectUtil.filterString(path);
        this.target = target == null ? "" : target;
    }

    public String getParentFilePath(String oracleHomePath)
    {
        return joinPath(oracleHomePath, path, makefile);
    }

    /** The make target; "" for the makefile's default one. */
    public String getTarget()
    {
        return target;
    }

    /**
     * Make changes no file of its own that the patch lists.
     */
    public List<String[]> getFilesTouched(String oracleHomePath)
    {
        return new ArrayList<String[]>();
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        if (!new File(getParentFilePath(oracleHomePath)).isFile())
        {
            nonApplicableDesc = "Make Action: Makefile \"" + getParentFilePath(oracleHomePath) + "\" does not exist";
            return false;
        }
        return true;
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID, String patchLocation) throws RuntimeException
    {
        OLogger.debug("MakeAction::backupForRollback(): nothing to keep, rollback runs make again");
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        make(oracleHomePath);
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return applicable(oracleHomePath, null);
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        make(oracleHomePath);
    }

    private void make(String oracleHomePath)
    {
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        List<String> cmd = new ArrayList<String>(Arrays.asList("make", "-f", makefile));
        if (!target.equals(""))
        {
            cmd.add(target);
        }
        Map<String, String> env = new HashMap<String, String>();
        env.put("ORACLE_HOME", oracleHomePath);
        runCommand(cmd, new File(getParentFilePath(oracleHomePath)).getParentFile(), env, null);
    }

    public String getActionName()
    {
        return "MakeAction";
    }
}
