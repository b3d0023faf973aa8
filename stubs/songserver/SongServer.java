/*
 * Stand-in for the song server that the app downloads its songs from: serves the files of one
 * folder over HTTP on this machine, answering HEAD and GET with the file's length, a Range request
 * with 206 and just those bytes, and 404 for a missing file.
 * Start: java stubs/songserver/SongServer.java FOLDER [PORT]   (PORT 8080 when none)
 */
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

public class SongServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(new File(args[0]), port);
		System.out.println("serving " + args[0] + " on http://localhost:" + port + "/");
	}

	/** Port 0 takes a free one; getAddress().getPort() tells which. */
	public static HttpServer start(File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, new File(dir, new File(exchange.getRequestURI().getPath()).getName()));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int code = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", 2);
			start = Long.parseLong(bounds[0]);
			if (!bounds[1].isEmpty()) {
				end = Math.min(Long.parseLong(bounds[1]), end);
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		long count = end - start + 1;
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[8192];
			int read;
			while (count > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0) {
				out.write(buffer, 0, read);
				count -= read;
			}
		}
	}
}
