/*
 * Binds a parsed function expression to the Formula the resolver returns for it and evaluates it
 * against an ExecutionContext. create resolves the function and checks the argument count,
 * throwing for unknown functions or wrong arity. evaluate walks the arguments, recursing into
 * nested expressions, reading column values from the context and taking token text, and hands the
 * strings to the formula split into inputs and outputs. The args list of contexts serves only to
 * map column names to internal names.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FunctionCall {
	protected FunctionExpression node;
	protected FunctionResolver resolver;
	protected Formula function;
	protected String name;
	protected List<ExecutionContext> args = null;

	private FunctionCall() {
	}

	public static FunctionCall create(FunctionExpression node, FunctionResolver resolver, String name, List<ExecutionContext> args) throws FunctionException {
		FunctionCall obj = new FunctionCall();
		obj.resolver = resolver;
		obj.node = node;
		obj.function = resolver.resolve(node);
		obj.name = name;
		// Arity is checked before args is stored; a failing check means create returns nothing.
		obj.validateArity();
		obj.args = args;
		return obj;
	}

	private void validateArity() throws FunctionException {
		Formula formula = this.function;
		if (formula == null) {
			// Example: a formula with minArgs 1 and maxArgs 2 called with 3 arguments throws the
			// "at most 2" error.
			throw ErrorFactory.create("sql:function", "Unknown function: {0}", new Object[]{this.node.name});
		} else if (this.node.arguments.size() > formula.maxArgs) {
			throw new FunctionException("sql:function", "Function '" + this.node.name + "' accepts at most " + formula.maxArgs + " arguments.");
		} else if (this.node.arguments.size() < formula.minArgs) {
			throw new FunctionException("sql:function", "Function '" + this.node.name + "' accepts at least " + formula.minArgs + " arguments.");
		}
	}

	/** The function call of the statement. */
	public FunctionExpression getDefinition() {
		return this.node;
	}

	public Formula getFunction() {
		return this.function;
	}

	public String evaluate(ExecutionContext context) throws FunctionException {
		return evaluateFormula(this, context, this.args);
	}

	private static String evaluateFormula(FunctionCall function, ExecutionContext context, List<ExecutionContext> levels) throws FunctionException {
		String formulaValue = null;
		// A missing call or resolver evaluates to null.
		if (function != null && function.resolver != null) {
			FunctionExpression node = function.node;
			Formula formula = function.function;
			if (formula == null) {
				return null;
			} else {
				List<String> args = new ArrayList();

				for(int i = 0; i < node.arguments.size(); ++i) {
					Object operand = node.arguments.get(i);
					if (operand instanceof FunctionExpression) {
						// Each nested expression gets its own FunctionCall through create, so its
						// function is resolved and its arity checked too, sharing resolver, name
						// and levels.
						args.add(evaluateFormula(create((FunctionExpression)operand, function.resolver, function.name, function.args), context, levels));
					} else {
						ColumnRef column;
						if (operand instanceof ColumnRef) {
							// Column references need a context and cannot be evaluated statically.
							if (context == null) {
								throw new FunctionException("Formula", "This function is result dependent and cannot be evaluated statically.");
							}

							column = (ColumnRef)operand;
							String columnName = column.name;
							// Only the last dot segment is kept and mapped: column "s.Price" with
							// table "t" becomes "t.price" when the context uses dotted names,
							// otherwise "t_Price".
							String[] strings = columnName.split("\\.");
							if (strings.length > 0) {
								columnName = strings[strings.length - 1];
								columnName = resolveColumnName(columnName, levels);
								if (column.table != null && !column.table.equals("")) {
									if (context.usesDottedNames()) {
										columnName = column.table + '.' + columnName;
									} else {
										columnName = column.table + '_' + columnName;
									}
								}

								if (context.usesDottedNames()) {
									columnName = columnName.toLowerCase();
								}
							}

							args.add(context == null ? null : context.getValue(columnName));
						} else if (operand instanceof Token) {
							args.add(((Token)operand).text);
						}
					}
				}

				// No values: null inputs and empty outputs.
				if (args.size() == 0) {
					return formula.evaluate(context, node, null, new String[0]);
				} else if (formula.argumentMode.equals("EXPR")) {
					return formula.evaluate(context, node, null, args.toArray(new String[0]));
				} else {
					String[] inputs = null;
					String[] outputs = null;
					// Otherwise the first value is the input and the rest are outputs: [a, b, c]
					// gives inputs [a] and outputs [b, c], and [a] alone gives empty outputs.
					if (args.size() == 1) {
						inputs = (String[])args.toArray(new String[0]);
						outputs = new String[0];
						formulaValue = formula.evaluate(context, node, inputs, outputs);
						return (formulaValue);
					} else {
						inputs = new String[]{(String)args.get(0)};
						outputs = new String[args.size() - 1];
						System.arraycopy(args.toArray(new String[0]), 1, outputs, 0, outputs.length);
						formulaValue = formula.evaluate(context, node, inputs, outputs);
						return formulaValue;
					}
				}
			}
		} else {
			return (null);
		}
	}

	private static String resolveColumnName(String columnName, List<ExecutionContext> levels) throws FunctionException {
		String resultName = columnName;
		// Names are mapped only when "UseInternalName" is enabled; otherwise they return
		// unchanged.
		if (ConfigRegistry.defaults.isEnabled("UseInternalName")) {
			if (levels == null) {
				return resultName;
			}

			try {
				Iterator iterator = levels.iterator();

				while(iterator.hasNext()) {
					ExecutionContext innerContext = (ExecutionContext)iterator.next();
					// The first level whose column name matches wins; a missing or empty
					// InternalColumnName keeps the original.
					if (Base64Codec.namesEqual(columnName, QueryBuilder.getColumnName(innerContext))) {
						resultName = innerContext.getValue("InternalColumnName");
						if (resultName == null || resultName.length() <= 0) {
							resultName = columnName;
						}
						break;
					}
				}
			} catch (Exception e) {
				// Any exception during the lookup falls back to the unmapped name.
				resultName = columnName;
			}
		}

		return resultName;
	}
}
