package GarnoRio;

/** What a select-list item is: a column, a constant, or a function (formula). */
public enum ColumnKind
{
    Column,
    Constant,
    Formula
}
