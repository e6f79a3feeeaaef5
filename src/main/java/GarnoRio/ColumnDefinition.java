package GarnoRio;

/** A column of CREATE TABLE: name, type, size and scale (-1 when not given), and its constraints. */
public class ColumnDefinition
{
    public String name;
    public String dataType;
    public int size = -1;
    public int scale = -1;
    public boolean nullable = true;
    public boolean isKey;
    public boolean autoIncrement;
    public String defaultValue;

    public int getSize()
    {
        return size;
    }

    /** The script data type of the SQL type (string, int, long, double, decimal, bool, datetime, date, time). */
    public String getScriptType()
    {
        String t = dataType == null ? "" : dataType.toLowerCase();
        if (t.equals("int") || t.equals("integer") || t.equals("smallint") || t.equals("tinyint"))
            return "int";
        if (t.equals("bigint") || t.equals("long"))
            return "long";
        if (t.equals("float") || t.equals("double") || t.equals("real"))
            return "double";
        if (t.equals("decimal") || t.equals("numeric") || t.equals("money"))
            return "decimal";
        if (t.equals("bit") || t.equals("bool") || t.equals("boolean"))
            return "bool";
        if (t.equals("datetime") || t.equals("timestamp") || t.equals("date") || t.equals("time"))
            return t.equals("timestamp") ? "datetime" : t;
        return "string";
    }
}
