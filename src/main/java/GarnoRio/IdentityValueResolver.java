package GarnoRio;

import java.util.Iterator;
import java.util.List;

class IdentityValueResolver
        extends Formula {

    private static final String IDENTITY_QUERY = "SCOPE_IDENTITY";
    private FreshBooksConnection connection;

    public IdentityValueResolver(FreshBooksConnection cn) {
        super(IDENTITY_QUERY, "String", 0, 0);
        connection = cn;
    }

    @Override
    public String resolve(ExecutionContext context, FunctionExpression expr, String[] fWhere, String[] fCols)
            throws FunctionException {
        String table = connection.lastResultsKey;
        if (table != null && table.length() > 0) {
            // get real key column name
            try {
                // Get the columns of the underlying table
                Iterator it = connection.getColumnsByMode(table, 0).iterator();
                String key;
                ExecutionContext model;
                String currentKey;
                while (it.hasNext()) {
                    model = (ExecutionContext) it.next();
                    // check if current column is declared as the table primary key
                    if (BooleanUtil.isTrue(model.getString("ISKEY"))) {
                        key = model.getString("COLUMN_NAME");
                        if (context.isLowerCase()) {
                            key = key.toLowerCase();
                        }
                        List last = connection.getLastResultsList();
                        // Extract the primary key value here, from the last insert row
                        if ((last != null) && (last.size() > 0)) {
                            return ((ExecutionContext) last.get(0)).getString(key);
                        }
                    }
                }
                // No key value was found.
                return null;
            } catch (Exception e) {
                return null;
            }
        } else {
            // No last results were found to retrieve the identity from
            return null;
        }
    }
}
