package GarnoRio;

/** The kinds of the SQL tokens that QueryParser reads. */
public enum TokenKind
{
    Identifier,
    Str,
    UnquotedStr,
    Number,
    Bool,
    Null,
    Operator,
    Comment,
    End
}
