package com.obsanex.plus.seriesguide;

import d.a.a.a.g_2;
import d.a.a.a.h_2;

/**
 * Receiver that points the extension host at {@link ExampleExtensionService}.
 */
public class ExampleExtensionReceiver extends h_2 {

    @Override
    protected int b() {
        return 1;
    }

    @Override
    protected Class<? extends g_2> a() {
        return ExampleExtensionService.class;
    }
}
