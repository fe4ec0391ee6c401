/*
 * Robolectric tests of AsyncHttpClient against a local TestServer, covering blocking calls,
 * asynchronous calls, JSON parsing, downloading to a file, bitmap decoding, form posts and custom
 * headers. The server records the query string, body and headers it received for each path, so
 * tests check what the client actually sent. Asynchronous results are caught in an AtomicReference
 * by the callback, and the main looper is idled until that reference fills, because the tests
 * expect the callback to run there.
 */
package com.galrivio.zy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrivio.zy.TestServer;
import com.galrivio.zy.activity.ImageViewActivityTest;
import com.galrivio.zy.bean.VersionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

  private final TestServer server = new TestServer();
  private final AsyncHttpClient client = new AsyncHttpClient();

  /**
   * A field initialiser may throw a checked exception only if every constructor declares it, hence
   * this empty constructor declaring Exception.
   */
  public AsyncHttpClientTest() throws Exception {
  }

  @After
  public void stop() {
    server.close();
  }

  /** Pumps the main looper until the callback (posted there) has filled ref. */
  static <T> T await(AtomicReference<T> ref) throws InterruptedException {
    // At most 500 rounds of idling plus a 10 ms sleep, so about five seconds; on timeout it
    // returns null, and the caller then fails on that null.
    for (int i = 0; i < 500 && ref.get() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return ref.get();
  }

  private HttpResult call(Consumer<ResponseListener> request) throws Exception {
    AtomicReference<HttpResult> result = new AtomicReference<>();
    // The listener only stores the result; call then blocks in await until it is set.
    request.accept(result::set);
    return await(result);
  }

  @Test
  public void getWithParamsSendsQueryAndReports404() throws Exception {
    server.serve("/list", "ok".getBytes());
    HashMap<String, String> params = new HashMap<>();
    params.put("a", "1");
    // The space is expected to arrive form-encoded, as x+y.
    params.put("b", "x y");
    assertEquals("ok", client.getWithParams(server.url("/list"), params).body);
    // The expected order, a before b, is the iteration order of this HashMap for these two keys.
    assertEquals("a=1&b=x+y", server.queries.get("/list"));

    assertEquals("ok", call(l -> client.getAsyncWithParams(server.url("/list"), params, l)).body);
    // An unserved path returns a result with success false and the 404 status rather than
    // throwing.
    HttpResult missing = client.getWithParams(server.url("/none"), params);
    assertFalse(missing.success);
    assertEquals(404, missing.statusCode);
  }

  @Test
  public void getObjectAsyncParsesVersionInfoOrReportsEmpty() throws Exception {
    String json = "{\"name\":\"zy\",\"version\":\"1.2\",\"versionCode\":12,\"size\":0,\"update\":true}";
    server.serve("/version", json.getBytes()).serve("/html", "<html>".getBytes());
    AtomicReference<Object> got = new AtomicReference<>();
    ResultCallback callback = new ResultCallback() {
      @Override public <T> void onResult(T obj) { got.set(obj); }
      @Override public void onEmpty() { got.set("empty"); }
    };
    client.getObjectAsync(server.url("/version"), VersionInfo.class, callback);
    VersionInfo info = (VersionInfo) await(got);
    assertEquals(12, info.getVersionCode());
    // toString must reproduce the served JSON exactly, including field order and every value.
    assertEquals(json, info.toString());

    // Cleared so that await waits for the second callback instead of returning the first result.
    got.set(null);
    // "<html>" cannot be parsed as VersionInfo, so the callback's onEmpty is expected to run
    // instead of onResult.
    client.getObjectAsync(server.url("/html"), VersionInfo.class, callback);
    assertEquals("empty", await(got));
  }

  @Test
  public void downloadAsyncSavesFileAndGetBitmapAsyncDecodesPng() throws Exception {
    server.serve("/file.bin", "payload".getBytes()).serve("/a.png", ImageViewActivityTest.png(5, 3));
    File file = File.createTempFile("download", ".bin");
    // The result is ignored; call is used only to wait until the download has finished before the
    // file is read.
    call(l -> client.downloadAsync(server.url("/file.bin"), file.getPath(), l));
    assertEquals("payload", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

    HttpResult bitmap = call(l -> client.getBitmapAsync(server.url("/a.png"), l));
    // The PNG was built as 5 by 3, so the decoded size shows the bytes came through intact.
    assertEquals(5, bitmap.bitmap.getWidth());
    assertEquals(3, bitmap.bitmap.getHeight());
  }

  @Test
  public void postFormAndPostFormAsyncSendFormBodies() throws Exception {
    server.serve("/form", "done".getBytes()).serve("/formAsync", "done".getBytes());
    // A TreeMap iterates keys in sorted order, which fixes the body as a=1&b=2.
    TreeMap<String, String> form = new TreeMap<>();
    form.put("a", "1");
    form.put("b", "2");
    assertEquals("done", client.postForm(server.url("/form"), form).body);
    assertEquals("a=1&b=2", server.bodies.get("/form"));

    // The LinkedHashMap copy keeps that sorted order, so the asynchronous body is expected to
    // match as well.
    assertEquals("done", call(l -> client.postFormAsync(server.url("/formAsync"), new LinkedHashMap<>(form), l)).body);
    assertEquals("a=1&b=2", server.bodies.get("/formAsync"));
  }

  @Test
  public void headersSetWithSetHeadersReachGetAndPost() throws Exception {
    server.serve("/get", "ok".getBytes()).serve("/post", "ok".getBytes());
    HashMap<String, String> headers = new HashMap<>();
    headers.put("X-Token", "t-123");
    // Set once on the client, then expected on both an asynchronous GET and a blocking POST.
    client.setHeaders(headers);
    assertEquals("ok", call(l -> client.getAsync(server.url("/get"), l)).body);
    assertEquals("ok", client.postForm(server.url("/post"), new TreeMap<>()).body);
    assertEquals("t-123", server.headers.get("/get").getFirst("X-Token"));
    assertEquals("t-123", server.headers.get("/post").getFirst("X-Token"));
  }
}
