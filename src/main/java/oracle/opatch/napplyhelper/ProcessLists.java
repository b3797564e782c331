package oracle.opatch.napplyhelper;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Turns the result of the conflict check into the lists of a napply: the installed patches to
 * roll back automatically (those the incoming patches supersede) and the patches to apply.
 */
public class ProcessLists
{
    public ProcessLists(NApplyData data)
    {
    }

    public void processRollback(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] rollback = data.getRollbackPatches().getAllElements();
        OPatchEnv.setAutoRollbackList(rollback);
        OPatchEnv.setAutoRollbackBackup(rollback.length != 0);
        data.setRollbackFlag(rollback.length != 0);
        data.setHasAutoRollbackMsg(list(rollback));
        if (rollback.length != 0)
        {
            OLogger.println(OLogger.getString("OUI-67770",
                new Object[] { oracleHomePath, ConflictReporter.ids(rollback) }));
        }
    }

    public void processCanGo(NApplyData data)
    {
        OneOffEntry[] canGo = data.getCanGoPatches().getAllElements();
        data.setCanGoFlag(canGo.length != 0);
        data.setProceedList(list(canGo));
    }

    private static String list(OneOffEntry[] entries)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < entries.length; i++)
        {
            buff.append("\n   ").append(entries[i].getPatchID()).append(": ").append(entries[i].getPatchDesc());
        }
        return buff.toString();
    }
}
