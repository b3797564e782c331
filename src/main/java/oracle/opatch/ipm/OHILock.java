package oracle.opatch.ipm;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

import oracle.opatch.opatchlogger.OLogger;

/**
 * A lock on a home and its inventory, held while a session reads or changes it. It is a lock on
 * the file &lt;home&gt;/inventory/ohi.lock: a read lock is shared, a writer lock is exclusive, so
 * a second writer (in this process or another) is refused, and so is a reader while a writer
 * holds the home. A reader of a home whose lock file cannot be created reads without it.
 * The lock is also the installer session that the inventory is opened under.
 */
public class OHILock
{
    public static final String LOCK_FILE = "inventory" + File.separator + "ohi.lock";

    private String oracleHomePath;
    private boolean readOnly;
    private FileChannel channel;
    private FileLock fileLock;

    private OHILock(String oracleHomePath, boolean readOnly)
    {
        this.oracleHomePath = oracleHomePath;
        this.readOnly = readOnly;
    }

    /**
     * Locks a home.
     * 
     * @param oracleHomePath the home
     * @param readOnly true for a (shared) read lock, false for the writer lock
     * @throws IOException if the home is locked by another session or the lock file cannot be
     *             made
     */
    public static OHILock lock(String oracleHomePath, boolean readOnly) throws IOException
    {
        OHILock lock = new OHILock(oracleHomePath, readOnly);
        File lockFile = new File(oracleHomePath, LOCK_FILE);
        try
        {
            if (readOnly && lockFile.exists())
            {
                lock.channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.READ);
            }
            else
            {
                File dir = lockFile.getParentFile();
                if (!dir.isDirectory())
                    throw new IOException(OLogger.getString("OUI-68201", new Object[] { oracleHomePath, lockFile.getPath() }));
                lock.channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE,
                        StandardOpenOption.READ, StandardOpenOption.WRITE);
            }
        }
        catch (IOException e)
        {
            if (!readOnly)
                throw e;
            OLogger.debug(new StringBuffer("OHILock::lock() reads " + oracleHomePath + " without a lock file: " + e.getMessage()));
            return lock;
        }
        try
        {
            lock.fileLock = lock.channel.tryLock(0L, Long.MAX_VALUE, readOnly);
        }
        catch (OverlappingFileLockException e)
        {
            lock.fileLock = null;
        }
        if (lock.fileLock == null)
        {
            lock.channel.close();
            throw new IOException(OLogger.getString("OUI-68200", new Object[] { oracleHomePath }));
        }
        OLogger.debug(new StringBuffer("OHILock::lock() holds a " + (readOnly ? "read" : "writer") + " lock on " + oracleHomePath));
        return lock;
    }

    /**
     * Gives the lock up; a lock is released once.
     */
    public void release()
    {
        try
        {
            if (fileLock != null)
                fileLock.release();
            if (channel != null)
                channel.close();
        }
        catch (IOException e)
        {
            OLogger.debug(new StringBuffer("OHILock::release() " + e.getMessage()));
        }
        fileLock = null;
        channel = null;
    }

    /**
     * @return true while this lock is a writer lock that has not been released
     */
    public boolean isWriterLock()
    {
        return !readOnly && fileLock != null;
    }

    public String getOracleHomePath()
    {
        return oracleHomePath;
    }

    /**
     * @return the installer session the inventory is opened under: the lock itself
     */
    public OHILock getCurrentOUISession()
    {
        return this;
    }
}
