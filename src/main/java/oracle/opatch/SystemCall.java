package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Runs system commands and copies files.
 */
public class SystemCall
{
    /**
     * Runs a command through "sh -c" and waits for it. A root user runs it as runAsUser when one
     * is given and differs from root. The command's output goes to the log.
     *
     * @return the command's exit code
     * @throws RuntimeException if the command cannot be started
     */
    public static int process(String cmd, String runAsUser)
    {
        String[] argv = { "sh", "-c", cmd };
        if (OUIReplacer.isRootAccess(null) && runAsUser != null && !runAsUser.equals("")
            && !runAsUser.equals(System.getProperty("user.name")))
        {
            argv = new String[] { "su", runAsUser, "-c", cmd };
        }
        try
        {
            Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = out.readLine()) != null)
            {
                OLogger.printlnOnLog(OLogger.FINE, line);
            }
            out.close();
            int rc = p.waitFor();
            OLogger.debug("SystemCall::process() \"" + cmd + "\" returned " + rc);
            return rc;
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67985", new Object[] { cmd, e.getMessage() }), e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new RuntimeException(OLogger.getString("OUI-67985", new Object[] { cmd, e.getMessage() }), e);
        }
    }

    /**
     * Copies src to dst keeping its time and permissions, making dst's folders.
     *
     * @throws RuntimeException if the copy fails
     */
    public static void backupFile(File src, File dst)
    {
        copy(src, dst, true);
    }

    /**
     * Copies src over dst, making dst's folders.
     *
     * @throws RuntimeException if the copy fails
     */
    public static void copyFile(File src, File dst)
    {
        copy(src, dst, false);
    }

    /**
     * Copies a patch file into the home as the copy action says: the copy gets the current time
     * when the action updates time stamps, else the patch file's time; it gets the action's
     * permission when one is given, else the target's former permissions when the action retains
     * them, else the patch file's.
     *
     * @throws RuntimeException if the copy fails
     */
    public static void copyFile(File src, File dst, CopyAction ca)
    {
        Set<PosixFilePermission> former = null;
        try
        {
            if (ca.isRetainPermission() && dst.exists())
            {
                former = Files.getPosixFilePermissions(dst.toPath());
            }
        }
        catch (UnsupportedOperationException e)
        {
            // no POSIX permissions on this file system
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67986", new Object[] { src, dst, e.getMessage() }), e);
        }
        copy(src, dst, !ca.isUpdateTimeStamp());
        if (!ca.getPermission().equals(""))
        {
            OUIReplacer.setPermission(dst.getPath(), ca.getPermission());
        }
        else if (former != null)
        {
            try
            {
                Files.setPosixFilePermissions(dst.toPath(), former);
            }
            catch (IOException e)
            {
                throw new RuntimeException(OLogger.getString("OUI-67986", new Object[] { src, dst, e.getMessage() }), e);
            }
        }
    }

    /**
     * Copies a file to a file, or the content of a folder into a folder, making the folders it
     * needs. With keepAttributes the copies keep their times and permissions; with stopOnError
     * the copy ends at the first failure, else it goes on with the other files.
     *
     * @return true when errors occurred, false when all was copied
     */
    public static boolean copyRecurse(File src, File dst, boolean keepAttributes, boolean stopOnError)
    {
        // A symbolic link is copied as a link, also one that leads to a folder or nowhere.
        if (!src.isDirectory() || Files.isSymbolicLink(src.toPath()))
        {
            try
            {
                copy(src, dst, keepAttributes);
                return false;
            }
            catch (RuntimeException e)
            {
                OLogger.printlnOnLog(OLogger.WARNING, e.getMessage());
                return true;
            }
        }
        dst.mkdirs();
        if (!dst.isDirectory())
        {
            OLogger.printlnOnLog(OLogger.WARNING, OLogger.getString("OUI-67986", new Object[] { src, dst, "" }));
            return true;
        }
        boolean errors = false;
        String[] names = src.list();
        if (names == null)
        {
            return true;
        }
        for (int i = 0; i < names.length; i++)
        {
            if (copyRecurse(new File(src, names[i]), new File(dst, names[i]), keepAttributes, stopOnError))
            {
                errors = true;
                if (stopOnError)
                    break;
            }
        }
        return errors;
    }

    private static void copy(File src, File dst, boolean keepAttributes)
    {
        try
        {
            File parent = dst.getAbsoluteFile().getParentFile();
            if (parent != null)
            {
                parent.mkdirs();
            }
            CopyOption[] options = keepAttributes
                ? new CopyOption[] { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES,
                    LinkOption.NOFOLLOW_LINKS }
                : new CopyOption[] { StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS };
            Files.copy(src.toPath(), dst.toPath(), options);
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67986", new Object[] { src, dst, e.getMessage() }), e);
        }
    }
}
