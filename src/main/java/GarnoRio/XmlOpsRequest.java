/*
 * Provides XML text for a request: fetchXmlData returns inline text, reads a local resource as
 * UTF-8, or retrieves a remote one over HTTP. The static strings hold a name, a namespace and
 * input descriptions. For remote resources, paramname/paramvalue pairs become a query string for
 * GET and DELETE or a body for POST and PUT. The request is signed with OAuth when version is 1.0
 * or 2.0.
 */
package GarnoRio;

import java.net.URI;

public class XmlOpsRequest {
	static public String procName = "pxml";
	public static String namespaceDecl = "<ns name=http://www.vendor.example/ns?XmlOps/v2/>";
	public static String uriInputDecl = "<input name=uri desc='The URI of the XML resource to retrieve and parse.'/>";
	public static String textInputDecl = "<input name=text desc='XML text.'/>";
	public static String pathSeparator = "/";
	/**
	 * Each fragment describes one input; the fragments are joined into a single string value.
	 */
	static public String connectionInputsDecl = "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"
	    + "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />"
	    + "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
	    + "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />"
	    + "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />"
	    + "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />"
	    + "<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.' "
	      + " values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"
	    + "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
	    + "<input name='proxy_ssltype'     desc='The proxy server's SSL type.' "
	      + " values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
	    + "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />"
	    + "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />"
	    + "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />"
	    + "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />"
	    + "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"
	    + "<input name=header:name#            desc='The name for each custom header to pass with the request.' />"
	    + "<input name=header:value#           desc='The value for each custom header to pass with the request.' />"
	    + "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>"
	    + "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>"
	    + "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>"
	    + "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>";
	static public String oauthInputsDecl = "<input name='version' values='Disabled,1.0,2.0' default='Disabled' desc='The OAuth version. Use OAuth to authorize requests.'/>"
		+ "<input name='token' desc='The request token for OAuth.'/>"
		+ "<input name='token_secret' desc='The request token secret. OAuth 1.0 only.'/>"
		+ "<input name='sign_method' values='HMAC-SHA1,PLAINTEXT' default='HMAC-SHA1' desc='The signature method used to calculate the signature for OAuth 1.0.' />"
		+ "<input name='client_id' desc='The client Id. OAuth 1.0 only.'/>"
		+ "<input name='client_secret' desc='The client secret. OAuth 1.0 only.'/>"
		+ "<input name='other_options' desc='Other options to control the behavior of OAuth.'/>";

  	protected String fetchXmlData(ExecutionContext2 context)
  		throws FunctionException {
  	    // Inline text is used only when uri is empty; when both are given, uri wins.
  	    String uri = context.getValue( "uri");
  	    String text = context.getValue( "text");
  	    String method = context.getValue( "method");
  	    // A missing method defaults to GET; other values are upper-cased so the comparisons below
  	    // ignore case.
  	    if (StringUtil.isEmpty(method)) method = "GET";
  	    else method = method.toUpperCase();
  	    String version = context.getValue( "version");
  	    if (StringUtil.isEmpty(uri) && StringUtil.isEmpty(text)) throw new XmlHandleException( "The uri or text attribute must be specified.");
  	    if  (StringUtil.isEmpty(uri)) return text;
  	    else {
	  	    String content = "";
  		    boolean isLocal = true;
  		    try {
  		  		// A URI with no host, such as a relative path like data/a.xml or a file URI with
  		  		// an empty authority, is read locally; one with a host goes over the network.
  		  		URI testURI = new URI( uri);
  		  		String scheme = testURI.getHost();
  		  		if (scheme == null || "".equals(scheme)) isLocal = true;
  		  		else isLocal = false;
  		    }
  		  	catch (Exception e) {
  		  		String uriStr = uri.toLowerCase();
  		  		if (uriStr.startsWith("http://") || uriStr.startsWith( "https://")) {
  		  			throw new FunctionException( "getXMLData", StringUtil.describe( e));
  		  		}
  		  		else isLocal = true;
  		  	}
  	    	if (isLocal) {
  	    		// Local bytes are always decoded as UTF-8.
  	    		byte[] bytes = StringUtil.readBytes( context, uri);
  	    		try {
  					content = new String( bytes, "utf-8");
  				} catch (Exception e) {
  					throw new XmlHandleException( "UTF-8 Encoding is not supported by the current system.");
  				}
  	    	}
  	    	else {
  	    		WebRequest  login = new WebRequest( context.getSettings());
	  	        login.setUrl( uri);
	  	        String contentType = context.getValue( "contenttype");
                String data = context.getValue( "data");
                StringBuffer sb = new StringBuffer();
                // Parameter pairs are used only when data is empty, and the two counts must match.
                // Example: names a,b with values 1,2 build a=1&b=2.
                if (StringUtil.isEmpty(data) && context.getCount( "paramname") > 0) {
                    int nparamname  = context.getCount( "paramname");
                    int nparamvalue = context.getCount( "paramvalue");
                    if (nparamname != nparamvalue) throw new XmlHandleException( "Mismatch between paramname and paramvalue parameters.");
                    for (int i = 0; i < nparamname; i++) {
                        String name = context.getValueAt( "paramname", i);
                        String value = context.getValueAt( "paramvalue", i);
                        if (i > 0)  sb.append( "&");
                        sb.append( name);
                        sb.append( "=");
                        // OAuth versions 1.0 and 2.0 encode values with OAuthFlow.percentEncode;
                        // any other version, or none, uses StringUtil.urlEncode.
                        if (StringUtil.isEmpty(version) || (!version.equals("1.0") && !version.equals("2.0")))
                            sb.append( StringUtil.urlEncode( value));
                        else
                        	sb.append( OAuthFlow.percentEncode( value));
                    }
                }
  	    		if (method.equals("GET") || method.equals("DELETE")) {
  	    			if (sb.length() > 0) {
  	    				if (uri.indexOf('?') > 0) uri = uri + "&"  + sb.toString();
  	    				else uri = uri + "?"  + sb.toString();
  	    			}
  	    			login.setUrl( uri);
  	    		}
  	    		else if (method.equals("POST") || method.equals("PUT"))
  	    		{
	  	    	    // For POST and PUT with data, form content is encoded and other content types
	  	    	    // send data as it is; with no data, the body is the parameter string, which
	  	    	    // may be empty. Other methods get neither a query nor a body.
	  	    	    if (StringUtil.isEmpty(contentType))
	                    contentType = "application/x-www-form-urlencoded";
	                if (!StringUtil.isEmpty(data)) {
	                    if (contentType.equals("application/x-www-form-urlencoded")) {
	                    	if (StringUtil.isEmpty(version) || (!version.equals("1.0") && !version.equals("2.0")))
	                    		sb.append( StringUtil.urlEncode(data));
	                    	else
	                    		sb.append( OAuthFlow.percentEncode(data));
	                    }
	                    else
	                        sb.append( data);
	                }
	                login.setPostData(sb.toString());
  	    		}

  	  	        login.setContentType( contentType);
  	    	    try {
  	    	    	// Signing happens after the final URL and body are set, so the Authorization
  	    	    	// header receives the URL with any appended query, and the body when one was
  	    	    	// built.
  	    	    	if (!StringUtil.isEmpty(version) && (version.equals("1.0") || version.equals("2.0"))) {
	    	    		OAuthSettings oauth = OAuthSettings.fromContext(context);
	    	    		oauth.setContentType(contentType);
	    	    		if (sb.length() > 0) oauth.setBody( login.getPostData());
	    	    		login.setHeader( "Authorization", OAuthFlow.signRequest( oauth, method, login.getUrl()));
  	    	    	}
	    	    	login.execute( method);
  	    	    } catch (Exception e) {
  	    	 	    // A non-empty response body is used as the error message in preference to the
  	    	 	    // exception.
  	    	 	    if (login.getResponse() != null && !login.getResponse().equals(""))
  	    	 	       throw new XmlHandleException(login.getResponse());
  	    	 	    else throw new XmlHandleException( e);
  	    	    }
  	    	    // The message uses the uri input as given, without any appended query.
  	    	    if (login.getResponse() == null) throw new XmlHandleException( "Unable to do a " + method +" on " + context.getValue("uri"));
	  	  	    content = login.getResponse();
  	    	}

	  	    return  content;
  	    }
    }

}
