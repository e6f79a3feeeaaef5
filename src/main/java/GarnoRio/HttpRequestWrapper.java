/*
 * Adapts a servlet request, its response and its servlet context to the HttpRequest interface,
 * mostly by passing each call straight to the HttpServletRequest. Some methods reshape servlet
 * results: cookie and header names become arrays, a few CGI-style variable names map onto request
 * getters, and the full URL is rebuilt with its query string. The body is read from the input
 * stream once and cached, so later getBody calls return the same string. The response is used only
 * by forward2, which hands both objects to a request dispatcher.
 */
package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class HttpRequestWrapper implements HttpRequest
{
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private ServletContext servletContext;
	/**
	 * Null until the first getBody call; once set, the input stream is not read again.
	 */
	private String cachedBody;
	
	public HttpRequestWrapper(HttpServletRequest _request, HttpServletResponse _response, ServletContext _servletContext)
	{
		request = _request;
		response = _response;
		servletContext = _servletContext;	
	}
	
    HttpServletRequest getRequest()
    {
    	return request;
    }
    
	public String getContextPath()
	{
		return request.getContextPath();
	}
	
	public String[] getCookieNames()
	{
		Cookie[] cookies = request.getCookies();
		// getCookies may return null when the request has no cookies, so that case gives an empty
		// array instead of failing.
		int size = cookies != null ? cookies.length : 0;
		
		String[] names = new String[size];
		
		for (int i = 0; i < size; i++)
		{
			names[i] = cookies[i].getName();
		}
		
		return names;
	}
	
	public String getCookieValue(String name)
	{
		Cookie[] cookies = request.getCookies();

		if (cookies != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				if (cookies[i].getName().equals(name))
				{
					return cookies[i].getValue();
				}
			}
		}
		
		// Null when there are no cookies or none has the name; with duplicate names the first in
		// the array wins.
		return null;
	}
	
	public String getRequestUri()
	{
		return request.getRequestURI();
	}

	public String[] getHeaderNames()
	{
		Enumeration enumeration = request.getHeaderNames();
		
		// An Enumeration cannot be rewound, so the names are walked once to count them and then
		// fetched again from a fresh enumeration to fill the array.
		int size = 0;
		while (enumeration.hasMoreElements())
		{
			enumeration.nextElement();
			
			size++;
		}
		int currentIndex;
		String[] names;

		// Get a new enumeration.
		enumeration = request.getHeaderNames();
		names = new String[size];
		currentIndex = 0;
		
		while (enumeration.hasMoreElements())
		{
			names[currentIndex] = (String)enumeration.nextElement();
			currentIndex++;
		}
		
		return names;
	}

	public String getHeader(String name)
	{
		return request.getHeader(name);
	}

	public String getMethod()
	{
		return request.getMethod();
	}

	public String getParameter(String name)
	{
		return request.getParameter(name);
	}

	public String[] getParameterNames()
	{
		// The parameter map has one entry per parameter name, so its size matches the number of
		// names the enumeration yields.
		int size = request.getParameterMap().size();
		Enumeration enumeration = request.getParameterNames();
		
		String[] names = new String[size];
		int currentIndex = 0;
		
		while (enumeration.hasMoreElements())
		{
			names[currentIndex] = (String)enumeration.nextElement();
			currentIndex++;
		}

		return names;
	}

	public String[] getParameterValues(String name)
	{
		return request.getParameterValues(name);
	}

	public String getRequestPath()
	{
		return request.getRequestURI();
	}

	public String getServletPath()
	{
		return request.getServletPath();
	}

	public String getServerVariable(String name)
	{
		// The name is matched case-insensitively against a fixed set of CGI-style names; a null
		// name throws, and any unlisted name gives null.
		if (name.toLowerCase().equals("path_translated"))
		{
			return servletContext.getRealPath(request.getServletPath());
		}
		else if (name.toLowerCase().equals("url"))
		{
			return request.getRequestURI();
		}
		else if (name.toLowerCase().equals("remote_user"))
		{
			return request.getRemoteUser();
		}
		else if (name.toLowerCase().equals("auth_user"))
		{
			return request.getUserPrincipal() == null ? null : request.getUserPrincipal().getName();
		}
		else if (name.toLowerCase().equals("request_method"))
		{
			return request.getMethod();
		}
		else if (name.toLowerCase().equals("https"))
		{
			return request.getScheme().toLowerCase().equals("https") ? "ON" : "OFF";
		}
		else if (name.toLowerCase().equals("http_host"))
		{
			return request.getHeader("Host");
		}
		else if (name.toLowerCase().equals("server_port"))
		{
			// The port becomes a decimal string, e.g. 8080 gives "8080".
			return "" + request.getServerPort();
		}
		else
		{
			return null;
		}
	}

	public String[] getFiles()
	{
		return new String[0];
	}

	public int getContentLength()
	{
		return request.getContentLength();
	}

	public String getFullUrl()
	{
		StringBuffer url = request.getRequestURL();
		
		if (request.getQueryString() != null)
		{
			url.append("?" + request.getQueryString());
		}
		
		return url.toString();
	}

	public String getRemoteAddr()
	{
		return request.getRemoteAddr();
	}
	
	public String getRemoteHost()
	{
		return request.getRemoteHost();
	}
	
	public InputStream getInputStream() throws IOException
	{
		return request.getInputStream();
	}
	
	public String getBody() throws IOException
	{
		if (cachedBody != null)
		{
			return cachedBody;
		}
				
		// Reads to end of stream in 64 KB chunks; the servlet stream can be consumed only once,
		// hence the cache.
		InputStream input = request.getInputStream();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int size = -1;
		
		while ((size = input.read(buffer)) >= 0) 
		{
			output.write(buffer, 0, size);
		}
		
		// The collected bytes become a string through Base64Codec.bytesToString before caching.
		cachedBody = Base64Codec.bytesToString(output.toByteArray());
		
		return cachedBody;
	}
	
	public String getFormParameter(String name)
	{
		// Form, query and request parameters are not told apart; each delegates to getParameter.
		return getParameter(name);
	}
	
	public String getQueryParameter(String name)
	{
		return getParameter(name);
	}
	
	public String[] getAllParameterNames()
	{
		return getParameterNames();
	}
	
	public String getRequestParameter(String name)
	{
		return getParameter(name);
	}
	
	public String[] getParameterKeys()
	{
		return getParameterNames();
	}

	public String getPathInfo()
	{
		return request.getPathInfo();
	}
	
	public String getQueryString()
	{
		return request.getQueryString();
	}
	
	public boolean isAuthenticated()
	{
		return request.getUserPrincipal() != null;
	}
	
	public boolean isUserInRole(String _role)
	{
		return request.isUserInRole(_role);
	}
	
	public void forward2(String _url) throws FunctionException
	{
		try
		{
			// Any exception from dispatching is rethrown as a FunctionException tagged "transfer"
			// carrying the cause's message.
			request.getRequestDispatcher(_url).forward(request, response);
		}
		catch (Exception _e)
		{
			throw new FunctionException("transfer", "Server transfer failed: " + _e.getMessage());
		}
	}
}
