package GarnoRio;

import java.io.IOException;

class SoapParser implements ResultFactory
{
    private String describeFailure(Throwable e)
    {
        String logInfo = e.getMessage() + "\r\n" + StringUtil.getStackTrace(e);
        
        return "Failure parsing SOAP: " + logInfo;
    }

    private void parseInto(String content, ResultNode root)
        throws FunctionException
    {
        try
        {
            SaxHandler h = new SoapHandler(root);
            XmlReader parser = new XmlReader(h, new Object());
            
            parser.setValidating(false);
            parser.parseText(content);
        }
        catch (Throwable e)
        {
            throw new FunctionException("rsb:parse_soap_packet", describeFailure(e));
        }
    }
    
    public ResultNode create(ConnectorSource engine, HttpRequest request)
        throws FunctionException
    {
        ResultNode root = engine.getNode("_input");
        root.remove("*");
        root.put("@soap", "@soap");

        try
        {
            String body = request.readBody();
    
            parseInto(body, root);
            
            return root;
        }
        catch (IOException e)
        {
            throw new FunctionException("rsb:soap_input_check", describeFailure(e));
        }
    }

    private class SoapHandler implements SaxHandler
    {
        private ResultNode target;
        private StringBuffer buffer = new StringBuffer(16);

        public SoapHandler(ResultNode target)
        {
            this.target = target;
        }

        public void onText(String text)
        { 
            buffer.append(text);
        } 
        
        public void onComment(String comment)
        { 
        }
        
        public void onEndElement(String namespace, String elName, String fullName, boolean hasAttr)
        { 
            try
            {
                int cnt = target.count(elName);
                String name = elName + '#' + (cnt + 1);
        
                target.put(name, buffer.toString());
                buffer.setLength(0);
            }
            catch (Throwable e) { }           
        }
        
        public void onInstruction(String contents) { }
        public void onError(int errNo, String msg) { }
        public void onDeclaration(String version, String[] attrs) { }
        public void onCdata(String text) { buffer.append(text); }
        public void onSkip(String id) { }
        public void onEntity(String data) { }
        public void onAttribute(String key, String value) { }
        public void onStartElement(String namespace, String elName, String fullName, boolean hasAttr) { buffer.setLength(0); }
        public void onNamespace(String prefix, String url) { }
    }
}
