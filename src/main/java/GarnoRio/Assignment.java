package GarnoRio;

/** An ORDER BY item: the column (name, and the token it was read from) and the direction. */
public class Assignment
{
    public Token token;
    public String name;
    public Direction direction;

    public Assignment(Token token, Direction direction)
    {
        this.token = token;
        this.name = token.text;
        this.direction = direction;
    }
}
