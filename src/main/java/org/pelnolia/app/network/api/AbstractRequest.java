/*
 * Runs one HTTPS API call per instance: a subclass fixes the method, a string parameter map and
 * the "/className/methodName" suffix on the base url, and execute then sends it on the AsyncTask
 * thread pool. execute either folds the parameters into the url query or leaves them for the body,
 * and creates HttpsTask, whose constructor opens and configures the connection on the calling
 * thread. doInBackground writes any body, connects, reads the response, parses it as a JSONObject
 * and hands it to the subclass's parseResponse. Each outcome is reported through the optional
 * ResultReceivedListener and ProcessStateListener and stored in the shared result field, which
 * sendResultReceivedBroadcast sends as a local broadcast. The url, params and result fields are
 * read and written by both the calling thread and the background task.
 */
package org.pelnolia.app.network.api;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest implements IRequest {

    private static final String TAG = "org.pelnolia.app.network.api.AbstractRequest";

    protected final Context context;
    /**
     * Never null after construction; without paramSetBody its pairs go into the url query, with it
     * they form the request body, and in JSON mode only the value under PARAMS_JSON_ARRAY is sent.
     */
    protected ArrayMap<String, String> params;
    /**
     * Base endpoint; the className/methodName constructors append "/className/methodName", and
     * parseGETString later replaces it with the same address plus a query string, so its value
     * depends on whether execute has run.
     */
    private String url = "https://app.medical.example/api";

    /**
     * Set by execute and read only by stopExecution to cancel the running task.
     */
    private HttpsTask httpsTask;

    protected ResultReceivedListener resultReceivedListener;
    protected ProcessStateListener processStateListener;

    /**
     * Both timeouts are in milliseconds, so connecting and each read may wait 60 seconds.
     */
    private static final int DEFAULT_READ_TIMEOUT = 60000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 60000;

    private static final String DEFAULT_CHARSET = "UTF-8";

    protected IRequest.Method method;
    /**
     * When true the parameters are sent in the body and convertParams is skipped; when false they
     * are sent only in the url.
     */
    private final boolean paramSetBody;
    /**
     * Takes effect only together with paramSetBody; it switches the body to the raw JSON string
     * and the Content-Type to JSON.
     */
    private final boolean paramJsonArray;

    public static final String HEADER_X_REQUESTED_WITH = "X-Requested-With";
    public static final String HEADER_X_AUTHORIZATION = "Authorization";
    public static final String HEADER_X_REQUESTED_WITH_VALUE = "XMLHttpRequest";

    protected static final String PARAMS_METHOD_NAME = "METHOD_NAME";
    protected static final String PARAMS_ACTION_NAME = "ACTION_NAME";
    protected static final String PARAMS_LANGS = "_lan";

    public static final String PARAMS_JSON_ARRAY = "json_array";

    private static final String EXTRA_KEY_RESULT = "result";

    /**
     * Starts as a placeholder so getResult or a broadcast before any outcome still yields a
     * Serializable object; the failure branches in HttpsTask and handleCommonStatusCode overwrite
     * it.
     */
    protected Object result = new UnknownExceptionResult();

    public Object getResult() {
        return result;
    }

    /**
     * Restores the placeholder so a reused instance does not broadcast a stale outcome.
     */
    public void clearResult() {
        result = new UnknownExceptionResult();
    }

    /**
     * A null map becomes an empty one so later loops need no null check; a given map is kept by
     * reference, so later changes by the caller reach this request. JSON body mode is always off
     * here.
     */
    protected AbstractRequest(
            final Context context,
            final IRequest.Method method,
            final ArrayMap<String, String> params,
            ResultReceivedListener resultReceivedListener,
            ProcessStateListener processStateListener,
            final boolean paramSetBody) {

        this.context = context;
        this.method = method;
        if (params == null) {
            this.params = new ArrayMap<>();
        } else {

            DebugLog.d("dev", "params: " + new Gson().toJson(params));
            this.params = params;
        }
        this.resultReceivedListener = resultReceivedListener;
        this.processStateListener = processStateListener;
        this.paramSetBody = paramSetBody;
        this.paramJsonArray = false;
    }

    /**
     * Same as the constructor above, but it takes paramJsonArray and does not log the parameters.
     */
    protected AbstractRequest(final Context context,
                              final Method method,
                              final ArrayMap<String, String> params,
                              final ResultReceivedListener resultReceivedListener,
                              final ProcessStateListener processStateListener,
                              final boolean paramSetBody, final boolean paramJsonArray) {
        this.context = context;
        this.method = method;
        if (params == null) {
            this.params = new ArrayMap<>();
        } else {
            this.params = params;
        }
        this.resultReceivedListener = resultReceivedListener;
        this.processStateListener = processStateListener;
        this.paramSetBody = paramSetBody;
        this.paramJsonArray = paramJsonArray;
    }

    /**
     * Defaults to parameters in the url query and no JSON body.
     */
    protected AbstractRequest(
            final Context context,
            final IRequest.Method method,
            final ArrayMap<String, String> params,
            ResultReceivedListener resultReceivedListener,
            ProcessStateListener processStateListener) {

        this(context, method, params, resultReceivedListener, processStateListener, false, false);
    }

    /**
     * The suffix is added after the delegated constructor runs, so for className "user" and
     * methodName "login" the url becomes the base plus "/user/login", before execute adds any
     * query.
     */
    protected AbstractRequest(
            final Context context,
            final IRequest.Method method,
            final ArrayMap<String, String> params,
            ResultReceivedListener resultReceivedListener,
            ProcessStateListener processStateListener,
            final boolean paramSetBody,
            final String className,
            final String methodName) {

        this(context, method, params, resultReceivedListener, processStateListener, paramSetBody);
        url += String.format("/%1$s/%2$s", className, methodName);
        DebugLog.d(TAG, method.name() + " URL : " + url);
    }

    /**
     * Same path building as above, with the JSON body flag passed through.
     */
    protected AbstractRequest(final Context context,
                              final Method method,
                              final ArrayMap<String, String> params,
                              final ResultReceivedListener resultReceivedListener,
                              final ProcessStateListener processStateListener,
                              final boolean paramSetBody,
                              final boolean paramJsonArray,
                              final String className,
                              final String methodName) {
        this(context, method, params, resultReceivedListener, processStateListener, paramSetBody, paramJsonArray);
        url += String.format("/%1$s/%2$s", className, methodName);
        DebugLog.d(TAG, method.name() + " URL : " + url);
    }

    /**
     * 更新屬性參數
     */
    public void updateParams(final ArrayMap<String, String> params) {

        // Copies each entry into the existing map, overwriting equal keys. Query parameters are
        // read during execute, so only updates made before it change the url; a null argument
        // throws NullPointerException.
        for (String key : params.keySet()) {
            this.params.put(key, params.get(key));
        }

    }

    /**
     * Cancels with interruption if a task exists, then reports executeEnd at once; a cancelled
     * task's onCancelled reports executeEnd again, so listeners must tolerate repeated calls.
     */
    public final void stopExecution() {

        if (this.httpsTask != null) {
            this.httpsTask.cancel(true);
        }

        callExecuteEnd();
    }

    /**
     * Fires executeStart, builds the query when the parameters are not body data, then creates the
     * task, whose constructor configures the connection on this thread, and queues it on the
     * shared pool so requests can run in parallel. An encoding error is rethrown after executeEnd;
     * any other exception, including the one the HttpsTask constructor rethrows after notifying
     * and broadcasting, is swallowed here after executeEnd.
     */
    public final void execute() throws UnsupportedEncodingException {

        if (this.processStateListener != null) {
            this.processStateListener.executeStart();
        }

        try {
            if (!paramSetBody) {
                convertParams();
            }

            this.httpsTask = new HttpsTask();

            this.httpsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (UnsupportedEncodingException e) {
            callExecuteEnd();
            throw e;
        } catch (Exception e) {
            callExecuteEnd();
        }
    }

    public String getUrl() {

        return this.url;
    }

    public Method getMethod() {

        return this.method;
    }

    /**
     * Each of the four handled methods takes the same query-string route, so without paramSetBody
     * even POST and PUT send their parameters in the url.
     */
    private void convertParams() throws UnsupportedEncodingException {

        switch (this.method) {
            case GET: {
                parseGETString(params);
                break;
            }
            case POST:
                parseGETString(params);
                break;
            case PUT:
                parseGETString(params);
                break;
            case DELETE: {
                parseGETString(params);
                break;
            }

        }
    }

    /**
     * Builds url + "?" + encoded pairs, each followed by "&": {a: "1 2", b: "x"} gives
     * "...?a=1+2&b=x&" in map iteration order. An empty map leaves url untouched, and running
     * execute twice on one instance appends a second query.
     */
    private void parseGETString(ArrayMap<String, String> params)
            throws UnsupportedEncodingException {

        StringBuilder paramsBuilder = new StringBuilder();

        if (params.size() > 0) {
            paramsBuilder.append(this.url);
            paramsBuilder.append("?");

            for (String key : params.keySet()) {
                String value = params.get(key);

                // Entries with a null key or value are skipped rather than sent as the text
                // "null".
                if (key != null && value != null) {
                    paramsBuilder.append(String.format("%1$s=%2$s&",
                            URLEncoder.encode(key, AbstractRequest.DEFAULT_CHARSET),
                            URLEncoder.encode(value, AbstractRequest.DEFAULT_CHARSET)));
                }
            }

            DebugLog.v(TAG, "url: " + paramsBuilder.toString());

            this.url = paramsBuilder.toString();
        }
    }

    /**
     * 狀態碼 -100 or -99
     */
    protected boolean handleCommonStatusCode(JSONObject json) throws JSONException {

        // When rtn_code is -100 or -99 it builds the matching result, reports executeEnd, calls
        // sessionTimeout or resultFail, stores the result and returns true. Any other code, or no
        // rtn_code, returns false and changes nothing; a non-integer rtn_code throws JSONException
        // to the caller.
        if (json.has("rtn_code")) {
            int rtnCode = json.getInt("rtn_code");
            FailResult failResult;
            SessionTimeoutResult sessionTimeoutResult;
            switch (rtnCode) {
                case -100: // session已timeout
                    sessionTimeoutResult = parseRtnMsgToSessionTimeoutResult(json);
                    callExecuteEnd();
                    if (this.resultReceivedListener != null) {
                        this.resultReceivedListener.sessionTimeout(sessionTimeoutResult);
                    }
                    this.result = sessionTimeoutResult;
                    return true;

                case -99: // 業務失敗
                    failResult = parseRtnMsgToFailResult(json);
                    callExecuteEnd();
                    if (this.resultReceivedListener != null) {
                        this.resultReceivedListener.resultFail(failResult);
                    }
                    this.result = failResult;
                    return true;
            }
        }
        return false;
    }

    /**
     * Protected so subclasses can build other result types; missing title or message fields become
     * empty strings.
     */
    protected FailResult parseRtnMsgToFailResult(JSONObject json) throws JSONException {
        return new FailResult(getRtnMsgTitle(json), getRtnMsg(json));
    }

    protected SessionTimeoutResult parseRtnMsgToSessionTimeoutResult(JSONObject json) throws JSONException {
        return new SessionTimeoutResult(getRtnMsgTitle(json), getRtnMsg(json));
    }

    /**
     * Returns an empty string rather than null when the key is absent, so results built on this
     * path never hold null text.
     */
    private String getRtnMsgTitle(JSONObject json) throws JSONException {
        if (json.has("rtn_msg_title")) {
            return json.getString("rtn_msg_title");
        }
        return "";
    }

    private String getRtnMsg(JSONObject json) throws JSONException {
        if (json.has("rtn_msg")) {
            return json.getString("rtn_msg");
        }
        return "";
    }

    /**
     * Called on the background thread only for a 200 response, with a JSONObject, after executeEnd
     * and parseHeaderField.
     */
    protected abstract void parseResponse(Object response);

    protected void mergeResult(Object result) {

    }

    /**
     * Receives every response header of a 200 response on the background thread, just before
     * parseResponse; does nothing by default.
     */
    protected void parseHeaderField(Map<String, List<String>> headerFields) {

    }

    /**
     * Same encoding as parseGETString but returns only the pairs, e.g. "a=1&b=x&". An empty map
     * returns null and sends no body; a non-empty map whose entries are all null returns "" and
     * sends an empty body.
     */
    private String parsePOSTString(ArrayMap<String, String> params)
            throws UnsupportedEncodingException {

        StringBuilder paramsBuilder = new StringBuilder();

        if (params.size() > 0) {

            for (String key : params.keySet()) {

                String value = params.get(key);

                if (key != null && value != null) {
                    paramsBuilder.append(String.format("%1$s=%2$s&",
                            URLEncoder.encode(key, AbstractRequest.DEFAULT_CHARSET),
                            URLEncoder.encode(value, AbstractRequest.DEFAULT_CHARSET)));
                }
            }

            return paramsBuilder.toString();
        }

        return null;
    }

    protected void callConnectEnd() {

        if (this.processStateListener != null) {
            this.processStateListener.connectEnd();
        }
    }

    protected void callExecuteEnd() {

        if (this.processStateListener != null) {
            this.processStateListener.executeEnd();
        }
    }

    /**
     * 發送廣播，傳遞result
     */
    public void sendResultReceivedBroadcast() {

        // Sends result under the extra "result" only when getIntentAction is non-null and a
        // context exists. The cast needs result to be Serializable, which every result class here
        // is. It is called from background threads, but LocalBroadcastManager delivers to
        // receivers on the main thread.
        if (getIntentAction() != null) {
            Intent intent = new Intent(getIntentAction());
            intent.putExtra(AbstractRequest.EXTRA_KEY_RESULT,
                    (Serializable) getResult());

            if (this.context != null) {
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(
                        intent);
            }
        }
    }

    /**
     * Stops further callbacks without stopping the task, which still stores its result and
     * broadcasts.
     */
    public final void removeResultReceivedListener() {
        this.resultReceivedListener = null;
    }

    /**
     * Stops the progress callbacks only; the request keeps running.
     */
    public final void removeProcessStateListener() {
        this.processStateListener = null;
    }

    /**
     * 語系
     */
    public String getLangs() {
        // Uses the first configured locale on API 24 and above and the legacy single locale before
        // that, formatted as language-country, e.g. "zh-TW", or "en-" when the locale has no
        // country. Requires a non-null context.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = this.context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = this.context.getResources().getConfiguration().locale;
        }
        return String.format("%1$s-%2$s", locale.getLanguage(), locale.getCountry());
    }

    /**
     * Callbacks fired by HttpsTask run on the background thread, except when its constructor
     * fails, which happens on the thread calling execute.
     */
    public interface ResultReceivedListener {

        void initConnectionFail();

        void sessionTimeout(Object result);

        void resultSuccess(Object result);

        void resultFail(Object result);

        void errorStatusCode(int code);

        /**
         * 憑證異常
         */
        void certificateVerifyFail();

        /**
         * The code is always 200 here, and data is the raw body text that failed to parse.
         */
        void jsonParsingFail(final int responseCode, final String data);
    }

    /**
     * executeStart fires once per execute, but executeEnd and connectEnd can fire several times
     * per request: a successful parse reports executeEnd before parseResponse and again in the
     * finally block.
     */
    public interface ProcessStateListener {

        void connectStart();

        void connectEnd();

        void executeStart();

        void executeEnd();
    }

    /**
     * Placeholder outcome with no fields, used until a real result is stored.
     */
    public static class UnknownExceptionResult implements Serializable {

    }

    /**
     * Server failures fill title and message from rtn_msg_title and rtn_msg; the no-argument
     * subclass constructors used for transport failures leave both null.
     */
    public static class FailResult implements Serializable {

        private String title;
        private String message;

        protected FailResult(final String title, final String message) {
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

    /**
     * Separate type for code -100, so a broadcast receiver can tell a timeout from an ordinary
     * failure with instanceof.
     */
    public static class SessionTimeoutResult extends FailResult {
        public SessionTimeoutResult(final String title, final String message) {
            super(title, message);
        }
    }

    /**
     * Stored after a 200 response whose body is not a valid JSON object.
     */
    public static class JsonParsingFailResult extends FailResult {
        public JsonParsingFailResult() {
            super(null, null);
        }

        public JsonParsingFailResult(final String title, final String message) {
            super(title, message);
        }
    }

    /**
     * Stored for any response code other than 200.
     */
    public static class ErrorStatusCodeFailResult extends FailResult {
        public ErrorStatusCodeFailResult() {
            super(null, null);
        }

        public ErrorStatusCodeFailResult(final String title, final String message) {
            super(title, message);
        }
    }

    /**
     * Stored when opening, configuring, writing to or connecting fails, including SSL handshake
     * failures.
     */
    public static class InitConnectionFailResult extends FailResult {
        public InitConnectionFailResult() {
            super(null, null);
        }

        public InitConnectionFailResult(final String title, final String message) {
            super(title, message);
        }
    }

    /**
     * The constructor prepares the connection without network traffic; doInBackground does all the
     * I/O. No onPostExecute is overridden, so the returned JSONObject is not used.
     */
    private class HttpsTask extends AsyncTask<Void, Void, Object> {

        private HttpsURLConnection connection;
        /**
         * The WebView cookie store, so cookies from WebView pages are sent with API calls.
         */
        CookieManager cookieManager = CookieManager.getInstance();

        public HttpsTask()
                throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {

            // Initialises the legacy cookie sync singleton with the context before any cookie is
            // read.
            CookieSyncManager.createInstance(context);
            try {

                // openConnection does not connect yet; a non-HTTPS url fails the cast and lands in
                // the catch below.
                connection = (HttpsURLConnection) new URL(url).openConnection();

                connection.setRequestMethod(method.get());
                connection.setRequestProperty(HEADER_X_REQUESTED_WITH, HEADER_X_REQUESTED_WITH_VALUE);
                connection.setReadTimeout(AbstractRequest.DEFAULT_READ_TIMEOUT);
                connection.setConnectTimeout(AbstractRequest.DEFAULT_CONNECT_TIMEOUT);
                connection.setDoInput(true);

                // Only non-GET requests enable output, because writing a body on a GET connection
                // makes HttpURLConnection send POST.
                if (method != Method.GET) {
                    connection.setDoOutput(true);
                }

                connection.setRequestProperty("Cache-Control", "no-store");
                connection.setAllowUserInteraction(false);
                connection.setUseCaches(false);

                // When both flags are set, the JSON Content-Type set next replaces this one.
                if (paramSetBody) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                if (paramJsonArray) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                }
                // The header is added only when a non-blank key is stored.
                String Authorization = SharedPreferencesUtils.getAuthorizationKey(context);
                if (StringUtils.isNotBlank(Authorization)) {
                    connection.setRequestProperty(HEADER_X_AUTHORIZATION, Authorization);
                }
                setCookie(connection, cookieManager);
            } catch (Exception e) {
                DebugLog.v(TAG, "init https connection fail");
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                callExecuteEnd();
                if (resultReceivedListener != null) {
                    if (e instanceof SSLHandshakeException) {
                        resultReceivedListener.certificateVerifyFail();
                    } else {
                        resultReceivedListener.initConnectionFail();
                    }
                }
                result = new InitConnectionFailResult();
                sendResultReceivedBroadcast();
                throw e;
            }
        }

        /**
         * Reads the cookies of one fixed path on the API host, not of url, and sends them only
         * when non-empty.
         */
        private void setCookie(HttpsURLConnection connection, CookieManager cookieManager) {
            String cookie = cookieManager.getCookie("https://app.medical.example/api/bcauth/wps/B2CWeb/servlet/HttpDispatcher/OnlineChangeVerify/prompt");
            if (StringUtils.isNotEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            for (String key : connection.getRequestProperties().keySet()) {
            }

            if (paramSetBody) {
                try {

                    if (!paramJsonArray) {
                        // Form mode: a null from parsePOSTString means an empty map, so no body is
                        // written.
                        String urlParameters = parsePOSTString(AbstractRequest.this.params);

                        if (urlParameters != null) {
                            byte[] postData = urlParameters.getBytes(AbstractRequest.DEFAULT_CHARSET);
                            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                            wr.write(postData);
                        } else {
                            DebugLog.v(TAG, "urlParameters: null");
                        }
                    } else {
                        // JSON mode sends the PARAMS_JSON_ARRAY value verbatim; if the key is
                        // absent, NullPointerException is thrown, which this IOException handler
                        // does not catch.
                        DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                        os.write(AbstractRequest.this.params.get(PARAMS_JSON_ARRAY)
                                .getBytes(AbstractRequest.DEFAULT_CHARSET));
                        os.flush();
                    }
                } catch (IOException e) {
                    DebugLog.v(TAG, "init http connection fail");
                    DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
                    callExecuteEnd();
                    if (resultReceivedListener != null) {
                        if (e instanceof SSLHandshakeException) {
                            resultReceivedListener.certificateVerifyFail();
                        } else {
                            resultReceivedListener.initConnectionFail();
                        }
                    }
                    result = new InitConnectionFailResult();
                    sendResultReceivedBroadcast();
                    // This early return skips the finally block below, so the connection is
                    // closed and connectEnd is reported here. The broadcast has already been sent.
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                    callConnectEnd();
                    return null;
                }
            }

            BufferedReader reader = null;
            JSONObject jsonObject = null;

            int responseCode;

            // For body requests getOutputStream has already connected, so connectStart fires after
            // that and connect() adds nothing.
            try {
                if (processStateListener != null) {
                    processStateListener.connectStart();
                }
                connection.connect();
                responseCode = connection.getResponseCode();

                // Only exactly 200 counts as success; codes such as 201 or 204 take the error
                // branch.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    reader = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));

                    String line;

                    StringBuilder stringBuilder = new StringBuilder();

                    // readLine drops line breaks, so the body is joined into one line, which JSON
                    // parsing tolerates.
                    while ((line = reader.readLine()) != null) {

                        stringBuilder.append(line);

                    }

                    try {
                        // executeEnd is reported before the subclass sees the headers and body,
                        // and again in finally.
                        jsonObject = new JSONObject(stringBuilder.toString());

                        callExecuteEnd();
                        parseHeaderField(connection.getHeaderFields());

                        parseResponse(jsonObject);
                    } catch (JSONException e) {
                        DebugLog.v(TAG, "response parsing fail");
                        DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                        callExecuteEnd();
                        if (resultReceivedListener != null) {
                            resultReceivedListener
                                    .jsonParsingFail(responseCode, stringBuilder.toString());
                        }
                        result = new JsonParsingFailResult();
                    }
                } else {
                    callExecuteEnd();

                    if (resultReceivedListener != null) {
                        resultReceivedListener.errorStatusCode(responseCode);
                    }
                    result = new ErrorStatusCodeFailResult();
                }

            } catch (IOException e) {
                DebugLog.v(TAG, "https connection connect fail");
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                callExecuteEnd();
                if (resultReceivedListener != null) {
                    if (e instanceof SSLHandshakeException) {
                        resultReceivedListener.certificateVerifyFail();
                    } else {
                        resultReceivedListener.initConnectionFail();
                    }
                }
                result = new InitConnectionFailResult();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }

                callConnectEnd();
                callExecuteEnd();
            }

            // Reached after success and after every failure caught above, so receivers get
            // whatever result parseResponse or a failure branch stored.
            sendResultReceivedBroadcast();

            // Null when the status was not 200 or the body failed to parse.
            return jsonObject;
        }

        @Override
        protected void onCancelled() {

            callConnectEnd();
            callExecuteEnd();

            super.onCancelled();
        }

    }
}
