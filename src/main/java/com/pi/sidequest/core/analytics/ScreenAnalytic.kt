package com.pi.sidequest.core.analytics

/**
 * value is the screen name passed to setCurrentScreen.
 */
enum class ScreenAnalytic(val value: String) {
    LAUNCH("Launch"),
    LOGIN("Login"),
    MAP("Map"),
    QUEST_LIST("Quest List"),
    PROFILE("Profile"),
    SETTINGS("Settings"),
    TERMS_OF_USE("Terms of Use"),
    REDEEM("Redeem"),
    QUEST_DETAILS("Quest Details"),
    QUEST_TOKENS("Quest Tokens")
}
