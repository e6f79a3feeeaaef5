/*
 * Static helpers wrapping standard library calls for array copying, thread monitors, host name and
 * address lookup, map access, socket endpoints and reader creation. Lookup failures are rethrown
 * as CodedException2, and the socket helpers return 0 or an empty string for a null socket instead
 * of failing.
 */
package GarnoRio;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class NetUtil
{
	public static void copyBytes(byte source[], int sourcePos, byte target[], int targetPos, int length) {
		System.arraycopy(source, sourcePos, target, targetPos, length);
	}

	public static Thread currentThread() {
		return Thread.currentThread();
	}

	/**
	 * The caller must hold the object's monitor or notifyAll throws IllegalMonitorStateException;
	 * the same holds for wait in waitOn.
	 */
	public static void notifyAllOn(Object object) {
		object.notifyAll();
	}

	public static void waitOn(Object object, int millis)
	{
		try {
			object.wait(millis);
		}
		catch(InterruptedException e) {
			/* If the thread is interrupted, the os will not wait out the timeout. */
		}
	}

	public static String getLocalHostName()
	throws CodedException2
	{
		try {
			return InetAddress.getLocalHost().getHostName();
		} 
		catch(UnknownHostException ex) {
			throw new CodedException2(ex);
		}
	}

	public static boolean isIpv6Address(InetAddress address)
	{
		return(address instanceof Inet6Address);
	}

	/**
	 * Asks the resolver for every address of the name and returns the first one of the requested
	 * family, in the resolver's order; a lookup error, or no address of that family, ends in
	 * CodedException2. For example, a name resolving only to IPv4 addresses fails when ipv6 is
	 * true.
	 */
	public static InetAddress resolveAddress(String name, boolean ipv6) {
		InetAddress result = null;
		InetAddress addrList[];
		int cnt;

		try {
			addrList = InetAddress.getAllByName(name);
		} catch(Exception ex) {
			throw new CodedException2(ex);
		}

		for(cnt = 0; cnt < addrList.length; ++cnt)
			if((ipv6 && isIpv6Address(addrList[cnt])) ||
				(!ipv6 && !isIpv6Address(addrList[cnt]))) {
			result = addrList[cnt];
			return(result);
			}

		throw new CodedException2(0, "Could not detect an IPv" + (ipv6 ? "6" : "4") + " address for hostname \"" + name + "\".");
	}

	public static String resolveHostAddress(String name, boolean ipv6) throws CodedException2 {
		return resolveAddress(name, ipv6).getHostAddress();
	}

	/**
	 * Resolves the machine's own host name back to an address, so the result depends on the local
	 * resolver setup.
	 */
	public static String getLocalHostAddress(boolean isIpV6) throws CodedException2 {
		String host = getLocalHostName();
		return(resolveHostAddress(host, isIpV6));
	}

	public static String getLocalIpv4Address() {
		return(getLocalHostAddress(false));
	}

	public static Object mapGet(Map map, Object key) {
		return map.get(key);
	}

	public static void mapPut(Map map, Object key, Object value) {
		map.put(key, value);
	}

	/**
	 * A Hashtable is cloned first so the returned enumeration walks the keys of a shallow copy,
	 * unaffected by later changes to the table; other maps are iterated directly.
	 */
	public static Resolver keysEnumeration(Map map) {
		if (map instanceof Hashtable)
			map = (Map)(((Hashtable)map).clone());

		return wrapIterator(map.keySet());
	}

	public static Resolver wrapIterator(Collection collection) {
		return new IteratorEnumeration(collection.iterator());
	}

	public static int mapSize(Map map) {
		return map.size();
	}

	public static int serverLocalPort(ServerSocket socket) {
		if(socket == null) return 0;
		return socket.getLocalPort();
	}

	public static String serverAddress(ServerSocket socket) {
		if(socket == null) return "";

		InetAddress serverAddress = socket.getInetAddress();
		return serverAddress.getHostAddress();
	}

	public static String socketAddress(Socket socket) {
		if(socket == null) return "";

		InetAddress socketAddress = socket.getInetAddress();
		return socketAddress.getHostAddress();
	}

	public static int socketPort(Socket socket)
	{
		if(socket == null) return 0;

		return socket.getPort();
	}

	/**
	 * An unsupported encoding name falls back to the platform default charset instead of failing.
	 */
	public static BufferedReader openReader(InputStream inputStream, String enc)
	{
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, enc);
		} 
		catch (UnsupportedEncodingException e) {
			inputStreamReader = new InputStreamReader(inputStream);
		}
		return new BufferedReader(inputStreamReader);
	}
}
