/*
 * Checked exception carrying a text message, which getLocalizedMessage returns exactly as given to
 * the constructor.
 */
package com.obsanex.plus.core;

public class LinkException extends Exception {
    private static final long serialVersionUID = 6798827566637277804L;
    private String message;

    public LinkException(String m) {
        super(m);
        message = m;
    }

    @Override
    public String getLocalizedMessage() {
        return message;
    }
}
