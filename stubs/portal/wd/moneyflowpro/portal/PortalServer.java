// Stand-in for the maker's web portal, which cannot be had here: a small server on this machine
// that the links in Common point at. It hands out web report accesses and remembers them, checks
// them, takes the database uploads by FTP into a folder (Apache FtpServer), refuses every
// activation and answers every payment page unpaid.
package wd.moneyflowpro.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import wd.moneyflowpro.Common;

public class PortalServer {

	private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz23456789";

	private final File dropFolder;
	private final Map<String, String> accesses = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private FtpServer ftp;
	private UserManager users;

	public PortalServer(File dropFolder) {
		this.dropFolder = dropFolder;
	}

	/** Starts a portal on the ports Common names; uploads land in dropFolder. */
	public static PortalServer start(File dropFolder) throws IOException, FtpException {
		PortalServer portal = new PortalServer(dropFolder);
		portal.startServers();
		return portal;
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "portal-drop");
		start(folder);
		System.out.println("Portal on " + Common.PORTALROOT + " and ftp://" + Common.PORTAL_HOST + ":"
				+ Common.PORTAL_FTP_PORT + ", uploads in " + folder.getAbsolutePath());
	}

	private void startServers() throws IOException, FtpException {
		dropFolder.mkdirs();
		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(Common.PORTAL_HOST);
		listener.setPort(Common.PORTAL_FTP_PORT);
		ftpFactory.addListener("default", listener.createListener());
		users = new PropertiesUserManagerFactory().createUserManager();
		ftpFactory.setUserManager(users);
		ftp = ftpFactory.createServer();
		ftp.start();

		http = HttpServer.create(new InetSocketAddress(Common.PORTAL_HOST, Common.PORTAL_HTTP_PORT), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
		ftp.stop();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		try {
			if (path.equals("/portal")) {
				answer = "<html><body><h1>Money Flow web report</h1><p>" + accesses.size()
						+ " accesses handed out.</p></body></html>";
			} else if (path.equals("/newuser")) {
				answer = newAccess();
			} else if (path.equals("/check")) {
				answer = checkAccess(query.get("usr"), query.get("psw"));
			} else if (path.equals("/activation")) {
				// Activation is never granted here: the answer carries no access code.
				answer = "#ACCESSCODE#";
			} else if (path.equals("/pay")) {
				answer = "<html><body><p>Payment for " + query.get("code") + ": UNPAID</p></body></html>";
			} else {
				answer = "NOT FOUND";
				status = 404;
			}
		} catch (FtpException e) {
			answer = "ERROR";
			status = 500;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A new user name and password, also an FTP login whose home is the drop folder. */
	private synchronized String newAccess() throws FtpException {
		String name;
		do {
			name = "u" + randomText(7);
		} while (accesses.containsKey(name));
		String password = randomText(8);
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(password);
		user.setHomeDirectory(dropFolder.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		accesses.put(name, password);
		return "#" + name + "#" + password + "#";
	}

	private synchronized String checkAccess(String name, String password) {
		return name != null && password != null && password.equals(accesses.get(name)) ? "CONNECTED" : "ERROR";
	}

	private String randomText(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return sb.toString();
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
