package GarnoRio;

/**
 * A select-list item (also an INSERT/UPDATE column, an EXEC parameter or a function argument): its name, table
 * qualifier, alias and kind; value holds the value assigned to it.
 */
public class ColumnRef
{
    public String table;
    public String name;
    public String alias = "";
    public int index;
    public ColumnKind kind = ColumnKind.Column;
    public Object attributes;
    /** The token the name was read from. */
    public Token nameToken;
    public Token value;

    public ColumnRef(String name)
    {
        this.name = name;
        this.nameToken = new Token(name, TokenKind.Identifier);
    }

    public ColumnRef(String table, String name, String alias, Object attributes)
    {
        this(name);
        this.table = table;
        this.alias = alias;
        this.attributes = attributes;
    }

    public ColumnRef copy()
    {
        ColumnRef c = new ColumnRef(table, name, alias, attributes);
        c.index = index;
        c.kind = kind;
        c.nameToken = nameToken;
        c.value = value == null ? null : value.copy();
        return c;
    }

    /** True when the item names no column, so the caller's default column applies. */
    public boolean isDefaultColumn()
    {
        return name == null || name.length() == 0;
    }
}
