package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;

/**
 * Builds the conflict map of a set of patches: among incoming patches, of incoming patches against
 * the patches of the home, or among the patches of the home.
 */
public interface IConflictMapBuilder
{
    IConflictMap build(String mapFile);

    void generate(String mapFile, IConflictMap map);

    IConflictMap build(Collection<IPatch> pis);

    IConflictMap build(Collection<IPatch> pis, Collection<IPatch> pohs);

    IConflictMap buildOH(Collection<IPatch> pohs);
}
