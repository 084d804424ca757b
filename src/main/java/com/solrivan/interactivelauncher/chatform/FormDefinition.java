/*
 * Form description filled by Gson, whose JSON keys differ from the field names (titleMessage maps
 * to title), or built in code.
 */
package com.solrivan.interactivelauncher.chatform;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormDefinition {
	@SerializedName("titleMessage")
	public String title;
	@SerializedName("fields")
	public List<FormField> fields;
	@SerializedName("postType")
	public String postType;
	@SerializedName("postAction")
	public String postAction;

}
