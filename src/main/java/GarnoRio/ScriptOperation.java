package GarnoRio;

/**
 * This is a wrapper class for the FunctionDefinition class which represents
 * an operation from a script module. This wrapper allows the standard 
 * operation execution code to support script based operations.
 **/
public class ScriptOperation implements Operation, ScriptNode
{
	// \brief The parent step the stores the outputs of the operation
	private ScriptNode parentStep = null;
	
	// \brief The execution context that this operation will be executed
	private ConnectorSource context = null;
	
	// \brief The _input, _output and _return parameters 
	private ResultNode inputValue = null;
	private ResultNode outputValue = null;
	private ResultNode returnValue = null;
	
	// \brief The function to execute
	private FunctionDefinition operation = null;
	
	public ScriptOperation()
	{	
	}
	
	public ScriptOperation(String script, String operation) throws FunctionException
	{
		ScriptParser parser = new ScriptParser(script);
		parser.strict = false;
		parser.parse();
		
		if (parser.root instanceof ScriptModule)
		{
			for (int ii = 0; ii < parser.root.children.size(); ii++)
			{
				FunctionDefinition definition = (FunctionDefinition)parser.root.children.elementAt(ii);

				if (definition.name.equals(operation))
				{
					OperationDescriptor od = definition.getDescriptor();
					
					String path = od.path;

					int indexSlash = path.lastIndexOf('.');

					if (indexSlash != -1)
					{
						path = path.substring(0, indexSlash); 
					}
					
					od.path = path + "." + definition.name;	 
					
					this.operation = definition;
					break;
				}
			}	
		}
	
		if (this.operation == null)
		{
			throw new FunctionException("rsb:script_operation_not_found", 
										"Operation '" + operation + "' could not be found in " + script + ".");
		}	
	}
	
	/**
	 * Executes the operation.
	 **/
	@Override
	public void execute(ExecutionContext2 context) throws FunctionException {
		if (operation == null)
			return;
		
		throw new FunctionException("rsb:script_operation_execution", 
									"Unable to execute a script based operation. Please report this to support@vendor.example.");
	}
	
	/**
	 * Performs any initialization before an operation is executed.
	 **/
	public void run(ConnectorSource context, 
					boolean callerIsServer) throws FunctionException
	{ 
		returnValue = context.getReturnValue();
		inputValue  = context.getInput();
		parentStep  = context.getParentStep();
		outputValue = context.getOutput();
		this.context = context;
		
		ConnectorSource child = this.context.createChild(this, null, null);

		child.scope = this.context.scope;
		child.variables.put("_profile", this.context.variables.get("_profile"));
		
		// copy the global variables
		for (int ii = 0; ii < child.scope.globals.size(); ii++)
		{
			  String var = (String)this.context.scope.globals.get(ii);
			  
			  child.variables.put(var, this.context.variables.get(var));
		}
		
		if (operation.name != null)
		{
			 child.scope.currentOperation = operation.name;
		}
		
		child.environment = this.context.environment;
		child.callStack.push(this.context.callStack.peek());
		
		// initialize the execution context
		child.getVariable("_input").assign(inputValue);
		
		operation.execute(child);
	}

	/**
	 * Saves the returns from an operation
	 **/
	public void returnResult(ConnectorSource context, 
							 ResultNode resultValues) throws FunctionException
    {
		returnValue.setName((String)null);
		returnValue.copyFrom(resultValues, false);
    	
    	// tell the parent step to save the operation outputs
		parentStep.returnResult(this.context, returnValue);
    }
	
	/**
	 * Returns the name of the operation.
	 **/
	public String getOperationName()
	{
		if (operation == null)
			return "";
		return operation.getDescriptor().getName();
	}

}
