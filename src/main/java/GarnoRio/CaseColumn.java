package GarnoRio;

import java.util.Vector;

/** A CASE WHEN ... THEN ... [ELSE ...] END select item: conditions[i] gives results[i]. */
public class CaseColumn extends ColumnRef
{
    public Vector conditions = new Vector();
    public Vector results = new Vector();
    public ColumnRef elseResult;

    public CaseColumn(String name)
    {
        super(name);
    }
}
