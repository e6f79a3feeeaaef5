package GarnoRio;

import java.util.Hashtable;

/**
 * The provider-level settings of the FreshBooks driver (one ProviderProperties, read under several names), the
 * operation/formatter classes registered by name, and the precompiled scripts.
 */
public class ConfigRegistry {

	/** The FreshBooks provider settings, as name=value. */
	static final String[] FRESHBOOKS_SETTINGS = {
		"QueryProcessor=",
		"ParseSql=true",
		"SortTables=true",
		"CanProcessQuery=false",
		"RequiresStatementProcessing=true",
		"UseConnectionPooling=false",
		"UseOAuthForSchemaQuery=false",
		"HasDynamicProperty=false",
		"AllowMultipleSchemas=false",
		"SupportsMultipleSchemas=false",
		"SupportSchemaName=false",
		"CatalogProperty=",
		"SchemaProperty=",
		"CacheKeyProperties=",
		"EnforcePrimaryKeys=",
		"IdentifierOpenQuote=",
		"IdentifierCloseQuote=",
		"PseudoColumns=",
		"IsJoinSupport=false",
		"IsBulkModeSupport=false",
		"MemoryTempDB=false",
		"flexibleschema=false",
		"getschemainops=false",
		"UseMappedInput=false",
		"UseInternalName=false",
		"SupportHierarchyColumns=false",
		"SPResultsIncludeSchema=false",
		"SupportDDL=false",
		"AllowUpdateWithoutKey=false",
		"AllowNonKeyColumnInWhereClause=false",
		"StringFunctions=",
		"NumericFunctions=",
		"TimeDateFunctions=",
	};

	public static final ProviderProperties settings = load(FRESHBOOKS_SETTINGS);
	public static final ProviderProperties properties = settings;
	public static final ProviderProperties defaults = settings;
	public static final ProviderProperties current = settings;
	public static final ProviderProperties instance = settings;
	public static final ProviderProperties h = settings;

	/** Operation or formatter name → class (ClassResolver looks here first). */
	public static final Hashtable<String, Class> registeredClasses = new Hashtable<String, Class>();

	static {
		// the FreshBooks operations the embedded scripts call
		registeredClasses.put("freshbooksadoOAuth", FreshBooksOAuthConnector.class);
		registeredClasses.put("freshbooksadoSelect", ContactLinkBuilder.class);
		registeredClasses.put("freshbooksadoInsert", InsertElement.class);
		registeredClasses.put("freshbooksadoUpdate", UpdateCommand.class);
		registeredClasses.put("freshbooksadoDelete", RowDeleteCommand.class);
		registeredClasses.put("freshbooksadoGetReport", FreshbooksReport.class);
		registeredClasses.put("freshbooksadoTestConnection", TestConnectionOp.class);
		// the engine's own operations: the operation list, the profile and its attributes
		registeredClasses.put("rsbListOperations", OperationLister.class);
		registeredClasses.put(ProfileManager.OPERATION_NAME, ProfileManager.class);
		registeredClasses.put("rsbListProfileAttributes", ProfileAttributeLister.class);
	}

	/** Script file name → precompiled script. */
	public static final Hashtable<String, String> scripts = new Hashtable<String, String>();

	/** Aggregate functions left to the service rather than computed locally. */
	public static String[] exemptNames = new String[0];

	private static ProviderProperties load(String[] entries) {
		ProviderProperties p = new ProviderProperties();
		for (String entry : entries) {
			p.addProperty(entry);
		}
		return p;
	}
}
