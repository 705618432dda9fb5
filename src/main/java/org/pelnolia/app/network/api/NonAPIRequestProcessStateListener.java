/*
 * Does nothing in any of the four callbacks, so subclasses override only the stages they need.
 */
package org.pelnolia.app.network.api;

public class NonAPIRequestProcessStateListener implements NonAPIRequest.ProcessStateListener {

    @Override
    public void executeStart() {
    }

    @Override
    public void executeEnd() {
    }

    @Override
    public void connectStart() {
    }

    @Override
    public void connectEnd() {
    }
}
