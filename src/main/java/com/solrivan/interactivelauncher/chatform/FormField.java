/*
 * One form question: its name, the prompt stored as errorMessage, whether it is optional, whether
 * it needs confirmation and with which template, whether it is already confirmed, and a default
 * value. Gson fills it through the listed JSON keys.
 */
package com.solrivan.interactivelauncher.chatform;

import com.google.gson.annotations.SerializedName;

public class FormField {
	@SerializedName("name")
	public String name;
	@SerializedName("isOptional")
	public boolean optional;
	@SerializedName("errorMessage")
	public String errorMessage;
	@SerializedName("isConfirm")
	public boolean confirmEnabled;
	@SerializedName("confirmTemplate")
	public String confirmTemplate;
	@SerializedName("isConfirmed")
	public boolean confirmed;
	@SerializedName("defaultValue")
	public String defaultValue;
	

	public FormField() {
	}
	/**
	 * Both code constructors make the field required.
	 */
	public FormField(String name, String errorMessage) {
		this.name = name;
		this.optional = false;
		this.errorMessage = errorMessage;
	}

	public FormField(String name, String errorMessage, boolean confirmEnabled, String confirmTemplate) {
		this.name = name;
		this.optional = false;
		this.errorMessage = errorMessage;
		this.confirmEnabled = confirmEnabled;
		this.confirmTemplate = confirmTemplate;
	}
}
