package GarnoRio;

/** A joined table of a SELECT: the join type (INNER, LEFT OUTER ..., NATURAL for a comma), the table, its alias and the ON condition. */
public class TableSource
{
    public String joinType = "";
    public Token table;
    public String tableName = "";
    public String alias = "";
    public Expression3 condition;
}
