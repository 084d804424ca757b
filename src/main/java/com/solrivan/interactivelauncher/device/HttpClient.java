/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and picks values out of
 * parsed JSON. Both network methods first ask PermissionHelper for INTERNET with request code 109
 * and connect only when it reports Granted; otherwise they show a message. Failures are logged
 * rather than thrown, so callers get an empty string from getStringResponse or null from postData.
 * getStringResponse also queues HIDE_PROCESSING to UiMessenger on every path after the permission
 * check, which postData does not. Because the reads block, callers must run these methods off the
 * main thread.
 */
package com.solrivan.interactivelauncher.device;

import android.util.ArrayMap;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.permissions.PermissionHelper;
import com.solrivan.interactivelauncher.permissions.PermissionStatus;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClient {
    /**
     * @param apiUrl can be local url or standard api endpoint can accept get parameters
     * @return the response body, or an empty string on failure
     */
    public static String getStringResponse(String apiUrl, ArrayMap<String, String> headers) {

        String data = "";
        if (PermissionHelper.requestPermissions(new String[]{"INTERNET"}, App.appContext, 109)
                .equals(PermissionStatus.Granted)) {
            try {
                URL url = new URL(apiUrl);
                HttpURLConnection connection;
                // Only the scheme decides the cast; both branches use the same HttpURLConnection
                // calls afterwards.
                if (apiUrl.startsWith("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // The pseudo-header "method" sets the HTTP method instead of being sent,
                        // and "no-method" keeps the default GET. Every other entry becomes a
                        // request header.
                        if (header.getKey().equals("method")) {
                            if (!header.getValue().equals("no-method")) {
                                connection.setRequestMethod(header.getValue());
                            }
                        } else {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each line keeps a trailing newline, so a non-empty body always ends in
                        // "\n".
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    data = stringBuilder.toString();
                } catch (Exception ex) {
                    App.logThrowable(ex);
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line).append("\n");
                        }
                        bufferedReader.close();
                        App.logDebug(stringBuilder.toString());
                    }
                }
            } catch (Exception ex) {
                App.logDebug("HttpClient:getStringResponse:" + ex.getMessage());
            } finally {
                // Runs on success and failure alike, so the processing indicator is hidden
                // whichever way the request ends.
                UiMessenger.queueSpeech("HIDE_PROCESSING");
            }
        } else {
            UiMessenger.queueSpeech("HIDE_PROCESSING");
            UiMessenger.showMessage("Need internet permission to perform required operation", false);
        }
        return data;
    }

    public static String postData(String data, String api, ArrayMap<String, String> headers) {

        if (PermissionHelper.requestPermissions(new String[]{"INTERNET"}, App.appContext, 109)
                .equals(PermissionStatus.Granted)) {
            HttpURLConnection connection = null;
            try {
                StringBuilder response = new StringBuilder();

                URL url = new URL(api);
                if (api.contains("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                // headers must not be null; a null map throws into the last catch, and the method
                // returns null.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                // getBytes encodes the body with the platform default charset.
                outputStream.write(data.getBytes());
                outputStream.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Unlike getStringResponse, lines are joined without newlines.
                    response.append(line);
                }
                reader.close();
                return response.toString();
            } catch (MalformedURLException e) {
                App.logError("", e);
            } catch (IOException e) {
                // Any other I/O failure, including an error status, queues a spoken error before
                // the error body is read.
                UiMessenger.queueSpeech(LauncherUtils.getStringWithLanguage(R.string.error_while_submitting_details));
                if (connection != null) {
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }
                            reader.close();
                        } catch (Exception ex) {
                            App.logError("error while reading http connection error:", e);
                        }
                        App.logError("", e);
                    }
                }
            } catch (Exception e) {
                App.logDebug("HttpClient:getStringResponse:" + e.getMessage());
            }
        } else {
            UiMessenger.showMessage("Need internet permission to perform required operation", false);
        }
        // Reached on every failure and when permission is denied.
        return null;
    }

    /**
     * Walks the object depth first and collects every entry whose key equals key, at any nesting
     * depth, as (key, value-as-string) pairs. Example: {"a":{"id":1},"b":[{"id":2}]} with key "id"
     * gives ("id","1") and ("id","2"), in the order json.keys() yields.
     */
    public static List<TaggedPair<String, String>> findValuesByKey(JSONObject json, String key) {
        List<TaggedPair<String, String>> list = new ArrayList<>();
        try {
            for (String s : VoiceCommandTextHelper.asIterable(json.keys())) {
                Object value = json.get(s);
                if (s.equals(key)) {
                    // A matching value that is itself an object or array is added in string form
                    // and is also searched below.
                    list.add(new TaggedPair<>(s, json.getString(s)));
                }
                if (value instanceof JSONArray) {
                    JSONArray jarr = (JSONArray) value;
                    for (int m = 0; m < jarr.length(); m++) {
                        // Array elements are cast to JSONObject; any other element throws, which
                        // ends the scan of this object and returns what was collected so far.
                        list.addAll(findValuesByKey((JSONObject) jarr.get(m), key));
                    }
                } else if (value instanceof JSONObject) {
                    list.addAll(findValuesByKey((JSONObject) value, key));
                }
            }
        } catch (Exception ex) {
            App.logDebug("HttpClient:getJSONObj:" + ex.getMessage());
        }
        return list;
    }

    /**
     * Returns null instead of throwing when the text is not a valid JSON object.
     */
    public static JSONObject parseJsonObject(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception ex) {
            App.logDebug("HttpClient:getJSONObject:" + ex.getMessage());
        }
        return null;
    }
}
