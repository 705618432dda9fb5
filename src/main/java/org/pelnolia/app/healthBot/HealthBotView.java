/*
 * Callbacks the presenter uses to show an answer, an error or the loading overlay.
 */
package org.pelnolia.app.healthBot;

import org.pelnolia.app.network.api.healthBot.HealthBotAsk;

public interface HealthBotView {

    void showBotResponse(HealthBotAsk.Result result);

    void showError(String errorMessage);

    void showLoading();

    void hideLoading();

}
