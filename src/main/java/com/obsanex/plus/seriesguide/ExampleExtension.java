/*
 * Subclass that adds nothing to the base extension service it extends.
 */
package com.obsanex.plus.seriesguide;

public class ExampleExtension extends ExampleExtensionService {
}
