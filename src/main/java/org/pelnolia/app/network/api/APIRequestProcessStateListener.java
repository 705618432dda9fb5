/*
 * Supplies empty bodies for the connect and execute start/end callbacks, so subclasses override
 * only the phases they need.
 */
package org.pelnolia.app.network.api;

public class APIRequestProcessStateListener implements AbstractRequest.ProcessStateListener{
    @Override
    public void connectStart() {

    }

    @Override
    public void connectEnd() {

    }

    @Override
    public void executeStart() {

    }

    @Override
    public void executeEnd() {

    }
}
