/*
 * Parse error raised for an rsb:continue element found outside an enum or call.
 */
package GarnoRio;

class ContinueOutsideLoopException extends RuleParseException {
  public ContinueOutsideLoopException(RuleElement RuleElement) {
    super("rsb:continue",
          "rsb:continue can only be used within a enum or call",
          RuleElement);
  }
}
