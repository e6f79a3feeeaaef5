/*
 * Rejects the rsb:pipe keyword: building the statement fails with a compile error, and execute
 * throws a ServiceException that points scripts to rsb:call instead.
 */
package GarnoRio;

public class DeprecatedPipeStatement extends ScriptStatement implements ScriptExecutable, ScriptNode {
   public DeprecatedPipeStatement(final ScriptParser parser) throws ScriptCompileException {
      throw new ScriptCompileException("deprecated", "The rsb:pipe keyword has been deprecated. Please change the script to use rsb:call.", super.location);
   }

   @Override
   public void execute(final ConnectorSource engine) throws ServiceException {
      throw new ServiceException("deprecated", "The rsb:pipe keyword has been deprecated. Please change the script to use rsb:call.");
   }
}
