/*
 * Performs blocking GET and POST requests with HttpURLConnection and fills an HttpResponse with
 * the status code and, for status 200, the body. Both methods use 3-second connect and read
 * timeouts and send the device's default WebView user agent when they can. Non-200 responses and
 * exceptions can be saved as failure reports through InfoCacheWorker when PrefsStore allows it.
 * get() never throws, but post() rethrows socket timeouts so that its caller can retry on another
 * host.
 */
package com.fenterex.lib.http;

import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import com.fenterex.HttpResponse;
import com.fenterex.InfoCacheWorker;
import com.fenterex.PrefsStore;
import com.fenterex.lib.CoreData;
import com.melviria.NativeBridge;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtil {

    public static final String
            GET_METHOD = NativeBridge.decrypt(new byte[]{}, new byte[]{}),
            POST_METHOD = NativeBridge.decrypt(new byte[]{}, new byte[]{});

    /**
     * Never throws: any exception is caught, the connection is closed, and the exception message
     * is stored in errorMessage.
     */
    public static HttpResponse get(String urlstr) {
        HttpResponse result = new HttpResponse();
        HttpURLConnection connection = null;
        try {
            URL url;
            String md5Request = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + urlstr;
            url = new URL(urlstr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod(GET_METHOD);

            // WebSettings.getDefaultUserAgent exists from API 17 and needs a context. On older
            // devices, or before a context is set, no user-agent header is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && CoreData.getInstance().getContext() != null) {
                String UAString = WebSettings.getDefaultUserAgent(CoreData.getInstance().getContext());
                connection.setRequestProperty(
                        NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                        UAString
                );
            }

            connection.connect();
            int code = connection.getResponseCode();
            result.code = code;
            // Only 200 counts as success. Any other status leaves body unset and is reported; one
            // response header is copied into headers and another becomes the report message.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                result.body = readStream(inputStream);
            } else {
                result.headers.put(
                        NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                        connection.getHeaderField(
                                NativeBridge.decrypt(new byte[]{}, new byte[]{})
                        )
                );
                String errorMessage = connection.getHeaderField(
                        NativeBridge.decrypt(new byte[]{}, new byte[]{})
                );
                //网络异常上报
                reportFailure(urlstr, errorMessage);
            }
            connection.disconnect();
            return result;
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            result.errorMessage = e.getMessage();
            // Timeouts are only recorded in errorMessage, not reported. For other errors the full
            // stack trace is the report text; Log.getStackTraceString returns an empty string for
            // UnknownHostException, so that case falls back to the bare message.
            if (!(e instanceof SocketTimeoutException)) {
                //网络异常上报
                String errostring = Log.getStackTraceString(e);
                String errorMessage = (errostring.length() == 0) ? e.getMessage() : errostring;
                reportFailure(urlstr, errorMessage);
            }
            return result;
        }
    }

    /**
     * With logDataSummary false, a non-200 response comes back with only its code set and nothing
     * is reported. Exceptions other than timeouts still set errorMessage.
     */
    public static HttpResponse post(String urlstr, String data, boolean logDataSummary) throws SocketTimeoutException {
        HttpResponse result = new HttpResponse();
        HttpURLConnection connection = null;
        try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android; these bytes
            // are written after connect().
            byte[] entityBytes = data.getBytes();
            URL url;
            url = new URL(urlstr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(POST_METHOD);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty(
                    NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                    NativeBridge.decrypt(new byte[]{}, new byte[]{})
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && CoreData.getInstance().getContext() != null) {
                String UAString = WebSettings.getDefaultUserAgent(CoreData.getInstance().getContext());
                connection.setRequestProperty(
                        NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                        UAString
                );
            }

            connection.connect();

            //write data
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            writer.write(entityBytes);
            writer.flush();
            writer.close();

            int code = connection.getResponseCode();
            result.code = code;
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                result.body = readStream(inputStream);
            } else {
                if (logDataSummary) {
                    String errorMessage = connection.getHeaderField(
                            NativeBridge.decrypt(new byte[]{}, new byte[]{})
                    );
                    result.errorMessage = errorMessage;
                    result.headers.put(
                            NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                            errorMessage
                    );
                    reportFailure(urlstr, errorMessage);
                }
            }
            connection.disconnect();
            return result;
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            // Rethrown so HttpRequestTask can rotate to another host; the connection is already
            // disconnected by this point.
            if (e instanceof SocketTimeoutException) {
                throw ((SocketTimeoutException) e);
            }
            //网络异常上报
            if (logDataSummary) {
                String error = Log.getStackTraceString(e);
                String errorMessage = (error.length() == 0) ? e.getMessage() : error;
                reportFailure(urlstr, errorMessage);
            }
            result.errorMessage = e.getMessage();
            return result;
        }
    }

    /**
     * Reads the whole stream in 1024-byte chunks and decodes it with the default charset. Any read
     * error returns null, so a 200 response can still have a null body.
     */
    private static String readStream(InputStream inputstream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputstream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            inputstream.close();
            return new String(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves a report only when a context exists and PrefsStore.isFailureReportEnabled is true. A
     * null message is replaced by a NativeBridge string before saving.
     */
    private static void reportFailure(String serverHost, String errorMessage) {
        if (CoreData.getInstance().getContext() != null
                && PrefsStore.isFailureReportEnabled(CoreData.getInstance().getContext())) {
            InfoCacheWorker.getInstance().saveReport(
                    CoreData.getInstance().getContext(),
                    NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                    serverHost,
                    errorMessage == null ? NativeBridge.decrypt(new byte[]{}, new byte[]{}) : errorMessage
            );
        }
    }

}
