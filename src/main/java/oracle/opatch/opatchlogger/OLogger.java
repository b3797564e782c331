package oracle.opatch.opatchlogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.opatch.OPatchEnv;

/**
 * The tool's logger. Messages shown to the user go to the console (System.out) and to the run's
 * log file; messages are looked up by key in the catalogue OLoggerMessages.properties and
 * formatted with their arguments. The log file is the one OPatchEnv names for the run (given with
 * a log file location, or built under the home's log directory); lines written before it is known
 * are kept and written when it opens. The log records FINE and above, FINEST too when debugging.
 * Debug output is on when the environment variable OPATCH_DEBUG is TRUE; verbose output goes to
 * the console when OPatchEnv's verbose mode is on.
 */
public class OLogger
{
    public static final Level SEVERE = Level.SEVERE;
    public static final Level WARNING = Level.WARNING;
    public static final Level INFO = Level.INFO;
    public static final Level FINE = Level.FINE;
    public static final Level FINEST = Level.FINEST;

    private static final String CATALOGUE = "oracle.opatch.opatchlogger.OLoggerMessages";

    private static ResourceBundle messages;

    /** The name of this run's log file, made once. */
    private static String logFileName;

    /** The path of the log file being written, and its writer. */
    private static String openLogFile;
    private static PrintWriter logWriter;

    /** Log lines written before the log file is known. */
    private static List<String> pending = new ArrayList<String>();

    public static String getString(String key)
    {
        return getString(key, null);
    }

    /**
     * The catalogue's text of the key, formatted with the arguments ({0}, {1}, ...). A key that is
     * not in the catalogue is returned as given.
     */
    public static String getString(String key, Object[] args)
    {
        String text = lookUp(key);
        if (text == null)
        {
            return key;
        }
        return MessageFormat.format(text, args);
    }

    private static synchronized String lookUp(String key)
    {
        if (key == null)
        {
            return null;
        }
        try
        {
            if (messages == null)
            {
                messages = ResourceBundle.getBundle(CATALOGUE);
            }
            return messages.containsKey(key) ? messages.getString(key) : null;
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }

    /** Prints on the console and in the log. */
    public static void println(String msg)
    {
        System.out.println(msg);
        toLog(INFO, msg);
    }

    public static void printlnOnConsole(String msg)
    {
        System.out.println(msg);
    }

    public static void printlnOnLog(String msg)
    {
        toLog(INFO, msg);
    }

    public static void printlnOnLog(Level level, String msg)
    {
        toLog(level, msg);
    }

    /** Writes in the log, and on the console in verbose mode. */
    public static void printlnOnLogAndVerbose(String msg)
    {
        if (isVerbose())
        {
            System.out.println(msg);
        }
        toLog(INFO, msg);
    }

    /** Writes in the log; a warning or a severe message is shown on the console too. */
    public static void log(Level level, String msg)
    {
        if (level.intValue() >= WARNING.intValue())
        {
            System.out.println(msg);
        }
        toLog(level, msg);
    }

    /** Writes in the log only. */
    public static void justlog(Level level, String msg)
    {
        toLog(level, msg);
    }

    public static void debug(String msg)
    {
        if (isDebug())
        {
            System.out.println(msg);
            toLog(FINEST, msg);
        }
    }

    public static void debug(StringBuffer msg)
    {
        debug(msg.toString());
    }

    /**
     * Verbose output of a session or an action: in the log, and on the console in verbose mode.
     */
    public static void verbose(Object caller, StringBuffer msg)
    {
        printlnOnLogAndVerbose(msg.toString());
    }

    public static void info(String key)
    {
        info(key, null);
    }

    public static void info(String key, Object[] args)
    {
        println(getString(key, args));
    }

    public static void onlyLogInfo(String key, Object[] args)
    {
        toLog(INFO, getString(key, args));
    }

    /** Shows a warning given by key or as text. */
    public static void warn(String key)
    {
        warn(key, null);
    }

    public static void warn(String key, Object[] args)
    {
        log(WARNING, getString(key, args));
    }

    /** Shows an error given by key or as text. */
    public static void error(String key)
    {
        error(key, null);
    }

    public static void error(String key, Object[] args)
    {
        log(SEVERE, getString(key, args));
    }

    /** Writes the stack trace in the log, and on the console when debugging. */
    public static void printStackTrace(Throwable t)
    {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        if (isDebug())
        {
            System.out.println(trace.toString());
        }
        toLog(FINE, trace.toString());
    }

    /** Writes the message with the current time in the log. */
    public static void logTime(StringBuffer msg)
    {
        toLog(INFO, msg.toString() + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    }

    /**
     * The file name of this run's log, the same for the whole run. Reached through
     * OPatchACL.invokeOLogger.
     */
    private static synchronized String getLogFileName()
    {
        if (logFileName == null)
        {
            logFileName = "opatch" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date()) + ".log";
        }
        return logFileName;
    }

    /** Whether debug output is on. Reached through OPatchACL.invokeOLogger. */
    private static boolean isDebug()
    {
        return "TRUE".equalsIgnoreCase(System.getenv("OPATCH_DEBUG"));
    }

    /** OPatchEnv's verbose mode, which it keeps to its own package. */
    private static boolean isVerbose()
    {
        try
        {
            Method m = OPatchEnv.class.getDeclaredMethod("isVerbose");
            m.setAccessible(true);
            return ((Boolean) m.invoke(null)).booleanValue();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** The run's log file as OPatchEnv knows it, or null while it is not known. */
    private static String getRunLogFile()
    {
        if (OPatchEnv.isLogFileLocationSpecified())
        {
            return OPatchEnv.getSpecifiedLogFileLocation();
        }
        return OPatchEnv.getCmdlineSessionLogFileLocation();
    }

    private static synchronized void toLog(Level level, String msg)
    {
        if (level.intValue() < FINE.intValue() && !isDebug())
        {
            return;
        }
        StringBuffer line = new StringBuffer("[");
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        line.append("] [");
        line.append(level.getName());
        line.append("] ");
        line.append(msg);

        String target = getRunLogFile();
        if (target != null && !target.equals(openLogFile))
        {
            openLog(target);
        }
        if (logWriter == null)
        {
            pending.add(line.toString());
            return;
        }
        logWriter.println(line.toString());
        logWriter.flush();
    }

    /** Opens (appends to) the log file and writes the lines kept so far. */
    private static void openLog(String path)
    {
        if (logWriter != null)
        {
            logWriter.close();
            logWriter = null;
        }
        openLogFile = path;
        try
        {
            File parent = new File(path).getAbsoluteFile().getParentFile();
            if (parent != null)
            {
                parent.mkdirs();
            }
            logWriter = new PrintWriter(new FileWriter(path, true));
        }
        catch (IOException e)
        {
            System.out.println(getString("OUI-67980", new Object[] { path, e.getMessage() }));
            return;
        }
        for (String line : pending)
        {
            logWriter.println(line);
        }
        pending.clear();
        logWriter.flush();
    }
}
