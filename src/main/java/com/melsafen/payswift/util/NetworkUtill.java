package com.melsafen.payswift.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Connectivity check and the three ways the app posts to its backend: a JSON body, a prepared
 * HttpPost, and a multipart form.
 */
public class NetworkUtill {
    private static final int TIMEOUT = 30000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkTost(Context context) {
        if (context != null) {
            Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs json (nothing when it is null) as application/json and returns the reply text. Returns
     * null when the request fails or the server answers with an error status.
     */
    public static String sendDataByPOST(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            if (json != null) {
                out.write(json.getBytes(UTF_8));
            }
            out.close();
            InputStream in = connection.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            CommonUtill.write("sendDataByPOST failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Executes the prepared request with HttpClient and returns the reply body, or exactly
     * "Simple HTTP Connection Error" when the request cannot be made (an https address among
     * them, see newHttpClient) or has no body.
     */
    public static String sendByPOST(HttpPost post) {
        CloseableHttpClient client = newHttpClient();
        try {
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                return EntityUtils.toString(entity, UTF_8);
            }
        } catch (Exception | LinkageError e) {
            CommonUtill.write("sendByPOST failed: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        return "Simple HTTP Connection Error";
    }

    /**
     * POSTs a multipart form: one UTF-8 text part per data entry and one file part per file entry
     * (files may be null), over http. Returns the reply body, or null when the request fails or
     * the server answers with an error status.
     */
    public static String executeMultipartPost(String url, Map<String, String> mapOfData, Map<String, File> mapOfFiles) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType text = ContentType.create("text/plain", UTF_8);
        if (mapOfData != null) {
            for (Map.Entry<String, String> entry : mapOfData.entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), text);
            }
        }
        if (mapOfFiles != null) {
            for (Map.Entry<String, File> entry : mapOfFiles.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addBinaryBody(entry.getKey(), entry.getValue());
                }
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        CloseableHttpClient client = newHttpClient();
        try {
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            String body = entity == null ? null : EntityUtils.toString(entity, UTF_8);
            if (response.getStatusLine().getStatusCode() >= 400) {
                return null;
            }
            return body;
        } catch (Exception | LinkageError e) {
            CommonUtill.write("executeMultipartPost failed: " + e);
            return null;
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * An HttpClient for plain http. The platform keeps older copies of a few org.apache.http
     * classes (conn.ssl, conn.ConnectTimeoutException) that take the place of HttpClient 4.5's
     * own: its TLS socket factory cannot initialise beside them, so only "http" is registered, and
     * a connect timeout ends in a LinkageError, which the callers treat as a failed request.
     */
    private static CloseableHttpClient newHttpClient() {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT)
                .build();
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(registry))
                .setDefaultRequestConfig(config)
                .build();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return new String(buffer.toByteArray(), UTF_8);
    }
}
