/*
 * Kinds of reply a chat handler returns, including yes/no confirmation outcomes.
 */
package com.solrivan.interactivelauncher.chatform;

public enum ResponseType {

	AI_TASK,MESSAGE_TO_USER,NOT_HANDLED,OPEN_MIC,DONT_DO_ANYTHING,
	UPDATE_SCREEN,SHOW_HELP,OPEN_URL,
	CONFIRMATION_REJECTED,CONFIRMATION_YES,GREETING_OPEN_MIC,GREETING_MESSAGE_TO_USER,CONFIRMATION_NO,
	I_AM_BUSY

}
