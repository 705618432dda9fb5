/*
 * Maps each gender constant to a short code string, which get() returns.
 */
package org.pelnolia.app.network.api.data_model;

public enum Gender {
    MALE("M"), FEMALE("F"), UNKNOWN("-1");

    private String code;

    Gender(String code) {
        this.code = code;
    }

    public String get() {
        return code;
    }
}
