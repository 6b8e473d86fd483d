/*
 * Sends a form-encoded POST of key=value strings and hands the body of a 200 response either to a
 * callback or, in preferences mode, into SharedPreferences. The first constructor selects callback
 * mode; the second fixes the endpoint and selects preferences mode. run does the whole exchange
 * synchronously. Android rejects network I/O on the main thread, so run must execute on a worker
 * thread. Any failure is caught and leaves the result as an empty string.
 */
package app.calibrate;

import android.content.SharedPreferences;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class HttpPostTask implements Runnable {
    public String url;
    public List<String> params;
    public ResponseCallback callback;
    /**
     * When true, run writes the JSON response into prefs and never touches callback.
     */
    public boolean savePrefs = false;
    public SharedPreferences prefs = null;

    public HttpPostTask(String url, List<String> params, ResponseCallback callback) {
        this.url = url;
        this.callback = callback;
        this.params = params;
    }

    /**
     * Preferences mode leaves callback null, because run only calls it when savePrefs is false.
     */
    public HttpPostTask(List<String> params, SharedPreferences prefs) {
        this.url = "https://calibration.example/device/skip_check/";
        this.params = params;
        this.savePrefs = true;
        this.prefs = prefs;
    }

    public final void run() {
        HttpURLConnection conn = null;
        try {
            // Setup errors are swallowed. If openConnection itself throws, conn stays null, no
            // request is made and result stays empty.
            conn = (HttpURLConnection) new URL(this.url).openConnection();
            // Connecting can take up to 30 s, and each read can wait up to 60 s, before the calls
            // below throw.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0_6 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11B651 Safari/9537.53");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
        } catch (Exception ignored) { }

        String result = "";

        if (conn != null) {
            try {
                conn.setRequestMethod("POST");
                OutputStream stream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));

                StringBuilder paramString = new StringBuilder();
                if (this.params.size() > 0) {

                    for (int i = 0; i < this.params.size(); i++) {
                        String rs = this.params.get(i);
                        // Each entry is split at its first '=', so 'k=a=b' gives key k and value
                        // a=b, and 'k=' gives an empty value. An entry with no '=' makes substring
                        // throw; the outer catch logs it, no body is written and result stays
                        // empty.
                        int splitIdx = rs.indexOf('=');
                        String key = rs.substring(0, splitIdx);
                        String val = ((splitIdx + 1) < rs.length()) ? rs.substring(splitIdx + 1) : "";

                        if (i != 0) paramString.append("&");
                        paramString.append(URLEncoder.encode(key, "UTF-8"));
                        paramString.append("=");
                        paramString.append(URLEncoder.encode(val, "UTF-8"));
                    }
                    // The timestamp is added only when there are parameters, so an empty list
                    // posts an empty body. Example: [a=1, b=x y] gives
                    // a=1&b=x+y&timestamp=<millis>.
                    paramString.append("&timestamp=" + Long.toString(System.currentTimeMillis()));
                }

                // Closing the writer ends the request body, and getResponseCode then waits for the
                // server's status.
                writer.write(paramString.toString());
                writer.flush();
                writer.close();
                stream.close();

                // Only a 200 body is read. Any other status, including other 2xx codes, leaves
                // result empty.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream response = conn.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    if (response != null) {
                        try {
                            // Copies the stream in 1 KB chunks and decodes the whole body as UTF-8
                            // once at the end, so a multibyte character split across chunks still
                            // decodes correctly.
                            while ((len = response.read(buf)) != -1) {
                                buffer.write(buf, 0, len);
                            }
                            result = new String(buffer.toByteArray(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In preferences mode an empty result changes nothing. Otherwise the body must parse as a
        // JSON object, and its top-level keys become preference keys.
        if (this.savePrefs) {
            if (result.length() > 0) {
                try {
                    JSONObject json = new JSONObject(result);
                    SharedPreferences.Editor editor = this.prefs.edit();
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            // The 'status' key is skipped in any letter case. Nested objects,
                            // arrays and JSON null match no branch and are dropped. Doubles are
                            // narrowed to float, so 0.1 is stored as 0.1f. A failing key is caught
                            // on its own and the other keys are still stored.
                            if (!key.equalsIgnoreCase("status")) {
                                Object value = json.get(key);
                                if (value instanceof String) {
                                    editor.putString(key, (String) value);
                                } else if (value instanceof Integer) {
                                    editor.putInt(key, (Integer) value);
                                } else if (value instanceof Long) {
                                    editor.putLong(key, (Long) value);
                                } else if (value instanceof Float) {
                                    editor.putFloat(key, (Float) value);
                                } else if (value instanceof Double) {
                                    editor.putFloat(key, ((Double) value).floatValue());
                                } else if (value instanceof Boolean) {
                                    editor.putBoolean(key, (Boolean) value);
                                }
                            }
                        } catch (Exception ignored) { }
                    }
                    // commit writes synchronously on this thread. If the body did not parse, no
                    // editor was created and nothing is written.
                    editor.commit();
                } catch (Exception ignored) { }
            }
        } else {
            // Callback mode calls onResponse once per run, with an empty string after any failure
            // or non-200 status.
            this.callback.onResponse(result);
        }
    }
}
