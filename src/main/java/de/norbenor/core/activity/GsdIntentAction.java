package de.norbenor.core.activity;

/**
 * What a screen is asked to do; passed as the Serializable "action" extra of the launching intent.
 */
public enum GsdIntentAction {
    NO_ACTION,
    New,
    Edit,
    Refresh,
    Logout,
    TokenInvalid,
    LicenceExpired,
    LicenceMaxReached,
    MainImage,
    Selector
}
