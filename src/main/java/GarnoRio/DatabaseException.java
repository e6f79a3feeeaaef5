package GarnoRio;

/** An error of the MySQL server side, with the error number sent to the client. */
public class DatabaseException extends Exception
{
    private final int code;

    public DatabaseException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
