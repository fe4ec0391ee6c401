/*
 * Runs HTTP requests off the calling thread on one shared fixed pool and delivers results on the
 * Android main thread. Each async method builds a URL or form body, wraps it in an HttpTask and
 * hands it to the pool. The task calls the blocking methods inherited from BaseHttpClient, then
 * posts the outcome to the main looper. A task with a ResponseListener gets the raw HttpResult for
 * any of the four request kinds. A task without one handles only GET, parsing JSON into the
 * requested type for a ResultCallback. Headers set here apply to every later request on this
 * client.
 */
package com.galrivio.zy.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient extends BaseHttpClient {

  /**
   * The pool is static, so all clients share it; it has one thread per available processor, and
   * extra tasks wait in its queue.
   */
  private static ExecutorService executor =
      Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

  public AsyncHttpClient(int timeout) {
    super(timeout);
  }

  public AsyncHttpClient() {
    super();
  }

  /**
   * Stores the caller's map reference itself, so later changes to that map show up in later
   * requests.
   */
  public void setHeaders(HashMap<String, String> headers) {
    this.headers = headers;
  }

  /**
   * Builds the query string with '?' before the first pair and '&' before the rest, URL-encoding
   * each value. For example, {a=1, b="x y"} on /v gives /v?a=1&b=x+y, with pairs in the map's
   * iteration order.
   */
  public void getAsyncWithParams(String url, Map<String, String> params, ResponseListener listener) {
    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
    int i = 0;

    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();

      if (i == 0) {
        url += "?" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue());
      } else {
        url += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue());
      }
      i++;
    }

    HttpTask task = new HttpTask(HttpTask.TYPE_GET, url).withListener(listener);
    executor.execute(task);
  }

  /**
   * Builds the query the same way as getAsyncWithParams but calls get on the current thread, so on
   * Android it must run off the main thread.
   */
  public HttpResult getWithParams(String url, HashMap<String, String> params) {
    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
    int i = 0;

    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();

      if (i == 0) {
        url += "?" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue());
      } else {
        url += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue());
      }
      i++;
    }

    return get(url);
  }

  public void getAsync(String urlStr, ResponseListener listener) {
    HttpTask task = new HttpTask(HttpTask.TYPE_GET, urlStr).withListener(listener);
    executor.execute(task);
  }

  /**
   * The parsed object reaches callback.onResult; onEmpty runs instead when the fetch or the parse
   * yields null.
   */
  public <T> void getObjectAsync(String urlStr, final Class<T> responseType, ResultCallback callback) {
    HttpTask task = new HttpTask(HttpTask.TYPE_GET, urlStr).withCallback(callback, responseType);
    executor.execute(task);
  }

  /**
   * The result carries a decoded Bitmap in its bitmap field instead of a text body.
   */
  public void getBitmapAsync(String urlStr, ResponseListener listener) {
    HttpTask task = new HttpTask(HttpTask.TYPE_BITMAP, urlStr).withListener(listener);
    executor.execute(task);
  }

  // filePath 为下载保存的文件路径
  public void downloadAsync(String urlStr, String filePath, ResponseListener listener) {
    // Because the type is TYPE_DOWNLOAD, the three-argument constructor stores filePath in the
    // task's filePath field, not its postData.
    HttpTask task = new HttpTask(HttpTask.TYPE_DOWNLOAD, urlStr, filePath).withListener(listener);
    executor.execute(task);
  }

  /**
   * Joins the entries as key=value pairs with '&' between them, encoding the values. TreeMap keeps
   * keys sorted, so {b=2, a=1} posts a=1&b=2.
   */
  public HttpResult postForm(String urlStr, TreeMap<String, String> data) {
    StringBuilder params = new StringBuilder();
    Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();

    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();

      params.append("&");
      params.append(entry.getKey());
      params.append("=");
      params.append(URLEncoder.encode(entry.getValue()));
    }

    // Every pair was prefixed with '&', so the leading one is dropped here; an empty map leaves an
    // empty body.
    if (params.length() > 0) {
      params.deleteCharAt(0);
    }
    return post(urlStr, params.toString());
  }

  /**
   * Encodes the form the same way as postForm, but pair order follows the given map, and the post
   * runs on the pool.
   */
  public void postFormAsync(String urlStr, Map<String, String> data, ResponseListener listener) {
    StringBuilder params = new StringBuilder();
    Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();

    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();

      params.append("&");
      params.append(entry.getKey());
      params.append("=");
      params.append(URLEncoder.encode(entry.getValue()));
    }

    if (params.length() > 0) {
      params.deleteCharAt(0);
    }
    String postData = params.toString();
    HttpTask task = new HttpTask(HttpTask.TYPE_POST, urlStr, postData).withListener(listener);
    executor.execute(task);
  }

  /**
   * One queued request: type selects the blocking call made in run, and whether a listener is set
   * selects how the result is delivered.
   */
  public class HttpTask<T> implements Runnable {
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_BITMAP = 3;
    public static final int TYPE_DOWNLOAD = 4;

    private int type;

    private HttpResult result;
    private String url;
    private String filePath;
    private String postData;
    private Class<?> responseType;

    private ResultCallback callback;
    private ResponseListener listener;

    /**
     * The third argument is the file path for downloads and the form body for every other type.
     */
    public HttpTask(int type, String url, String postData) {
      this.type = type;
      this.url = url;
      if (type == TYPE_DOWNLOAD) {
        this.filePath = postData;
      } else {
        this.postData = postData;
      }
    }

    public HttpTask(int type, String url) {
      this.type = type;
      this.url = url;
    }

    public HttpTask withListener(ResponseListener listener) {
      this.listener = listener;
      return this;
    }

    public <T> HttpTask withCallback(ResultCallback callback, Class<T> responseType) {
      this.callback = callback;
      this.responseType = responseType;
      return this;
    }

    @Override
    public void run() {
      // Only the delivery is posted to the main looper, so listeners and callbacks may touch UI
      // while the network work stays on the pool thread.
      Handler handler = new Handler(Looper.getMainLooper());
      // With a listener set, the raw HttpResult is delivered even when the request failed.
      if (listener != null) {
        if (type == TYPE_GET) {
          result = get(url);
          Log.i("SimpleHttpClient", "run: " + result.body);
        } else if (type == TYPE_POST) {
          result = post(url, postData);
        } else if (type == TYPE_BITMAP) {
          result = getBitmap(url);
        } else if (type == TYPE_DOWNLOAD) {
          result = download(url, filePath);
        }
        // result is a task field, so the posted runnable reads the value assigned just above.
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onResponse(result);
          }
        });
      } else {
        // Without a listener, only TYPE_GET is served; for other types no callback fires.
        if (type == TYPE_GET) {
          // getObject returns null on a non-200 status, a network error, an empty body or bad
          // JSON, and that null leads to onEmpty below.
          final Object object = getObject(url, responseType);

          handler.post(new Runnable() {
            @Override
            public void run() {
              if (type == TYPE_GET) {
                if (object != null) {
                  callback.onResult(object);
                } else {
                  callback.onEmpty();
                }
              }
            }
          });
        }
      }
    }
  }
}
