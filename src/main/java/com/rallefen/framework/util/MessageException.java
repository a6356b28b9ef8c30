/*
 * Checked exception that carries a message and an optional public string payload in Data, which
 * stays null with the one-argument constructor.
 */
package com.rallefen.framework.util;

public class MessageException extends Exception {

    private static final long serialVersionUID = 4521612743569217434L;
    public String Data;

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, String data) {
        super(message);
        Data = data;
    }
}
