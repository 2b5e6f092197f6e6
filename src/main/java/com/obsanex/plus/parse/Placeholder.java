package com.obsanex.plus.parse;

/**
 * Declares no fields or methods, so its instances carry no state.
 */
public class Placeholder {

}
