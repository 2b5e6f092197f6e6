/*
 * Passes changed text to the listener as a string.
 */
package com.obsanex.plus.callback;

public interface TextCallback {
    void onTextChanged(String text);
}
