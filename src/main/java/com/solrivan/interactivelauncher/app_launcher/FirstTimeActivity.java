/*
 * First-run setup screen for the launcher. The user enters a name and picks a language from a
 * spinner; picking a different language restarts the activity under the new locale. Submitting
 * then starts a step sequence driven by the next button's content description: a nine-page image
 * carousel, then an actions grid, then the permission grids, and finally a saved flag and a jump
 * to HomeActivity. A background thread may fetch localized strings and reapply the screen's labels
 * once it finishes, and several App static fields carry the language choice between restarts.
 */
package com.solrivan.interactivelauncher.app_launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraScaleTransformer;
import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.HomeActivity;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.android.LocaleHelper;
import com.solrivan.interactivelauncher.android.AppBootstrap;
import com.solrivan.interactivelauncher.android.ThreadUtils;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.animate.ICAnimation;
import com.solrivan.interactivelauncher.device.HttpClient;
import com.solrivan.interactivelauncher.localization.LocalizedStrings;
import com.solrivan.interactivelauncher.store.HelpContent;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** First-run screen: asks for the user's name and language, then walks through
 * the help pages, the supported actions and the permissions before opening the home screen.
 */
public class FirstTimeActivity extends Activity {
	/**
	 * Holds the trimmed-free text of the name field at submit time; it is capitalized in place
	 * before being stored in the user preference.
	 */
	String enteredName = "";
	/**
	 * Set by the spinner callback to the display text of the chosen entry; stays empty until the
	 * spinner reports its first selection.
	 */
	String selectedLanguage = "";
	/**
	 * Maps spinner display names to language codes; onCreate replaces this empty map with
	 * HelpContent.getLanguageCodes() before any lookup happens.
	 */
	ArrayMap<String, String> languageCodes = new ArrayMap<>();
	/**
	 * Lets the spinner listener skip exactly one callback, the one fired for the selection made in
	 * onCreate, so that callback cannot trigger a restart.
	 */
	private boolean ignoreNextSelection = false;
	/**
	 * Static so a typed name survives the finish-and-restart done on a language change; onCreate
	 * puts it back into the field when the preference has no usable name.
	 */
	private static String savedName;
	/**
	 * Each pair maps a view id to the string resource shown in it; applyLocalizedLabels walks
	 * these after localized strings arrive.
	 */
	private Pair<Integer, Integer>[] labelPairs = new Pair[] {
			new Pair<>(R.id.tv_enter_user_name, R.string.enter_user_name),
			new Pair<>(R.id.tv_language, R.string.language),
			new Pair<>(R.id.title, R.string.short_name),
			new Pair<>(R.id.tv_action_based_permission, R.string.action_based_permission)
	};

	/**
	 * Re-applied after every step and after the keyboard hides, so the navigation bar stays hidden
	 * as the screen content changes.
	 */
	private void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	/**
	 * Both the Enter key and the save button funnel into submitUserInfo, so its checks apply to
	 * either path.
	 */
	private void setupListeners() {
		EditText userName = this.findViewById(R.id.userName);
		Button saveUserName = this.findViewById(R.id.saveUserInfo);
		userName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only ACTION_DOWN counts, so one Enter press submits once even though an
				// ACTION_UP also arrives.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					submitUserInfo();
				}
				// Returning false leaves the key event unconsumed, so the EditText still receives
				// it.
				return false;
			}
		});
		saveUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitUserInfo();
			}
		});
	}

	/**
	 * The finally block starts HomeActivity even when writing the preference throws, so the user
	 * is never stuck on the last step.
	 */
	private void saveSetupAndOpenHome() {
		try {
			SharedPreferences pref = getSharedPreferences("IL_AUSER 1.0.3", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = pref.edit();
			prefEditor.putString("IC Assistant", "IC Assistant");
			prefEditor.apply();
		} catch (Exception e) {
			//saving the assistant name to shared preference failed
		} finally {
			Intent resetToHome = new Intent(this, HomeActivity.class);
			startActivity(resetToHome);
		}
	}

	private void populateStepsGrid() {
		// App.setupDone selects the Hindi help pairs when true and the default pairs otherwise;
		// submitUserInfo calls this again after updating the flag so the grid matches the chosen
		// language.
		final List<Pair<String, String>> items = App.setupDone ?
				HelpContent.getHelpPairsHindi() : HelpContent.getHelpPairs();
		GridView grid = findViewById(R.id.stepsGrid);
		final Activity activity = this;
		ListAdapter adapter = new ArrayAdapter<Pair<String, String>>(this, R.layout.search_item_first, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Pair<String,String> item = items.get(position);
				// A recycled row view is reused and only its two text views are rewritten; a new
				// one is inflated without a parent.
				if (convertView == null) {
					convertView = ((Activity) activity).getLayoutInflater().inflate(R.layout.search_item_first, null);
				}

				TextView textView = convertView.findViewById(R.id.searchItemId);
				textView.setText(item.first);
				TextView textView1 = convertView.findViewById(R.id.searchItemTextBelow);
				textView1.setText(item.second);
				return convertView;
			}
		};
		grid.setAdapter(adapter);
	}

	/**
	 * Fills the two permission grids, each with its own adapter of title and description pairs.
	 */
	private void populatePermissionGrids() {
		final List<Pair<String, String>> items1 = HelpContent.getLocationAndStoragePermissions();

		final List<Pair<String, String>> items2 = HelpContent.getCallAndSystemPermissions();

		GridView grid1 = findViewById(R.id.permissionGrid);
		final Activity activity = this;
		ListAdapter adapter1 = new ArrayAdapter<Pair<String, String>>(this, R.layout.search_item_first, items1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Pair<String,String> item = items1.get(position);
				if (convertView == null) {
					convertView = ((Activity) activity).getLayoutInflater().inflate(R.layout.search_item_first, null);
				}

				TextView textView = convertView.findViewById(R.id.searchItemId);
				textView.setText(item.first);
				TextView textView1 = convertView.findViewById(R.id.searchItemTextBelow);
				textView1.setText(item.second);
				return convertView;
			}
		};
		grid1.setAdapter(adapter1);

		// The second grid follows the same pattern as the first, fed by the call and system
		// permission list.
		GridView grid2 = findViewById(R.id.nextPermission);
		ListAdapter adapter2 = new ArrayAdapter<Pair<String, String>>(this, R.layout.search_item_first, items2) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Pair<String,String> item = items2.get(position);
				if (convertView == null) {
					convertView = ((Activity) activity).getLayoutInflater().inflate(R.layout.search_item_first, null);
				}

				TextView textView = convertView.findViewById(R.id.searchItemId);
				textView.setText(item.first);
				TextView textView1 = convertView.findViewById(R.id.searchItemTextBelow);
				textView1.setText(item.second);
				return convertView;
			}
		};
		grid2.setAdapter(adapter2);
	}

	@SuppressLint("SetTextI18n")
	private void submitUserInfo() {
		// Any exception anywhere in this method is caught and ignored, leaving the screen on the
		// registration step.
		try {
			EditText userName = this.findViewById(R.id.userName);
			enteredName = userName.getText().toString();
			// An empty name shows a toast and returns before the language is checked, so the user
			// fixes one field at a time.
			if (TextUtils.isEmpty(enteredName)) {
				Toast.makeText(getBaseContext(), R.string.select_user_name,
						Toast.LENGTH_LONG).show();
				return;
			}

			// the first spinner entry is a "select language" placeholder in Hindi or English
			if (TextUtils.isEmpty(selectedLanguage)
					|| selectedLanguage.equals("\u092d\u093e\u0937\u093e \u091a\u0942\u0928\u0947")
					|| selectedLanguage.equals("Select Language")) {
				Toast.makeText(getBaseContext(), R.string.select_language,
						Toast.LENGTH_LONG).show();
				return;
			}

			//capitalize first letter of the name
			enteredName = enteredName.substring(0, 1).toUpperCase() + enteredName.substring(1);
			//save the name
			UserPreferenceManager.getInstance().getPreference().name = enteredName;
			// Stores the name asynchronously through the preference manager, separately from the
			// SharedPreferences file written below.
			UserPreferenceManager.getInstance().savePreferenceAsync(true);

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			assert imm != null;
			imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);

			// selectedLanguage is re-read from the spinner here rather than trusted from the
			// callback field, and the placeholder check repeats on that fresh value.
			if (!TextUtils.isEmpty(selectedLanguage)) {
				final Spinner spinner = (Spinner) findViewById(R.id.language);
				selectedLanguage = (String) spinner.getSelectedItem();

				if (selectedLanguage.equals("\u092d\u093e\u0937\u093e \u091a\u0942\u0928\u0947")
						|| selectedLanguage.equals("Select Language")) {
					return;
				}

				SharedPreferences prefs = this.getSharedPreferences("IL_AUSER 1.0.3",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				// languageCode is looked up by display name; a name absent from languageCodes
				// stores a null value.
				edit.putString("languageCode", languageCodes.get(selectedLanguage));
				// Taken from the activity's current resource configuration, not from the spinner
				// entry.
				edit.putString("selectedLanguage", getResources().getConfiguration().locale.getLanguage());
				edit.apply();
				try {
					// The flag becomes true only when the selected entry equals one of the two
					// literal Hindi names; populateStepsGrid then reads it to choose its content.
					App.setupDone = "हिंदी".equals(selectedLanguage) || "Hindi".equals(selectedLanguage);
					App.hindiKeyboardEnabled = App.setupDone;
					populateStepsGrid();
					// App.cache is cleared and App.clearStore called after the grid is refilled;
					// an exception in these steps is ignored and the flow still moves on.
					App.cache = null;
					App.clearStore();
				} catch (Exception ex) {
				}

				final View userRegistrationContainer = findViewById(R.id.userRegistrationContainer);
				userRegistrationContainer.setVisibility(View.GONE);
				View view = findViewById(R.id.nextButton);
				view.setVisibility(View.VISIBLE);

				// Calling nextButtonClicked right away advances the first step immediately, with
				// the content description still null on a fresh button, which shows the carousel.
				Button nextButton = findViewById(R.id.nextButton);
				nextButtonClicked(nextButton);
				// A new click listener is set on every successful submit; each one calls the same
				// step handler.
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						nextButtonClicked(nextButton);
					}
				});
				hideSystemUi();

			}
		} catch (Exception e) {
		}
	}

	private void applyLocalizedLabels() {
		for (Pair<Integer, Integer> labelPair : labelPairs) {
			TextView labelView = findViewById(labelPair.first);
			if (labelView != null) {
				labelView.setText(LauncherUtils.getStringWithLanguage(labelPair.second));
			}
		}
	}

	/**
	 * On API levels above 25 the base context is replaced with one localized to the code for
	 * App.languageName, which is how a restart after a spinner change takes effect.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		final int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT > 25 && App.languageName != null) {
			// The lookup uses a fresh map from HelpContent, and a name missing from it passes null
			// as the language code.
			base = LocaleHelper.createLocalizedContext(base, HelpContent.getLanguageCodes().get(App.languageName));
		}
		super.attachBaseContext(base);
	}

	/**
	 * Step machine keyed on the button's content description: null shows the carousel, then
	 * "nextUltraView", "actionsContainer", "permissionContainer" and "showICAssistant" follow in
	 * that order, each case setting the next key.
	 */
	public void nextButtonClicked(View view) {
		hideSystemUi();
		final CharSequence description = view.getContentDescription();
		view.bringToFront();
		if (description == null) {
			final View ultraView = findViewById(R.id.ultra_viewpager);
			ultraView.setVisibility(View.VISIBLE);
			view.setContentDescription("nextUltraView");
			return;
		}

		String des = description.toString();
		switch (des) {
			case "showICAssistant":
				saveSetupAndOpenHome();
				// HomeActivity is started before this animation runs, and this activity is not
				// finished here.
				LauncherUtils.animateView(findViewById(R.id.actionsContainer), -500.0f, 0.5f, 200.0f, 200.0f);
				return;
			case "actionsContainer": {
				findViewById(R.id.ultra_viewpager).setVisibility(View.GONE);
				final View actionsContainer = findViewById(R.id.actionsContainer);
				actionsContainer.setVisibility(View.VISIBLE);
				view.setContentDescription("permissionContainer");
				LauncherUtils.animateView(findViewById(R.id.actionsContainer), -500.0f, 0.5f, 200.0f, 200.0f);
				return;
			}
			case "permissionContainer": {
				final View actionsContainer = findViewById(R.id.actionsContainer);
				actionsContainer.setVisibility(View.GONE);
				final View permBasedView = findViewById(R.id.permissionContainer);
				permBasedView.setVisibility(View.VISIBLE);
				view.setContentDescription("showICAssistant");
				Button nextButton = findViewById(R.id.nextButton);
				// Relabels the button so the user sees that the next press ends setup.
				nextButton.setText(getString(R.string.start));
				LauncherUtils.animateView(findViewById(R.id.actionsContainer), -500.0f, 0.5f, 200.0f, 200.0f);
				return;
			}
			case "nextUltraView": {
				final View userRegistrationContainer = findViewById(R.id.userRegistrationContainer);
				userRegistrationContainer.setVisibility(View.GONE);
				final UltraViewPager ultraView = findViewById(R.id.ultra_viewpager);
				int currentIndex = ultraView.getCurrentItem();
				// The adapter has nine pages, indices 0 to 8; from index 3 a press moves to 4,
				// while at index 8 the key switches to "actionsContainer" and the method recurses
				// once to show the actions.
				if (currentIndex < 8) {
					ultraView.setCurrentItem(currentIndex + 1);
				} else {
					view.setContentDescription("actionsContainer");
					nextButtonClicked(view);
				}
				LauncherUtils.animateView(ultraView, -500.0f, 0.5f, 200.0f, 200.0f);
				return;
			}
			default:
				return;
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App.appContext must be set before AppBootstrap.init uses it and before later helpers
		// read it.
		App.appContext = getApplicationContext();
		AppBootstrap.init(App.appContext);
		hideSystemUi();
		setContentView(R.layout.activity_first_time);
		
		final ICAnimation aArctic = this.findViewById(R.id.logo);
		Locale locale = getResources().getConfiguration().locale;
		// The initial Hindi flag comes from the device locale; the spinner callback and
		// submitUserInfo may overwrite it later.
		App.setupDone = locale.getLanguage().equals("hi");
		App.hindiKeyboardEnabled = App.setupDone;

		aArctic.setColor(Color.RED, Color.YELLOW, Color.GREEN);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.language, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		final Spinner spinner = this.findViewById(R.id.language);
		spinner.setAdapter(adapter);
		languageCodes = HelpContent.getLanguageCodes();
		// A language chosen before a restart is restored by matching its display name against the
		// adapter entries.
		if (!TextUtils.isEmpty(App.languageName)) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).toString().equals(App.languageName)) {
					spinner.setSelection(i);
					break;
				}
			}
		} else {
			// preselect the language matching the device locale
			final String languageCode = locale.toLanguageTag().toLowerCase();
			for (Map.Entry<String, String> language: languageCodes.entrySet()) {
				if (language.getValue().toLowerCase().equals(languageCode)) {
					final String languageName = language.getKey();
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.getItem(i).toString().equals(languageName)) {
							spinner.setSelection(i);
							break;
						}
					}
					break;
				}
			}
		}

		// Runs off the UI thread because it makes a network call; it is skipped when Hindi is
		// active or the locale language starts with "en".
		Thread thread = ThreadUtils.prepareThread(new Thread(new Runnable()
		{
			@Override
			public void run() {
				String language = locale.getLanguage().toLowerCase();
				if (App.hindiKeyboardEnabled || language.startsWith("en")) {
					return;
				}
				final String result = HttpClient.getStringResponse(
						LauncherUtils.getStringWithLanguage(R.string.notificationUrl) + "/localized?lang=" + language, null);
				if (!TextUtils.isEmpty(result)) {
					LocalizedStrings.saveLocalizedStrings(result);
				}
				// The labels are reapplied on the UI thread whether or not the fetch returned
				// anything.
				FirstTimeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FirstTimeActivity.this.applyLocalizedLabels();
					}
				});
			}
		}));
		// The handler body is empty, so an exception thrown inside the thread is absorbed there
		// and goes no further.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
			}
		});
		thread.start();

		// the first callback comes from the initial selection and must not restart the activity
		ignoreNextSelection = true;
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner reports the selection made in onCreate as its first callback, and
				// that call only clears ignoreNextSelection.
				selectedLanguage = (String)parent.getItemAtPosition(pos);
				// A restart happens only for an entry with a known code that differs from
				// App.languageName, which is why the relaunched activity, having restored that
				// same name, does not loop.
				if (languageCodes.get(selectedLanguage) != null && !ignoreNextSelection && !selectedLanguage.equals(App.languageName)) {
					App.setupDone = languageCodes.get(selectedLanguage).equals("hi");
					App.hindiKeyboardEnabled = App.setupDone;
					App.languageName = selectedLanguage;
					App.activityContext = getApplicationContext();
					LauncherUtils.setLocale(languageCodes.get(selectedLanguage));
					EditText userName = FirstTimeActivity.this.findViewById(R.id.userName);
					if (!TextUtils.isEmpty(userName.getText())) {
						savedName = userName.getText().toString();
					}
					// Finishing and relaunching with the same intent lets attachBaseContext build
					// the new localized context; the typed name travels through savedName.
					finish();
					startActivity(getIntent());
				}
				ignoreNextSelection = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		populatePermissionGrids();
		setupListeners();
		final Intent intent = getIntent();
		// A "privacy" value in the "name" extra jumps straight to the permission view and returns
		// before the welcome text, name field and carousel are set up.
		if (intent != null && "privacy".equals(intent.getStringExtra("name"))) {
			//show permission dialog
			final View userRegistrationContainer = findViewById(R.id.userRegistrationContainer);
			userRegistrationContainer.setVisibility(View.GONE);
			final View permBasedView = findViewById(R.id.permissionContainer);
			permBasedView.setVisibility(View.VISIBLE);
			return;
		}

		final TextView welcomeText = this.findViewById(R.id.welcomeText);
		welcomeText.setText(LauncherUtils.getStringWithLanguage(R.string.app_name));
		// After two seconds the name entry area is revealed and animated; the Handler is created
		// on the main thread, so the inner runOnUiThread runs its block directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FirstTimeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final View help_video_container = findViewById(R.id.user_name_detail);
						help_video_container.setVisibility(View.VISIBLE);
						LauncherUtils.animateView(findViewById(R.id.userRegistrationContainer), -500.0f, 0.8f, 100.0f, 100.0f);
					}
				});
			}
		}, 2000);

		EditText userName = this.findViewById(R.id.userName);
		String name;
		// A stored preference name is preferred over savedName; the name "Master" is treated like
		// no name and is not shown.
		if (UserPreferenceManager.getInstance().getPreference().name != null
				&& !"Master".equals(UserPreferenceManager.getInstance().getPreference().name)) {
			name = UserPreferenceManager.getInstance().getPreference().name;
			userName.setText(name);
		} else if (!TextUtils.isEmpty(savedName)) {
			name = savedName;
			userName.setText(name);
		}

		final UltraViewPager ultraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);

		// Builds one page per position by inflating a fresh layout, and isViewFromObject works
		// because instantiateItem returns that same layout as the key.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.image_carousel_item, null);
				ImageView imageView = layout.findViewById(R.id.imageView);
				final TextView textView = layout.findViewById(R.id.imageDescription);
				textView.bringToFront();
				switch (position) {
					case 0:
						imageView.setImageDrawable(getDrawable(R.drawable.image1));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image1_help));
						break;
					// Positions 0 and 1 both use image1 as their drawable and differ only in their
					// help text.
					case 1:
						imageView.setImageDrawable(getDrawable(R.drawable.image1));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image2_help));
						break;
					case 2:
						imageView.setImageDrawable(getDrawable(R.drawable.image3));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image3_help));
						break;
					case 3:
						imageView.setImageDrawable(getDrawable(R.drawable.image4));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image4_help));
						break;
					case 4:
						imageView.setImageDrawable(getDrawable(R.drawable.image5));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image5_help));
						break;
					case 5:
						imageView.setImageDrawable(getDrawable(R.drawable.image6));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image6_help));
						break;
					case 6:
						imageView.setImageDrawable(getDrawable(R.drawable.image7));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image7_help));
						break;
					case 7:
						imageView.setImageDrawable(getDrawable(R.drawable.image8));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image8_help));
						break;
					case 8:
						imageView.setImageDrawable(getDrawable(R.drawable.image9));
						textView.setText(LauncherUtils.getStringWithLanguage(R.string.image9_help));
						break;
				}
				container.addView(layout);
				return layout;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
 				container.removeView((RelativeLayout) object);
			}

			@Override
			public int getCount() {
				// Nine pages; nextButtonClicked's bound of 8 depends on this count.
				return 9;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};

		ultraViewPager.setAdapter(pagerAdapter);
		ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
		// A value of 0.8 makes each page take part of the width so neighbouring pages show at the
		// edges, with UltraScaleTransformer scaling pages during swipes.
		ultraViewPager.setMultiScreen(0.8f);
		ultraViewPager.setAutoMeasureHeight(true);
		ultraViewPager.setPageTransformer(false, new UltraScaleTransformer());
		LauncherUtils.animateView(findViewById(R.id.welcomeContainer), -500.0f, 0.8f, 100.0f, 100.0f);
	}

}
