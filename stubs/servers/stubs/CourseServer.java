/*
 * Stand-in for the course server courses.example (online.pkgManager, online.download): a small file server on
 * 127.0.0.2:80 (stubs/hosts). It serves its folder DIR, where start() writes the catalogue index_android.xml built
 * from the app's own course list (src/main/assets/resource/main.xml, each pkg's url set to this server), and the
 * app's course files straight from src/main/assets/resource. A file found in neither is a 404.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CourseServer {
	public static final String BASE_URL = "http://courses.example/";
	public static final File DIR = new File("target/courses");
	public static final File RESOURCE = new File("src/main/assets/resource");
	private static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		DIR.mkdirs();
		String courses = new String(Files.readAllBytes(new File(RESOURCE, "main.xml").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(DIR, "index_android.xml").toPath(),
				courses.replace("<pkg ", "<pkg url=\"" + BASE_URL + "\" ").getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(DIR, path);
			if (!file.isFile()) {
				file = new File(RESOURCE, path);
			}
			byte[] body = file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}
}
