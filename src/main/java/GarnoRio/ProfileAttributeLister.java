/*
 * Lists profile attributes as result rows, each with the operations and connectors that reference
 * it. execute first loads every attribute of the "_profile" result node into a sorted map. It then
 * invokes the operation lister with itself as callback, so registerOperation can attach references
 * and create pending entries for names the profile lacks. Depending on source, it emits either the
 * profile entries or only the pending ones, filtered by mask and in name order.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ProfileAttributeLister implements OperationCallback, Operation {
  /**
   * Entries keyed by attribute name; the TreeMap keeps the output rows sorted by name.
   */
  SortedMap profileAttributes = new TreeMap();
  /**
   * Entries referenced by operations but absent from the profile; their value stays empty.
   */
  SortedMap pendingAttributes = new TreeMap();

  public String getInfo() {
    return "<rsb:info desc='Shows the attributes held in the profile.'><ns " +
      "prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/><input " +
      "name=mask desc='The pattern to use to filter profile attributes.' " +
      "default='*'/><input name=source desc='The profile to be listed.' " +
      "values='set, missing' default='set'/><output name=name desc='The " +
      "name of the profile attribute.'/><output name=value desc='The current " +
      "value of the profile attribute.'/><output name=connector# desc='The " +
      "connectors that use this profile entry.'/><output name=operation# " +
      "desc='The operations that use this profile entry.'/></rsb:info>";
  }

  public void execute(ExecutionContext2 context) throws FunctionException {
    EngineContext engineContext = (EngineContext)context;
    ConnectorSource connector = engineContext.getConnectorSource();
    String mask = context.getInput("mask");
    String source = context.getInput("source");

    ResultNode profile = connector.getResultNode("_profile");

    Vector attrs = profile.getNames("*");
    for (int x = 0; x < attrs.size(); ++x) {
      AttributeEntry ae = new AttributeEntry();
      String name = (String)attrs.get(x);
      ae.name = name;
      ae.value = profile.getValue(name);

      profileAttributes.put(name, ae);
    }

    // collects the profile entries referenced by operations via registerOperation
    engineContext.invokeOperation("rsbListOperations?listsource=true", null, this, null);

    // For "missing", the output set becomes a copy of the pending entries alone, so attributes
    // present in the profile are left out.
    if (source.equals("missing")) {
      profileAttributes = new TreeMap(pendingAttributes);
    }

    Iterator itor = profileAttributes.values().iterator();
    while (itor.hasNext()) {
      AttributeEntry ae = (AttributeEntry)itor.next();
      // Each matching entry becomes one row, with one connector# and one operation# output per
      // reference.
      if (ExceptionUtils.matchesPattern(ae.name, mask)) {
        context.setOutput("name", ae.name);
        context.setOutput("value", ae.value);

        for (int x = 0; x < ae.connectors.size(); ++x)
          context.setOutput("connector#", (String)ae.connectors.get(x));

        for (int x = 0; x < ae.operations.size(); ++x)
          context.setOutput("operation#", (String)ae.operations.get(x));

        context.commitRow();
      }
    }
  }

  /**
   * The source attribute may list several profile names. Each name gets this operation's connector
   * and short name, looked up first among profile entries, then among pending ones, and otherwise
   * added as pending. A name listed twice gets its references added twice.
   */
  public void registerOperation(ExecutionContext operationInfo) throws FunctionException {
    String source = operationInfo.getAttribute("rsb:source");
    if (source != null) {
      Vector sources = ExceptionUtils.splitList(source, null);
      for (int x = 0; x < sources.size(); ++x) {
        AttributeEntry ae;
        if ((ae = (AttributeEntry)profileAttributes.get((String)sources.get(x))) == null)
          if ((ae = (AttributeEntry)pendingAttributes.get((String)sources.get(x))) == null) {
            ae = new AttributeEntry();
            pendingAttributes.put((String)sources.get(x), ae);
          }

        ae.name = (String)sources.get(x);
        ae.connectors.add(operationInfo.getAttribute("rsb:connector"));
        ae.operations.add(operationInfo.getAttribute("rsb:shortname"));
      }
    }
  }

  class AttributeEntry {
    public ArrayList connectors = new ArrayList();
    public ArrayList operations = new ArrayList();
    public String value = "";
    public String name = "";
  }
}
