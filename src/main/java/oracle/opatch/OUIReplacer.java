package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import oracle.opatch.opatchlogger.OLogger;

/**
 * File-system and platform services of the tool: permissions, owners, links, the user and the
 * platform it runs on.
 */
public class OUIReplacer
{
    /**
     * Gives the file the permissions of a mode such as 0750. File systems without POSIX
     * permissions are left as they are.
     *
     * @throws RuntimeException if the permissions cannot be set
     */
    public static void changePermission(String path, int mode)
    {
        PosixFilePermission[] bits = PosixFilePermission.values();
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        for (int i = 0; i < bits.length; i++)
        {
            if ((mode & (0400 >> i)) != 0)
                perms.add(bits[i]);
        }
        try
        {
            Files.setPosixFilePermissions(Paths.get(path), perms);
        }
        catch (UnsupportedOperationException e)
        {
            OLogger.debug("OUIReplacer::changePermission() no POSIX permissions for \"" + path + "\"");
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67987", new Object[] { path, Integer.toOctalString(mode), e.getMessage() }), e);
        }
    }

    /**
     * Gives the file the permissions of an octal mode written as a string, such as "755".
     */
    public static void setPermission(String path, String permission)
    {
        int mode;
        try
        {
            mode = Integer.parseInt(permission.trim(), 8);
        }
        catch (NumberFormatException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67987", new Object[] { path, permission, e.getMessage() }), e);
        }
        changePermission(path, mode);
    }

    /** The user name of the file's owner, or "" when it cannot be read. */
    public static String getFileOwnerInfo(String file)
    {
        try
        {
            return Files.getOwner(Paths.get(file)).getName();
        }
        catch (Exception e)
        {
            OLogger.debug("OUIReplacer::getFileOwnerInfo() cannot read the owner of \"" + file + "\"");
            return "";
        }
    }

    /** Whether the tool runs as the root user. */
    public static boolean isRootAccess(String oracleHomePath)
    {
        return "root".equals(System.getProperty("user.name"));
    }

    /**
     * Makes linkPath a symbolic link to target, in place of any file there.
     */
    public static void createSimlink(String target, String linkPath) throws IOException
    {
        Path link = Paths.get(linkPath);
        File parent = link.toFile().getAbsoluteFile().getParentFile();
        if (parent != null)
        {
            parent.mkdirs();
        }
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(target));
    }

    /**
     * The platform the tool runs on, as a platform id worked out from os.name and os.arch.
     */
    public static class Platform
    {
        public static final int LINUX_X86 = 46;
        public static final int LINUX_X86_64 = 227;
        public static final int LINUX_PPC64 = 198;
        public static final int LINUX_AARCH64 = 610;
        public static final int SOLARIS_SPARC64 = 23;
        public static final int SOLARIS_X86_64 = 267;
        public static final int AIX = 212;
        public static final int HPUX_IA64 = 197;
        public static final int WINDOWS_X86_64 = 233;
        public static final int WINDOWS_X86 = 912;
        public static final int UNKNOWN = 0;

        public static int getCurrentPlatform()
        {
            String os = System.getProperty("os.name", "").toLowerCase();
            String arch = System.getProperty("os.arch", "").toLowerCase();
            boolean is64 = arch.indexOf("64") >= 0;
            if (os.startsWith("linux"))
            {
                if (arch.startsWith("ppc"))
                    return LINUX_PPC64;
                if (arch.equals("aarch64") || arch.startsWith("arm"))
                    return LINUX_AARCH64;
                return is64 ? LINUX_X86_64 : LINUX_X86;
            }
            if (os.startsWith("sunos") || os.startsWith("solaris"))
                return arch.startsWith("sparc") ? SOLARIS_SPARC64 : SOLARIS_X86_64;
            if (os.startsWith("aix"))
                return AIX;
            if (os.startsWith("hp-ux"))
                return HPUX_IA64;
            if (os.startsWith("windows"))
                return is64 ? WINDOWS_X86_64 : WINDOWS_X86;
            return UNKNOWN;
        }

        /** The platforms a component installed here is made for: the current one. */
        public static Vector getCurrentPlatformVector()
        {
            Vector platforms = new Vector();
            platforms.add(Integer.valueOf(getCurrentPlatform()));
            return platforms;
        }
    }
}
