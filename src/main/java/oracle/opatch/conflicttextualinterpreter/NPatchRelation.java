package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;

/**
 * One relation of a ConflictMap: from() stands in relation getDef() to to(). The items are the bugs
 * or files the relation rests on (often empty for a declared relation).
 */
public class NPatchRelation
{
    private IPatch from;
    private IPatch to;
    private NPatchRelationDefinition.RelationDefinition def;
    private ArrayList items;

    public NPatchRelation(IPatch from, IPatch to, NPatchRelationDefinition.RelationDefinition def, ArrayList items)
    {
        this.from = from;
        this.to = to;
        this.def = def;
        this.items = (items == null) ? new ArrayList() : items;
    }

    public IPatch from()
    {
        return from;
    }

    public IPatch to()
    {
        return to;
    }

    public NPatchRelationDefinition.RelationDefinition getDef()
    {
        return def;
    }

    /**
     * The shared bug numbers of a bug relation, or the shared file paths of a file conflict.
     */
    public ArrayList getItems()
    {
        return items;
    }
}
