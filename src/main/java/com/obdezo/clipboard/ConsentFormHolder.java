package com.obdezo.clipboard;

/** Holds a reference to the {@link ConsentManager}. */
public final class ConsentFormHolder {
    /**
     * Only holds the manager, set once at construction.
     */
    public final ConsentManager consentManager;
    public ConsentFormHolder(ConsentManager manager) { this.consentManager = manager; }
}
