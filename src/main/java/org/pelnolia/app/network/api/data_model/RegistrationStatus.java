/*
 * Pairs each registration state with a Chinese text label that get() returns; the LIMITFIRST label
 * spans two lines.
 */
package org.pelnolia.app.network.api.data_model;

/**
 * 挂号状态对照表
 */
public enum RegistrationStatus {
    REGISTERED("掛號"), FULL("滿號"), FOLLOWUP("複診掛號"), FIRSTVISIT("初診掛號"), CLOSED("已截止"), STOPPED("已停診"), LIMITFIRST("滿號\n限初診");

    private String code;

    RegistrationStatus(String code) {
        this.code = code;
    }

    public String get() {
        return code;
    }
}
