/*
 * Builds a fixed, in-memory catalog of XML script texts once, at class load, grouped by service
 * name, and hands out small registry objects that look those scripts up by name. The static
 * initializer registers a single service. Its inner table maps 27 uppercase script names, 25
 * ending in .RSD and 2 in .RSB, to their texts. The factory methods uppercase the requested
 * service name and point a new registry's scripts field at the matching inner table, or leave it
 * empty. Lookups and listings read only that table and uppercase each requested name, so any
 * letter case reaches a stored key.
 */
package GarnoRio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registry of script texts for one service. Instances come only from the static factories, because
 * the constructor is private. An instance holds nothing but the scripts table it is given, so two
 * registries for the same service see the same entries. No method of the class adds or removes
 * entries after the static initializer finishes, so the catalog any instance reads is fixed for
 * the life of the class.
 */
public class ScriptRegistry {
  /**
   * Outer table from uppercase service name to that service's table, which in turn maps uppercase
   * script names to script texts. It is created and filled only inside the static initializer. The
   * JVM runs that block once, before any factory method can return, so readers never see it half
   * built. Hashtable rejects null keys and null values, so every name and text put here must be
   * non-null.
   */
  private static Hashtable<String, Hashtable<String,String>> services;
  
  static {
    // Created before any inner table exists, so the put that follows has somewhere to go. Only
    // this static block writes to it.
    services = new Hashtable<String, Hashtable<String,String>>();
    
    // Inner table for the one service registered here. Every script below goes into it under an
    // uppercase name that keeps its .RSD or .RSB suffix. getScript uppercases the caller's name
    // and looks for exactly that key, so a lowercase key added here could never be found.
    Hashtable<String,String> fbHash = new Hashtable<String,String>();
    // The inner table is linked in while still empty. put stores the reference, not a copy, so the
    // entries added afterwards are visible through services without a second put. The key is
    // uppercased here, giving FRESHBOOKS, because forService uppercases the name it receives; a
    // mixed-case key would leave the service unreachable.
    services.put("FreshBooks".toUpperCase(), fbHash);

    // Reused holder for each script text in turn. Each put stores the String reference current at
    // that moment, and Strings are immutable. Reassigning the variable for the next script
    // therefore leaves the earlier entries unchanged.
    String writingscript;
    
    // Categories table: three string columns, all marked readonly. CategoryId is the key and the
    // only searchable column, and Name is marked required. Each internalname pairs the public
    // column with a lower-case underscore form, for example CategoryId with category_id and
    // ParentId with parent_id. Rows@Next is declared as an input for paging. After setting
    // tableName and itemName, the script binds GET, POST, MERGE and DELETE to the Select, Insert,
    // Update and Delete operations. Each block names its output toout and pushes that same item,
    // so the two names must change together.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Categories\"" + 
      "    desc=\"A list of categories associated with a FreshBooks account.  Only the master account can update and delete categories.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"CategoryId\"  xs:type=\"string\"  readonly=\"true\"  key=\"true\"        other:internalname=\"category_id\"  other:searchable=\"true\"   desc=\"The unique identifier of a category.\"/>" + 
      "    <attr  name=\"Name\"        xs:type=\"string\"  readonly=\"true\"  required=\"true\"   other:internalname=\"name\"         other:searchable=\"false\"  desc=\"The name associated with a category.\"/>" + 
      "    <attr  name=\"ParentId\"    xs:type=\"string\"  readonly=\"true\"  required=\"false\"  other:internalname=\"parent_id\"    other:searchable=\"false\"  desc=\"The Id of the parent category containing a returned category.\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  " +
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" +
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as CATEGORIES.RSD. Hashtable.put replaces any earlier value under the same key, so a
    // later script registered under this name would silently take this one's place instead of
    // sitting beside it.
    fbHash.put("CATEGORIES.RSD", writingscript);

    // ClientDetails report: five readonly string columns. Each has an internalname and also an
    // internalxpath built from the balances_balance prefix, for example balances_balance_total for
    // total. Besides Rows@Next it takes a client_id input. There is only a GET block, and it calls
    // GetReport instead of Select. Unlike the other reports it sets both repeatelement and
    // subrepeatelement; the second extends the first path with balances/balance, so rows come from
    // the inner repeating element. No column carries a key attribute.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"ClientDetails\"" + 
      "    desc=\"A list of client details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"client_id\"       xs:type=\"string\"  readonly=\"true\"  required=\"false\"   other:internalname=\"client_id\"        other:internalxpath=\"balances_balance_client_id\"     other:searchable=\"true\"   desc=\"\"/>" + 
      "    <attr  name=\"total\"           xs:type=\"string\"  readonly=\"true\"  required=\"false\"   other:internalname=\"total\"            other:internalxpath=\"balances_balance_total\"         other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"paid\"            xs:type=\"string\"  readonly=\"true\"  required=\"false\"   other:internalname=\"paid\"             other:internalxpath=\"balances_balance_paid\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"outstanding\"     xs:type=\"string\"  readonly=\"true\"  required=\"false\"   other:internalname=\"outstanding\"      other:internalxpath=\"balances_balance_outstanding\"   other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"currency_code\"   xs:type=\"string\"  readonly=\"true\"  required=\"false\"   other:internalname=\"currency_code\"    other:internalxpath=\"balances_balance_currency_code\" other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"client_id\"  xs:type=\"string\"  desc=\"\"/>" + 

      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  <rsb:set attr=\"subrepeatelement\" value=\"/response/reports/report/balances/balance/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Registered under CLIENTDETAILS.RSD. getScript uppercases the whole name, suffix included, so
    // ClientDetails.rsd and clientdetails.RSD both reach it. The bare name ClientDetails does not,
    // because the stored key keeps the suffix.
    fbHash.put("CLIENTDETAILS.RSD", writingscript);
 
    // Clients table, the widest writable table here. ClientId is the readonly key, Email is the
    // only required column, and ClientId, Email, Username and Updated are searchable. Credit is a
    // double and Updated a datetime; every other column is a string. Credit, CreditAggregate, Url,
    // AuthUrl, the three Links columns, Updated and Folder are readonly, while the name, address,
    // phone and VAT fields are writable. Address columns map to p_ and s_ internal names, for
    // example PrimaryCity to p_city and SecondaryCity to s_city. GET, POST, MERGE and DELETE call
    // the four standard operations.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Clients\"" + 
      "    desc=\"A list of clients stored in FreshBooks. Staff can view and edit clients they are assigned to.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"ClientId\"          xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"client_id\"          other:searchable=\"true\"   desc=\"The unique identifier of a client.\"/>" + 
      "    <attr  name=\"FirstName\"         xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"first_name\"         other:searchable=\"false\"  desc=\"The primary first name associated with a client.\"/>" + 
      "    <attr  name=\"LastName\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"last_name\"          other:searchable=\"false\"  desc=\"The primary last name associated with a client.\"/>" + 
      "    <attr  name=\"Organization\"      xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"organization\"       other:searchable=\"false\"  desc=\"The organization name for a client.\"/>" + 
      "    <attr  name=\"Email\"             xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"email\"              other:searchable=\"true\"   desc=\"The primary email address for a client.\"/>" + 
      "    <attr  name=\"Username\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"username\"           other:searchable=\"true\"   desc=\"The username associated with a client.\"/>" + 
      "    <attr  name=\"Password\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"password\"           other:searchable=\"false\"  desc=\"The password associated with a client.\"  />" + 
      "    <attr  name=\"ContactAggregate\"  xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"contacts\"           other:searchable=\"false\"  desc=\"An aggregate containing additional contact information about a client.  See the help file for the Clients table for more details.\"/>" + 
      "    <attr  name=\"WorkPhone\"         xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"work_phone\"         other:searchable=\"false\"  desc=\"The business phone number for a client.\"/>" + 
      "    <attr  name=\"HomePhone\"         xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"home_phone\"         other:searchable=\"false\"  desc=\"The home phone number for a client.\"/>" + 
      "    <attr  name=\"Mobile\"            xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"mobile\"             other:searchable=\"false\"  desc=\"The mobile phone number for a client.\"/>" + 
      "    <attr  name=\"Fax\"               xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"fax\"                other:searchable=\"false\"  desc=\"The fax number for a with a client.\"/>" + 
      "    <attr  name=\"Language\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"language\"           other:searchable=\"false\"  desc=\"The default language for a client.\"/>" + 
      "    <attr  name=\"CurrencyCode\"      xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"currency_code\"      other:searchable=\"false\"  desc=\"The default currency for a client.\"/>" + 
      "    <attr  name=\"Credit\"            xs:type=\"double\"    readonly=\"true\"   required=\"false\"  other:internalname=\"credit\"             other:searchable=\"false\"  desc=\"The credit amount attached to a client.\"/>" + 
      "    <attr  name=\"CreditAggregate\"   xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"credits\"            other:searchable=\"false\"  desc=\"An aggregate containing information about credits for a client. This field is read-only.\" />" + 
      "    <attr  name=\"Notes\"             xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"notes\"              other:searchable=\"false\"  desc=\"A custom internal note for a client.\"/>" + 
      "    <attr  name=\"PrimaryStreet1\"    xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_street1\"          other:searchable=\"false\"  desc=\"The first line of a primary street address for a client.\"/>" + 
      "    <attr  name=\"PrimaryStreet2\"    xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_street2\"          other:searchable=\"false\"  desc=\"The second line of a primary street address for a client.\"      />" + 
      "    <attr  name=\"PrimaryCity\"       xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_city\"             other:searchable=\"false\"  desc=\"The primary city for a client.\"     />" + 
      "    <attr  name=\"PrimaryState\"      xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_state\"            other:searchable=\"false\"  desc=\"The primary state or province for a client.\"     />" + 
      "    <attr  name=\"PrimaryCountry\"    xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_country\"          other:searchable=\"false\"  desc=\"The primary country for a client.\"     />" + 
      "    <attr  name=\"PrimaryCode\"       xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_code\"             other:searchable=\"false\"  desc=\"The primary Postal/ZIP code for a client.\"     />" + 
      "    <attr  name=\"SecondaryStreet1\"  xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"s_street1\"          other:searchable=\"false\"  desc=\"The first line of a secondary street address for a client.\"     />" + 
      "    <attr  name=\"SecondaryStreet2\"  xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"s_street2\"          other:searchable=\"false\"  desc=\"The second line of a secondary street address for a client.\"     />" + 
      "    <attr  name=\"SecondaryCity\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"s_city\"             other:searchable=\"false\"  desc=\"The secondary city for a client.\"     />" + 
      "    <attr  name=\"SecondaryState\"    xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"s_state\"            other:searchable=\"false\"  desc=\"The secondary state or province for a client.\"     />" + 
      "    <attr  name=\"SecondaryCountry\"  xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"s_country\"          other:searchable=\"false\"  desc=\"The secondary country for a client.\"    />" + 
      "    <attr  name=\"SecondaryCode\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"s_code\"             other:searchable=\"false\"  desc=\"The secondary Postal/ZIP code for a client.\"     />" + 
      "    <attr  name=\"Url\"               xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"url\"                other:searchable=\"false\"  desc=\"The Url for a client. This value is deprecated in favor of LinksClientView.\"     />" + 
      "    <attr  name=\"AuthUrl\"           xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"auth_url\"           other:searchable=\"false\"  desc=\"The auth_url for a client. This value is deprecated in favor of LinksView.\"      />" + 
      "    <attr  name=\"LinksClientView\"   xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_client_view\"  other:searchable=\"false\"  desc=\"Client view for a link to a client.\"/>" + 
      "    <attr  name=\"LinksView\"         xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_view\"         other:searchable=\"false\"  desc=\"View for a link to a client.\"/>" + 
      "    <attr  name=\"LinksStatement\"    xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_statement\"    other:searchable=\"false\"  desc=\"Statement for a link to a client.\"/>" + 
      "    <attr  name=\"VatName\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"vat_name\"           other:searchable=\"false\"  desc=\"The VAT name associated with a client.\"/>" + 
      "    <attr  name=\"VatNumber\"         xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"vat_number\"         other:searchable=\"false\"  desc=\"The VAT number associated with a client.\"/>" + 
      "    <attr  name=\"Updated\"           xs:type=\"datetime\"  readonly=\"true\"   required=\"false\"  other:internalname=\"updated\"            other:searchable=\"true\"   desc=\"A time value representing the last time the client was updated.\"/>" + 
      "    <attr  name=\"Folder\"            xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"folder\"             other:searchable=\"false\"  desc=\"The folder category for the client.\"/>" + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"clients\"/>" + 
      "  <rsb:set attr=\"itemName\"  value=\"client\"/>" + 
      "     " +
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "   <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as CLIENTS.RSD. Keys differ only by their stem, so CLIENTS.RSD and CLIENTDETAILS.RSD
    // are separate entries even though both describe client data.
    fbHash.put("CLIENTS.RSD", writingscript);

    // Contractors table. ContractorId is the readonly, searchable key, and no column is required.
    // Status is readonly, Rate is a double, and ProjectAggregate maps to the internal name
    // projects. This is one of two scripts whose GET block sets RepeatElement itself, here to the
    // contractors/contractor path under response, before calling Select. The other is Staff. The
    // POST, MERGE and DELETE blocks keep the standard pattern without that setting.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Contractors\"" + 
      "    desc=\"A list of contractors associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"ContractorId\"        xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"contractor_id\"     other:searchable=\"true\"   desc=\"The unique identifier for a contractor.\"/>" + 
      "    <attr  name=\"Name\"                xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"name\"              other:searchable=\"false\"  desc=\"The user name associated with a contractor.\"/>" + 
      "    <attr  name=\"Email\"               xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"email\"             other:searchable=\"false\"  desc=\"The email address of a contractor.\"/>" + 
      "    <attr  name=\"Status\"              xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"status\"            other:searchable=\"false\"  desc=\"The status of a contractor. (Invited or Accepted)\"/>" + 
      "    <attr  name=\"Rate\"                xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"rate\"              other:searchable=\"false\"  desc=\"The billing rate associated with a contractor.\"/>" + 
      "    <attr  name=\"TaskId\"              xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"task_id\"           other:searchable=\"false\"  desc=\"The unique identifier for a task assigned to a contractor.\"/>" + 
      "    <attr  name=\"ProjectAggregate\"    xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"projects\"          other:searchable=\"false\"  desc=\"An aggregate containing additional project information about a contractor.  See the help file for the Contractors table for more details.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"contractors\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"contractor\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:set attr=\"RepeatElement\" value=\"/response/contractors/contractor\"/>" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as CONTRACTORS.RSD. A new table is added by the same two steps inside this static
    // block: assign the text, then put it under its uppercase name with the suffix. No method adds
    // scripts later.
    fbHash.put("CONTRACTORS.RSD", writingscript);
    
    // EstimateDetails report: currency_code as a string and estimated, accepted and invoiced as
    // doubles, all readonly, none searchable and none keyed. Besides Rows@Next it takes three
    // filter inputs: a string client_id and the datetimes date_from and date_to. It sets
    // repeatelement to the report element path and has no subrepeatelement. Data is reached only
    // through GET, which calls GetReport.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"EstimateDetails\"" + 
      "    desc=\"A list of estimate details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"currency_code\"    xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"currency_code\"     other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"estimated\"        xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"estimated\"         other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"accepted\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"accepted\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"invoiced\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"invoiced\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"client_id\"  xs:type=\"string\"    desc=\"\"/>" + 
      "    <input name=\"date_from\"  xs:type=\"datetime\"  desc=\"\"/>" + 
      "    <input name=\"date_to\"    xs:type=\"datetime\"  desc=\"\"/>" +
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as ESTIMATEDETAILS.RSD, beside ESTIMATES.RSD. The two are independent entries with
    // different columns and different operations.
    fbHash.put("ESTIMATEDETAILS.RSD", writingscript);

    // Estimates table. EstimateId is the key and Number an int, both readonly; StaffId, Folder,
    // Amount, Url, AuthUrl and the two Links columns are also readonly. No column is required, and
    // EstimateId, ClientId, Folder and Date are searchable. Address columns use a short P prefix,
    // so PCity maps to p_city; Clients and Invoices spell the same internal name PrimaryCity.
    // LineAggregate maps to line and ContactAggregate to contacts. The four method blocks follow
    // the standard pattern.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Estimates\"" + 
      "    desc=\"A list of estimates found in FreshBooks. Staff can only access estimates for their assigned clients.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"EstimateId\"         xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"estimate_id\"        other:searchable=\"true\"   desc=\"The unique identifier for an estimate.\"/>" + 
      "    <attr  name=\"Number\"             xs:type=\"int\"       readonly=\"true\"   required=\"false\"  other:internalname=\"number\"             other:searchable=\"false\"  desc=\"The number associated with an estimate.\"/>" + 
      "    <attr  name=\"ClientId\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"client_id\"          other:searchable=\"true\"   desc=\"The Id for a client associated with an estimate.\"/>" + 
      "    <attr  name=\"ContactAggregate\"   xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"contacts\"           other:searchable=\"false\"  desc=\"An aggregate containing contact information associated with an estimate.  See the help file for the Estimates table for more information on inserting and updating to this field.\"/>" + 
      "    <attr  name=\"StaffId\"            xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"staff_id\"           other:searchable=\"false\"  desc=\"The Id for a staff member associated with an estimate.\"/>" + 
      "    <attr  name=\"Organization\"       xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"organization\"       other:searchable=\"false\"  desc=\"The organization of the client associated with an estimate.\"/>" + 
      "    <attr  name=\"FirstName\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"first_name\"         other:searchable=\"false\"  desc=\"The first name of the client associated with an estimate.\"/>" + 
      "    <attr  name=\"LastName\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"last_name\"          other:searchable=\"false\"  desc=\"The last name of the client associated with an estimate.\"/>" + 
      "    <attr  name=\"PStreet1\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_street1\"          other:searchable=\"false\"  desc=\"The first line of a primary street address for the client associated with an estimate.\"/>" + 
      "    <attr  name=\"PStreet2\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_street2\"          other:searchable=\"false\"  desc=\"The second line of a primary street address for the client associated with an estimate.\"/>" + 
      "    <attr  name=\"PCity\"              xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_city\"             other:searchable=\"false\"  desc=\"The city of the primary address for the client associated with an estimate.\"/>" + 
      "    <attr  name=\"PState\"             xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_state\"            other:searchable=\"false\"  desc=\"The state of the primary address for the client associated with an estimate.\"/>" + 
      "    <attr  name=\"PCountry\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_country\"          other:searchable=\"false\"  desc=\"The country of the primary address for the client associated with an estimate.\"/>" + 
      "    <attr  name=\"PCode\"              xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_code\"             other:searchable=\"false\"  desc=\"The postal/ZIP code of the primary address for the client associated with an estimate.\"/>" + 
      "    <attr  name=\"VatName\"            xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"vat_name\"           other:searchable=\"false\"  desc=\"The VAT name associated with an estimate.\"/>" + 
      "    <attr  name=\"VatNumber\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"vat_number\"         other:searchable=\"false\"  desc=\"The VAT number associated with an estimate.\"/>" + 
      "    <attr  name=\"PONumber\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"po_number\"          other:searchable=\"false\"  desc=\"The purchase order number associated with an estimate.\"/>" + 
      "    <attr  name=\"Status\"             xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"status\"             other:searchable=\"false\"  desc=\"The status of an estimate.\"/>" + 
      "    <attr  name=\"Folder\"             xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"folder\"             other:searchable=\"true\"   desc=\"The folder associated with an estimate.\"/>" + 
      "    <attr  name=\"Amount\"             xs:type=\"double\"    readonly=\"true\"   required=\"false\"  other:internalname=\"amount\"             other:searchable=\"false\"  desc=\"The amount associated with an estimate.\"/>" + 
      "    <attr  name=\"CurrencyCode\"       xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"currency_code\"      other:searchable=\"false\"  desc=\"The currency code associated with an estimate.\"/>" + 
      "    <attr  name=\"Language\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"language\"           other:searchable=\"false\"  desc=\"The language associated with an estimate.\"/>" + 
      "    <attr  name=\"Date\"               xs:type=\"datetime\"  readonly=\"false\"  required=\"false\"  other:internalname=\"date\"               other:searchable=\"true\"   desc=\"The date of an estimate.\"/>" + 
      "    <attr  name=\"Notes\"              xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"notes\"              other:searchable=\"false\"  desc=\"A custom note associated with an estimate.\"/>" + 
      "    <attr  name=\"Terms\"              xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"terms\"              other:searchable=\"false\"  desc=\"The terms of an estimate.\"/>" + 
      "    <attr  name=\"Discount\"           xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"discount\"           other:searchable=\"false\"  desc=\"A discount value associated with an estimate.\"/>" + 
      "    <attr  name=\"Url\"                xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"url\"                other:searchable=\"false\"  desc=\"The URL associated with an estimate. This field is deprecated in favor of the LinksClientView field below.\"/>" + 
      "    <attr  name=\"AuthUrl\"            xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"auth_url\"           other:searchable=\"false\"  desc=\"The auth URL associated with an estimate.  This field is deprecated in favor of the LinksView field below.\"/>" + 
      "    <attr  name=\"LinksClientView\"    xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_client_view\"  other:searchable=\"false\"  desc=\"Client view for a link to an estimate.\"/>" + 
      "    <attr  name=\"LinksView\"          xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_view\"         other:searchable=\"false\"  desc=\"View for a link to an estimate.\"/>" + 
      "    <attr  name=\"LineAggregate\"      xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"line\"               other:searchable=\"false\"  desc=\"An aggregate of lines associated with an estimate.  See the help for the Estimates table for more information on inserting and updating to this field.\"/>" +
      "    " +
      "    <input name=\"Rows@Next\"          desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" +
      "  <rsb:set attr=\"tableName\" value =\"estimates\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"estimate\"/>" +
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as ESTIMATES.RSD. Like every key in the inner table it is already uppercase, the same
    // form getScript produces from a caller's name.
    fbHash.put("ESTIMATES.RSD", writingscript);
    
    // ExpenseDetails report with four readonly double columns: unbilled, invoiced, recouped and
    // internal. It takes the same three filter inputs as EstimateDetails: client_id, date_from and
    // date_to. It sets repeatelement to the report path and offers only a GET block calling
    // GetReport.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"ExpenseDetails\"" + 
      "    desc=\"A list of expense details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"unbilled\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"unbilled\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"invoiced\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"invoiced\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"recouped\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"recouped\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"internal\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"internal\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"client_id\"  xs:type=\"string\"  desc=\"\"/>" + 
      "    <input name=\"date_from\"  xs:type=\"datetime\"  desc=\"\"/>" + 
      "    <input name=\"date_to\"    xs:type=\"datetime\"  desc=\"\"/>" + 
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as EXPENSEDETAILS.RSD. The GroupByDate variant registered next uses its own key, so
    // it does not replace this entry.
    fbHash.put("EXPENSEDETAILS.RSD", writingscript);

    // Same columns, inputs, repeatelement and GET-only GetReport call as ExpenseDetails, plus year
    // and month string columns that tie each row to a period. Apart from those two columns, only
    // the info title differs.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"ExpenseDetailsGroupByDate\"" + 
      "    desc=\"A list of expense details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"unbilled\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"unbilled\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"invoiced\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"invoiced\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"recouped\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"recouped\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"internal\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"internal\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"year\"             xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"year\"              other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"month\"            xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"month\"             other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"client_id\"  xs:type=\"string\"  desc=\"\"/>" + 
      "    <input name=\"date_from\"  xs:type=\"datetime\"  desc=\"\"/>" + 
      "    <input name=\"date_to\"    xs:type=\"datetime\"  desc=\"\"/>" + 
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as EXPENSEDETAILSGROUPBYDATE.RSD. Listing the registry returns this name as it stands
    // here, uppercase and with its suffix.
    fbHash.put("EXPENSEDETAILSGROUPBYDATE.RSD", writingscript);
    
    // Expenses table. ExpenseId is the readonly key, and StaffId, CategoryId and Amount are the
    // three required columns. ExpenseId, ClientId, Date and Folder are searchable, and Vendor and
    // Folder are readonly. Two tax slots are modelled as parallel triples: Tax1Name, Tax1Percent,
    // Tax1Amount and Tax2Name, Tax2Percent, Tax2Amount, with the percent and amount columns typed
    // double. All four method blocks are present.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Expenses\"" + 
      "    desc=\"A list of expenses for the FreshBooks account.  Staff can only access expenses that belong to them or are associated with clients they are assigned to.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"ExpenseId\"    xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"expense_id\"        other:searchable=\"true\"   desc=\"The unique identifier for an expense.\"/>" + 
      "    <attr  name=\"StaffId\"      xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"staff_id\"          other:searchable=\"false\"  desc=\"The Id of the staff member associated with an expense.\"/>" + 
      "    <attr  name=\"CategoryId\"   xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"category_id\"       other:searchable=\"false\"  desc=\"The Id of the category associated with an expense.\"/>" + 
      "    <attr  name=\"ProjectId\"    xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"project_id\"        other:searchable=\"false\"  desc=\"The Id of the project associated with an expense.\"/>" + 
      "    <attr  name=\"ClientId\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"client_id\"         other:searchable=\"true\"   desc=\"The Id of the client associated with an expense.\"/>" + 
      "    <attr  name=\"Amount\"       xs:type=\"double\"    readonly=\"false\"  required=\"true\"   other:internalname=\"amount\"            other:searchable=\"false\"  desc=\"The cost amount associated with an expense.\"/>" + 
      "    <attr  name=\"Date\"         xs:type=\"datetime\"  readonly=\"false\"  required=\"false\"  other:internalname=\"date\"              other:searchable=\"true\"   desc=\"The date of an expense.\"/>" + 
      "    <attr  name=\"Notes\"        xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"notes\"             other:searchable=\"false\"  desc=\"A custom note for an expense.\"/>" + 
      "    <attr  name=\"Vendor\"       xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"vendor\"            other:searchable=\"false\"  desc=\"The vendor associated with an expense.\"/>" + 
      "    <attr  name=\"Status\"       xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"status\"            other:searchable=\"false\"  desc=\"The status associated with an expense.\"/>" + 
      "    <attr  name=\"Folder\"       xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"folder\"            other:searchable=\"true\"   desc=\"The folder associated with an expense.\"/>" + 
      "    <attr  name=\"Tax1Name\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"tax1_name\"         other:searchable=\"false\"  desc=\"The primary tax name associated with an expense.\"/>" + 
      "    <attr  name=\"Tax1Percent\"  xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"tax1_percent\"      other:searchable=\"false\"  desc=\"The primary tax percent associated with an expense.\"/>" + 
      "    <attr  name=\"Tax1Amount\"   xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"tax1_amount\"       other:searchable=\"false\"  desc=\"The primary tax amount associated with an expense.\"/>" + 
      "    <attr  name=\"Tax2Name\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"tax2_name\"         other:searchable=\"false\"  desc=\"The secondary tax name associated with an expense.\"/>" + 
      "    <attr  name=\"Tax2Percent\"  xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"tax2_percent\"      other:searchable=\"false\"  desc=\"The secondary tax percent associated with an expense.\"/>" + 
      "    <attr  name=\"Tax2Amount\"   xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"tax2_amount\"       other:searchable=\"false\"  desc=\"The secondary tax amount associated with an expense.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"expenses\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"expense\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as EXPENSES.RSD. Three names now share the stem EXPENSE, and only an exact match
    // after uppercasing selects one of them.
    fbHash.put("EXPENSES.RSD", writingscript);

    //GATEWAY
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
       "  <rsb:info title=\"Gateway\"" + 
       "    desc=\"A list of staff associated with a FreshBooks account.\">" + 
       "    " + 
       "    <!-- Column definitions -->" + 
       "    <attr  name=\"Name\"                       xs:type=\"string\"   readonly=\"true\"  required=\"false\"  other:internalname=\"name\"              other:searchable=\"false\"  desc=\"Name of a gateway.\"/>" +
       "    <attr  name=\"AutobillCapable\"            xs:type=\"boolean\"  readonly=\"true\"  required=\"false\"  other:internalname=\"autobill_capable\"  other:searchable=\"true\"   desc=\"Set to 1 to filter by autobill capable gateways.\"/>" + 
       "    " + 
       "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
       "  </rsb:info>" +
       "  <rsb:set attr=\"tableName\" value =\"gateways\"/>" + 
       "  <rsb:set attr=\"itemName\" value=\"gateway\"/>" +
       "  " + 
       "  <rsb:script method=\"GET\">" + 
       "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
       "      <rsb:push item=\"toout\"/>" + 
       "    </rsb:call>" + 
       "  </rsb:script>" + 
       " </rsb:script>";

    // Stores the Gateway script assigned just above as GATEWAY.RSD. It has two readonly columns,
    // Name and the boolean AutobillCapable, and AutobillCapable is the only searchable one. There
    // is no key. Its only method block is GET calling Select, with tableName gateways and itemName
    // gateway, so the script defines no insert, update or delete.
    fbHash.put("GATEWAY.RSD", writingscript);

    // InvoiceDetails report: billed, collected and outstanding as readonly doubles, plus a
    // currency_code string. Its inputs add a string status to the client_id, date_from and date_to
    // filters used by the estimate and expense reports. As in the other reports, repeatelement
    // points at the report path and GET is the only method, calling GetReport.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"InvoiceDetails\"" + 
      "    desc=\"A list of invoice details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"billed\"           xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"billed\"            other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"collected\"        xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"collected\"         other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"outstanding\"      xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"outstanding\"       other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"currency_code\"    xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"currency_code\"     other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"client_id\"  xs:type=\"string\"  desc=\"\"/>" + 
      "    <input name=\"status\"     xs:type=\"string\"  desc=\"\"/>" + 
      "    <input name=\"date_from\"  xs:type=\"datetime\"  desc=\"\"/>" + 
      "    <input name=\"date_to\"    xs:type=\"datetime\"  desc=\"\"/>" +
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as INVOICEDETAILS.RSD.
    fbHash.put("INVOICEDETAILS.RSD", writingscript);

    // Copy of the InvoiceDetails columns and its four filter inputs with year and month string
    // columns added. The repeatelement setting and the GET-only GetReport call are unchanged.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"InvoiceDetailsGroupByDate\"" + 
      "    desc=\"A list of invoice details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "       <attr  name=\"billed\"           xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"billed\"            other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"collected\"        xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"collected\"         other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"outstanding\"      xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"outstanding\"       other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"currency_code\"    xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"currency_code\"     other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"year\"             xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"year\"              other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"month\"            xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"month\"             other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"  desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"client_id\"  xs:type=\"string\"  desc=\"\"/>" + 
      "    <input name=\"status\"     xs:type=\"string\"  desc=\"\"/>" + 
      "    <input name=\"date_from\"  xs:type=\"datetime\"  desc=\"\"/>" + 
      "    <input name=\"date_to\"    xs:type=\"datetime\"  desc=\"\"/>" + 
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as INVOICEDETAILSGROUPBYDATE.RSD. With this entry the inner table holds three report
    // scripts and their three GroupByDate variants, one pair for each of expenses, invoices and
    // profit.
    fbHash.put("INVOICEDETAILSGROUPBYDATE.RSD", writingscript);

    // Invoices table. InvoiceId is the readonly key and ClientId the one required column.
    // Searchable columns are InvoiceId, ClientId, Number, Status, Date, Folder, Updated and
    // RecurringId. Amount, AmountOutstanding, Folder, Url, AuthUrl, the three Links columns,
    // Updated, RecurringId, Organization and StaffId are readonly. Number is a string here, while
    // Estimates types it int. LineAggregate maps to lines_line, where Estimates uses line and
    // Recurring uses lines. All four method blocks are present.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Invoices\"" + 
      "    desc=\"A list of invoices associated with a given client Id. Staff can access invoices for clients that are assigned to them.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"InvoiceId\"          xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"invoice_id\"           other:searchable=\"true\"   desc=\"The unique identifier of an invoice.\"/>" + 
      "    <attr  name=\"ClientId\"           xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"client_id\"            other:searchable=\"true\"   desc=\"The unique identifier of a client.\"/>" + 
      "    <attr  name=\"ContactAggregate\"   xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"contacts\"             other:searchable=\"false\"  desc=\"An aggregate containing contact information associated with an invoice.  See the help file for the Invoices table for more information on inserting and updating to this field.\"/>" + 
      "    <attr  name=\"Number\"             xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"number\"               other:searchable=\"true\"   desc=\"Number associated with an invoice.\"/>" + 
      "    <attr  name=\"Amount\"             xs:type=\"double\"    readonly=\"true\"   required=\"false\"  other:internalname=\"amount\"               other:searchable=\"false\"  desc=\"Total invoice amount, taxes included.\"/>" + 
      "    <attr  name=\"CurrencyCode\"       xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"currency_code\"        other:searchable=\"false\"  desc=\"The currency code used for an invoice.\"/>" + 
      "    <attr  name=\"Language\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"language\"             other:searchable=\"false\"  desc=\"The language used for an invoice.\"/>" + 
      "    <attr  name=\"AmountOutstanding\"  xs:type=\"double\"    readonly=\"true\"   required=\"false\"  other:internalname=\"amount_outstanding\"   other:searchable=\"false\"  desc=\"Outstanding amount on invoice from partial payment, etc.\"/>" + 
      "    <attr  name=\"Status\"             xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"status\"               other:searchable=\"true\"   desc=\"This field accepts one of the following values: sent, viewed, or draft. Defaults to draft.\"/>" + 
      "    <attr  name=\"Date\"               xs:type=\"datetime\"  readonly=\"false\"  required=\"false\"  other:internalname=\"date\"                 other:searchable=\"true\"   desc=\"The date associated with an invoice.\"/>" + 
      "    <attr  name=\"Folder\"             xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"folder\"               other:searchable=\"true\"   desc=\"Folder associated with an invoice.\"/>" + 
      "    <attr  name=\"PONumber\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"po_number\"            other:searchable=\"false\"  desc=\"The purchase order number associated with an invoice.\"/>" + 
      "    <attr  name=\"Discount\"           xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"discount\"             other:searchable=\"false\"  desc=\"Discount applied to an invoice.\"/>" + 
      "    <attr  name=\"Notes\"              xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"notes\"                other:searchable=\"false\"  desc=\"A custom note for an invoice.\"/>" + 
      "    <attr  name=\"Terms\"              xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"terms\"                other:searchable=\"false\"  desc=\"The terms for an invoice.\"/>" + 
      "    <attr  name=\"Url\"                xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"url\"                  other:searchable=\"false\"  desc=\"The URL for an invoice. This value is deprecated in favor of the list stored in LinksClientView.\"/>" + 
      "    <attr  name=\"AuthUrl\"            xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"auth_url\"             other:searchable=\"false\"  desc=\"The auth_url for an invoice. This value is deprecated in favor of the list stored in LinksView.\"/>" + 
      "    <attr  name=\"LinksClientView\"    xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_client_view\"    other:searchable=\"false\"  desc=\"Client view for a link to an invoice.\"/>" + 
      "    <attr  name=\"LinksView\"          xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_view\"           other:searchable=\"false\"  desc=\"View for a link to an invoice.\"/>" + 
      "    <attr  name=\"LinksEdit\"          xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"links_edit\"           other:searchable=\"false\"  desc=\"Edit for a link to an invoice.\"/>" + 
      "    <attr  name=\"ReturnUri\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"return_uri\"           other:searchable=\"false\"  desc=\"Return URI for an invoice.\"/>" + 
      "    <attr  name=\"Updated\"            xs:type=\"datetime\"  readonly=\"true\"   required=\"false\"  other:internalname=\"updated\"              other:searchable=\"true\"   desc=\"A time value representing the last time the client was updated.\"/>" + 
      "    <attr  name=\"RecurringId\"        xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"recurring_id\"         other:searchable=\"true\"   desc=\"Recurring Id for an invoice.\"/>" + 
      "    <attr  name=\"Organization\"       xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"organization\"         other:searchable=\"false\"  desc=\"The name of the organization attached to an invoice.\"/>" + 
      "    <attr  name=\"FirstName\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"first_name\"           other:searchable=\"false\"  desc=\"The first name attached to an invoice.\"/>" + 
      "    <attr  name=\"LastName\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"last_name\"            other:searchable=\"false\"  desc=\"The last name attached to an invoice.\"/>" + 
      "    <attr  name=\"PrimaryStreet1\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_street1\"            other:searchable=\"false\"  desc=\"The first line of a primary street address for an invoice.\"/>" + 
      "    <attr  name=\"PrimaryStreet2\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_street2\"            other:searchable=\"false\"  desc=\"The second line of a primary street address for an invoice.\"/>" + 
      "    <attr  name=\"PrimaryCity\"        xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_city\"               other:searchable=\"false\"  desc=\"The primary city for an invoice.\"/>" + 
      "    <attr  name=\"PrimaryState\"       xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_state\"              other:searchable=\"false\"  desc=\"The primary state or province for an invoice.\"/>" + 
      "    <attr  name=\"PrimaryCountry\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_country\"            other:searchable=\"false\"  desc=\"The primary country for an invoice.\"/>" + 
      "    <attr  name=\"PrimaryCode\"        xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"p_code\"               other:searchable=\"false\"  desc=\"The primary Postal/ZIP code for an invoice.\"/>" + 
      "    <attr  name=\"VatName\"            xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"vat_name\"             other:searchable=\"false\"  desc=\"VAT name associated with an invoice.\"/>" + 
      "    <attr  name=\"VatNumber\"          xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"vat_number\"           other:searchable=\"false\"  desc=\"VAT number associated with an invoice.\"/>" + 
      "    <attr  name=\"StaffId\"            xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"staff_id\"             other:searchable=\"false\"  desc=\"Id for the staff member associated with an invoice.\"/>" + 
      "    <attr  name=\"LineAggregate\"      xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"lines_line\"           other:searchable=\"false\"  desc=\"An aggregate of lines associated with an invoice.  See the help for the Invoices table for more information on inserting and updating to this field.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" +
      "  <rsb:set attr=\"tableName\" value =\"invoices\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"invoice\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "   <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as INVOICES.RSD.
    fbHash.put("INVOICES.RSD", writingscript);


    // Items table. ItemId is the readonly, searchable key, and Folder is the other searchable
    // column, also readonly. UnitCost, Quantity and Inventory are writable doubles, and no column
    // is required. Standard GET, POST, MERGE and DELETE blocks work over tableName items and
    // itemName item.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Items\"" + 
      "    desc=\"A list of items stored in FreshBooks.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"ItemId\"       xs:type=\"string\"  readonly=\"true\"   key=\"true\"        other:internalname=\"item_id\"      other:searchable=\"true\"   desc=\"The unique identifier of an item.\"/>" + 
      "    <attr  name=\"Name\"         xs:type=\"string\"  readonly=\"false\"  required=\"false\"  other:internalname=\"name\"         other:searchable=\"false\"  desc=\"The name of an item.\"/>" + 
      "    <attr  name=\"Description\"  xs:type=\"string\"  readonly=\"false\"  required=\"false\"  other:internalname=\"description\"  other:searchable=\"false\"  desc=\"The description of an item.\"/>" + 
      "    <attr  name=\"UnitCost\"     xs:type=\"double\"  readonly=\"false\"  required=\"false\"  other:internalname=\"unit_cost\"    other:searchable=\"false\"  desc=\"The unit cost of an item.\"/>" + 
      "    <attr  name=\"Quantity\"     xs:type=\"double\"  readonly=\"false\"  required=\"false\"  other:internalname=\"quantity\"     other:searchable=\"false\"  desc=\"The quantity of an item.\"/>" + 
      "    <attr  name=\"Folder\"       xs:type=\"string\"  readonly=\"true\"   required=\"false\"  other:internalname=\"folder\"       other:searchable=\"true\"   desc=\"The folder category for an item.\"/>" + 
      "    <attr  name=\"Inventory\"    xs:type=\"double\"  readonly=\"false\"  required=\"false\"  other:internalname=\"inventory\"    other:searchable=\"false\"  desc=\"Inventory value of an item.  Blank by default.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"items\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"item\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as ITEMS.RSD.
    fbHash.put("ITEMS.RSD", writingscript);

    // Languages table: two readonly string columns, code and name, spelled in lower case like the
    // report columns. It has no key and no searchable column. Only GET is defined, calling Select
    // with tableName languages.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Languages\"" + 
      "    desc=\"A list of languages associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"code\"         xs:type=\"string\"  readonly=\"true\"  required=\"false\"  other:internalname=\"code\"  other:searchable=\"false\"  desc=\"The code associated with a language.\"/>" + 
      "    <attr  name=\"name\"         xs:type=\"string\"  readonly=\"true\"  required=\"false\"  other:internalname=\"name\"  other:searchable=\"false\"  desc=\"The name of a language.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"languages\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"language\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as LANGUAGES.RSD.
    fbHash.put("LANGUAGES.RSD", writingscript);

    // Payments table. PaymentId is the readonly key, and PaymentId, InvoiceId, ClientId and
    // Updated are searchable. ReferenceId and GatewayName map to long gateway_transaction internal
    // names and are readonly, as is Updated. Amount is a writable double, and no column is
    // required. All four method blocks are present.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Payments\"" + 
      "    desc=\"A list of payments stored in FreshBooks. Staff members can access payments for clients assigned to them.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"PaymentId\"           xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"payment_id\"                        other:searchable=\"true\"   desc=\"The unique identifier of a payment.\"/>" + 
      "    <attr  name=\"InvoiceId\"           xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"invoice_id\"                        other:searchable=\"true\"   desc=\"The Id for an invoice associated with the payment.\"/>" + 
      "    <attr  name=\"Date\"                xs:type=\"datetime\"  readonly=\"false\"  required=\"false\"  other:internalname=\"date\"                              other:searchable=\"false\"  desc=\"A time value associated with a payment.\"/>" + 
      "    <attr  name=\"Type\"                xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"type\"                              other:searchable=\"false\"  desc=\"The type associated with a payment.\"/>" + 
      "    <attr  name=\"Notes\"               xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"notes\"                             other:searchable=\"false\"  desc=\"A custom note for a payment.\"/>" + 
      "    <attr  name=\"ClientId\"            xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"client_id\"                         other:searchable=\"true\"   desc=\"The Id for a client associated with the payment.\"/>" + 
      "    <attr  name=\"CurrencyCode\"        xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"currency_code\"                     other:searchable=\"false\"  desc=\"The currency code for an item.\"/>" + 
      "    <attr  name=\"Updated\"             xs:type=\"datetime\"  readonly=\"true\"   required=\"false\"  other:internalname=\"updated\"                           other:searchable=\"true\"   desc=\"A time value representing the last time the payment was updated.\"/>" + 
      "    <attr  name=\"ReferenceId\"         xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"gateway_transaction_reference_id\"  other:searchable=\"false\"  desc=\"Gateway transaction information associated with a payment.\"/>" + 
      "    <attr  name=\"GatewayName\"         xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"gateway_transaction_gateway_name\"  other:searchable=\"false\"  desc=\"Gateway transaction information associated with a payment.\"/>" + 
      "    <attr  name=\"Amount\"              xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"amount\"                            other:searchable=\"false\"  desc=\"The amount associated with a payment.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"payments\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"payment\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as PAYMENTS.RSD.
    fbHash.put("PAYMENTS.RSD", writingscript);

    // ProfitDetails report: income, expenses and profit as doubles plus currency_code, all
    // readonly. Unlike the other reports that take date filters, it has no client_id input, only
    // date_from and date_to besides Rows@Next. GET through GetReport is the only method.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"ProfitDetails\"" + 
      "    desc=\"A list of profit details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"income\"           xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"income\"            other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"expenses\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"expenses\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"profit\"           xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"profit\"            other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"currency_code\"    xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"currency_code\"     other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"date_from\"  xs:type=\"datetime\"  desc=\"\"/>" + 
      "    <input name=\"date_to\"    xs:type=\"datetime\"  desc=\"\"/>" + 
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as PROFITDETAILS.RSD.
    fbHash.put("PROFITDETAILS.RSD", writingscript);

    // ProfitDetails columns and date inputs with year and month string columns added, under its
    // own title. The repeatelement setting and the GetReport call match ProfitDetails.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"ProfitDetailsGroupByDate\"" + 
      "    desc=\"A list of profit details associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"income\"           xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"income\"            other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"expenses\"         xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"expenses\"          other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"profit\"           xs:type=\"double\"    readonly=\"true\"  required=\"false\"        other:internalname=\"profit\"            other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"currency_code\"    xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"currency_code\"     other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"year\"             xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"year\"              other:searchable=\"false\"  desc=\"\"/>" + 
      "    <attr  name=\"month\"            xs:type=\"string\"    readonly=\"true\"  required=\"false\"        other:internalname=\"month\"             other:searchable=\"false\"  desc=\"\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"   desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "    <input name=\"date_from\"  xs:type=\"datetime\"  desc=\"\"/>" + 
      "    <input name=\"date_to\"    xs:type=\"datetime\"  desc=\"\"/>" + 
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"categories\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"category\"/>" + 
      "  <rsb:set attr=\"repeatelement\" value=\"/response/reports/report/\" />" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoGetReport\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as PROFITDETAILSGROUPBYDATE.RSD.
    fbHash.put("PROFITDETAILSGROUPBYDATE.RSD", writingscript);

    // Projects table. ProjectId is the readonly key and the only searchable column, and Name and
    // BillMethod are required. HourBudget maps to budget_hours, so the public and internal names
    // put their words in a different order. Rate and HourBudget are doubles. TaskAggregate is
    // writable while StaffAggregate is readonly. All four method blocks are present.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Projects\"" + 
      "    desc=\"A list of projects associated with a FreshBooks account. Staff members can access all projects they're assigned to, but can only edit projects for which they are the Project Manager.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"ProjectId\"       xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"project_id\"   other:searchable=\"true\"   desc=\"The unique identifier for a project.\"/>" + 
      "    <attr  name=\"Name\"            xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"name\"         other:searchable=\"false\"  desc=\"The name associated with a project.\"/>" +
      "    <attr  name=\"Description\"     xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"description\"  other:searchable=\"false\"  desc=\"The description for a project.\"/>" + 
      "    <attr  name=\"Rate\"            xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"rate\"         other:searchable=\"false\"  desc=\"The rate associated with a project.\"/>" + 
      "    <attr  name=\"BillMethod\"      xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"bill_method\"  other:searchable=\"false\"  desc=\"The billing method associated with a project.\"/>" + 
      "    <attr  name=\"ClientId\"        xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"client_id\"    other:searchable=\"false\"  desc=\"The Id for a client associated with a project.\"/>" + 
      "    <attr  name=\"HourBudget\"      xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"budget_hours\" other:searchable=\"false\"  desc=\"The hour budget associated with a project.\"/>" + 
      "    <attr  name=\"TaskAggregate\"   xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"tasks\"        other:searchable=\"false\"  desc=\"An aggregate of tasks associated with a project. See the help file for the Projects table for more information.\"/>" + 
      "    <attr  name=\"StaffAggregate\"  xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"staff\"        other:searchable=\"false\"  desc=\"An aggregate of staff associated with a project. See the help file for the Projects table for more information.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"       desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"projects\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"project\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as PROJECTS.RSD.
    fbHash.put("PROJECTS.RSD", writingscript);

    // Recurring table. Every column, from the RecurringId key to LineAggregate, is marked
    // readonly, and none is required. Occurrences is an int, and Stopped, SendSnailMail and
    // SendEmail are booleans. SendEmail's internalname is SendEmail itself rather than a
    // lower-case underscore form. Searchable columns include Frequency, Occurrences, Stopped,
    // ClientId, StaffId, Status, Date, Folder and the five Autobill columns. GET, POST, MERGE and
    // DELETE blocks are all declared, with tableName recurrings and itemName recurring.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Recurring\"" + 
      "    desc=\"A list of recurring profile summaries.  Staff members can acces recurring profiles for clients they are assigned to.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"RecurringId\"                  xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"recurring_id\"                    other:searchable=\"true\"   desc=\"The unique identifier of a recurring profile.\"/>" + 
      "    <attr  name=\"Frequency\"                    xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"frequency\"                       other:searchable=\"true\"   desc=\"The frequency of a recurring profile.\"/>" + 
      "    <attr  name=\"Occurrences\"                  xs:type=\"int\"       readonly=\"true\"   required=\"false\"  other:internalname=\"occurrences\"                     other:searchable=\"true\"   desc=\"The number of occurrences of a recurring profile.\"/>" + 
      "    <attr  name=\"Stopped\"                      xs:type=\"boolean\"   readonly=\"true\"   required=\"false\"  other:internalname=\"stopped\"                         other:searchable=\"true\"   desc=\"A value indicating whether or not a recurring profile is stopped.\"/>" + 
      "    <attr  name=\"ClientId\"                     xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"client_id\"                       other:searchable=\"true\"   desc=\"The Id of a client associated with a recurring profile.\"/>" + 
      "    <attr  name=\"ContactAggregate\"             xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"contacts\"                        other:searchable=\"false\"  desc=\"An aggregate containing contact information associated with a recurring invoice.  See the help file for the Recurring table for more information on inserting and updating to this field.\"/>" + 
      "    <attr  name=\"StaffId\"                      xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"staff_id\"                        other:searchable=\"true\"   desc=\"The Id of a staff member associated with a recurring profile.\"/>" + 
      "    <attr  name=\"Organization\"                 xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"organization\"                    other:searchable=\"false\"  desc=\"The name of the organization attached to a recurring profile.\"/>" + 
      "    <attr  name=\"FirstName\"                    xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"first_name\"                      other:searchable=\"false\"  desc=\"The first name attached to a recurring profile.\"/>" + 
      "    <attr  name=\"LastName\"                     xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"last_name\"                       other:searchable=\"false\"  desc=\"The last name attached to a recurring profile.\"/>" + 
      "    <attr  name=\"PrimaryStreet1\"               xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"p_street1\"                       other:searchable=\"false\"  desc=\"The first line of a primary street address for a recurring profile.\"/>" + 
      "    <attr  name=\"PrimaryStreet2\"               xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"p_street2\"                       other:searchable=\"false\"  desc=\"The second line of a primary street address for a recurring profile.\"/>" + 
      "    <attr  name=\"PrimaryCity\"                  xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"p_city\"                          other:searchable=\"false\"  desc=\"The primary city for a recurring profile.\"/>" + 
      "    <attr  name=\"PrimaryState\"                 xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"p_state\"                         other:searchable=\"false\"  desc=\"The primary state or province for a recurring profile.\"/>" + 
      "    <attr  name=\"PrimaryCountry\"               xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"p_country\"                       other:searchable=\"false\"  desc=\"The primary country for a recurring profile.\"/>" + 
      "    <attr  name=\"PrimaryCode\"                  xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"p_code\"                          other:searchable=\"false\"  desc=\"The primary Postal/ZIP code for a recurring profile.\"/>" + 
      "    <attr  name=\"VatName\"                      xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"vat_name\"                        other:searchable=\"false\"  desc=\"VAT name associated with a recurring profile.\"/>" + 
      "    <attr  name=\"VatNumber\"                    xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"vat_number\"                      other:searchable=\"false\"  desc=\"VAT number associated with a recurring profile.\"/>" + 
      "    <attr  name=\"PONumber\"                     xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"po_number\"                       other:searchable=\"false\"  desc=\"The purchase order number associated with a profile.\"/>" + 
      "    <attr  name=\"Status\"                       xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"status\"                          other:searchable=\"true\"   desc=\"This field accepts one of the following values: sent, viewed, or draft. Defaults to draft.\"/>" + 
      "    <attr  name=\"Amount\"                       xs:type=\"double\"    readonly=\"true\"   required=\"false\"  other:internalname=\"amount\"                          other:searchable=\"false\"  desc=\"Total invoice amount, taxes included.\"/>" + 
      "    <attr  name=\"CurrencyCode\"                 xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"currency_code\"                   other:searchable=\"false\"  desc=\"The currency code used for a recurring profile.\"/>" + 
      "    <attr  name=\"Language\"                     xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"language\"                        other:searchable=\"false\"  desc=\"The language used for a recurring profile.\"/>" + 
      "    <attr  name=\"Date\"                         xs:type=\"datetime\"  readonly=\"true\"   required=\"false\"  other:internalname=\"date\"                            other:searchable=\"true\"   desc=\"The date associated with a recurring profile.\"/>" + 
      "    <attr  name=\"Notes\"                        xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"notes\"                           other:searchable=\"false\"  desc=\"A custom note for a recurring profile.\"/>" + 
      "    <attr  name=\"Terms\"                        xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"terms\"                           other:searchable=\"false\"  desc=\"The terms for a recurring profile.\"/>" + 
      "    <attr  name=\"Discount\"                     xs:type=\"double\"    readonly=\"true\"   required=\"false\"  other:internalname=\"discount\"                        other:searchable=\"false\"  desc=\"Discount applied to a recurring profile.\"/>" + 
      "    <attr  name=\"ReturnUri\"                    xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"return_uri\"                      other:searchable=\"false\"  desc=\"Return URI for a recurring profile.\"/>" + 
      "    <attr  name=\"SendSnailMail\"                xs:type=\"boolean\"   readonly=\"true\"   required=\"false\"  other:internalname=\"send_snail_mail\"                 other:searchable=\"false\"  desc=\"A value indicating if sending by snail mail is enabled.\"/>" + 
      "    <attr  name=\"SendEmail\"                    xs:type=\"boolean\"   readonly=\"true\"   required=\"false\"  other:internalname=\"SendEmail\"                       other:searchable=\"false\"  desc=\"A value indicating if sending by email is enabled. \"/>" + 
      "    <attr  name=\"Folder\"                       xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"folder\"                          other:searchable=\"true\"   desc=\"Folder associated with a recurring profile.\"/>" + 
      "    <attr  name=\"AutobillGatewayName\"          xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"autobill_gateway_name\"           other:searchable=\"true\"   desc=\"Gateway name used by a recurring profile.\"/>" + 
      "    <attr  name=\"AutobillCardNumber\"           xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"autobill_card_number\"            other:searchable=\"true\"   desc=\"Card number used by a recurring profile.\"/>" + 
      "    <attr  name=\"AutobillCardName\"             xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"autobill_card_name\"              other:searchable=\"true\"   desc=\"Name on a card used by a recurring profile.\"/>" + 
      "    <attr  name=\"AutobillCardExpirationMonth\"  xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"autobill_card_expiration_month\"  other:searchable=\"true\"   desc=\"Expiration month on a card used by a recurring profile.\"/>" + 
      "    <attr  name=\"AutobillCardExpirationYear\"   xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"autobill_card_expiration_year\"   other:searchable=\"true\"   desc=\"Expiration year on a card used by a recurring profile.\"/>" + 
      "    <attr  name=\"LineAggregate\"                xs:type=\"string\"    readonly=\"true\"   required=\"false\"  other:internalname=\"lines\"                           other:searchable=\"false\"  desc=\"An aggregate of lines associated with a recurring invoice.  See the help for the Recurring table for more information on inserting and updating to this field.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"recurrings\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"recurring\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "   <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as RECURRING.RSD, singular, while its tableName is the plural recurrings. Lookups go
    // by this key, not by the tableName.
    fbHash.put("RECURRING.RSD", writingscript);

    // Staff table. StaffId is the readonly, searchable key, and every column is readonly.
    // SingupDate maps to singup_date and is a datetime, while LastLogin and NumberOfLogins are
    // strings. Like Contractors, its GET block sets RepeatElement, here to the
    // staff_members/member path under response, before calling Select. It declares GET, MERGE and
    // DELETE blocks but no POST block.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Staff\"" + 
      "    desc=\"A list of staff associated with a FreshBooks account.  Staff members can only access their own information.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"StaffId\"         xs:type=\"string\"    readonly=\"true\"  key=\"true\"        other:internalname=\"staff_id\"          other:searchable=\"true\"   desc=\"The unique identifier for a staff member.\"/>" + 
      "    <attr  name=\"Username\"        xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"username\"          other:searchable=\"false\"  desc=\"The user name associated with a staff member.\"/>" + 
      "    <attr  name=\"FirstName\"       xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"first_name\"        other:searchable=\"false\"  desc=\"The first name of a staff member.\"/>" + 
      "    <attr  name=\"LastName\"        xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"last_name\"         other:searchable=\"false\"  desc=\"The last name of a staff member.\"/>" + 
      "    <attr  name=\"Email\"           xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"email\"             other:searchable=\"false\"  desc=\"The email address of a staff member.\"/>" + 
      "    <attr  name=\"BusinessPhone\"   xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"business_phone\"    other:searchable=\"false\"  desc=\"The business phone number associated with a staff member.\"/>" + 
      "    <attr  name=\"MobilePhone\"     xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"mobile_phone\"      other:searchable=\"false\"  desc=\"The mobile phone number associated with a staff member.\"/>" + 
      "    <attr  name=\"Rate\"            xs:type=\"double\"    readonly=\"true\"  required=\"false\"  other:internalname=\"rate\"              other:searchable=\"false\"  desc=\"The billing rate associated with a staff member.\"/>" + 
      "    <attr  name=\"LastLogin\"       xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"last_login\"        other:searchable=\"false\"  desc=\"The last login date associated with a staff member.\"/>" + 
      "    <attr  name=\"NumberOfLogins\"  xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"number_of_logins\"  other:searchable=\"false\"  desc=\"The number of logins associated with a staff member.\"/>" + 
      "    <attr  name=\"SingupDate\"      xs:type=\"datetime\"  readonly=\"true\"  required=\"false\"  other:internalname=\"singup_date\"       other:searchable=\"false\"  desc=\"The sign-up date associated with a staff member.\"/>" + 
      "    <attr  name=\"Street1\"         xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"street1\"           other:searchable=\"false\"  desc=\"The first street line associated with a staff member.\"/>" + 
      "    <attr  name=\"Street2\"         xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"street2\"           other:searchable=\"false\"  desc=\"The second street line associated with a staff member.\"/>" + 
      "    <attr  name=\"City\"            xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"city\"              other:searchable=\"false\"  desc=\"The city associated with a staff member.\"/>" + 
      "    <attr  name=\"State\"           xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"state\"             other:searchable=\"false\"  desc=\"The state associated with a staff member.\"/>" + 
      "    <attr  name=\"Country\"         xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"country\"           other:searchable=\"false\"  desc=\"The country associated with a staff member.\"/>" + 
      "    <attr  name=\"Code\"            xs:type=\"string\"    readonly=\"true\"  required=\"false\"  other:internalname=\"code\"              other:searchable=\"false\"  desc=\"The code associated with a staff member.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"staff_members\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"staff\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:set attr=\"RepeatElement\" value=\"/response/staff_members/member\"/>" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as STAFF.RSD.
    fbHash.put("STAFF.RSD", writingscript);

    // Sys_Connect script: an info block with a title and a description attribute but no columns or
    // inputs, then one top-level call to TestConnection. The call has no method wrapper, no output
    // name and no push, so it runs without producing rows.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
      "  </rsb:info>" +
      "  " +
      "  <rsb:call op=\"freshbooksadoTestConnection\"/>" +
      "  </rsb:script>";

    // Stored as SYS_CONNECT.RSD. The underscore is kept in the key, so the lookup name must
    // include it.
    fbHash.put("SYS_CONNECT.RSD", writingscript);

    // Tasks table. TaskId is the readonly key, and TaskId and the readonly ProjectId are
    // searchable. Name is required. Billable is a boolean and Rate a double. Four standard method
    // blocks work over tableName tasks and itemName task.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Tasks\"" + 
      "    desc=\"A list of tasks associated with a FreshBooks account. Staff members can only use the ProjectId field for projects they're assigned to.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"TaskId\"       xs:type=\"string\"   readonly=\"true\"   key=\"true\"        other:internalname=\"task_id\"      other:searchable=\"true\"   desc=\"The unique identifier for a task.\"/>" + 
      "    <attr  name=\"ProjectId\"    xs:type=\"string\"   readonly=\"true\"   required=\"false\"  other:internalname=\"project_id\"   other:searchable=\"true\"   desc=\"The Id for a project associated with a task.\"/>" + 
      "    <attr  name=\"Name\"         xs:type=\"string\"   readonly=\"false\"  required=\"true\"   other:internalname=\"name\"         other:searchable=\"false\"  desc=\"The name of a task.\"/>" + 
      "    <attr  name=\"Description\"  xs:type=\"string\"   readonly=\"false\"  required=\"false\"  other:internalname=\"description\"  other:searchable=\"false\"  desc=\"The description of a task.\"/>" + 
      "    <attr  name=\"Billable\"     xs:type=\"boolean\"  readonly=\"false\"  required=\"false\"  other:internalname=\"billable\"     other:searchable=\"false\"  desc=\"The billable status of a task, denoted by 1 or 0.\"/>" + 
      "    <attr  name=\"Rate\"         xs:type=\"double\"   readonly=\"false\"  required=\"false\"  other:internalname=\"rate\"         other:searchable=\"false\"  desc=\"The rate associated with a task.\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"tasks\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"task\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as TASKS.RSD.
    fbHash.put("TASKS.RSD", writingscript);

    // Taxes table. TaxId is the readonly, searchable key, and Name is required. Rate is a double,
    // Number a string and Compound a searchable boolean. Four standard method blocks work over
    // tableName taxes and itemName tax.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"Taxes\"" + 
      "    desc=\"A list of taxes associated with a FreshBooks account.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"TaxId\"     xs:type=\"string\"   readonly=\"true\"   key=\"true\"        other:internalname=\"tax_id\"    other:searchable=\"true\"   desc=\"The unique identifier for a tax.\"/>" + 
      "    <attr  name=\"Name\"      xs:type=\"string\"   readonly=\"false\"  required=\"true\"   other:internalname=\"name\"      other:searchable=\"false\"  desc=\"The name of a tax.\"/>" + 
      "    <attr  name=\"Rate\"      xs:type=\"double\"   readonly=\"false\"  required=\"false\"  other:internalname=\"rate\"      other:searchable=\"false\"  desc=\"The rate associated with a tax.\"/>" + 
      "    <attr  name=\"Number\"    xs:type=\"string\"   readonly=\"false\"  required=\"false\"  other:internalname=\"number\"    other:searchable=\"false\"  desc=\"The number associated with a tax.\"/>" + 
      "    <attr  name=\"Compound\"  xs:type=\"boolean\"  readonly=\"false\"  required=\"false\"  other:internalname=\"compound\"  other:searchable=\"true\"   desc=\"A value to determine whether or not a tax is a compound tax.\"/>" + 
      "        " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  <rsb:set attr=\"tableName\" value =\"taxes\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"tax\"/>" + 
      "  " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as TAXES.RSD.
    fbHash.put("TAXES.RSD", writingscript);

    // TimeEntries table. TimeEntryId is the readonly, searchable key, and no other column is
    // searchable. ProjectId and TaskId are required, while StaffId is optional. Hours is a double,
    // Date a datetime and Billed a readonly boolean. The table and item names use underscores,
    // time_entries and time_entry. All four method blocks are present.
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\">" + 
      "  <rsb:info title=\"TimeEntries\"" + 
      "    desc=\"A list of time entries associated with a FreshBooks account. Staff can only create new time entries for projects they are assigned to.\">" + 
      "    " + 
      "    <!-- Column definitions -->" + 
      "    <attr  name=\"TimeEntryId\"  xs:type=\"string\"    readonly=\"true\"   key=\"true\"        other:internalname=\"time_entry_id\"  other:searchable=\"true\"   desc=\"The unique identifier for a time entry.\"/>" + 
      "    <attr  name=\"StaffId\"      xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"staff_id\"       other:searchable=\"false\"  desc=\"The Id for a staff member associated with a time entry. If not specified, will default to the current staff's Id.\"/>" + 
      "    <attr  name=\"ProjectId\"    xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"project_id\"     other:searchable=\"false\"  desc=\"The Id for a project associated with a time entry.\"/>" + 
      "    <attr  name=\"TaskId\"       xs:type=\"string\"    readonly=\"false\"  required=\"true\"   other:internalname=\"task_id\"        other:searchable=\"false\"  desc=\"The Id for a task associated with a time entry.\"/>" + 
      "    <attr  name=\"Hours\"        xs:type=\"double\"    readonly=\"false\"  required=\"false\"  other:internalname=\"hours\"          other:searchable=\"false\"  desc=\"The number of hours listed for a time entry.\"/>" + 
      "    <attr  name=\"Date\"         xs:type=\"datetime\"  readonly=\"false\"  required=\"false\"  other:internalname=\"date\"           other:searchable=\"false\"  desc=\"The date associated for a time entry.\"/>" + 
      "    <attr  name=\"Notes\"        xs:type=\"string\"    readonly=\"false\"  required=\"false\"  other:internalname=\"notes\"          other:searchable=\"false\"  desc=\"A custom note for a time entry.\"/>" + 
      "    <attr  name=\"Billed\"       xs:type=\"boolean\"   readonly=\"true\"   required=\"false\"  other:internalname=\"billed\"         other:searchable=\"false\"  desc=\"The billed status of a time entry.\"/>" + 
      "    " + 
      "    <input name=\"Rows@Next\"         desc=\"Identifier for the next page of results. Do not set this value manually.\" />" + 
      "  </rsb:info>" + 
      "  " + 
      "  <rsb:set attr=\"tableName\" value =\"time_entries\"/>" + 
      "  <rsb:set attr=\"itemName\" value=\"time_entry\"/>" + 
      "    " + 
      "  <rsb:script method=\"GET\">" + 
      "    <rsb:call op=\"freshbooksadoSelect\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"POST\">" + 
      "    <rsb:call op=\"freshbooksadoInsert\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  <rsb:script method=\"MERGE\">" + 
      "    <rsb:call op=\"freshbooksadoUpdate\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "    " + 
      "  <rsb:script method=\"DELETE\">" + 
      "    <rsb:call op=\"freshbooksadoDelete\" output=\"toout\">" + 
      "      <rsb:push item=\"toout\"/>" + 
      "    </rsb:call>" + 
      "  </rsb:script>" + 
      "  </rsb:script>";

    // Stored as TIMEENTRIES.RSD, the last .RSD entry. The two entries after it use the .RSB
    // suffix.
    fbHash.put("TIMEENTRIES.RSD", writingscript);

    //GETOAUTHACCESSTOKEN
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"Get OAuth Access Token\" description=\"Obtains the OAuth access token to be used for authentication with FreshBooks.\">" +
      "    <input name=\"AuthMode\"                 desc=\"The authentication mode to use.\" values=\"APP,WEB\" default=\"APP\" required=\"true\"/>" +
      "    <input name=\"AuthToken\"                desc=\"The request token returned by GetOAuthAuthorizationURL.\"/>" +
      "    <input name=\"AuthKey\"                  desc=\"The request token secret returned by GetOAuthAuthorizationURL.\"/>" +
      "    <input name=\"Verifier\"                 desc=\"The verifier token returned in the response from the FreshBooks OAuth endpoint when GetOAuthAuthorizationURL is called.\"/>" +
      "    " +
      "    <output name=\"OAuthAccessToken\"        desc='The authentication token returned from FreshBooks. This can be used in subsequent calls to other operations for this particular service.'/>" +
      "    <output name=\"OAuthAccessTokenSecret\"  desc='The authentication token secret returned from FreshBooks This can be used in subsequent calls to other operations for this particular service.'/>" +
      "    <output name=\"ExpiresIn\"               desc='The remaining lifetime on the access token.'/>" +
      "   </rsb:info>" +
      "  " +
      "  <rsb:set attr=\"Operation\" value=\"oauthGetAccessToken\" />" +
      "  <rsb:call op=\"freshbooksadoOAuth\" out=\"toout\">" +
      "    <rsb:push item=\"toout\" />" +
      "  </rsb:call>" +
      "\t</rsb:script>";

    // Stores the access-token procedure assigned just above under GETOAUTHACCESSTOKEN.RSB; the
    // .RSB suffix sets the two procedures apart from the .RSD tables in a listing. Its text makes
    // AuthMode required, with values APP and WEB and default APP, and takes AuthToken, AuthKey and
    // Verifier as inputs. It lists OAuthAccessToken, OAuthAccessTokenSecret and ExpiresIn as
    // outputs, sets Operation to oauthGetAccessToken, then calls the OAuth operation and pushes
    // toout.
    fbHash.put("GETOAUTHACCESSTOKEN.RSB",writingscript);

    //GETOAUTHAUTHORIZATIONURL
    writingscript = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Obtains the OAuth authorization URL for authentication with FreshBooks.\">" +
      "    <input name=\"CallbackURL\" desc=\"The URL that FreshBooks will return to after the user has authorized your app.\"/>" +
      "" +
      "    <output name=\"URL\" desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize your FreshBooks app.\"/>" +
      "    <output name=\"AuthToken\" desc=\"A token used as input for the GetOAuthAccessToken stored procedure to verify the request and get the OAuth Access Token.\"/>" +
      "    <output name=\"AuthKey\" desc=\"A key used as input for the GetOAuthAccessToken stored procedure to verify the request and get the OAuth Access Token.\"/>" +
      "          </rsb:info>" +
      "  <rsb:set attr=\"Operation\" value=\"oauthGetUserAuthorizationURL\" />" +
      "  <rsb:call op=\"freshbooksadoOAuth\" out=\"toout\">" +
      "    <rsb:push item=\"toout\" />" +
      "  </rsb:call>" +
      "\t</rsb:script>";

    // Stores the authorization-URL procedure as GETOAUTHAUTHORIZATIONURL.RSB, the last entry
    // added, which brings the inner table to 27 keys. It takes one input, CallbackURL, and
    // declares URL, AuthToken and AuthKey as outputs. The last two share their names with inputs
    // of the access-token procedure. It calls the same OAuth operation, setting Operation to
    // oauthGetUserAuthorizationURL instead.
    fbHash.put("GETOAUTHAUTHORIZATIONURL.RSB",writingscript);

  }
  
  /**
   * Private, so instances come only from forService and its aliases. The field initializer gives
   * each new instance its own empty table, which the factory may then replace.
   */
  private ScriptRegistry() {}
  
    
  
  /**
   * Returns the text stored under the uppercased name, or null when the name is null, empty or
   * unknown. Matching ignores letter case but not the suffix. getScript("clients.rsd") becomes
   * CLIENTS.RSD and is found, while getScript("clients") becomes CLIENTS and returns null. A
   * registry for an unknown service holds an empty table, so every call on it returns null.
   */
  public String getScript(String scriptname) {
    // Default answer for every miss; only a found key replaces it.
    String ret=null;
    
    // Checks for null before length and toUpperCase are called, since either would throw on null.
    // An empty name also returns null without a lookup.
    if (scriptname != null && scriptname.length() > 0) {
      // containsKey runs first, so a miss leaves ret at null. Hashtable holds no null values, so a
      // present key always yields a non-null text. The name is uppercased once for each call,
      // giving the same key both times.
      if (scripts.containsKey(scriptname.toUpperCase())) ret=scripts.get(scriptname.toUpperCase());    
    }
    
    // Null here means the name is not registered.
    return ret;
  }
  
  /**
   * True exactly when getScript finds text. Stored values are never null, so a non-null result
   * means the uppercased name is a key. Null or empty names give false rather than an exception.
   */
  public boolean hasScript(String scriptname) {
    return getScript(scriptname) != null;
  }
  
  /**
   * Alias for hasScript with the same results, including false for a null name.
   */
  public boolean contains(String scriptname) {
    return hasScript(scriptname);
  }

  /**
   * Alias for listScripts; each call builds a fresh array.
   */
  public String[] getScriptNames() {
    return listScripts();
  }

  /**
   * Alias for forService: the schema name is looked up as a service name. forSchema("freshbooks")
   * and forService("FreshBooks") therefore give registries over the same table. A null name throws
   * NullPointerException from the uppercasing inside forService.
   */
  public static ScriptRegistry forSchema(String schemaname) throws ServiceException {
    return forService(schemaname);
  }

  /**
   * Copies the keys of this registry's table into a new array, in uppercase with their suffixes,
   * for example CLIENTS.RSD and GETOAUTHACCESSTOKEN.RSB. Hashtable enumeration has no defined
   * order, so callers that need a stable order must sort the result. For an unknown service the
   * table is empty and the array has length zero.
   */
  public String[] listScripts() {
    // Enumerates keys only; the script texts are never touched.
    Enumeration<String> e = scripts.keys();
    // Sized from the table's current count, which matches the number of keys the enumeration
    // yields because nothing writes to the table after class load. For the FreshBooks table that
    // count is 27.
    String[] ret = new String[scripts.size()];
    
    // Next free slot in the array; after the loop it equals the array length.
    int k=0;
    // Walks every key once, so each slot from zero to length minus one is filled.
    while(e.hasMoreElements()) {
      ret[k++] = e.nextElement();
    }    
    // The array is new on each call, so callers can change it without affecting the table.
    return ret;
  }
  
  
  
 
  //The public API for ScriptRegistry
  public static ScriptRegistry forFreshBooks() throws ServiceException {
    // Passes the mixed-case name; forService uppercases it to FRESHBOOKS, the key stored by the
    // static initializer. The result is therefore always a registry holding all 27 scripts.
    return ScriptRegistry.forService("FreshBooks");
  }

  // An unknown service yields a registry without scripts.
  public static ScriptRegistry forService(String servicename) throws ServiceException {
    // Uppercasing makes service lookup case-insensitive, so freshbooks, FreshBooks and FRESHBOOKS
    // all match. A null servicename throws NullPointerException here, before any registry is
    // built.
    String nm = servicename.toUpperCase();
    
    // A new instance on every call. Its field initializer gives it an empty table, and it keeps
    // that table when the name is not registered.
    ScriptRegistry ret = new ScriptRegistry();
    // Only registered names replace the empty table. For the one service present, that means the
    // uppercased name must equal FRESHBOOKS.
    if (services.containsKey(nm)) {
      // The instance takes the shared inner table itself, not a copy. Every registry for a service
      // therefore reads the same entries the static block filled, and a write through one instance
      // would be seen by all.
      ret.scripts = services.get(nm);
    }
    
    // Callers need no null check on the returned registry; lookups on it report misses through
    // null or false instead.
    return ret;
  }
  
  
  
  /**
   * Table this instance reads. The initializer gives it an empty table, and forService swaps in
   * the shared inner table of a known service. Every lookup and listing method reads this field,
   * never services directly.
   */
  private Hashtable<String, String> scripts = new Hashtable<String, String>();
}
