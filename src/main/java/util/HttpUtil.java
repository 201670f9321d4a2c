/*
 * Sends a form POST with one field through OkHttp and returns the body as text. execute blocks the
 * calling thread until the reply arrives.
 */
package util;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    /** Posts one form field and returns the response body. */
    public static String post(String url, String key, String value) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder().add(key, value).build())
                .build();
        // try-with-resources closes the response and its body after the string is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
