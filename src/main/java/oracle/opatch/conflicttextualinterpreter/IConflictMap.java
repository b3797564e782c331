package oracle.opatch.conflicttextualinterpreter;

import java.util.HashMap;

/**
 * The relations that an IConflictMapBuilder found between patches, read per patch.
 */
public interface IConflictMap
{
    /**
     * The relations that start at the given patch; every patch the map was built from has an entry.
     */
    NPatchRelations getRelations(IPatch patch);

    HashMap<IPatch, NPatchRelations> getRelationsMap();

    /**
     * True when the map was built against the patches of the home as well as the incoming ones.
     */
    boolean isPohExist();
}
