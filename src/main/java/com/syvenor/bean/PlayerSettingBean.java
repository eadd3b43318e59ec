/*
 * Describes one settings row: which setting it is, the choices offered and the one currently
 * shown. Only defaultValue can change after construction.
 */
package com.syvenor.bean;

import java.util.List;

/**
 * A row of the player settings menu.
 */
public class PlayerSettingBean {
    /** 1 subtitle delay, 2 subtitle size, 3 subtitle background, 4 hardware decoding. */
    private int id;
    private List<String> values;
    private String defaultValue;
    private String title;

    public PlayerSettingBean(int id, List<String> values, String defaultValue, String title) {
        this.id = id;
        this.values = values;
        this.defaultValue = defaultValue;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public List<String> getValues() {
        return values;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Records a new choice; nothing checks that it is one of values.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getTitle() {
        return title;
    }
}
