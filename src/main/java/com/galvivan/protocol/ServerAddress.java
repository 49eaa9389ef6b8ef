package com.galvivan.protocol;

/**
 * Where the backend is. The socket host and the HTTP bases are the code's own unless the system
 * property galvivan.server names another host; then the socket goes to that host on the same port
 * and every HTTP base to http://host:8082/ with its own path.
 */
public final class ServerAddress {

	public static final String PROPERTY = "galvivan.server";
	public static final int HTTP_PORT = 8082;

	private ServerAddress() {
	}

	public static String socketHost(String host) {
		return System.getProperty(PROPERTY, host);
	}

	public static String httpBase(String base) {
		String host = System.getProperty(PROPERTY);
		if (host == null) {
			return base;
		}
		int pathStart = base.indexOf('/', base.indexOf("//") + 2);
		return "http://" + host + ":" + HTTP_PORT + base.substring(pathStart);
	}
}
