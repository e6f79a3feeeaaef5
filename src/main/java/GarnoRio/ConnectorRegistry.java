package GarnoRio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ConnectorRegistry {

	private String name = null;
	private ConnectorSource source = null;
	private ConnectorBuilder builder = null;
	private Hashtable services;
	private Hashtable operations;
	private Hashtable formatters;
	private Hashtable parsers;
	private Hashtable tabulars;

	public ConnectorRegistry() {
		services = new Hashtable();
		operations = new Hashtable();
		formatters = new Hashtable();
		parsers = new Hashtable();
		tabulars = new Hashtable();
	}

	public ConnectorRegistry(String name) {
		this.name = name;

		services = new Hashtable();
		operations = new Hashtable();
		formatters = new Hashtable();
		parsers = new Hashtable();
		tabulars = new Hashtable();
	}

	public ConnectorRegistry(String name, ConnectorSource source) {

		this.name = name;
		this.source = source;

		services = new Hashtable();
		operations = new Hashtable();
		formatters = new Hashtable();
		parsers = new Hashtable();
		tabulars = new Hashtable();

		builder = new ConnectorBuilder();
		builder.setSource(source);
	}

	public int loadOperations() throws IOException, FunctionException {

		if (builder == null)
			return 0;
		ServiceDefinition[] defs = builder.getServices();
		for (int i = 0; i < defs.length; i++) {
			services.put(defs[i], defs[i]);
		}

		OperationDefinition[] ops = builder.getOperations();
		for (int i = 0; i < ops.length; i++) {
			if (!operations.containsKey(ops[i].getName()))
				operations.put(ops[i].getName(), ops[i]);
		}

		builder.loadFormatters();
		builder.loadParsers();
		builder.loadTabulars();

		return ops.length;
	}

	public String buildConnectorXml(String service) throws IOException,
			FunctionException {

		boolean found = false;

		String xml = "";

		Enumeration en = services.elements();
		while (en.hasMoreElements()) {
			ServiceDefinition d = (ServiceDefinition) en.nextElement();
			if (d.getName().equals(service)) {
				xml += ConnectorXml.connectorHeader(source, d.getPath());
				found = true;
				break;
			}

		}
		if (!found)
			return null;

		Map.Entry[] sorted = sortedEntries(operations);
		for (int i = 0; i < sorted.length; i++) {
			OperationDefinition od = (OperationDefinition) (sorted[i]
					.getValue());
			String operation = od.getName();
			String header = od.getHeader();
			String description = od.getDescription();
			if (operation.toLowerCase()
					.indexOf(service.toLowerCase()) == 0) {
				xml += ConnectorXml.operationHeader(operation, description,
						header);

				OperationDescriptor rsbop = new OperationDescriptor(operation);
				rsbop.setDescription(getOperationDescription(od));
				rsbop.setSource(source);
				xml += rsbop.toXml();
				xml += "\n</rsb:operation>\n";
			}
		}
		xml += "</rsb:connector>\n\n";
		return xml;
	}

	public void writeInfoFiles() throws IOException, FunctionException {

		Enumeration en = services.elements();
		while (en.hasMoreElements()) {
			ServiceDefinition d = (ServiceDefinition) en.nextElement();

			String connectorInfoXml = buildConnectorXml(d.getName());
			if (connectorInfoXml == null)
				continue;
			String path = d.getPath().substring(0,
					d.getPath().lastIndexOf("\\") + 1);
			String connectorDllFilename = path + d.getName() + ".dll";
			String connectorInfoFilename = path + d.getName() + ".info";

			boolean exists = new File(connectorDllFilename).exists();

			if (!exists) {
				FileOutputStream fos = new FileOutputStream(
						connectorInfoFilename);
				fos.write(connectorInfoXml.getBytes());
				fos.close();
			}
		}
	}

	private Operation loadOperationObject(OperationDefinition operationDef)
			throws FunctionException {
		try {
			return (Operation) (ReflectionUtil.newInstance(Class
					.forName(operationDef.getName())));

		} catch (Throwable t) {
			throw new FunctionException("rsb:getinfo",
					"Could not load operation " + operationDef.getName());
		}
	}

	private String getOperationDescription(OperationDefinition operationDef)
			throws FunctionException {
		try {
			Operation dObj = (Operation) (ReflectionUtil.newInstance(Class
					.forName(operationDef.getName())));
			return (dObj).getInfo();

		} catch (Throwable t) {
			throw new FunctionException("rsb:getinfo",
					"Could not load operation " + operationDef.getName());
		}
	}

	private String getFormatterText(OperationDefinition operationDef)
			throws FunctionException {
		try {
			Object dObj = ReflectionUtil.newInstance(Class
					.forName(operationDef.getName()));
			switch (operationDef.getType()) {
			case 2: {
				Formatter df = (Formatter) (dObj);
				return df.getInfo();
			}

			case 3: {
				DataParser dp = (DataParser) (dObj);
				return dp.getInfo();

			}

			case 4: {
				TabularFormatter dt = (TabularFormatter) (dObj);
				return dt.getInfo();
			}
			}

		} catch (Throwable t) {
			throw new FunctionException("rsb:getinfo",
					"Could not load operation " + operationDef.getName());
		}
		throw new FunctionException("rsb:getinfo", "Invalid formatter type");
	}

	public static Map.Entry[] sortedEntries(Hashtable ht) {

		Set set = ht.entrySet();

		Map.Entry[] entries = (Map.Entry[]) (set.toArray(new Map.Entry[set
				.size()]));
		Arrays.sort(entries, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object v1 = ((Map.Entry) o1).getKey();
				Object v2 = ((Map.Entry) o2).getKey();
				return ((Comparable) v1).compareTo(v2);
			}

		});
		return entries;
	}

}
