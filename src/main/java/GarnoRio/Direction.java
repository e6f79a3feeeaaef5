package GarnoRio;

/** The sort direction of an ORDER BY item. */
public enum Direction
{
    Asc,
    Desc
}
