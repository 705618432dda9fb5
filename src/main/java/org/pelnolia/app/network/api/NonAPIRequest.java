/*
 * Runs one HTTPS request with form parameters and reports its progress and outcome through two
 * listener interfaces. execute signals executeStart and, for GET and POST without body parameters,
 * folds the parameters into the URL as a query string. It then builds an HttpsTask, whose
 * constructor opens and configures the connection on the calling thread, and whose doInBackground
 * writes any form body, reads the reply in the request charset and parses it as JSON. Subclasses
 * receive the parsed object through parseResponse on the worker thread, while failures go to
 * ResultReceivedListener callbacks. execute may rewrite the url field and the params map is read
 * when the request is built, so parameters must be final before execute is called.
 */
package org.pelnolia.app.network.api;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import androidx.collection.ArrayMap;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.KeyPinStore;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非API請求
 */
public abstract class NonAPIRequest implements IRequest {

    /**
     * Log tag for the DebugLog calls, using the fully qualified class name.
     */
    private static final String TAG = NonAPIRequest.class.getName();

    /**
     * Sent as a header on every connection HttpsTask builds.
     */
    public static final String HEADER_X_REQUESTED_WITH = "X-Requested-With";
    public static final String HEADER_X_REQUESTED_WITH_VALUE = "XMLHttpRequest";

    /**
     * Both timeouts are in milliseconds, so connecting and reading may each wait up to 60 seconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 60000;
    private static final int DEFAULT_READ_TIMEOUT = 60000;
    /**
     * The charset is used three ways: URL-encoding keys and values, encoding the form body bytes
     * and decoding the response stream. setCharset must run before execute to affect all three.
     */
    protected static final String DEFAULT_CHARSET = "BIG5";
    private String charset = DEFAULT_CHARSET;

    /**
     * When true, the parameters go in the request body as form data and the URL is left alone.
     * When false, execute appends them to the URL as a query string for GET and POST.
     */
    private final boolean paramSetBody;

    /**
     * Set only by execute; stopExecution cancels it if present.
     */
    private HttpsTask httpsTask;

    private final Context context;
    /**
     * Not final because parseGETString replaces it with the query-bearing form, so getUrl after
     * execute returns the rewritten URL.
     */
    private String url;
    protected IRequest.Method method;
    protected ArrayMap<String, String> params;
    protected ResultReceivedListener resultReceivedListener;
    protected ProcessStateListener processStateListener;

    /**
     * The result store in string or json object or custom result object
     */
    protected Object result;

    /**
     * Set request encode charset
     *
     * @param charset
     */
    protected void setCharset(final String charset) {
        this.charset = charset;
    }

    /**
     * get request result
     *
     * @return a result object
     */
    public Object getResult() {
        return result;
    }

    /**
     * Clear request result data
     */
    public void clearResult() {
        // Only drops the stored value; listeners and any running task are untouched.
        result = null;
    }

    public final void removeResultReceivedListener() {
        this.resultReceivedListener = null;
    }

    public final void removeProcessStateListener() {
        this.processStateListener = null;
    }

    /**
     * Shorthand that keeps parameters out of the body, so for GET and POST they end up in the
     * query string.
     */
    protected NonAPIRequest(Context context, String url, Method method, ArrayMap<String, String> params, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        this(context, url, method, params, resultReceivedListener, processStateListener, false);
    }

    protected NonAPIRequest(Context context, String url, Method method, ArrayMap<String, String> params, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener, final boolean paramSetBody) {
        this.context = context;
        this.url = url;
        this.method = method;

        // A null map is replaced by an empty one, so updateParams and the encoding loops never see
        // null.
        if (params == null) {
            this.params = new ArrayMap<>();
        } else {
            this.params = params;
        }
        this.resultReceivedListener = resultReceivedListener;
        this.processStateListener = processStateListener;
        this.paramSetBody = paramSetBody;
    }

    /**
     * Copies each entry into the shared map, overwriting keys that already exist. It only shapes
     * the request if called before execute, and a null argument fails when keySet is called on it.
     */
    public void updateParams(ArrayMap<String, String> additionalParams) {
        for (String key : additionalParams.keySet()) {
            params.put(key, additionalParams.get(key));
        }
    }

    /**
     * cancel(true) lets AsyncTask interrupt the worker. executeEnd is reported here at once and
     * again from onCancelled, so listeners may see it more than once.
     */
    public final void stopExecution() {
        if (this.httpsTask != null) {
            this.httpsTask.cancel(true);
        }
        callExecuteEnd();
    }

    /**
     * Order matters: convertParams must run before HttpsTask is constructed, because that
     * constructor opens the connection from the url value as it stands.
     */
    @Override
    public final void execute() throws UnsupportedEncodingException {
        if (processStateListener != null) {
            processStateListener.executeStart();
        }
        try {
            if (!paramSetBody) {
                convertParams();
            }
            httpsTask = new HttpsTask();
            // THREAD_POOL_EXECUTOR lets several requests run side by side instead of queueing on
            // AsyncTask's serial executor.
            httpsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (UnsupportedEncodingException ex) {
            callExecuteEnd();
            throw ex;
        } catch (Exception ex) {
            callExecuteEnd();
        }
    }

    public String getUrl() {
        return this.url;
    }

    public Method getMethod() {
        return this.method;
    }

    private void convertParams() throws UnsupportedEncodingException {
        // Both POST and GET take the query-string route here; any other method leaves url
        // unchanged.
        switch (method) {
            case POST:
            case GET:
                this.parseGETString(this.params);
                break;
            default:
        }
    }

    private void parseGETString(final ArrayMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params.size() > 0) {

            sb.append(this.url);
            sb.append("?");

            for (String key : params.keySet()) {
                String value = params.get(key);

                if (key != null && value != null) {
                    sb.append(String.format("%1$s=%2$s&", URLEncoder.encode(key, charset), URLEncoder.encode(value, charset)));
                }
            }
            this.url = sb.toString();
        }
    }

    /**
     * Hook that subclasses can override to build their own FailResult subtype from a title and a
     * message.
     */
    protected FailResult parseRtnMsgToFailResult(String rtnTitle, String message) {
        return new FailResult(rtnTitle, message);
    }

    /**
     * Uses the same key=value& encoding as parseGETString but without the URL prefix, so {a="1"}
     * gives "a=1&". It returns null instead of an empty string for an empty map, so doInBackground
     * skips writing a body.
     */
    private String parsePOSTString(ArrayMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);

                if (key != null && value != null) {
                    sb.append(String.format("%1$s=%2$s&", URLEncoder.encode(key, charset), URLEncoder.encode(value, charset)));
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    protected void callConnectEnd() {
        if (processStateListener != null) {
            processStateListener.connectEnd();
        }
    }

    /**
     * The null check also covers a listener cleared by removeProcessStateListener while a task is
     * running.
     */
    protected void callExecuteEnd() {
        if (processStateListener != null) {
            processStateListener.executeEnd();
        }
    }

    /**
     * Parse response object
     */
    protected abstract void parseResponse(Object responseData);


    /**
     * 醫院非API網路請求
     */
    private class HttpsTask extends AsyncTask<Void, Void, Object> {

        /**
         * Uses the WebView cookie store, so cookies set by web pages in the app can be sent with
         * this request.
         */
        CookieManager cookieManager = CookieManager.getInstance();

        private HttpsURLConnection connection;

        /**
         * Runs on the thread that calls execute, not on the worker. On any failure it logs,
         * reports executeEnd, reports certificateVerifyFail for an SSLHandshakeException or
         * initConnectionFail otherwise, and rethrows so the task is never started.
         */
        public HttpsTask() throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
            try {
                // Create connection
                connection = (HttpsURLConnection) ((new URL(url)).openConnection());

                // Use the pinned key store's socket factory
                KeyPinStore store = KeyPinStore.getInstance(context);
                // This local SSLContext from KeyPinStore shadows the outer Context field for the
                // rest of the block, and its socket factory decides how the TLS handshake is
                // checked.
                SSLContext context = store.getContext();
                SSLSocketFactory sf = context.getSocketFactory();
                connection.setSSLSocketFactory(sf);

                // method.get() supplies the HTTP verb string.
                connection.setRequestMethod(method.get());
                connection.setRequestProperty(HEADER_X_REQUESTED_WITH, HEADER_X_REQUESTED_WITH_VALUE);


                connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
                connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
                connection.setDoInput(true);
                // Output is enabled only when parameters travel in the body, matching the write in
                // doInBackground.
                connection.setDoOutput(paramSetBody);
                connection.setAllowUserInteraction(false);
                // Caching is off, so each call reaches the server.
                connection.setUseCaches(false);

                setCookie(connection, cookieManager);

            } catch (Exception ex) {
                DebugLog.v(TAG, "init https connection fail");
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(ex));

                callExecuteEnd();
                if (resultReceivedListener != null) {
                    if (ex instanceof SSLHandshakeException) {
                        resultReceivedListener.certificateVerifyFail();
                    } else {
                        resultReceivedListener.initConnectionFail();
                    }
                }
                throw ex;
            }
        }

        private void setCookie(HttpsURLConnection connection, CookieManager cookieManager) {
            // Reads the cookies for one fixed address and forwards them only when non-empty,
            // whatever URL this request targets.
            String cookie = cookieManager.getCookie("https://app.hospital.example/api/bcauth/wps/B2CWeb/servlet/HttpDispatcher/OnlineChangeVerify/prompt");
            if (StringUtils.isNotEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            for (String keyName : connection.getRequestProperties().keySet()) {
            }

            // The body is written before connect; getOutputStream already connects the request, so
            // the later connect call has no further effect.
            if (paramSetBody) {
                try {
                    String urlParameters = parsePOSTString(NonAPIRequest.this.params);
                    if (urlParameters != null) {
                        byte[] postData = urlParameters.getBytes(charset);
                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        wr.write(postData);
                    } else {
                        DebugLog.v(TAG, "urlParameters: " + "null");
                    }
                } catch (IOException ex) {
                    DebugLog.v(TAG, "init http connection fail");
                    DebugLog.v(TAG, ExceptionUtils.getStackTrace(ex));

                    callExecuteEnd();
                    if (resultReceivedListener != null) {
                        if (ex instanceof SSLHandshakeException) {
                            resultReceivedListener.certificateVerifyFail();
                        } else {
                            resultReceivedListener.initConnectionFail();
                        }
                    }
                    result = new InitConnectionFailResult();
                    connection.disconnect();
                    connection = null;
                    return null;
                }
            }


            BufferedReader rd = null;
            JSONObject responseObj = null;

            try {
                // connectStart is reached only after any body has been written.
                if (processStateListener != null) {
                    processStateListener.connectStart();
                }
                connection.connect();

                int status_code = connection.getResponseCode();

                // Only 200 counts as success. Any other code, including another 2xx such as 204,
                // ends with errorStatusCode and a null return, while the finally block still
                // disconnects and reports connectEnd and executeEnd.
                if (status_code == 200) {
                    rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
                } else {
                    // Server return error status code
                    callExecuteEnd();
                    if (resultReceivedListener != null) {
                        resultReceivedListener.errorStatusCode(status_code);
                    }
                    return null;
                }

                String line;
                StringBuilder sb = new StringBuilder();

                // readLine drops line breaks, so a multi-line body is joined into one string; for
                // JSON this is harmless because newlines are only whitespace between tokens.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }

                // A body that is not a JSON object, such as HTML or a JSON array, lands here and
                // is passed raw to jsonParsingFail together with the status code.
                try {
                    responseObj = new JSONObject(sb.toString());
                } catch (JSONException ex) {
                    DebugLog.v(TAG, "response parsing fail");
                    DebugLog.e(TAG, ExceptionUtils.getStackTrace(ex));
                    callExecuteEnd();
                    if (resultReceivedListener != null) {
                        resultReceivedListener.jsonParsingFail(status_code, sb.toString());
                    }
                    return null;
                }

                // parseResponse runs on the worker thread, so subclass code and any listener it
                // calls must move to the UI thread themselves before touching views.
                callExecuteEnd();
                parseResponse(responseObj);
            } catch (IOException ex) {
                DebugLog.v(TAG, "https connection connect fail");
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(ex));
                callExecuteEnd();
                if (resultReceivedListener != null) {
                    if (ex instanceof SSLHandshakeException) {
                        resultReceivedListener.certificateVerifyFail();
                    } else {
                        resultReceivedListener.initConnectionFail();
                    }
                }

            } finally {
                // Cleanup runs on every exit from the try, including the early returns, so
                // connectEnd and executeEnd fire even after errorStatusCode or jsonParsingFail.
                // executeEnd can therefore arrive more than once per request.
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException ex) {
                        DebugLog.e(TAG, ExceptionUtils.getStackTrace(ex));
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                callConnectEnd();
                callExecuteEnd();
            }
            // Null on every failure path; AsyncTask keeps it as the task result.
            return responseObj;
        }

        /**
         * AsyncTask calls this on the main thread once a cancelled task finishes, so connectEnd
         * and executeEnd are reported again after stopExecution.
         */
        @Override
        protected void onCancelled() {
            callConnectEnd();
            callExecuteEnd();
            super.onCancelled();
        }
    }

    /**
     * Callbacks arrive on the worker thread. For constructor failures they arrive on the thread
     * that called execute.
     */
    public interface ResultReceivedListener {
        /**
         * 當後端透過運行期檢核的方式告知前端發生錯誤
         *
         * @param result
         */
        void resultFail(Object result);

        /**
         * 當拆解回應結果資料正確時，當作返回結果傳回
         */
        void resultSuccess(Object result);

        /**
         * 當網路異常時，會發生此動作
         */
        void initConnectionFail();

        /**
         * Called for an SSLHandshakeException raised while building the connection, writing the
         * body or connecting.
         */
        void certificateVerifyFail();

        /**
         * 當發生http error
         *
         * @param statusCode
         */
        void errorStatusCode(int statusCode);

        /**
         * 當拆解api回應資料時發生錯誤
         *
         * @param statusCode
         * @param responseString
         */
        void jsonParsingFail(int statusCode, String responseString);

        void sessionTimeout(Object result);
    }

    /**
     * The usual order is executeStart, connectStart, then connectEnd and executeEnd. executeEnd
     * may repeat, and connectStart is skipped when setup or the body write fails.
     */
    public interface ProcessStateListener {
        void executeStart();

        void executeEnd();

        void connectStart();

        void connectEnd();
    }

    /**
     * Serializable, so an instance can be placed in a Bundle or Intent extra.
     */
    public static class FailResult implements Serializable {
        private String title;
        private String message;


        /**
         * Protected, so outside this package only subclasses can create one.
         */
        protected FailResult(String title, String message) {
            this.title = title;
            this.message = message;

        }

        public String getTitle() {
            return title;
        }


        public String getMessage() {
            return message;
        }
    }

    public static class JsonParsingFailResult extends FailResult {
        public JsonParsingFailResult() {
            super(null, null);
        }

        public JsonParsingFailResult(String title, String message) {
            super(title, message);
        }
    }

    /**
     * The no-argument form leaves title and message null, as doInBackground uses it when a body
     * write fails.
     */
    public static class InitConnectionFailResult extends FailResult {
        public InitConnectionFailResult() {
            super(null, null);
        }

        public InitConnectionFailResult(String title, String message) {
            super(title, message);
        }
    }

    public static class SessionTimeoutResult extends FailResult {
        protected SessionTimeoutResult(String title, String message) {
            super(title, message);
        }
    }
}
