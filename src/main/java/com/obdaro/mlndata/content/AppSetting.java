/*
 * A name/value pair read from JSON through its @Expose fields. toString joins the two with "=" and
 * prints "null" for a missing part, so name "a" with no value gives "a=null".
 */
package com.obdaro.mlndata.content;

import com.google.gson.annotations.Expose;

/**
 * One name/value row of the app's settings file. Either part may be null or empty; the warden drops
 * such rows.
 */
public class AppSetting {
    @Expose
    private String name;
    @Expose
    private String value;

    public AppSetting(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
