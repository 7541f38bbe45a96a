/*
 * Base for paywall services that may run inside a reader app: it keeps an optional reader-app
 * configuration and reports reader-app mode as on only when a configuration exists and is enabled,
 * so callers need no null check.
 */
package com.obdaro.paywall.readerapp;

import com.obdaro.paywall.support.mg2.ReaderAppConfig;

public abstract class ReaderAppPaywall {
    private final ReaderAppConfig readerAppConfig;

    protected ReaderAppPaywall(ReaderAppConfig readerAppConfig) {
        this.readerAppConfig = readerAppConfig;
    }

    public ReaderAppConfig getReaderAppConfig() {
        return readerAppConfig;
    }

    public Boolean isReaderApp(){
        return ( readerAppConfig != null && readerAppConfig.isEnabled() );
    }
}
