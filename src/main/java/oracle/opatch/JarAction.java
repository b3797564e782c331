/*
 * Replaces one entry of a jar in the home by rewriting the whole jar with java.util.zip, without
 * an external tool. applicable checks the class file, the jar and the jar's folder.
 * backupForRollback copies the entry's current bytes into the rollback directory, or removes an
 * old copy when the entry is new. apply writes the patch's bytes through writeEntry, and verify
 * compares the entry with the source byte for byte. rollback writes the kept bytes back, or drops
 * the entry when there is no backup, so backupForRollback must run before apply.
 */
package oracle.opatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Puts a class file of the patch into a jar of the home: the class is
 * <patch>/files/<path>/<jarName>/<className> and becomes the entry className of
 * <home>/<path>/<jarName>. The entry it replaces is kept under the rollback directory at
 * <path>/<jarName>/<className>; with no such copy, rollback removes the entry.
 */
public class JarAction extends OrderedPatchAction implements Verifiable
{
    private String jarName;
    private String path;
    private String className;

    public JarAction(PatchComponent pc, String jarName, String path, String className, int lineNumber) throws NullPointerException, Exception
    {
        super(pc, lineNumber);
        if (jarName == null || path == null || className == null)
        {
            throw new NullPointerException("The jar action needs a jar name, a path and a class name");
        }
        this.jarName = jarName;
        this.path = PatchObjectUtil.filterString(path);
        // The class name becomes a zip entry name. Backslashes turn into slashes and leading
        // slashes are stripped, so "\oracle\a\B.class" becomes "oracle/a/B.class", the form
        // ZipFile.getEntry matches.
        this.className = className.replace('\\', '/').replaceFirst("^/+", "");
    }

    public String getParentFilePath(String oracleHomePath)
    {
        return joinPath(oracleHomePath, path, jarName);
    }

    public String getSourceFile(String patchLocation)
    {
        // For the file system, the entry name's slashes turn back into the platform separator
        // under <patch>/files/<path>/<jarName>.
        return joinPath(patchLocation + File.separator + "files", path, jarName) + File.separator + className.replace('/', File.separatorChar);
    }

    private String getBackupPath(String oracleHomePath, String cookedPatchID)
    {
        return joinPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), path, jarName) + File.separator + className.replace('/', File.separatorChar);
    }

    public List<String[]> getFilesTouched(String oracleHomePath)
    {
        ArrayList touched = new ArrayList();
        touched.add(new String[] { className, getParentFilePath(oracleHomePath) });
        return touched;
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File src = new File(getSourceFile(patchLocation));
        File jar = new File(getParentFilePath(oracleHomePath));
        if (!src.isFile() || !src.canRead())
        {
            nonApplicableDesc = "Jar Action: Source file \"" + src + "\" does not exist or is not readable";
            return false;
        }
        // The jar's folder must be writable too, because writeEntry builds the new jar as a
        // temporary file beside it and then moves it over the old one.
        if (!jar.isFile() || !jar.canWrite() || !jar.getParentFile().canWrite())
        {
            nonApplicableDesc = "Jar Action: Jar file \"" + jar + "\" does not exist or is not writeable";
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
        try
        {
            // readEntry returns null when the jar has no such entry, which means the patch adds a
            // new class.
            byte[] old = readEntry(new File(getParentFilePath(oracleHomePath)));
            if (old == null)
            {
                // A stale copy from an earlier run is removed here, or rollback would put back an
                // entry the jar never had. When the entry exists, Files.write overwrites any older
                // copy.
                backup.delete();
                return;
            }
            backup.getParentFile().mkdirs();
            Files.write(backup.toPath(), old);
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67003", new Object[] { getParentFilePath(oracleHomePath) + ":" + className, backup.getPath(), e.getMessage() }), e);
        }
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        if (!Rules.SystemWrite_continue())
        {
            OLogger.debug("JarAction::apply() skips updating " + getParentFilePath(oracleHomePath));
            return;
        }
        try
        {
            // The whole class file is read into memory, and the jar is rewritten with it in place
            // of the old entry.
            writeEntry(new File(getParentFilePath(oracleHomePath)), Files.readAllBytes(new File(getSourceFile(patchLocation)).toPath()));
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67204", new Object[] { getSourceFile(patchLocation), getParentFilePath(oracleHomePath), e.getMessage() }), e);
        }
    }

    public boolean verify(String oracleHomePath, String patchLocation) throws IOException
    {
        byte[] inJar = readEntry(new File(getParentFilePath(oracleHomePath)));
        // A missing entry counts as a mismatch, so the check fails both when the class was never
        // added and when its bytes differ.
        if (inJar == null || !Arrays.equals(inJar, Files.readAllBytes(new File(getSourceFile(patchLocation)).toPath())))
        {
            printVerificationFailure(this, getSourceFile(patchLocation), getParentFilePath(oracleHomePath) + ":" + className);
            return false;
        }
        return true;
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return isContainerRollbackable(oracleHomePath, cookedPatchID, "Jar Action", "Jar file");
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        File backup = new File(getBackupPath(oracleHomePath, cookedPatchID));
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        try
        {
            // With a backup the entry gets its old bytes back; without one, null makes writeEntry
            // leave the entry out, which undoes an added class.
            writeEntry(new File(getParentFilePath(oracleHomePath)), backup.isFile() ? Files.readAllBytes(backup.toPath()) : null);
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67204", new Object[] { backup.getPath(), getParentFilePath(oracleHomePath), e.getMessage() }), e);
        }
    }

    /**
     * The bytes of the entry className in the jar, or null when the jar has no such entry.
     */
    private byte[] readEntry(File jar) throws IOException
    {
        ZipFile zip = new ZipFile(jar);
        try
        {
            ZipEntry entry = zip.getEntry(className);
            return entry == null ? null : readAll(zip.getInputStream(entry));
        }
        finally
        {
            zip.close();
        }
    }

    /**
     * Rewrites the jar with the entry className set to data, or left out when data is null.
     */
    private void writeEntry(File jar, byte[] data) throws IOException
    {
        // The new jar is written as <jar>.opatch_tmp in the jar's own folder, which applicable
        // checked as writable.
        File tmp = new File(jar.getPath() + ".opatch_tmp");
        ZipFile zip = new ZipFile(jar);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp));
        try
        {
            for (Enumeration e = zip.entries(); e.hasMoreElements(); )
            {
                ZipEntry entry = (ZipEntry)e.nextElement();
                // Every other entry is copied in the jar's order by name and content only; a new
                // ZipEntry carries none of the old entry's time, comment or extra fields.
                if (!entry.getName().equals(className))
                {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(readAll(zip.getInputStream(entry)));
                    out.closeEntry();
                }
            }
            // The new entry is written after all the others, so a replaced class moves to the end
            // of the jar.
            if (data != null)
            {
                out.putNextEntry(new ZipEntry(className));
                out.write(data);
                out.closeEntry();
            }
        }
        finally
        {
            out.close();
            zip.close();
        }
        // The move runs only after both files are closed and the copy succeeded. An exception
        // skips it, which leaves the original jar unchanged and the temporary file in place.
        Files.move(tmp.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Reads in 8192-byte chunks until read returns -1 and then closes the stream, because the
        // callers pass entry streams that they do not close themselves.
        for (int n = in.read(b); n != -1; n = in.read(b))
        {
            buff.write(b, 0, n);
        }
        in.close();
        return buff.toByteArray();
    }

    public String getActionName()
    {
        return "JarAction";
    }
}
