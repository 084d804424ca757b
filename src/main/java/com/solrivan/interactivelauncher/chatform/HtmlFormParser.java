/*
 * Reads forms from HTML with jsoup. parseForm turns the inputs into FormFields and needs both a
 * title and a form element; it returns null when either is missing or on any exception.
 * parseConfirmation pulls out a confirmation message.
 */
package com.solrivan.interactivelauncher.chatform;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;

public class HtmlFormParser {

	public static FormDefinition parseForm(String html){
		FormDefinition definition = null;
		try {
			Document document = Jsoup.parse(html);
			
			definition = new FormDefinition();
			definition.fields = new ArrayList<FormField>();
			Elements inputs = document.select("input[type=text],input[type=email],textarea,select,input[type=radio],input[type=checkbox]");

			for(Element formInput : inputs){
				// The name attribute becomes the field name and aria-label becomes its prompt.
				FormField field = new FormField(formInput.attr("name"), formInput.attr("aria-label"));
				definition.fields.add(field);
			}
			
			// Elements with class exportFormTitle take priority; the page title is the fallback.
			Elements titleElements = document.select(".exportFormTitle");
			if(titleElements.size()<=0){
				titleElements = document.select("title");
			}
			
			definition.title = titleElements.text();
			
			if(TextUtils.isEmpty(definition.title)){
				return null;
			}
			
			Elements forms = document.select("form");

			if(forms.size()>0){
				// The action of the first form element that carries one becomes the post target.
				definition.postAction = forms.attr("action");
				definition.postType = "url";
			}else{
				definition = null;
			}

		} catch (Exception e) {
			definition = null;
		}
		return definition;
	}
	
	public static String parseConfirmation(String html){
		try {
			Document document = Jsoup.parse(html);
			Elements messages = document.select(".freebirdFormviewerViewResponseConfirmationMessage");
			if(messages.size()>0){
				return messages.text();
			}
		} catch (Exception e) {
		}
		return null;
	}

}
