package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Carries a patch session to the remote nodes of a cluster home: for each remote node, in the
 * order the run chose, it copies the listed files, removes those to remove, and runs the make
 * list and the remote commands.
 */
public class RacProcessor
{
    /**
     * The nodes that a minimum-downtime run patches first: they are shut down with the local node,
     * the others keep running until the first set is up again.
     */
    public static class MinDowntimeNodeSelection
    {
        private String[] firstNodes;

        public MinDowntimeNodeSelection(String[] firstNodes)
        {
            this.firstNodes = firstNodes == null ? new String[0] : firstNodes;
        }

        /** The remote nodes patched together with the local node. */
        public String[] getFirstNodes()
        {
            return firstNodes;
        }
    }

    private static String remoteShell;

    /**
     * Sets the program that reaches the remote nodes: a command line to which "copy &lt;node&gt;
     * &lt;path&gt;", "remove &lt;node&gt; &lt;path&gt;" or "run &lt;node&gt; &lt;home&gt;
     * &lt;dir&gt; &lt;command&gt;..." is added.
     */
    static void setRemoteShell(String commandLine)
    {
        remoteShell = commandLine;
    }

    /**
     * Brings each remote node, in the order the run chose, to the state of the local home: copies
     * the listed files and folders, removes those to remove (when the home is not shared), runs
     * the makes of the make list there, then the remote commands. In a rolling run of a patch
     * that needs shutdown the user is asked to shut each node down before and to start it up
     * after; in a minimum-downtime run the nodes chosen with the local node, already down, come
     * first, and the user is asked once for the others. -local leaves the remote nodes alone.
     */
    public static void patchRemoteNodes(String oracleHomePath, String[] remoteNodes, Rules.RacPatchOrder order,
        String FP, String DP, String FR, String DR, String MP, String RC, boolean shutdown, String sessionName,
        MinDowntimeNodeSelection selects, boolean apply, boolean rollback, boolean autoRollback, String psRacDir,
        String shutdownMsg, PatchObject[] applyPatchObjects, PatchObject[] rollbackPatchObjects, String localNode,
        boolean shouldPropagate, boolean shouldRemoteRun) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("RacProcessor::patchRemoteNodes() ").append(sessionName);
        buff.append(apply ? " apply" : "").append(rollback ? " rollback" : "").append(autoRollback ? " auto-rollback" : "");
        buff.append(", patches ").append(ids(applyPatchObjects)).append(", rolled back ").append(ids(rollbackPatchObjects));
        OLogger.debug(buff.append(", order ").append(order));
        if (order == Rules.RacPatchOrder.LOCAL || remoteNodes == null || remoteNodes.length == 0)
        {
            OLogger.info("OUI-68402", new Object[] { localNode, psRacDir });
            return;
        }
        List first = new ArrayList();
        List rest = new ArrayList(Arrays.asList(remoteNodes));
        if (order == Rules.RacPatchOrder.MIN_DOWNTIME && selects != null)
        {
            first.addAll(Arrays.asList(selects.getFirstNodes()));
            first.retainAll(rest);
            rest.removeAll(first);
        }
        for (int i = 0; i < first.size(); i++)
        {
            patchNode(oracleHomePath, (String)first.get(i), FP, DP, FR, DR, MP, RC, shouldPropagate, shouldRemoteRun);
        }
        boolean askEach = shutdown && order == Rules.RacPatchOrder.ROLLING;
        boolean askOnce = shutdown && order == Rules.RacPatchOrder.MIN_DOWNTIME && !rest.isEmpty();
        if (askOnce)
        {
            ask(shutdownMsg, "OUI-68403", rest.toString());
        }
        for (int i = 0; i < rest.size(); i++)
        {
            String node = (String)rest.get(i);
            if (askEach)
            {
                ask(shutdownMsg, "OUI-68403", node);
            }
            patchNode(oracleHomePath, node, FP, DP, FR, DR, MP, RC, shouldPropagate, shouldRemoteRun);
            if (askEach)
            {
                ask(null, "OUI-68404", node);
            }
        }
        if (askOnce)
        {
            ask(null, "OUI-68404", rest.toString());
        }
    }

    private static String ids(PatchObject[] pos)
    {
        List ids = new ArrayList();
        for (int i = 0; pos != null && i < pos.length; i++)
        {
            ids.add(pos[i].getPatchID());
        }
        return ids.toString();
    }

    /** Asks the user to act on nodes before going on; a no stops the run. */
    private static void ask(String message, String key, String nodes)
    {
        if (message != null && !message.equals(""))
        {
            OLogger.println(message);
        }
        if (!OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(OLogger.getString(key, new Object[] { nodes }))))
        {
            throw new ExitOPatchException(OLogger.getString("OUI-68405", new Object[] { nodes }));
        }
    }

    private static void patchNode(String oracleHomePath, String node, String FP, String DP, String FR, String DR,
                                  String MP, String RC, boolean shouldPropagate, boolean shouldRemoteRun)
    {
        OLogger.info("OUI-68406", new Object[] { node });
        if (shouldPropagate)
        {
            String[][] lists = { read(DR), read(FR), read(DP), read(FP) };
            for (int l = 0; l < lists.length; l++)
            {
                for (int i = 0; i < lists[l].length; i++)
                {
                    remote(l < 2 ? "remove" : "copy", node, new String[] { lists[l][i] });
                }
            }
            String[] makes = read(MP);
            for (int i = 0; i < makes.length; i++)
            {
                String[] make = makes[i].split("\t", -1);
                File makefile = new File(make[0]);
                remote("run", node, new String[] { oracleHomePath, makefile.getParent(), "make", "-f", makefile.getName(),
                       make.length > 1 ? make[1] : "" });
            }
        }
        String[] commands = shouldRemoteRun ? read(RC) : new String[0];
        for (int i = 0; i < commands.length; i++)
        {
            File script = new File(commands[i]);
            remote("run", node, new String[] { oracleHomePath, script.getParent(), "sh", script.getName(), "apply" });
        }
    }

    /** The entries of a list, none when it is not given. */
    private static String[] read(String list)
    {
        if (list == null)
        {
            return new String[0];
        }
        try
        {
            List lines = Files.readAllLines(new File(list).toPath(), Charset.defaultCharset());
            lines.removeAll(Collections.singleton(""));
            return (String[])lines.toArray(new String[lines.size()]);
        }
        catch (IOException e)
        {
            throw new OPatchException(OLogger.getString("OUI-68401", new Object[] { list }));
        }
    }

    /** Runs the remote shell on a node; an empty last argument is left out. */
    private static void remote(String op, String node, String[] args)
    {
        if (remoteShell == null || remoteShell.trim().equals(""))
        {
            throw new OPatchException(OLogger.getString("OUI-68407"));
        }
        StringBuffer cmd = new StringBuffer(remoteShell).append(" ").append(op).append(" ").append(quote(node));
        for (int i = 0; i < args.length; i++)
        {
            if (i < args.length - 1 || !args[i].equals(""))
            {
                cmd.append(" ").append(quote(args[i]));
            }
        }
        int rc = SystemCall.process(cmd.toString(), null);
        if (rc != 0)
        {
            throw new OPatchException(OLogger.getString("OUI-68408", new Object[] { node, cmd.toString(), String.valueOf(rc) }));
        }
    }

    private static String quote(String s)
    {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
