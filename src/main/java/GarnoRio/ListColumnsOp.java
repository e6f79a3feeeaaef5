/*
 * Operation whose getInfo returns a descriptor declaring connection, table and listpseudocolumns
 * inputs and a wildcard output. execute passes this operation, the context and the connection
 * input's value to ConnectionChecker.check and does nothing else itself.
 */
package GarnoRio;

public class ListColumnsOp extends ProviderOperation implements Operation
{
    public String getInfo() {
        return "<rsb:info desc='Gets the column descriptor for the table specified. Uses the internal cache if applicable.'><input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/><input name=table desc='The table for which to list the columns.' req='true'/><input name=listpseudocolumns desc='Should be listing pseudo column?' value='TRUE, FALSE' def='FALSE'/><output name='*:*' desc='The column listing.'/></rsb:info>";
    }
    
    public void execute(final ExecutionContext2 executionContext2) throws ServiceException {
        ConnectionChecker.check(this, executionContext2, executionContext2.getValue("connection"));
    }
}
