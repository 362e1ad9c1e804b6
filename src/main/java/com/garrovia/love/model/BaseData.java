/*
 * Gson fills this base from every response, so each model in this package carries the status
 * fields and an id without declaring them.
 */
package com.garrovia.love.model;

import java.io.Serializable;

/**
 * Common envelope of every response (code 1 = success, msg = error text) and base of the item
 * models, which also take their id from here. Subclasses must not declare id, code or msg again:
 * Gson rejects a field name declared twice in one hierarchy.
 */
public class BaseData implements Serializable {
    private String id;
    /**
     * There is no setter for code or msg, so they are set only when a response is parsed; a
     * missing code reads as 0.
     */
    private int code;
    private String msg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
