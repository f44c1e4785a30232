/*
 * Build modes the app can run in: debugging, testing or live.
 */
package de.norbenor.smarthorses.api;

public enum AppMode {
    DEBUG,
    TEST,
    LIVE
}
