package com.pi.sidequest.core.analytics

/**
 * action, its spaces made underscores, becomes the event name; label and the nullable type
 * become its parameters.
 */
enum class ActionAnalytic(val action: String, val label: String, val type: String?) {

    FIND_TOKEN("Find a Token", "Quest", null),
    JOIN_QUEST("Join", "Quest", null),
    REDEEM_PRIZE("Redeem", "Prize", null);

}
