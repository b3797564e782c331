package oracle.opatch.opatchactions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * An action that keeps its place in the patch metadata (the line number) and the raw entry it was
 * read from, and knows the component and the patch it belongs to (both null for actions rebuilt
 * from the inventory).
 */
public abstract class OrderedPatchAction extends PatchAction
{
    protected int lineNumber;
    private PatchComponent patchComponent;
    private String rawActionEntry = "";
    private boolean applyFailed = false;
    private boolean builtFrom101 = false;
    protected String nonApplicableDesc;
    protected String nonRollbackableDesc;

    protected OrderedPatchAction(PatchComponent pc, int lineNumber)
    {
        this.patchComponent = pc;
        this.lineNumber = lineNumber;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public String getRawActionEntry()
    {
        return rawActionEntry;
    }

    public void setRawActionEntry(String entry)
    {
        this.rawActionEntry = entry;
    }

    /**
     * The patch of the owning component, or null when the action has no component.
     */
    public PatchObject getPatchObject()
    {
        return patchComponent == null ? null : patchComponent.getPatchObject();
    }

    /**
     * Marks the action as not carried out by apply (a file version made it skip).
     */
    public void setApplyFailed()
    {
        this.applyFailed = true;
    }

    public boolean isApplyFailed()
    {
        return applyFailed;
    }

    public void setBuiltFrom101Home(boolean value)
    {
        this.builtFrom101 = value;
    }

    protected boolean isBuiltFrom101Home()
    {
        return builtFrom101;
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp)
    {
        return nonApplicableDesc + "\n" + OLogger.getString("OUI-67152", new Object[] { owningComp, getRawActionEntry(), getParentFilePath(oracleHomePath) });
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComp)
    {
        return nonRollbackableDesc + "\n" + OLogger.getString("OUI-67152", new Object[] { owningComp, getRawActionEntry(), getParentFilePath(oracleHomePath) });
    }

    /**
     * A jar or archive action can be rolled back while the patch's storage is readable and the
     * file holding its member can be written; otherwise nonRollbackableDesc says why.
     */
    protected boolean isContainerRollbackable(String oracleHomePath, String cookedPatchID, String actionLabel,
                                              String containerLabel)
    {
        File container = new File(getParentFilePath(oracleHomePath));
        if (!checkPatchStorageExist(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID)))
        {
            nonRollbackableDesc = actionLabel + ": Directory \"" + OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID) + "\" does not exist or is not readable.";
            return false;
        }
        if (!container.isFile() || !container.canWrite())
        {
            nonRollbackableDesc = actionLabel + ": " + containerLabel + " \"" + container + "\" does not exist or is not writeable";
            return false;
        }
        return true;
    }

    public void printVerificationFailure(PatchAction pa, String src, String dst)
    {
        OLogger.println(OLogger.getString("OUI-67842", new Object[] { pa.getActionName(), dst, src }));
    }

    /**
     * True when both streams hold the same bytes.
     */
    public boolean fileCompare(InputStream first, InputStream second) throws IOException
    {
        InputStream a = new BufferedInputStream(first);
        InputStream b = new BufferedInputStream(second);
        int c;
        do
        {
            c = a.read();
            if (c != b.read())
            {
                return false;
            }
        } while (c != -1);
        return true;
    }

    public boolean checkPatchStorageExist(String dir)
    {
        File f = new File(dir);
        return f.isDirectory() && f.canRead();
    }

    /**
     * Before apply: whether the file the action changes is missing from the home. After apply:
     * whether the rollback area holds no copy of it (apply added it).
     */
    public boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply)
    {
        String target = getParentFilePath(oracleHomePath);
        if (beforeApply)
        {
            return !new File(target).exists();
        }
        String relative = target.substring(Math.min(target.length(), oracleHomePath.length()));
        return !new File(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID) + relative).exists();
    }

    /**
     * <base>/<path>/<name>, without the path part when path is empty.
     */
    protected static String joinPath(String base, String path, String name)
    {
        StringBuffer buff = new StringBuffer(base);
        if (!path.equals(""))
        {
            buff.append(File.separator).append(path);
        }
        return buff.append(File.separator).append(name).toString();
    }

    /**
     * Runs a command in dir with the extra environment, its output written to output when given
     * and to the log otherwise; a start failure or a non-zero exit gives a RuntimeException with
     * the tool's message.
     */
    protected static void runCommand(List<String> command, File dir, Map<String, String> env, File output) throws RuntimeException
    {
        StringBuffer cmd = new StringBuffer();
        for (String part : command)
        {
            cmd.append(cmd.length() == 0 ? "" : " ").append(part);
        }
        OLogger.printlnOnLog("Running \"" + cmd + "\" in \"" + dir + "\"");
        int exit;
        try
        {
            ProcessBuilder pb = new ProcessBuilder(command).directory(dir);
            if (env != null)
            {
                pb.environment().putAll(env);
            }
            if (output != null)
            {
                pb.redirectOutput(output).redirectError(ProcessBuilder.Redirect.INHERIT);
            }
            else
            {
                pb.redirectErrorStream(true);
            }
            Process p = pb.start();
            if (output == null)
            {
                BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                for (String line = r.readLine(); line != null; line = r.readLine())
                {
                    OLogger.printlnOnLog(line);
                }
            }
            exit = p.waitFor();
        }
        catch (Exception e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67843", new Object[] { cmd.toString(), e.getMessage() }), e);
        }
        if (exit != 0)
        {
            throw new RuntimeException(OLogger.getString("OUI-67843", new Object[] { cmd.toString(), "exit code " + exit }));
        }
    }
}
