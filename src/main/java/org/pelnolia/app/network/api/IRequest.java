package org.pelnolia.app.network.api;

import java.io.UnsupportedEncodingException;

/**
 * 網路請求共通介面，AbstractRequest 與 NonAPIRequest 皆實作此介面
 */
public interface IRequest {

    /**
     * HTTP method. get() gives the name passed to HttpURLConnection.setRequestMethod, e.g. "POST".
     */
    enum Method {
        GET,
        POST,
        PUT,
        DELETE;

        public String get() {
            return name();
        }
    }

    void execute() throws UnsupportedEncodingException;

    /**
     * Broadcast action sent with the result when the request ends; null sends no broadcast.
     */
    String getIntentAction();
}
