/*
 * Runs a tag's block with its context pushed and the _input item sourced from the tag's input,
 * collecting result nodes as they are visited. Once the block finishes, a non-empty collection is
 * handed to the context's handler, and finally pops the tag and the context in reverse push order.
 */
package GarnoRio;

import java.util.Vector;

public class InputTag extends TagBase
{
    private int           depth              = 0;
    private ScriptNode inputNode    = null;

    public InputTag(String line_a) throws FunctionException
    {
        super(line_a);
    }
    public InputTag(String line_a, String source_a)  throws FunctionException
    {
        super(line_a, source_a);
    }
    @Override
    public void begin(ConnectorSource tx_a, boolean started_a) throws FunctionException
    {
        tx_a.state.contextStack.push(block.context);
        tx_a.getItem("_input").setSource(input);

        // A fresh list for each run, so nodes from an earlier run are never resent.
        results = new Vector();

        try
        {
            inputNode = tx_a.getScriptNode();

            tx_a.pushTag(this);
            block.execute(tx_a);

            if (results != null && results.size() > 0)
                block.context.getHandler().process(tx_a, results);
        }
        finally
        {
            tx_a.popTag();
            tx_a.state.contextStack.pop();
        }
    }

    @Override
    public void visit(ConnectorSource tx_a, ResultNode node_a) throws FunctionException
	{
        depth++;

        // The script node captured in begin sees every visit, whether or not results are
        // collected.
        if (inputNode != null)
            inputNode.visit(tx_a, node_a);

        if (block.context != null && block.context.getHandler() != null)
        {
            ResultHandler helper = block.context.getHandler();

            if (!helper.isSuppressed())
            {
                if (helper.collect)
                {
                    // The input item leads the collected results.
                    if (results.size() == 0)
                        results.add(ResultNode.copy(tx_a.getInputItem(), false));

                    results.add(ResultNode.copy(node_a, false));
                }
            }
        }
    }
}
