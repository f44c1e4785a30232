/*
 * Product editions of the app: a standard one and a business one.
 */
package de.norbenor.smarthorses.api;

public enum AppVersion {
    STANDARD,
    BUSINESS
}
