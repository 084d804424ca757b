/*
 * Lists intent categories; IntentClassifier's patterns and id lookup produce only some of them,
 * such as Greeting, Reminder and CancelThis.
 */
package com.solrivan.interactivelauncher.ai.intent;

/**
 * Defines different types of Intent.
 */
public enum IntentKind {
    Greeting,
    Need_Information,
    Action,
    Action_Open,
    Action_Device,
    Action_Adjuster,
    Action_Play,
    Value_Setter,
    CancelThis,
    NoAction,
    Alarm_Reminder,
    Action_Request,
    Action_Operation,
    Reminder
}
