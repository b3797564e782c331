package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.Collection;

import oracle.opatch.OneOffEntry;

/**
 * The relations of the incoming patches (rows) to the installed patches (columns), and what they
 * mean for the run: an incoming patch that is a duplicate or a subset of an installed one, or that
 * another incoming patch supersedes (a worse patch), is not needed; one in conflict with an
 * installed patch must be merged with it, unless conflicts are forced, when the installed patch is
 * rolled back; the others can go now, and the installed patches they supersede are rolled back.
 * The result is FAILED while a patch is to be merged.
 */
public class ConflictMatrixOutput extends PrereqResult
{
    /**
     * The relation of a row to a column, in order of precedence: of several relations of a pair,
     * the last one in this order stands.
     */
    public enum ConflictType
    {
        NONE, FILE_CONFLICT, BUG_CONFLICT, BUG_SUPERSET, SUPERSET, BUG_SUBSET, SUBSET, DUPLICATE
    }

    private OneOffEntry[] rows;
    private OneOffEntry[] columns;
    private ConflictType[][] types;
    private Collection<String> worse;
    private ArrayList toBeMerged = new ArrayList();
    private ArrayList canGo = new ArrayList();
    private ArrayList notNeeded = new ArrayList();
    private ArrayList rollback = new ArrayList();

    /**
     * @param worse the unique IDs of the incoming patches that another incoming patch supersedes
     * @param force true to resolve a conflict by rolling back the installed patch
     * @param details the report of the relations
     */
    public ConflictMatrixOutput(OneOffEntry[] rows, OneOffEntry[] columns, ConflictType[][] types,
        Collection<String> worse, boolean force, String details)
    {
        super(ExecuteStatus.PASSED, details);
        this.rows = rows;
        this.columns = columns;
        this.types = types;
        this.worse = worse;
        for (int i = 0; i < rows.length; i++)
        {
            ConflictType best = ConflictType.NONE;
            boolean conflict = false;
            for (int j = 0; j < columns.length; j++)
            {
                best = types[i][j].compareTo(best) > 0 ? types[i][j] : best;
                conflict = conflict || isConflict(types[i][j]);
            }
            if (worse.contains(rows[i].getID()) || best.compareTo(ConflictType.BUG_SUBSET) >= 0)
            {
                notNeeded.add(rows[i]);
            }
            else if (conflict && !force)
            {
                toBeMerged.add(rows[i]);
            }
            else
            {
                canGo.add(rows[i]);
                for (int j = 0; j < columns.length; j++)
                {
                    if (types[i][j].compareTo(ConflictType.NONE) > 0 && !rollback.contains(columns[j]))
                    {
                        rollback.add(columns[j]);
                    }
                }
            }
        }
        if (!toBeMerged.isEmpty())
        {
            result = ExecuteStatus.FAILED;
        }
    }

    public static boolean isConflict(ConflictType type)
    {
        return type == ConflictType.FILE_CONFLICT || type == ConflictType.BUG_CONFLICT;
    }

    public OneOffEntry[] getListOfPatchesToBeMerged()
    {
        return toArray(toBeMerged);
    }

    public OneOffEntry[] getListOfPatchesThatCanGoNow()
    {
        return toArray(canGo);
    }

    /**
     * The unique IDs of the incoming patches that another incoming patch supersedes.
     */
    public Collection<String> getListOfWorsePatches()
    {
        return worse;
    }

    public OneOffEntry[] getListOfPatchesNotNeeded()
    {
        return toArray(notNeeded);
    }

    /**
     * The installed patches that the patches that can go supersede, or, when conflicts are forced,
     * conflict with.
     */
    public OneOffEntry[] getListOfPatchesThatNeedToBeRollback()
    {
        return toArray(rollback);
    }

    public int getRowLength()
    {
        return rows.length;
    }

    public int getColumnLength()
    {
        return columns.length;
    }

    public String getRowPatchID(int row, int column)
    {
        return rows[row].getID();
    }

    public String getColumnPatchID(int row, int column)
    {
        return columns[column].getID();
    }

    public ConflictType getConflictType(int row, int column)
    {
        return types[row][column];
    }

    private static OneOffEntry[] toArray(ArrayList list)
    {
        return (OneOffEntry[])list.toArray(new OneOffEntry[list.size()]);
    }
}
