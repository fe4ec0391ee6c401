/*
 * A single context on "/" handles every request. It records the query, headers and body under the
 * path, and answers 404 when nothing is served there. Otherwise it returns the bytes, as 206 with
 * Content-Range when a bytes= Range header is present. A held path sends half of the body, then
 * blocks that handler until the test completes the future.
 */
package com.galrivio.zy;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/** A small HTTP server on 127.0.0.1 for tests: serves bytes by path (with Range), echoes bodies. */
public class TestServer implements AutoCloseable {

  private final HttpServer server;
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  private final Map<String, CompletableFuture<Void>> holds = new ConcurrentHashMap<>();
  /** The last request's query string, body and headers, by path. */
  public final Map<String, String> queries = new ConcurrentHashMap<>();
  public final Map<String, String> bodies = new ConcurrentHashMap<>();
  public final Map<String, Headers> headers = new ConcurrentHashMap<>();

  public TestServer() throws IOException {
    // Port 0 lets the system pick a free port, and url reads the real port back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      String query = exchange.getRequestURI().getRawQuery();
      // Recording happens before the lookup, so requests that get a 404 are still visible to
      // tests.
      queries.put(path, query == null ? "" : query);
      headers.put(path, exchange.getRequestHeaders());
      bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      byte[] data = files.get(path);
      if (data == null) {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      int status = 200;
      int start = 0;
      int end = data.length - 1;
      String range = exchange.getRequestHeaders().getFirst("Range");
      if (range != null && range.startsWith("bytes=")) {
        // The -1 limit keeps a trailing empty part. An open range such as bytes=200- therefore
        // gives an empty parts[1], and the end stays at the last byte.
        String[] parts = range.substring(6).split("-", -1);
        start = Integer.parseInt(parts[0]);
        if (!parts[1].isEmpty()) {
          end = Math.min(end, Integer.parseInt(parts[1]));
        }
        status = 206;
        exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
      }
      exchange.getResponseHeaders().add("ETag", "\"" + data.length + "\"");
      exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
      // For a 1000-byte body and bytes=200-, this gives Content-Range bytes 200-999/1000 and a
      // length of 800.
      int length = end - start + 1;
      exchange.sendResponseHeaders(status, length);
      CompletableFuture<Void> hold = holds.get(path);
      // Half, rounded up: 800 bytes send 400 first, and 801 bytes send 401.
      int sent = hold == null ? length : (length + 1) / 2;
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(data, start, sent);
        out.flush();
        if (sent < length) {
          // Blocks this request's thread until the test completes the future. Once it is
          // completed, later requests pass straight through.
          hold.join();
          out.write(data, start + sent, length - sent);
        }
      }
    });
    server.start();
  }

  public TestServer serve(String path, byte[] data) {
    files.put(path, data);
    return this;
  }

  /** Each answer for this path sends its first half, then waits for the returned future. */
  public CompletableFuture<Void> hold(String path) {
    // Repeated calls return the same future, so one complete releases every waiting request and
    // every later request on that path.
    return holds.computeIfAbsent(path, key -> new CompletableFuture<>());
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
