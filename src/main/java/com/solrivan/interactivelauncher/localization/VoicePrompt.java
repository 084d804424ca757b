/*
 * Lists spoken prompts that LocalizedStrings.getLocalizedByPrompt resolves by turning a constant's
 * toString into a string-resource name.
 */
package com.solrivan.interactivelauncher.localization;

public enum VoicePrompt {
    /**
     * Each constant must match a string resource entry exactly, case included. For example Hello
     * looks up "Hello" and WHOM_TO_CALL looks up "WHOM_TO_CALL". Renaming a constant without
     * renaming its resource makes that lookup fail.
     */
    WHOM_TO_CALL, WHAT_MESSAGE, WHAT_NOTE_MESSAGE, WHEN_TO_SET_REMINDER, WHEN_TO_SET_ALARM, WHAT_SEARCH, WHICH_APP, WHICH_FILE, WHOM_MESSAGE, MUTE_UNMUTE_MESSAGE, WHICH_DEVICE, ON_OR_OFF, WHOM_EMAIL, WHAT_EMAIL, WHERE_TO_NAVIGATE, WHAT_SUBJECT, MULTIPLE_MATCH, OPENING_UNI_SCREEN, CALLING, ADDING_NOTES, SHOWING_NOTES, SOME_ERROR, CANT_OPEN, SETTING_ALARM, SETTING_REMINDER, DONT_UNDERSTAND, SHOUD_SEND_THIS, ISSUE_WHILE_PLAYING_SONG, LISTENING_YOU, SHALL_I_CHOOSE, CALLING_ON_SPEAKER, TECHNICAL_PROBLEM, LANGUAGE_CHANGED, PLAY_SONG, HOW_CAN_I_HELP, Hello, OpeningHelpScreen, No_Asking_Message, Stop_Reminder, WatingForReminder, LoadingFile, CancellingPrevious, SystemError, WaitWhileLoadingContact, PleaseWait, ErrorWhileContactSetup, ContactSetupDone, WaitForFileReady, NotHavePermission, ProvideSupport, ThankYou, NeedSupport, SupportMessage, Yes, No, PermissionRequired, OkNoProblem, GiveUserOption, CantHelp, MessageFor, SendingMesageTo, NoMatchFound, WhichOneToChoose3, WhichOneToChoose2, GeneratedRandomNumber, EmergencyCallMessage, ShareIt, Close, ShouldPlay, SearchOnGoogle, CancellingCurrent, ProvideParam, ToldMeToRemind, ToldMeToRemindFor, ToldMeToRemindAt, AudioConnectionError, ERROR_INSUFFICIENT_PERMISSIONS, ERROR_NETWORK_TIMEOUT, ERROR_RECOGNIZER_BUSY, ERROR_NO_MATCH, ERROR_SERVER, ERROR_NETWORK, ERROR_SPEECH_TIMEOUT, whomDoYouWantToCall, whomDoYouWantToMessage, WHAT_IS_THE_NAME, whichApplicationToOpen, WHAT_IS_THE_CONTACT_NUMBER
}
