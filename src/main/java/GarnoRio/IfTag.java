/*
 * Implements a conditional rule tag. The constructor reads the tag's attributes into expressions
 * and settings. execute works out a boolean condition and, when it holds, runs the handlers of the
 * node's children; otherwise it runs a separately stored else element. The condition comes either
 * from an exp expression, whose result is cached by its evaluated text in a map shared by all
 * instances, or from an attribute looked up on an item and tested with an operator. setChild pulls
 * a RuleChoice child out of the children so that it runs only as the else branch, and a true
 * branch can end by throwing for break or continue.
 */
package GarnoRio;

import java.util.Enumeration;

public class IfTag implements RuleNode, Element {
    
    // boolean results of already evaluated 'exp' expressions, keyed by expression text
    private static final java.util.Map<String, Boolean> cache = new java.util.concurrent.ConcurrentHashMap<String, Boolean>();

    /**
     * Leaves every field at its default, node included.
     */
    public IfTag() {
    }    
    
    /**
     * Reads each attribute once. attr, value, item and exp become Expression2 objects bound to the
     * node, action is kept as text, and operator is lowered so later checks against lowercase
     * names ignore its case. Any other attribute name, compared case-insensitively, throws
     * RuleParseException.
     */
    public IfTag(RuleElement block) throws RuleParseException {
        this.node = block;
        this.body = null;
        int parsedAttrCount = 0;
        for(Enumeration c = this.node.attributes.elements(); c.hasMoreElements();) {
            AttributePair pair = (AttributePair)c.nextElement();
            String attrName = pair.getName();
            String attrValue = pair.getValue();
            if(attrName.equalsIgnoreCase("attr")) {
                this.attrName = new Expression2(attrValue, this.node);
            }
            else if(attrName.equalsIgnoreCase("value")) {
                this.valueExpr = new Expression2(attrValue, this.node);
            }
            else if(attrName.equalsIgnoreCase("action")){
                this.action = attrValue;
            }            
            else if(attrName.equalsIgnoreCase("item")) {
                this.itemExpr = new Expression2(attrValue, this.node);                
            }   
            else if(attrName.equalsIgnoreCase("operator")) {
                this.operator = attrValue.toLowerCase();
            }   
            else if(attrName.equalsIgnoreCase("exp")) {
                this.expression = new Expression2(attrValue, this.node);
            }
            else {
                throw new RuleParseException("rsb:if", "Unknown attribute " + attrName + ".", this.node);
            }
            parsedAttrCount++;
        }
        // At least one of attr or exp is required; when both are given, execute uses exp and
        // ignores attr, value and item.
        if(this.attrName == null && this.expression == null) {
            throw new RuleParseException("rsb:if", "Attribute 'attr' or 'exp' must be specified for rsb:if.", this.node);
        }
    }    
    
    protected RuleElement node;
    
    /**
     * The else branch, set by setChild from a RuleChoice child; it stays null when there is none.
     */
    protected Element body;
    
    /**
     * After a true branch, only break and continue, matched case-insensitively, have an effect.
     */
    protected String action;
    
    
    protected Expression2 attrName;

    protected Expression2 valueExpr;    
    
    protected Expression2 itemExpr;
    
    protected Expression2 expression;
    
    /**
     * Defaults to notnull when no operator attribute is given; a given operator is stored
     * lowercase.
     */
    protected String operator = "notnull";
    
    /**
     * attributeKey and scope are fields, not locals: execute sets them for the attr and item
     * forms, and they keep their values between calls.
     */
    protected String attributeKey = null;
    
    protected ResultNode scope = null;
    
    /**
     * The first argument is the attribute value and the second the evaluated value attribute.
     * equals, equalsignorecase and notequals compare text. lessthan and greaterthan compare
     * numerically when both strings parse as doubles, so 9 lessthan 10 is true. Otherwise they
     * fall back to lexical compareTo, so apple lessthan banana is true. Any other operator yields
     * false.
     */
    private boolean compare(String count, String value2) {
        if(this.operator.equals("equals")) {
            return count.equals(value2);
        }
        else if (this.operator.equals("equalsignorecase")) {
            return count.equalsIgnoreCase(value2);
        }
        else if(this.operator.equals("notequals")) {
            return !count.equals(value2);
        }
        else {
            try {
                double value = Double.parseDouble(count);
                double value1 = Double.parseDouble(value2);
                if( this.operator.equals("lessthan")) {
                    if(value < value1) return true;
                    else return false;
                }
                else if (this.operator.equals("greaterthan")) {
                    if(value > value1) return true;
                    else return false;
                }
                else {
                    return false; // unknown operator, return false.
                }
            } catch (Exception number) {
                if(this.operator.equals("lessthan")) {
                    if(count.compareTo(value2) < 0) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                if(this.operator.equals("greaterthan")) {
                    if(count.compareTo(value2) > 0) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }                                
            }
        }
        
        // Reached for an unknown operator when a value is not numeric.
        return false;
    }
    
    public void execute(ConnectorSource source) throws FunctionException {
        // The source is pointed at this tag's statement and location before any evaluation starts.
        source.enterStatement();
        source.setCurrentLocation(this.node.location);
        // evaluate the condition; when true run the children, otherwise the else branch.
        boolean conditionResult = false;
        if(this.expression != null) {
            // The exp attribute is evaluated against the source first. The resulting text is what
            // gets parsed and is also the cache key, so two tags yielding the same text share one
            // result.
            String exp = this.expression.evaluate(source);
            if(cache.containsKey(exp)) {
                conditionResult = cache.get(exp);
            }
            else {
                try {
                    // The parsed expression is evaluated with a null argument, that is, without
                    // the source, and is cached by its text alone.
                    Expression expr = Expression.parse(exp, 1);
                    try {
                        String value = expr.evaluate(null);                         
                        try {
                            conditionResult = StringUtil.toBoolean(value, false);
                        }
                        catch(XmlHandleException booleanParseEx) {
                            // not a boolean: true when the value is not empty.
                            conditionResult = !StringUtil.isEmpty(value);
                        }
                    } catch (ExpressionException ex) {
                        throw new RuleParseException("rsb:if", "Failed to eval expression: " + exp  + ". Error: " + StringUtil.errorMessage(ex), this.node);
                    }                    
                        // Stored only after a successful evaluation; parse or evaluation failures
                        // throw before this line and leave the cache unchanged.
                        cache.put(exp,conditionResult);
                }        
                catch (ExpressionException ex) {
                    throw new RuleParseException("rsb:if", "Cannot parse expression: " + exp  + ". Error: " + StringUtil.errorMessage(ex), this.node);
                }
            }
        }
        else {
            if(this.itemExpr != null) {
                // With item given, scope is the named item; an attr without a dot keeps that
                // scope, while a dotted attr replaces it.
                this.scope = source.getItem(this.itemExpr.evaluate(source));
            }

            if(this.attrName != null) {
                int dotIndex = -1;
                // The first dot splits attr into an item and a key: order.total looks up item
                // order and key total, and a.b.c gives item a and key b.c.
                if((dotIndex = this.attrName.evaluate(source).indexOf('.')) != -1) {
                    this.scope = source.getItem(this.attrName.evaluate(source).substring(0,dotIndex));
                    this.attributeKey = this.attrName.evaluate(source).substring(dotIndex + 1);
                }
                else {
                    this.attributeKey = this.attrName.evaluate(source);

                    // With no dot and no item attribute, the key is read from the current item.
                    if(this.itemExpr == null) this.scope = source.getCurrentItem();
                }
            }

            if(this.scope != null) {
                if(this.attributeKey != null) {
                    int count = 0;
                    String value = null;


                    // The value count drives the operator cases below: 0 means the attribute is
                    // absent, and more than 1 means it has several values.
                    count = this.scope.getValueCount(this.attributeKey);


                    if (this.valueExpr != null) {
                        value = this.valueExpr.evaluate(source);
                    }

                    // A comparison runs only when the attribute has at least one value and the
                    // value attribute evaluated to non-null; otherwise the operator is tested on
                    // presence alone.
                    if(count > 0 && value != null) {
                        // get the attribute value and compare..
                        String value2 = this.scope.getValue(this.attributeKey);
                        conditionResult = compare(value2, value);
                    }
                    else {

                        // Example: operator null with count 0 is true, notnull with count 2 is
                        // true, and hasvalue is true only for a non-empty value.
                        if(this.operator.equals("null")) {
                            if(count == 0) {
                                conditionResult = true;
                            }
                        }
                        else if (this.operator.equals("notnull")) {
                            if(count > 0) {
                                conditionResult = true;
                            }
                        }
                        else if(this.operator.equals("hasvalue")) {
                            // the attribute must have a non-empty value.
                            String value2 = this.scope.getValue(this.attributeKey);
                            if(value2 == null || value2.equals("")) conditionResult = false;
                            else conditionResult = true;
                        }
                        else {
                            // Comparison operators with nothing to compare fail, and count picks
                            // the message: several values, no value, or a value attribute that was
                            // missing or evaluated to null.
                            if (count > 1) {
                                throw new RuleParseException("rsb:if", "The attribute '"
                                        + this.attributeKey + "' has more than one value. It cannot be compared with a single value.", this.node);                                
                            }
                            else if(count == 0) {
                                throw new RuleParseException("rsb:if", "The attribute '"
                                        + this.attributeKey + "' does not exist.", this.node);
                            }
                            else {
                                throw new RuleParseException("rsb:if", "The value '" + this.valueExpr + "' against which the attribute '"
                                        + this.attributeKey + "' was being compared evaluates to null.", this.node);
                            }
                        }
                    }
                }
                else {
                    // An item with no attribute key can only be tested for presence; here it
                    // exists, so notnull is true.
                    if(this.operator.equals("notnull")) {
                        conditionResult = true;
                    }
                    else if (this.operator.equals("null")) {
                        conditionResult = false;
                    }
                    else {
                        throw new RuleParseException("rsb:if", "Only null and notnull operators can be evaluated on items, attribute must be specifed for other operators.", this.node);
                    }
                }
            }
            else {
                // The scope item was not found: null is true, hasvalue and notnull are false, and
                // any comparison operator throws.
                if(this.operator.equals("null")) {
                    conditionResult = true;
                }
                else if (this.operator.equals("hasvalue")) {
                    conditionResult = false;
                }
                else if (this.operator.equals("notnull")) {
                    // stays false
                }
                else {
                    // The message names the item expression if one was given, otherwise the
                    // attribute.
                    String errorMsg = "";
                    if(this.itemExpr != null){
                        errorMsg = "Item " + this.itemExpr.evaluate(source);
                    }
                    else if (this.attrName != null) {
                        errorMsg = "Attribute " + this.attrName.evaluate(source);
                    }
                    throw new RuleParseException("rsb:if", errorMsg + " does not exist, only null and notnull operators can be evaluated.", this.node);
                }
            }
        }
        // Each child whose handler is set runs in the order getChildren lists them; a RuleChoice
        // taken by setChild is no longer among them.
        if(conditionResult) {
            for(Enumeration<RuleElement> sc = this.node.getChildren().elements(); sc.hasMoreElements();) {
                RuleElement bb = sc.nextElement();
                Element child = (Element)bb.handler;
                if(child != null) {
                    child.execute(source);
                }
            }

            // The action is applied only after all children have run, so their effects stand
            // before the loop-control exception is thrown.
            if(this.action != null) {
                if(this.action.equalsIgnoreCase("break")) {
                    throw new BreakLoopException(this.node);
                }
                else if(this.action.equalsIgnoreCase("continue")) {
                    throw new ContinueOutsideLoopException(this.node);
                }
            }
        }
        else if(this.body != null) {
            // Runs only when the condition is false and setChild has stored a RuleChoice.
            this.body.execute(source);
        }
    }	

    /**
     * A RuleChoice child is detached from the node's children and kept as body, so it runs only
     * when the condition is false; other children stay and run when it is true.
     */
    public void setChild(RuleElement stage) {
        if(stage.handler instanceof RuleChoice) {
            this.node.removeChild(stage);
            this.body = (RuleChoice)stage.handler;
        }
    }
    
}
