package oracle.opatch.napplyhelper;

import java.util.ArrayList;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.conflicttextualinterpreter.ConflictMapBuilder;
import oracle.opatch.conflicttextualinterpreter.IConflictMap;
import oracle.opatch.conflicttextualinterpreter.IPatch;
import oracle.opatch.conflicttextualinterpreter.NPatchRelation;
import oracle.opatch.conflicttextualinterpreter.Patch;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Checks the incoming patches of a napply against each other: two of them that conflict (on bugs
 * or files) cannot be applied together, and stop the run.
 */
public class CheckIntraConflict
{
    public CheckIntraConflict(NApplyData data)
    {
    }

    /**
     * @return true when the incoming patches do not conflict
     * @throws PrereqFailedException when they do
     */
    public boolean doIntraCheck(String oracleHomePath, NApplyData data) throws PrereqFailedException
    {
        String conflicts = conflictsAmong(data.getPatchesToApply());
        if (conflicts.length() == 0)
        {
            return true;
        }
        throw new PrereqFailedException(OLogger.getString("OUI-67760", new Object[] { conflicts }));
    }

    /**
     * The conflicts among the given patches, one line for each pair; "" when there is none.
     */
    public static String conflictsAmong(OneOffEntry[] patches)
    {
        ArrayList<IPatch> pis = new ArrayList<IPatch>();
        for (int i = 0; i < patches.length; i++)
        {
            pis.add(new Patch(patches[i], false));
        }
        IConflictMap map = ConflictMapBuilder.getInstance().build(pis);
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < pis.size(); i++)
        {
            for (NPatchRelation r : map.getRelations(pis.get(i)).getConflicts())
            {
                if (pis.indexOf(r.to()) > i)
                {
                    buff.append(OLogger.getString("OUI-67759", new Object[] { patches[i].getPatchID(),
                        r.getDef().getDescription(), r.to().getPatchId(), r.getItems() })).append("\n");
                }
            }
        }
        return buff.toString();
    }
}
