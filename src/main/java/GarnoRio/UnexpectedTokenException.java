/*
 * A parse step that consumes one token from the parser and throws a QueryException naming it
 * unless it is the end token; toSql always returns COMMIT.
 */
package GarnoRio;

public class UnexpectedTokenException extends Statement2
{
//#region Constructors
    public UnexpectedTokenException()
    {
    }

    public UnexpectedTokenException(QueryParser qp) throws Exception
    {
        // Consumes the token even when it is the end, so the parser has moved past it afterwards.
        Token tk = qp.nextToken();
        if (!tk.isEnd())
        {
            throw ErrorFactory.create("QueryException", "Unexpected token encountered: [{0}].",
                    new Object[] { tk.text });
        }
    }
//#endregion

    @Override
    public String toSql(FormatOptions options)
    {
        return "COMMIT";
    }
}
