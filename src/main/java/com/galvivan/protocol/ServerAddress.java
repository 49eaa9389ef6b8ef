package com.galvivan.protocol;

/**
 * Where the backend is. The socket host and the HTTP bases are the code's own unless the system
 * property galvivan.server names another server as host[:socketPort[:httpPort]]; then the socket
 * goes to that host (on the code's port unless one is given) and every HTTP base to
 * http://host:httpPort/ (8082 unless given) with its own path.
 */
public final class ServerAddress {

	public static final String PROPERTY = "galvivan.server";
	public static final int HTTP_PORT = 8082;

	private ServerAddress() {
	}

	public static String socketHost(String host) {
		String server = System.getProperty(PROPERTY);
		return server == null ? host : part(server, 0, host);
	}

	public static int socketPort(int port) {
		String server = System.getProperty(PROPERTY);
		return server == null ? port : Integer.parseInt(part(server, 1, String.valueOf(port)));
	}

	public static String httpBase(String base) {
		String server = System.getProperty(PROPERTY);
		if (server == null) {
			return base;
		}
		int pathStart = base.indexOf('/', base.indexOf("//") + 2);
		return "http://" + part(server, 0, null) + ":" + part(server, 2, String.valueOf(HTTP_PORT)) + base.substring(pathStart);
	}

	private static String part(String server, int index, String missing) {
		String[] parts = server.split(":");
		return index < parts.length ? parts[index] : missing;
	}
}
