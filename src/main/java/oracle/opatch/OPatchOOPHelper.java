package oracle.opatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;

public class OPatchOOPHelper {

    private static final String FILE_OPATCH_SCRIPT = "opatch";

    /**
     * The env key for temp oracle home path during invoking opatch while ooping.
     */
    private static final String ENV_TEMP_ORACLE_HOME = "OOP_TEMP_OH";

    /**
     * The env key for the command that restarts opatch.
     */
    private static final String ENV_RESTART_CMD = "OOP_RESTART_CMD";

    /** The args passed from command line. */
    private static String[] args = null;

    /**
     * Get command args that is current value OPatchOOPHelper.
     * 
     * @return The command args launching opatch.
     */
    public static String[] getArgs() {
        return args;
    }

    /**
     * Update command args for ooping that is current value OPatchOOPHelper.
     * 
     * @param args The command args launching opatch.
     */
    public static void setArgs(String[] args) {
        OPatchOOPHelper.args = args;
    }

    /**
     * Get the path of current OPatch home.
     * 
     * @return The path of current OPatch home.
     * @throws IOException
     */
    public static String getOPatchHomePath() throws IOException {
        String loc = OPatchEnv.getOPatchHome();
        if (loc != null && !loc.isEmpty() && new File(loc).exists()) {
            return loc;
        }
        throw new OPatchException("Can not find opatch home.");
    }

    /**
     * Get the path of current Java home.
     * 
     * @return The path of current Java home.
     */
    public static String getJavaHomePath() {
        String loc = OPatchEnv.getJdkLoc();
        if (loc == null || loc.isEmpty() || !new File(loc).exists()) {
            loc = OPatchEnv.getJreLoc();
            if (loc == null || loc.isEmpty() || !new File(loc).exists()) {
                loc = System.getProperty("java.home");
            }
        }
        return loc;
    }

    /**
     * Get the path for executables that are combination of system env and opatch bin.
     * 
     * @return The path for executables.
     */
    public static String getExecutablePath() {
        StringBuffer path = new StringBuffer();
        path.append(System.getenv("PATH"));
        String pathProperty = System.getProperty("OPatch.PATH");
        if (pathProperty != null && !pathProperty.isEmpty()) {
            path.append(File.pathSeparator);
            path.append(pathProperty);
        }
        return path.toString();
    }

    /**
     * Get the path of current oui.
     * 
     * @return The path of current oui.
     */
    public static String getOUIPath() {
        String loc = OPatchEnv.getOUILocation();
        if (loc != null && !loc.isEmpty() && new File(loc).exists()) {
            return loc;
        }
        throw new OPatchException("Can not find oui.");
    }

    /**
     * Get dependencies of <code>classLoader</code>.
     * 
     * @param classLoader The classloader.
     * @param limitDir It restricts the scope of dependencies. 
     *                   Only files that have <code>limitDir</code> as the parent would be returned.
     *                   If it is <code>null</code>, all dependencies would be returned.
     * @param pathSet The dependencies would be added to <code>pathSet</code> as full paths.
     *                   And the <code>pathSet</code> would be returned.
     * @return <code>pathSet</code> which has added the dependencies.
     * @throws IOException
     */
    public static Set<String> getDependencies(ClassLoader classLoader, File limitDir, Set<String> pathSet)
            throws IOException {
        if (classLoader == null || (limitDir != null && (!limitDir.exists() || !limitDir.isDirectory()))
                || pathSet == null) {
            throw new OPatchException("Parameters given are invalid.");
        }

        // Only URL class loaders expose their class path; any other loader contributes nothing and
        // its parents are not walked either.
        if (!URLClassLoader.class.isAssignableFrom(classLoader.getClass())) {
            return pathSet;
        }

        String limitPath = limitDir == null ? null : limitDir.getCanonicalPath();

        URL[] urls = ((URLClassLoader) classLoader).getURLs();
        if (urls != null && urls.length > 0) {
            for (URL url : urls) {
                // Only "file" URLs are followed; jar, http and other URLs are left out of the
                // dependency set.
                if (url.getProtocol().equals("file")) {
                    // url.getPath() is used undecoded, so a path with escaped characters such as
                    // "%20" may not be found and is then silently skipped.
                    String filePath = new File(url.getPath()).getCanonicalPath();
                    // The set doubles as the visited set: a path is added before its manifest is
                    // followed, which stops endless recursion when jars reference each other
                    // through Class-Path.
                    if (new File(filePath).exists() && !pathSet.contains(filePath)) {
                        pathSet.add(filePath);

                        if (filePath.toLowerCase().endsWith(".jar")) {
                            try (JarFile jarFile = new JarFile(filePath)) {
                                getDependencies(jarFile, limitDir, pathSet);
                            }
                        }

                        // A path outside the limit is removed only after its manifest has been
                        // followed, so jars inside the limit that are reachable through an outside
                        // jar are still kept; being removed, it may be visited again from another
                        // entry.
                        if (limitPath != null && !new File(filePath).toPath().startsWith(limitPath)) {
                            pathSet.remove(filePath);
                        }
                    }
                }
            }
        }

        // Parent loaders are walked after this one, so the result covers the whole delegation
        // chain up to the bootstrap loader.
        ClassLoader parentClassLoader = classLoader.getParent();
        if (parentClassLoader != null) {
            getDependencies(parentClassLoader, limitDir, pathSet);
        }

        return pathSet;
    }

    /**
     * Get dependencies of <code>jarFile</code>.
     * 
     * @param jarFile The Jar file.
     * @param limitDir It restricts the scope of dependencies. 
     *                   Only files that have <code>limitDir</code> as the parent would be returned.
     *                   If it is <code>null</code>, all dependencies would be returned.
     * @param pathSet The dependencies would be added to <code>pathSet</code> as full paths.
     *                   And the <code>pathSet</code> would be returned.
     * @return <code>pathSet</code> which has added the dependencies.
     * @throws IOException
     */
    public static Set<String> getDependencies(JarFile jarFile, File limitDir, Set<String> pathSet) throws IOException {
        if (jarFile == null || (limitDir != null && (!limitDir.exists() || !limitDir.isDirectory()))
                || pathSet == null) {
            throw new OPatchException("Parameters given are invalid.");
        }

        String limitPath = limitDir == null ? null : limitDir.getCanonicalPath();
        // Class-Path entries in a manifest are relative to the folder holding the jar, so they are
        // resolved against that folder.
        String parentPath = new File(jarFile.getName()).getParentFile().getCanonicalPath();
        Manifest manifest = jarFile.getManifest();
        if (manifest != null) {
            Attributes attributes = manifest.getMainAttributes();
            if (attributes != null) {
                String classpath = attributes.getValue(Attributes.Name.CLASS_PATH);
                if (classpath != null) {
                    // get all relative file paths from classpath
                    String[] relativeFilePaths = classpath.split("\\s+");
                    for (String relativeFilePath : relativeFilePaths) {
                        File file = new File(parentPath, relativeFilePath);
                        if (file.exists() && !pathSet.contains(file.getCanonicalPath())) {
                            String filePath = file.getCanonicalPath();
                            pathSet.add(filePath);

                            if (filePath.toLowerCase().endsWith(".jar")) {
                                try (JarFile newJarFile = new JarFile(filePath)) {
                                    getDependencies(newJarFile, limitDir, pathSet);
                                }
                            }

                            if (limitPath != null && !new File(filePath).toPath().startsWith(limitPath)) {
                                pathSet.remove(filePath);
                            }
                        }
                    }
                }
            }
        }

        return pathSet;
    }

    /**
     * Get class files from <code>classpath</code> with full paths.
     * 
     * @param classpath The class files and directories, separated by the path separator.
     * @param limitDir It restricts the scope of class files. 
     *                   Only files that have <code>limitDir</code> as the parent would be returned.
     *                   If it is <code>null</code>, all dependencies would be returned.
     * @return The full paths of the existing class files.
     * @throws IOException
     */
    public static Set<String> getClassFiles(String classpath, File limitDir) throws IOException {
        if (classpath == null || classpath.isEmpty() || (limitDir != null && (!limitDir.exists() || !limitDir.isDirectory()))) {
            throw new OPatchException("Parameters given are invalid.");
        }

        Set<String> pathSet = new HashSet<String>();
        String limitPath = limitDir == null ? null : limitDir.getCanonicalPath();

        // File.pathSeparator is used as a regex; it is ":" or ";", neither of which is special, so
        // the split is literal.
        String[] classFilePaths = classpath.split(File.pathSeparator);
        for (String classFilePath : classFilePaths) {
            File classFile = new File(classFilePath);
            if (classFilePath != null && !classFilePath.isEmpty() && classFile.exists()) {
                String classFileAbsolutePath = classFile.getCanonicalPath();
                if (limitPath != null && !new File(classFileAbsolutePath).toPath().startsWith(limitPath)) {
                    continue;
                }
                pathSet.add(classFileAbsolutePath);
            }
        }

        return pathSet;
    }

    /**
     * Copy current opatch home to a temp path.
     * 
     * @return The destination path.
     * @throws IOException
     */
    public static File copyOPatchHome() throws IOException {
        return copyOPatchHome(null);
    }

    /**
     * Copy current opatch home to <code>dstHome</code>.
     * 
     * @param dstHome The destination path that is to opatch home.
     *                   If it is null, use a temp one.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyOPatchHome(File dstHome) throws IOException {
        return copyOPatchHome(null, dstHome);
    }

    /**
     * Copy <code>srcHome</code> to <code>dstHome</code>.
     * 
     * @param srcHome The source path that is to opatch home.
     *                   If it is null or does not exist, use current opatch home.
     * @param dstHome The destination path that is to opatch home.
     *                   If it is null, use a temp one.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyOPatchHome(File srcHome, File dstHome) throws IOException {
        if (srcHome == null || !srcHome.exists()) {
            srcHome = new File(getOPatchHomePath());
        }

        if (dstHome == null) {
            try {
                dstHome = createTempFolder("opatch-home", null);
            } catch (IOException e) {
                throw new OPatchException("Can not find destination opatch home.");
            }
        } else if (!dstHome.exists()) {
            // The result of mkdirs is not checked; a folder that could not be created shows up
            // later as a copy error.
            dstHome.mkdirs();
        } else if (!dstHome.isDirectory()) {
            throw new OPatchException("Parameters given are invalid.");
        }

        // copyRecurse is treated as returning true on failure, which turns into an exception here.
        if (SystemCall.copyRecurse(srcHome, dstHome, false, false)) {
            throw new OPatchException("Errors occurred while copying files.");
        }

        return dstHome;
    }

    /**
     * Copy dependencies of a class loader to a temp path.
     * 
     * @param clazz The class that is used to get class loader.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyDependencies(Class<?> clazz) throws IOException {
        return copyDependencies(clazz, null);
    }

    /**
     * Copy dependencies of a class loader to <code>dstDir</code>.
     * 
     * @param clazz The class that is used to get class loader.
     * @param dstDir The destination path that is to the directory for containing dependencies.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyDependencies(Class<?> clazz, File dstDir) throws IOException {
        return copyDependencies(clazz, null, dstDir);
    }

    /**
     * Copy dependencies of a class loader to <code>dstDir</code>.
     * 
     * @param clazz The class that is used to get class loader.
     * @param limitDir It restricts the scope of class files. 
     *                   Only files that have <code>limitDir</code> as the parent would be copied.
     *                   If it is <code>null</code>, all dependencies would be copied.
     * @param dstDir The destination path that is to the directory for containing dependencies.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyDependencies(Class<?> clazz, File limitDir, File dstDir)
            throws IOException {
        if (limitDir != null && (!limitDir.exists() || !limitDir.isDirectory())) {
            throw new OPatchException("Parameters given are invalid.");
        }

        if (dstDir == null) {
            try {
                dstDir = createTempFolder("opatch-dependencies", null);
            } catch (IOException e) {
                throw new OPatchException("Can not find destination folder.");
            }
        } else if (!dstDir.exists()) {
            dstDir.mkdirs();
        } else if (!dstDir.isDirectory()) {
            throw new OPatchException("Parameters given are invalid.");
        }

        Set<String> pathSet = new HashSet<String>();
        getDependencies(clazz.getClassLoader(), limitDir, pathSet);

        copyClassFiles(pathSet, limitDir, dstDir);

        return dstDir;
    }

    /**
     * Copy class files from <code>classpath</code> to a temp path.
     * 
     * @param classpath The class files and directories, separated by the path separator.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyClassFiles(String classpath) throws IOException {
        return copyClassFiles(classpath, null);
    }

    /**
     * Copy class files from <code>classpath</code> to <code>dstDir</code>.
     * 
     * @param classpath The class files and directories, separated by the path separator.
     * @param dstDir The destination path that is to the directory for containing class files.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyClassFiles(String classpath, File dstDir) throws IOException {
        return copyClassFiles(classpath, null, dstDir);
    }

    /**
     * Copy class files from <code>classpath</code> to <code>dstDir</code>.
     * 
     * @param classpath The class files and directories, separated by the path separator.
     * @param limitDir It restricts the scope of class files. 
     *                   Only files that have <code>limitDir</code> as the parent would be copied.
     *                   If it is <code>null</code>, all dependencies would be copied.
     * @param dstDir The destination path that is to the directory for containing class files.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyClassFiles(String classpath, File limitDir, File dstDir) throws IOException {
        if (classpath == null) {
            throw new OPatchException("Parameters given are invalid.");
        }

        // An empty class path copies nothing and returns dstDir as given, which may be null.
        if (classpath.isEmpty()) {
            return dstDir;
        }

        if (limitDir != null && (!limitDir.exists() || !limitDir.isDirectory())) {
            throw new OPatchException("Parameters given are invalid.");
        }

        if (dstDir == null) {
            try {
                dstDir = createTempFolder("opatch-dependencies", null);
            } catch (IOException e) {
                throw new OPatchException("Can not find destination folder.");
            }
        } else if (!dstDir.exists()) {
            dstDir.mkdirs();
        } else if (!dstDir.isDirectory()) {
            throw new OPatchException("Parameters given are invalid.");
        }

        Set<String> pathSet = getClassFiles(classpath, limitDir);

        copyClassFiles(pathSet, limitDir, dstDir);

        return dstDir;
    }
    
    /**
     * Copy the class files with full paths to <code>dstDir</code>.
     * 
     * @param pathSet The set contains full paths of class files and directories.
     * @param limitDir It restricts the scope of class files. 
     *                   Only files that have <code>limitDir</code> as the parent would be copied.
     *                   If it is <code>null</code>, all dependencies would be copied.
     * @param dstDir The destination path.
     * @return The destination path.
     * @throws IOException
     */
    private static File copyClassFiles(Set<String> pathSet, File limitDir, File dstDir) throws IOException {
        if (pathSet == null) {
            throw new OPatchException("Parameters given are invalid.");
        }

        // An empty set returns before dstDir is used, so dstDir may be null on this path.
        if (pathSet.isEmpty()) {
            return dstDir;
        }

        String replacePath = dstDir.getCanonicalPath();
        String limitPath = limitDir == null ? null : limitDir.getCanonicalPath();
        // Regex metacharacters in the limit path are escaped so replaceFirst matches it literally;
        // brackets, braces and "^" are not escaped, so a path containing them would not match as
        // written.
        String limitPathRegex = limitPath == null ? null : limitPath.replace("\\", "\\\\").replace(".", "\\.")
                .replace("*", "\\*").replace("$", "\\$").replace("+", "\\+").replace("?", "\\?")
                .replace("|", "\\|").replace("(", "\\(").replace(")", "\\)");
        // apply regular expression for replaceFirst
        replacePath = replacePath == null ? null : replacePath.replace("\\", "\\\\").replace(".", "\\.")
                .replace("*", "\\*").replace("$", "\\$").replace("+", "\\+").replace("?", "\\?")
                .replace("|", "\\|").replace("(", "\\(").replace(")", "\\)");

        String srcPath;
        String dstPath;
        File dstFile;
        Iterator<String> iterator = pathSet.iterator();
        while (iterator.hasNext()) {
            srcPath = iterator.next();
            if (limitPath != null && !new File(srcPath).toPath().startsWith(limitPath)) {
                continue;
            }
            // With no limit directory each source keeps its full path under the destination, with
            // only the first ":" removed: "C:\\lib\\a.jar" under "D:\\t" becomes
            // "D:\\t\\C\\lib\\a.jar".
            if (limitPathRegex == null) {
                dstPath = dstDir.getCanonicalPath() + File.separator + srcPath.replaceFirst(":", "");
            } else {
                // With a limit directory the limit prefix is swapped for the destination, so
                // "/oh/jlib/a.jar" with limit "/oh" and destination "/tmp/x" becomes
                // "/tmp/x/jlib/a.jar".
                dstPath = srcPath.replaceFirst(limitPathRegex, replacePath);
            }
            dstFile = new File(dstPath);
            // A destination that already exists is skipped, so a file reached twice is copied once
            // and earlier copies are never overwritten.
            if (!dstFile.exists() && SystemCall.copyRecurse(new File(srcPath), dstFile, false, false)) {
                throw new OPatchException("Errors occurred while copying files.");
            }
        }

        return dstDir;
    }

    /**
     * Copy current java home to a temp path.
     * 
     * @return The destination path.
     * @throws IOException
     */
    public static File copyJavaHome() throws IOException {
        return copyJavaHome(null);
    }

    /**
     * Copy current java home to <code>dstHome</code>.
     * 
     * @param dstHome The destination path that is to java home.
     *                   If it is null, use a temp one.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyJavaHome(File dstHome) throws IOException {
        return copyJavaHome(null, dstHome);
    }

    /**
     * Copy <code>srcHome</code> to <code>dstHome</code>.
     * 
     * @param srcHome The source path that is to java home.
     *                   If it is null or does not exist, use current java home.
     * @param dstHome The destination path that is to java home.
     *                   If it is null, use a temp one.
     * @return The destination path.
     * @throws IOException
     */
    public static File copyJavaHome(File srcHome, File dstHome) throws IOException {
        if (srcHome == null || !srcHome.exists()) {
            srcHome = new File(getJavaHomePath());
        }

        if (dstHome == null) {
            try {
                dstHome = createTempFolder("java-home", null);
            } catch (IOException e) {
                throw new OPatchException("Can not find destination Java home.");
            }
        } else if (!dstHome.exists()) {
            dstHome.mkdirs();
        } else if (!dstHome.isDirectory()) {
            throw new OPatchException("Parameters given are invalid.");
        }

        if (SystemCall.copyRecurse(srcHome, dstHome, false, false)) {
            throw new OPatchException("Errors occurred while copying files.");
        }

        return dstHome;
    }

    /**
     * Copy oui to a temp path.
     * 
     * @return The destination path.
     */
    public static File copyOUI() {
        return copyOUI(null);
    }

    /**
     * Copy current oui to <code>dst</code>.
     * 
     * @param dst The destination path that is to oui.
     *                   If it is null, use a temp one.
     * @return The destination path.
     */
    public static File copyOUI(File dst) {
        return copyOUI(null, dst);
    }

    /**
     * Copy <code>src</code> to <code>dst</code>.
     * 
     * @param src The source path that is to oui.
     *                   If it is null or does not exist, use current oui.
     * @param dst The destination path that is to oui.
     *                   If it is null, use a temp one.
     * @return The destination path.
     */
    public static File copyOUI(File src, File dst) {
        if (src == null || !src.exists()) {
            src = new File(getOUIPath());
        }

        if (dst == null) {
            try {
                dst = createTempFolder("oui", null);
            } catch (IOException e) {
                throw new OPatchException("Can not find destination oui.");
            }
        } else if (!dst.exists()) {
            dst.mkdirs();
        } else if (!dst.isDirectory()) {
            throw new OPatchException("Parameters given are invalid.");
        }

        if (SystemCall.copyRecurse(src, dst, false, false)) {
            throw new OPatchException("Errors occurred while copying files.");
        }

        return dst;
    }

    private static File createTempFolder(String foldername) throws IOException {
        return createTempFolder(foldername, null);
    }

    private static File createTempFolder(String foldername, File parentDir) throws IOException {
        if (foldername == null || foldername.isEmpty()) {
            foldername = "opatch-temp";
        } else {
            // replace path separator
            foldername = foldername.replace("/", "_").replace("\\", "_").replace(":", "");
        }

        // A parent that is missing or not a folder quietly falls back to java.io.tmpdir.
        if (parentDir == null || !parentDir.exists() || !parentDir.isDirectory()) {
            parentDir = new File(System.getProperty("java.io.tmpdir"));
        }

        if (!parentDir.canWrite()) {
            throw new IOException("Cannot create temp folder within " + parentDir.getAbsolutePath() + " which is not writable.");
        }

        StringBuffer folderName = new StringBuffer();
        // The name is the prefix plus the time in milliseconds plus a random number from 0 to 399,
        // such as "oui-1700000000000123"; two folders created within the same millisecond can get
        // the same name.
        folderName.append(foldername).append("-").append(System.currentTimeMillis()).append(new Random().nextInt(400));
        File temp = new File(parentDir, folderName.toString());

        // A folder that already exists under the same name is reused without error, so two callers
        // may share one folder.
        if (!temp.exists()) {
            if (!temp.mkdirs()) {
                throw new IOException("Cannot create temp folder at " + temp.getAbsolutePath());
            }
        } else {
            if (!temp.isDirectory()) {
                throw new IOException("Cannot create temp folder at " + temp.getAbsolutePath() + " because existing location is not a directory.");
            }
        }

        // deleteOnExit only removes the folder if it is empty when the JVM exits, so copied
        // content stays behind.
        temp.deleteOnExit();

        return temp;
    }

    /**
     * Copy class files from <code>classpath</code> to the temp oracle home.
     * 
     * @param classpath The class files and directories, separated by the path separator.
     */
    public static void loadExternalLibs(String classpath) {
        String tempOracleHomePath = System.getenv(ENV_TEMP_ORACLE_HOME);
        File oracleHome = null;
        String oracleHomePath;
        try {
            oracleHome = new File(OPatchEnv.getOracleHome());
            oracleHomePath = oracleHome.getCanonicalPath();
        } catch (Exception e) {
            oracleHomePath = null;
        }

        // Nothing is copied unless the temp Oracle home from the environment exists and the real
        // Oracle home resolves; otherwise the call does nothing.
        if (tempOracleHomePath != null && !tempOracleHomePath.isEmpty()
                && new File(tempOracleHomePath).exists() && oracleHomePath != null
                && !oracleHomePath.isEmpty()) {
            try {
                copyClassFiles(classpath, oracleHome, new File(tempOracleHomePath));
            } catch (IOException e) {
                throw new OPatchException("Errors occurred while copying class files during OOP.");
            }
            return;
        }
    }

    /**
     * Update class paths to temp oracle home path in current JVM.
     * 
     * @return The updated class path.
     */
    public static String updateClassPath() {
        String tempOracleHomePath = System.getenv(ENV_TEMP_ORACLE_HOME);
        String oracleHomePath;
        try {
            File oracleHome = new File(OPatchEnv.getOracleHome());
            oracleHomePath = oracleHome.getCanonicalPath();
        } catch (Exception e) {
            oracleHomePath = null;
        }

        // Without a usable temp Oracle home the class path is returned unchanged and the system
        // property is left untouched.
        if (tempOracleHomePath == null || tempOracleHomePath.isEmpty()
                || !new File(tempOracleHomePath).exists() || oracleHomePath == null
                || oracleHomePath.isEmpty()) {
            return System.getProperty("java.class.path");
        }

        // apply regular expression for replaceFirst.
        // see API replaceFirst for more information.
        String oracleHomePathRegex = oracleHomePath.replace("\\", "\\\\").replace(".", "\\.")
                .replace("*", "\\*").replace("$", "\\$").replace("+", "\\+").replace("?", "\\?")
                .replace("|", "\\|").replace("(", "\\(").replace(")", "\\)");

        return updateClassPath("^" + oracleHomePathRegex + "(?![^\\\\/])", tempOracleHomePath);
    }

    /**
     * Update class paths to temp oracle home path in current JVM.
     * 
     * @param regex Regular expression such as Pattern, see Java Pattern.
     * @param replacement The string that is replacement of <code>regex</code>.
     * @return The updated class path.
     */
    public static String updateClassPath(String regex, String replacement) {
        String classpath = System.getProperty("java.class.path");

        StringBuffer newClassPath = new StringBuffer();
        String classFileAbsolutePath;
        // Every entry is made canonical before the prefix replacement, so relative entries are
        // matched too; entries that cannot be resolved are kept as given.
        String[] classFilePaths = classpath.split(File.pathSeparator);
        for (String classFilePath : classFilePaths) {
            try {
                classFileAbsolutePath = new File(classFilePath).getCanonicalPath();
            } catch (IOException e) {
                newClassPath.append(classFilePath);
                newClassPath.append(File.pathSeparator);
                continue;
            }
            newClassPath.append(classFileAbsolutePath.replaceFirst(regex, Matcher.quoteReplacement(replacement)));
            newClassPath.append(File.pathSeparator);
        }

        // The new class path keeps a trailing path separator after its last entry.
        String newclasspath = newClassPath.toString();

        // Changing java.class.path does not change classes already loaded or the loaders already
        // set up in this JVM; it is only seen by code that reads the property afterwards.
        System.setProperty("java.class.path", newclasspath);

        return newclasspath;
    }

    /**
     * Invoke opatch.
     * 
     * @param tempOracleHome The temp oracle home path.
     * @param tempOpatchHome The temp opatch home for ooping.
     * @param tempJavaHome The temp java home for ooping.
     * @param args The arguments for invoking opatch.
     * @throws IOException
     */
    public static void invokeOPatch(File tempOracleHome, File tempOpatchHome, File tempJavaHome,
            Collection<String> args) throws IOException {
        if (tempOpatchHome == null || !tempOpatchHome.exists() || tempJavaHome == null
                || !tempJavaHome.exists()) {
            throw new OPatchException("Parameters given are invalid.");
        }

        String opatchHomePath = tempOpatchHome.getCanonicalPath();
        File opatchScriptFile;
        if (OPatchEnv.isWindows()) {
            if (!(opatchScriptFile = new File(opatchHomePath, FILE_OPATCH_SCRIPT + ".cmd"))
                    .exists()
                    && !(opatchScriptFile = new File(opatchHomePath, FILE_OPATCH_SCRIPT + ".bat")).exists()) {
                throw new OPatchException("Can not find opatch executable script.");
            }
        } else {
            if (!(opatchScriptFile = new File(opatchHomePath, FILE_OPATCH_SCRIPT)).exists()
                    && !(opatchScriptFile = new File(opatchHomePath, FILE_OPATCH_SCRIPT + ".sh")).exists()) {
                throw new OPatchException("Can not find opatch executable script.");
            }
        }

        StringBuffer command = new StringBuffer();
        // entry file
        command.append(opatchScriptFile.getCanonicalPath());

        // The first argument is always taken as the command name, so an "-oop" or "-oh" in that
        // first position is copied through unchanged.
        String commandName = null;
        if (args != null && !args.isEmpty()) {
            Iterator<String> iterator = args.iterator();
            // command
            commandName = iterator.next();
            command.append(" ").append(commandName);
            while (iterator.hasNext()) {
                String arg = iterator.next();
                if (arg.equals("-oop")) {
                    continue;
                } else if (arg.equals("-oh")) {
                    iterator.next();
                    continue;
                }
                command.append(" ").append(arg);

                // The value given after "-jre" is skipped and replaced by the temp Java home, so
                // the restarted OPatch runs on the copied runtime.
                if (arg.equals("-jre")) {
                    // java home path
                    command.append(" ").append(tempJavaHome.getCanonicalPath());
                    iterator.next();
                }
            }
        }
        // oracle home path
        command.append(" -oh ").append(OPatchEnv.getOracleHome());
        if (commandName != null
                && (commandName.equals("apply")
                        || commandName.equals("rollback")
                        || commandName.equals("napply")
                        || commandName.equals("nrollback"))) {
            command.append(" -").append("silent");
        }
        command.append(" -").append("restart");

        String lineSeparator = System.getProperty("line.separator");
        StringBuffer envs = new StringBuffer();

        // write envs for batch command or script
        if (OPatchEnv.isWindows()) {
            envs.append("@echo off").append(lineSeparator);
            envs.append("set ").append("ORACLE_HOME").append("=")
                    .append(OPatchEnv.getOracleHome()).append(lineSeparator);
            envs.append("set ").append("PATH").append("=").append(getExecutablePath())
                    .append(lineSeparator);
            envs.append("set ").append("JAVA_HOME").append("=")
                    .append(tempJavaHome.getCanonicalPath()).append(lineSeparator);
            envs.append("set ").append(ENV_TEMP_ORACLE_HOME).append("=")
                    .append(tempOracleHome.getCanonicalPath()).append(lineSeparator);
            // The quotes go around the whole name=value pair, which is the batch form that keeps
            // the spaces of the command inside the variable without storing the quotes themselves.
            envs.append("set \"").append(ENV_RESTART_CMD).append("=").append(command.toString())
                    .append("\"");
        } else {
            envs.append("export ").append("ORACLE_HOME").append("=")
                    .append(OPatchEnv.getOracleHome()).append(lineSeparator);
            envs.append("export ").append("PATH").append("=").append(getExecutablePath())
                    .append(lineSeparator);
            envs.append("export ").append("JAVA_HOME").append("=")
                    .append(tempJavaHome.getCanonicalPath()).append(lineSeparator);
            envs.append("export ").append(ENV_TEMP_ORACLE_HOME).append("=")
                    .append(tempOracleHome.getCanonicalPath()).append(lineSeparator);
            envs.append("export ").append(ENV_RESTART_CMD).append("=\"")
                    .append(command.toString()).append("\"");
        }

        // The returned path is ignored; a write failure ends the run with an error.
        writeIntoTempFile(envs.toString());
    }

    /**
     * Write contents into the temp oop file.
     *
     * @param content The content written into the file.
     * @return The path of the file.
     */
    private static String writeIntoTempFile(String content) {
        String filePath = null;
        File file = null;
        try {
            // The file is named "oop_temp.bat" on Windows and "oop_temp.out" elsewhere, and goes
            // in the log location of the Oracle home; each call overwrites it.
            filePath = OPatchEnv.getLogFileLocation(OPatchEnv.getOracleHome()) + File.separator
                    + "oop_temp" + (OPatchEnv.isWindows() ? ".bat" : ".out");
            file = new File(filePath);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                // The content is written in the platform default encoding.
                fos.write(content.getBytes());
            }
        } catch (Exception e) {
            if (file != null && file.exists()) {
                file.delete();
            }
            throw new OPatchException("Errors occurred while operating oop temp file.");
        }
        return filePath;
    }

    /**
     * Find the OPatchRestartException in cause chain of the throwable <code>t</code>. 
     * If multiple OPatchRestartExceptions exist in the cause chain, 
     * the one that has least loops to <code>t</code> would be returned.
     * 
     * @param t The throwable to be analysed.
     * @return The first found OPatchRestartException in the exception chain.
     */
    public static OPatchRestartException getOPatchRestartExceptionFromCauseChain(Throwable t) {
        OPatchRestartException e = null;
        // The loop starts from the cause, so t itself is never returned even if it is an
        // OPatchRestartException.
        while (t != null && (t = t.getCause()) != null) {
            if (t instanceof OPatchRestartException) {
                e = (OPatchRestartException) t;
                break;
            }
        }
        return e;
    }

    public static void launchOOP() throws IOException {
        File dstOracleHome = OPatchOOPHelper.createTempFolder("oracle-home");
        File dstOPatchHome = OPatchOOPHelper.copyOPatchHome(new File(dstOracleHome, "OPatch"));
        File dstJavaHome = null;

        // copy oui
        OPatchOOPHelper.copyOUI(new File(dstOracleHome, "oui"));

        File srcJavaHome = new File(OPatchOOPHelper.getJavaHomePath());
        File srcOPatchHome = new File(OPatchOOPHelper.getOPatchHomePath());
        File srcOracleHome = new File(OPatchEnv.getOracleHome());
        String srcJavaHomePath = srcJavaHome.getCanonicalPath();
        String srcOPatchHomePath = srcOPatchHome.getCanonicalPath();
        String srcOracleHomePath = srcOracleHome.getCanonicalPath();

        // A Java home inside the OPatch home has already been copied with it, so only its new path
        // is worked out.
        if (srcJavaHomePath.startsWith(srcOPatchHomePath)) {
            // String.replace swaps every occurrence of the source path, not only the leading one.
            dstJavaHome = new File(srcJavaHomePath.replace(srcOPatchHomePath,
                    dstOPatchHome.getCanonicalPath()));
        } else if (srcJavaHomePath.startsWith(srcOracleHomePath)) {
            dstJavaHome = OPatchOOPHelper.copyJavaHome(srcJavaHome, new File(
                    srcJavaHomePath.replace(srcOracleHomePath, dstOracleHome.getCanonicalPath())));
        } else {
            dstJavaHome = OPatchOOPHelper.copyJavaHome(srcJavaHome, null);
        }

        // copy class files
        OPatchOOPHelper.copyDependencies(OPatch.class, srcOracleHome, dstOracleHome);

        // Ending with this exception hands the three temp locations to the caller that performs
        // the restart; this method never returns normally.
        throw new OPatchRestartException(dstOracleHome, dstOPatchHome, dstJavaHome);
    }
}
