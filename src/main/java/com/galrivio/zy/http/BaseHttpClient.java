/*
 * Performs blocking HTTP calls and packs each outcome into an HttpResult instead of throwing. get,
 * download and getBitmap each build a new OkHttpClient with the shared header map and treat only
 * status 200 as success. On an I/O failure they store the exception text in error. post instead
 * uses HttpURLConnection to send a URL-encoded form body and reads the reply line by line.
 * getObject builds on get and Gson to return a typed object or null.
 */
package com.galrivio.zy.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

public class BaseHttpClient {
  private final static String TAG = "SimpleHttp";
  /**
   * Milliseconds, default 10000; it is used as the connect timeout in post.
   */
  private int timeoutMs = 10000;

  public BaseHttpClient(int timeout) {
    this.timeoutMs = timeout;
  }

  /**
   * Extra request headers, where null means none; subclasses set them and every request method
   * reads them.
   */
  protected HashMap<String, String> headers;

  public BaseHttpClient() {
  }

  /**
   * Any status other than 200 gives success false with statusCode set and body null. An
   * IOException leaves statusCode at 0.
   */
  public HttpResult get(String urlStr) {
    HttpResult result = new HttpResult();

    OkHttpClient okHttpClient = new OkHttpClient();
    Request request = new Request.Builder().url(urlStr).headers(requestHeaders()).build();

    // try-with-resources closes the response afterwards, so the body has to be read fully inside
    // this block.
    try (Response response = okHttpClient.newCall(request).execute()) {
      if (response.code() == 200) {
        result.body = response.body().string();
        result.success = true;
        response.body().close();
      } else {
        result.success = false;
      }
      result.statusCode = response.code();
    } catch (IOException e) {
      e.printStackTrace();
      result.error = e.toString();
    }

    Log.d(TAG, "get: url=" + urlStr);
    return result;
  }

  public HttpResult download(String urlStr, String filePath) {
    HttpResult result = new HttpResult();

    OkHttpClient okHttpClient = new OkHttpClient();
    Request request = new Request.Builder().url(urlStr).headers(requestHeaders()).build();

    try (Response response = okHttpClient.newCall(request).execute()) {
      if (response.code() == 200) {

        InputStream is = response.body().byteStream();
        // Streams the body to filePath in 4 KB chunks, replacing any existing file; a failed write
        // throws IOException and ends up in error.
        try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
          byte[] buffer = new byte[1024 * 4];
          int len;
          while ((len = is.read(buffer)) > 0) {
            fos.write(buffer, 0, len);
          }
        }
        is.close();

        result.statusCode = 200;
        result.success = true;
      } else {
        result.success = false;
      }

      result.statusCode = response.code();
    } catch (IOException e) {
      e.printStackTrace();
      result.error = e.toString();
    }

    Log.d(TAG, "get: url=" + urlStr);
    return result;
  }

  public HttpResult getBitmap(String urlStr) {
    HttpResult result = new HttpResult();

    OkHttpClient okHttpClient = new OkHttpClient();
    Request request = new Request.Builder().url(urlStr).headers(requestHeaders()).build();

    try (Response response = okHttpClient.newCall(request).execute()) {
      if (response.code() == 200) {

        InputStream is = response.body().byteStream();
        // decodeStream yields null when the bytes don't decode as an image, so callers should
        // check bitmap as well as success.
        result.bitmap = BitmapFactory.decodeStream(is);

        is.close();
        result.statusCode = 200;
        result.success = true;
      } else {
        result.success = false;
      }
      result.statusCode = response.code();

    } catch (IOException e) {
      e.printStackTrace();
      result.error = e.toString();
    }
    Log.d(TAG, "get: url=" + urlStr);

    return result;
  }

  /**
   * Unlike the OkHttp methods, body here is an empty string rather than null when the status isn't
   * 200 or an exception occurs.
   */
  public HttpResult post(String urlStr, String data) {
    HttpResult result = new HttpResult();
    StringBuilder sb = new StringBuilder();

    Log.d(TAG, "post: urlStr=" + urlStr);
    Log.d(TAG, "post: data=" + data);

    HttpURLConnection connection = null;
    try {
      URL url = new URL(urlStr);
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      // 设置是否向HttpURLConnection输出
      connection.setDoOutput(true);
      connection.setConnectTimeout(timeoutMs);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      connection.setRequestProperty("Content-Length", data.length() + "");
      if (headers != null) {
        // Custom headers are applied after the defaults, so a Content-Type entry in the map
        // replaces the form type.
        headers.forEach(connection::setRequestProperty);
      }
      //Write，输出到服务器
      OutputStream out = connection.getOutputStream();
      out.write(data.getBytes());
      out.close();

      int code = connection.getResponseCode();
      if (code == 200) {
        //Read，从服务器读入
        InputStream is = connection.getInputStream();
        // Lines are appended without separators, so line breaks in the reply don't appear in body.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }

        reader.close();

        result.statusCode = 200;
        result.success = true;
      } else {
        // success stays false here; if an exception is thrown instead, statusCode stays 0 and
        // error holds its text.
        result.statusCode = code;
      }

    } catch (MalformedURLException e) {
      e.printStackTrace();
      result.error = e.toString();
    } catch (ProtocolException e) {
      e.printStackTrace();
      result.error = e.toString();
    } catch (IOException e) {
      e.printStackTrace();
      result.error = e.toString();
    } finally {
      // Runs on every path, so the connection is released even after an exception.
      if (connection != null) {
        connection.disconnect();
      }
    }
    Log.d(TAG, "post: result=" + sb.toString());
    result.body = sb.toString();
    return result;
  }

  /** The headers set with setHeaders, or none. */
  private Headers requestHeaders() {
    // A null field becomes an empty map, so callers get empty Headers rather than needing a null
    // check.
    return Headers.of(headers == null ? new HashMap<>() : headers);
  }

  /**
   * Returns null when the GET fails, when the body is empty, or when Gson rejects the JSON.
   */
  public <T> T getObject(String urlStr, Class<T> responseType) {
    HttpResult result = get(urlStr);

    if (result.success && result != null && !TextUtils.isEmpty(result.body)) {
      return parseJson(result.body, responseType);
    } else {
      return null;
    }
  }

  /**
   * Only JsonSyntaxException is caught here, and a new Gson is created on each call.
   */
  private <T> T parseJson(String responseBody, Class<T> responseType) {
    try {
      Gson gson = new Gson();
      return gson.fromJson(responseBody, responseType);
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
      return null;
    }
  }
}
