/*
 * Stand-in for the game's servers (upgrade, notification, more games, pay): on 127.0.0.1 ports
 * 8118 and 3721 it answers GET and POST with the file under its folder (stubs/server/ unless
 * given) at the request's path, the query ignored, text as UTF-8; 404 when there is no such file.
 * Run from the project root: java stubs/GameServer.java
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GameServer {

	public static final int[] PORTS = {8118, 3721};

	public static void main(String[] args) throws IOException {
		Path root = Paths.get(args.length > 0 ? args[0] : "stubs/server");
		start(root);
		System.out.println("GameServer: serving " + root.toAbsolutePath() + " on 127.0.0.1:8118 and 127.0.0.1:3721");
	}

	public static List<HttpServer> start(Path folder) throws IOException {
		final Path root = folder.toAbsolutePath().normalize();
		List<HttpServer> servers = new ArrayList<HttpServer>();
		for (int port : PORTS) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", exchange -> {
				exchange.getRequestBody().readAllBytes();
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (file.startsWith(root) && Files.isRegularFile(file)) {
					byte[] body = Files.readAllBytes(file);
					String type = Files.probeContentType(file);
					exchange.getResponseHeaders().set("Content-Type", type == null || type.startsWith("text/") ? "text/plain; charset=UTF-8" : type);
					exchange.sendResponseHeaders(200, body.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			});
			server.start();
			servers.add(server);
		}
		return servers;
	}
}
