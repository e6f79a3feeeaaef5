/*
 * Implements an operation that fetches an XML document and turns its repeated elements into rows
 * through XmlRowReader. getInfo describes the accepted inputs; execute reads them from the
 * execution context, builds maps from XPath to output name for plain, array, aggregate and
 * delimited values, runs the reader, then checks optional result-code and error-message paths to
 * decide whether to fail. Each path input must come with a matching name input, otherwise
 * execution stops before the document is parsed.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class XmlGetOp extends XmlOpsRequest implements Operation
{
    /**
     * Returns a fixed descriptor listing each input with its description, allowed values and
     * default, followed by a wildcard output; execute reads the inputs ending in # by index.
     */
    public String getInfo() {
        return "<rsb:info desc='Get, put, or post a XML file using the specified URI.'> " + this.namespaceDecl + this.connectionInputsDecl + this.oauthInputsDecl + this.uriInputDecl + this.textInputDecl + "<input name=user                     desc='The username used for authentication.' />" + "<input name=password                 desc='The password used for authentication.' />" + "<input name=authscheme               desc='The authorization method to use. Only relevant if user and password are provided.' values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' default='BASIC' />" + "<input name=kerberostoken            desc='The kerberos token used for authentication.' />" + "<input name=paramname#               desc='The name for each parameter to pass with the request.'/>" + "<input name=paramvalue#              desc='The value for each parameter to pass with the request.'/>" + "<input name=cookie:*                 desc='Any cookies that should be added to the request.' />" + "<input name=method                   desc='The HTTP method to use.' values='GET, POST, PUT, DELETE, MERGE' default='GET'/>" + "<input name=data                     desc='Data to include in the put or the post. To post a file use a file:// URI.' default='' />" + "<input name=contenttype              desc='The content type of the post. Relevant only if data is specified.' default='' />" + "<input name=repeatelement#           desc='The XPath to an element that is repeated in the document (for example, /rss/channel/item).' default='/' />" + "<input name=subrepeatelement         desc='XPath of sub-repeat element.'/>" + "<input name=indexparentnodes         desc='Multiple occurrences of the same element will be indexed if this is set to true.  If set to false, multiple occurrences will be combined into an array.' default='TRUE' values='TRUE, FALSE'/>" + "<input name=getallrepeatelementtags  desc='Gets all elements under repeatelement regardless of whether or not they're specified in the elementmap or elementarraymap.' default='TRUE' values='TRUE, FALSE'/>" + "<input name=elementmappath#          desc='The XPath to the subelement that you want to specify as columns within your chosen row. This can be relative to the item (for example, title) or absolute (for example, /rss/@version).'  default='' />" + "<input name=elementmapname#          desc='The name of the chosen elementmappath. The elementmapname input can be used to give a name to the XPath chosen in elementmappath.'  default='' />" + "<input name=elementarraymappath#     desc='The XPath to the element that you want to specify as an array.'/>" + "<input name=elementarraymapname#     desc='The name of the chosen elementarraymappath.  The elementarraymapname input can be used to give a name to the XPath chosen in elementarraymappath.'/>" + "<input name=aggregateformat          desc='The format to use with aggregate values.' values='json, xml' default='xml'/>" + "<input name=aggregatepath#           desc='The XPath to the element that you want to return as an aggregate.'/>" + "<input name=aggregatename#           desc='The name of the chosen aggregate.  The aggregatename input can be used to give a name to the aggregate XPath chosen in aggregatexpath.'/>" + "<input name=delimitedpath#           desc='The XPath to the element that you want to return as a delimited list.'/>" + "<input name=delimitedname#           desc='The name of the chosen delimited list.  The delimitedname input can be used to give a name to the delimited list XPath chosen in delimitedxpath.'/>" + "<input name=fielddelimiter           desc='The field delimiter to use when creating a delimited list. default=','/>" + "<input name=pushprefix               desc='The prefix to be prepended to each item attr that is pushed.'  default=''/>" + "<input name=outputprefix             desc='Specifies whether the prefix should be output with each attr of an item pushed.' default='FALSE' values='TRUE, FALSE'/>" + "<input name=resultcodexpath          desc='XPath of the result code element in the response.'/>" + "<input name=resultsuccesscode        desc='Success code of the value located at 'resultcodexpath' that is used to verify and identify the request as being successful.'/>" + "<input name=errormsgxpath            desc='XPath of the error message returned in the response.'/>" + "<input name=usevectoritems           desc='Specifies whether to use vector items instead of hash items.'  default='FALSE' values='TRUE, FALSE'/>" + "<output name='*'                     desc='The elements and the attributes found within each item element.' />" + "</rsb:info>";
    }
    
    /**
     * Throws ServiceException for mismatched path and name counts or when the result checks fail;
     * otherwise it returns once the reader has run, with the results held by the reader.
     */
    public void execute(final ExecutionContext2 executionContext2) throws ServiceException {
        // The document is fetched first, so the input validation below happens only after
        // fetchXmlData returns.
        final String document = this.fetchXmlData(executionContext2);
        final XmlRowReader reader = new XmlRowReader(executionContext2);
        // Missing inputs take the defaults given here: usevectoritems and outputprefix false,
        // pushprefix an empty string.
        reader.setUseVectorItems(StringUtil.toBoolean(executionContext2.getValue("usevectoritems"), false));
        reader.setPushPrefix(StringUtil.orDefault(executionContext2.getValue("pushprefix"), ""));
        reader.setOutputPrefix(StringUtil.toBoolean(executionContext2.getValue("outputprefix"), false));
        // Maps XPath to name for plain values; it also receives the result-check paths further
        // down.
        final Hashtable<String, String> elementMap = new Hashtable<String, String>();
        // Paths and names pair by index, so their counts must match; for example two
        // elementmappath values with one elementmapname throw before the map is filled.
        if (executionContext2.count("elementmappath") != executionContext2.count("elementmapname")) {
            throw new ServiceException("XMLGetOps", "You must specify an elementmappath for each elementmapname, and vice versa.");
        }
        for (int i = 0; i < executionContext2.getInputs().countOf("elementmappath"); ++i) {
            // Hashtable keys are paths, so a repeated path keeps the name given last. elementMap
            // is not set on the reader here; it is passed to read below.
            elementMap.put(executionContext2.getIndexedValue("elementmappath", i), executionContext2.getIndexedValue("elementmapname", i));
        }
        final Hashtable<String, String> arrayMap = new Hashtable<String, String>();
        if (executionContext2.count("elementarraymappath") != executionContext2.count("elementarraymapname")) {
            throw new ServiceException("XMLGetOps", "You must specify an elementarraymappath for each elementarraymapname, and vice versa.");
        }
        // Same pairing rule as elementmappath, for paths returned as arrays.
        for (int j = 0; j < executionContext2.count("elementarraymappath"); ++j) {
            arrayMap.put(executionContext2.getIndexedValue("elementarraymappath", j), executionContext2.getIndexedValue("elementarraymapname", j));
        }
        // Each map is handed to the reader right after it is built; the aggregate and delimited
        // maps follow the same pattern.
        reader.setElementArrayMap(arrayMap);
        final Hashtable<String, String> aggregateMap = new Hashtable<String, String>();
        if (executionContext2.count("aggregatepath") != executionContext2.count("aggregatename")) {
            throw new ServiceException("XMLGetOps", "You must specify an aggregatepath for each aggregatename, and vice versa.");
        }
        for (int k = 0; k < executionContext2.count("aggregatepath"); ++k) {
            aggregateMap.put(executionContext2.getIndexedValue("aggregatepath", k), executionContext2.getIndexedValue("aggregatename", k));
        }
        reader.setAggregateMap(aggregateMap);
        // Falls back to XmlRowReader.defaultAggregateFormat when aggregateformat is not given.
        reader.setAggregateFormat(StringUtil.orDefault(executionContext2.getValue("aggregateformat"), XmlRowReader.defaultAggregateFormat));
        final Hashtable<String, String> delimitedMap = new Hashtable<String, String>();
        if (executionContext2.count("delimitedpath") != executionContext2.count("delimitedname")) {
            throw new ServiceException("XMLGetOps", "You must specify an delimitedpath for each delimitedname, and vice versa.");
        }
        for (int l = 0; l < executionContext2.count("delimitedpath"); ++l) {
            delimitedMap.put(executionContext2.getIndexedValue("delimitedpath", l), executionContext2.getIndexedValue("delimitedname", l));
        }
        reader.setDelimitedMap(delimitedMap);
        // fielddelimiter defaults to a comma.
        reader.setFieldDelimiter(StringUtil.orDefault(executionContext2.getValue("fielddelimiter"), ","));
        // The result-check inputs are added to elementMap under fixed names, so the values found
        // at those paths come back in results under the keys that the checks below read.
        if (!StringUtil.isNullOrEmpty(executionContext2.getValue("resultcodexpath"))) {
            elementMap.put(executionContext2.getValue("resultcodexpath"), "resultcodexpath");
        }
        if (!StringUtil.isNullOrEmpty(executionContext2.getValue("resultsuccesscode"))) {
            elementMap.put(executionContext2.getValue("resultsuccesscode"), "resultsuccesscode");
        }
        if (!StringUtil.isNullOrEmpty(executionContext2.getValue("errormsgxpath"))) {
            elementMap.put(executionContext2.getValue("errormsgxpath"), "errormsgxpath");
        }
        final ArrayList<String> list = new ArrayList<String>();
        // Collects every repeatelement value, in index order, for the reader.
        for (int n = 0; n < executionContext2.getInputs().countOf("repeatelement"); ++n) {
            list.add(executionContext2.getIndexedValue("repeatelement", n));
        }
        // indexparentnodes and getallrepeatelementtags default to true when not given.
        reader.setIndexParentNodes(StringUtil.toBoolean(executionContext2.getValue("indexparentnodes"), true));
        // subrepeatelement is set only when non-empty, leaving the reader's own setting otherwise.
        if (!StringUtil.isNullOrEmpty(executionContext2.getValue("subrepeatelement"))) {
            reader.setSubRepeatElement(executionContext2.getValue("subrepeatelement"));
        }
        reader.read(document, elementMap, list, StringUtil.toBoolean(executionContext2.getValue("getallrepeatelementtags"), true));
        // Results map each name to a Vector of values; the checks use only the first value.
        final Hashtable results = reader.getResults();
        // With a result code, a case-insensitive match of its first value against
        // resultsuccesscode succeeds, so OK matches ok; a mismatch throws the first error message
        // if one was found, otherwise a generic message. Without a result code, any error message
        // found fails the call.
        if (results.containsKey("resultcodexpath")) {
            if (!((String)((Vector)results.get("resultcodexpath")).get(0)).equalsIgnoreCase(executionContext2.getValue("resultsuccesscode"))) {
                if (!results.containsKey("errormsgxpath")) {
                    throw new ServiceException("XMLGetOps", "The result code does not match the resultsuccesscode.");
                }
                // Throws the message text itself, so the caller sees the response's own error.
                throw new ServiceException("XMLGetOps", (String)((Vector)results.get("errormsgxpath")).get(0));
            }
        }
        else if (results.containsKey("errormsgxpath")) {
            throw new ServiceException("XMLGetOps", (String)((Vector)results.get("errormsgxpath")).get(0));
        }
    }
}
