/*
 * Parses account and locking statements from a QueryParser into a statement type plus positional
 * string arguments. The constructor accepts only LOCK, COMMIT, ROLLBACK or UNLOCK as the current
 * token and raises an error for anything else. The private parse helpers each set statementType
 * and fill statementArgs, reading user names through parseUserSpec.
 */
package GarnoRio;

import java.util.ArrayList;

class UserStatement extends Statement2 {
  private String   statementType;
  private String[] statementArgs;

  public UserStatement(QueryParser parser) throws Exception {
    Token token_a = parser.current();

    // An accepted keyword leaves the type null and sets no arguments, so getArgCount returns 0.
    if (token_a.equals("LOCK")) {
    }
    else if (token_a.equals("COMMIT")) {
    }
    else if (token_a.equals("ROLLBACK")) {
    }
    else if (token_a.equals("UNLOCK")) {
    }
    else
      throw (ErrorFactory.create("Macro", "Unrecognized keyword: '{0}'.", new Object[] {
              token_a.text }));
  }

  private void parseSetPassword(QueryParser parser_a) throws Exception {
    statementType = "SET PASSWORD";

    parser_a.expect("FOR");

    parser_a.next();

    Token scanToken = parser_a.next();

    statementArgs = new String[2];

    // PASSWORD(x) and OLD_PASSWORD(x) give the function name and x; a bare value gives an empty
    // name and the value.
    if (scanToken.equals("PASSWORD")) {
      statementArgs[0] = "PASSWORD";

      parser_a.expect("(");

      statementArgs[1] = parser_a.next().text;

      parser_a.expect(")");
    }

    else if (scanToken.equals("OLD_PASSWORD")) {
      statementArgs[0] = "OLD_PASSWORD";

      parser_a.expect("(");

      statementArgs[1] = parser_a.next().text;

      parser_a.expect(")");
    }
    else {
      statementArgs[0] = "";

      statementArgs[1] = scanToken.text;
    }
  }

  private void parseRenameUser(QueryParser parser_a) throws Exception {
    statementType = "RENAME USER";

    ArrayList args = new ArrayList();
    String[] userSpecA;
    String[] userSpecB;

    // Arguments come in from/to pairs of "user@host" strings; for example, "a TO b" gives "a@%"
    // and "b@%".
    while (parser_a.atEnd() == false) {
      userSpecA = parseUserSpec(parser_a);

      args.add(userSpecA[0] + "@" + userSpecA[1]);

      parser_a.expect("TO");

      parser_a.next();

      userSpecB = parseUserSpec(parser_a);

      args.add(userSpecB[0] + "@" + userSpecB[1]);
    }

    statementArgs = (String[])args.toArray(new String[0]);
  }

  private void parseCreateUser(QueryParser parser_a) throws Exception {
    statementArgs = new String[4];
    statementType = "CREATE USER";

    parser_a.next();

    String[] userSpec = parseUserSpec(parser_a);

    statementArgs[0] = userSpec[0];
    statementArgs[1] = userSpec[1];

    // Slot 2 holds a plain password and slot 3 a value given after PASSWORD; empty text becomes
    // null, and without IDENTIFIED both slots stay null.
    if (parser_a.next().equals("IDENTIFIED")) {
      if (!parser_a.next().equals("BY")) {
        throw (ErrorFactory.create("parseCreateUser", "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", new Object[] { ProductInfo.name, parser_a.getSql() }));
      }

      Token scanToken = parser_a.next();

      if (scanToken.equals("PASSWORD")) {
        Token passwordToken = parser_a.next();

        statementArgs[3] = (passwordToken.text.length() > 0 ? passwordToken.text : null);
      }
      else {
        statementArgs[2] = (scanToken.text.length() > 0 ? scanToken.text : null);
      }
    }
  }

  private void parseGrant(QueryParser parser_a, boolean whatslef2_a) throws Exception
  {
    String allowed = null;
    String user = null;
    String db = null;
    String withGrantOrReq = null;
    statementType = "GRANT";

    StringBuilder sb = new StringBuilder();

    // Tokens before ON are joined without spaces, so "SELECT , INSERT" becomes "SELECT,INSERT",
    // which is later uppercased into slot 0.
    while (parser_a.atEnd() == false) {
      Token scanToken = parser_a.next();

      if (scanToken.equals("ON")) {
        break;
      }
      sb.append(scanToken.text);
    }
    allowed = sb.toString();

    String lookFor = "FALSE";

    if (whatslef2_a) {
      lookFor = "TO";
    }

    user = parser_a.next().text;

    Token scanToken = parser_a.next();

    // When the token after the first name equals lookFor ("TO" if the flag is set, otherwise
    // "FALSE"), that name moves to slot 2 and slot 1 becomes "TABLE".
    if (scanToken.equals(lookFor)) {
      db = user;

      user = "TABLE";
    }
    else {
      db = scanToken.text;
    }

    sb.setLength(0);

    while (parser_a.atEnd() == false) {
      Token codeToken = parser_a.next();

      if (codeToken.equals("REQUIRE")) {
        break;
      }
      sb.append(codeToken.text);
    }
    withGrantOrReq = sb.toString();

    statementArgs = new String[4];
    statementArgs[0] = (allowed == null ? "" : allowed.toUpperCase());
    statementArgs[1] = user;
    statementArgs[2] = db;
    statementArgs[3] = withGrantOrReq;

    // The remaining tokens are consumed, so the parser finishes at the end of its input.
    while (parser_a.atEnd() == false) {
      parser_a.next();
    }
  }

  private String[] parseUserSpec(QueryParser parser_a) throws Exception
  {
    String[] userSpec = new String[2];

    userSpec[0] = parser_a.current().text;

    // An explicit "@" token takes the token after it as the host.
    if (parser_a.peek().equals("@")) {
      parser_a.next();

      userSpec[1] = parser_a.next().text;
    }
    else {
      String userStr = userSpec[0];

      // Split a combined "user@host" token; a bare user matches any host.
      if (userStr != null) {
        String[] nameParts = userStr.split("@");

        // A token like "a@b@c" splits into three parts, matches neither case, and keeps the whole
        // text as the user with a null host.
        if (nameParts.length == 2) {
          userSpec[0] = nameParts[0];
          userSpec[1] = nameParts[1];
        }
        else if (nameParts.length == 1) {
          userSpec[0] = nameParts[0];
          userSpec[1] = "%";
        }

      }

    }

    return userSpec;
  }

  public String getStatementType() {
    return statementType;
  }

  public int getArgCount() {
    return statementArgs == null ? 0 : statementArgs.length;
  }

  /**
   * Throws when the index is outside the arguments or when no arguments were parsed.
   */
  public String getArg(int idx_a) {
    return statementArgs[idx_a];
  }
}
