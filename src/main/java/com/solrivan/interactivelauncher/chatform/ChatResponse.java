/*
 * Result holder: reply kind, text to show or speak, optional payload.
 */
package com.solrivan.interactivelauncher.chatform;

public class ChatResponse {

	public ResponseType type;
	public String text;
	public String payload;


}
