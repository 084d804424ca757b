/*
 * Turns a fetched notification response into user-visible actions. dispatch first marks scheduler
 * slots up to the current hour as done, then chooses an action for each item by its numeric type:
 * a plain or link notification, a config refresh, a dynamic form, a language prompt, a
 * discounted-price UI message, or a store prompt. Types outside 0 to 6 match no case and are
 * ignored.
 */
package com.solrivan.interactivelauncher.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.android.IntentFactory;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.config.ConfigManager;
import com.solrivan.interactivelauncher.ui.UiMessenger;

public class NotificationDispatcher {
	public void dispatch(NotificationResponse response) {
		int hour = LauncherUtils.currentHour();
		//assume that all tasks for the current hour will be dispatched.
		Scheduler.markDone(hour);
		if(response == null) {
			return ;
		}
		for(NotificationItem item : response.items) {
			Intent intent = null;
			String title = "";
			String message = item.message;
			switch (item.type) {
			case 0:
			// no action
				title = LauncherUtils.getStringWithLanguage(R.string.message);
				intent = null;
				App.notifier.showNotification(title, message, intent);
				break;
			case 1:
			// open url
				intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse((LauncherUtils.appendLanguageParam(item.url))));
				App.notifier.showNotification(LauncherUtils.getStringWithLanguage(R.string.message), item.message,
						intent);
				break;
			case 2:
			// update config
				ConfigManager.saveAndCheckUpdate(App.appContext);
				break;
			case 3:
			// show dynamic form
				String[] values = item.message.split("#");
				intent = new Intent("ic.intent.action.load_dynamic_form");
				intent.putExtra("form_url",
						LauncherUtils.appendLanguageParam(item.url));
				App.notifier.showNotification(values[0], values[1], intent);
				break;
			case 4:
			// prompt language update
				if(item.message != null && item.message.contains("lang-"+LauncherUtils.getLanguage())){
				intent = new Intent("ic.intent.action.update_language");
				title = LauncherUtils.getStringWithLanguage(R.string.message);
				message = item.message;
				App.notifier.showNotification(title, message, intent);
				}
				break;
			case 5:
			// show offers and sale prices
				if(!UserPreferenceManager.getInstance().getPreference().isFullVersion){					
					Bundle bundle = new Bundle();
					bundle.putString("message", item.message);
					UiMessenger.enqueueMessage("SHOW_DISCOUNTED_PRICE_MESSAGE", bundle);
				}
				break;
			case 6:
			// prompt full version again
				UiMessenger
						.showMessage(item.message, false);
				title = LauncherUtils
						.getStringWithLanguage(R.string.message);
				message = item.message;
				intent = IntentFactory
						.createViewIntent("http://play.google.com/store/apps/details?id="
								+ App.appContext
										.getPackageName());
				App.notifier.showNotification(title, message,intent);
				break;
			}
		}
	}
}
