/*
 * Lists the operations the engine knows about, one output record per match, filtered by name mask,
 * connector and assembly. `execute` loads every operation definition through a `ConnectorBuilder`,
 * skips repeated class names, and applies the three filters. For each match it calls
 * `describeOperation`, which instantiates the operation class by reflection to read its own info
 * text. It then writes name, alias, description, connector and library outputs in the `rsb`
 * namespace, plus the full info when asked.
 */
package GarnoRio;

import java.util.Hashtable;

public class OperationLister implements Operation
{
   public String getInfo()
   {
      // The XML declares each input and its default; `mask` and `connector` default to `*`, so
      // with no arguments every operation matches the pattern tests.
      return "<rsb:info desc='Lists the operations available to the engine or in the specified assembly.' treatas='list'>" +
              "<ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/>" +
              "<input name=mask desc='To select the operations listed based on name.' default='*' />" +
              "<input name=connector desc='To select the operations listed based on connector.' default='*' />" +
              "<input name=assembly desc='The name of the assembly to probe for operations.'/>" +
              "<input name=connector_info desc='The complete info of a connector.' style='multi-line'/>" +
              "<input name=listinfo desc='To optionally list the entire info of the operation.' default='false' value='false, true'/>" +
              "<output name=rsb:name desc='The name of the operation.'/>" +
              "<output name=rsb:description desc='Brief description of what the operation does.'/>" +
              "<output name=rsb:shortName desc='The alias of the operation.'/>" +
              "<output name=rsb:connector desc='The name of the connector.'/>" +
              "<output name=rsb:library desc='The library that contains this operation.'/>" +
              "<output name=rsb:info desc='Info of the operation.'/>" +
              "</rsb:info>";
   }

   public void execute(ExecutionContext2 ec) throws FunctionException
   {
      ConnectorSource engine = ((EngineContext)ec).getEngine();
      String mask = ec.getParameter("mask");
      String connector = ec.getParameter("connector");
      String assembly = ec.getParameter("assembly");
      String connectorInfo = ec.getParameter("connector_info");
      // Presence alone turns this on: any value, even `false`, makes `listSource` true.
      boolean listSource = ec.getParameter("listsource")!=null;
      boolean listInfo = BooleanUtil.toBoolean(ec.getParameter("listinfo"));

      // Only the keys matter here (values are empty strings); a class name is recorded once so
      // each operation class is described at most once.
      Hashtable operations = new Hashtable();

      ConnectorBuilder builder = new ConnectorBuilder();
      builder.load(engine,true);
      OperationDefinition[] defs = builder.getOperations();


      for(int i=0;i<defs.length;i++)
      {
         String opconnector = defs[i].getConnectorName();
         String operation = defs[i].getClassName();

         // The class is marked as seen before the filters run, so if its first definition fails
         // the filters, later definitions of the same class are not tried.
         if(!operations.containsKey(operation))
         {
            operations.put(operation,"");
            // Besides the pattern test, the connector filter accepts the definition's connector
            // name equal, ignoring case, to the fixed prefix plus the requested connector, with or
            // without a trailing `ops`: connector `Foo` matches the prefix plus `foo` and the
            // prefix plus `fooops`. An empty `assembly` puts no limit on the connector.
            if((StringUtil.matchesPattern(defs[i].getClassName(),mask) || StringUtil.matchesPattern(defs[i].getShortName(),mask))
                    && (StringUtil.matchesPattern(opconnector,connector) ||
                    opconnector.toLowerCase().equals("rssbus."+connector.toLowerCase())  ||
                    opconnector.toLowerCase().equals("rssbus."+connector.toLowerCase()+"ops"))
                    && (StringUtil.isEmpty(assembly) || opconnector.equalsIgnoreCase(assembly))
                    )
            {
               describeOperation(ec,defs[i],listSource,listInfo);
            }
         }
      }
   }


   /**
    * Writes one output record for the definition; the operation is instantiated only to obtain its
    * `getInfo` text, which becomes the descriptor's description.
    */
   private void describeOperation(ExecutionContext2 ec, OperationDefinition connref, boolean listSource, boolean listInfo) throws FunctionException
   {
      ec.setNamespace("rsb");

      Operation bop = null;

      try
      {
         // Any failure here (class not found, no usable constructor, wrong type) is reported as a
         // single `cannot_instantiate` error naming the class.
         bop = (Operation)ReflectionUtil.instantiate(Class.forName(connref.getClassName()));
      }
      catch(Exception e)
      {
         throw new FunctionException("cannot_instantiate","Unable to instantiate "+connref.getClassName());
      }

      OperationDescriptor cd = new OperationDescriptor(connref.getClassName());

      cd.setDescription(bop.getInfo());

      ec.setOutput("rsb:name",connref.getClassName());
      ec.setOutput("rsb:shortname",connref.getShortName());
      ec.setOutput("rsb:description",cd.getDescription());
      ec.setOutput("rsb:connector",connref.getConnectorName());

      // The library output repeats the connector name.
      ec.setOutput("rsb:library",connref.getConnectorName());

      // The full descriptor XML is emitted only when `listinfo` parses as true.
      if(listInfo) ec.setOutput("rsb:info",cd.toXml());
      if(listSource) ec.setOutput("rsb:source",cd.properties);

      ec.logMessage("Operation: " + connref.getShortName(), cd.getDescription());
   }
}
