/*
 * Help screen titled with a greeting and the user's name from the preference, above a grid of
 * title-and-text pairs. App.setupDone decides which HelpContent list is shown: getHelpPairsHindi
 * when true, getHelpPairs otherwise.
 */
package com.solrivan.interactivelauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solrivan.interactivelauncher.Preference.Greetings;
import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;

import java.util.List;

public class HowToActivity extends Activity {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);
        // Refreshes the shared application context on each creation.
        App.appContext = getApplicationContext();

        List<Pair<String, String>> pairs = App.setupDone ? com.solrivan.interactivelauncher.store.HelpContent.getHelpPairsHindi() : com.solrivan.interactivelauncher.store.HelpContent.getHelpPairs();

        TextView title = findViewById(R.id.title);

        title.setText(Greetings.getGreeting() + " " + UserPreferenceManager.getInstance().getPreference().name);

        GridView grid = findViewById(R.id.stepsGrid);
        // Overrides getView to fill the first text view with pair.first and the one below it with
        // pair.second, reusing convertView when the grid passes one back.
        ArrayAdapter<Pair<String, String>> adapter = new ArrayAdapter<Pair<String, String>>(this, R.layout.search_item_first, pairs){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Pair<String, String> pair = pairs.get(position);
                if(convertView == null){
                    // Inflated without a parent, so the grid applies its own layout params.
                    convertView = getLayoutInflater().inflate(R.layout.search_item_first, null);
                }

                ((TextView)convertView.findViewById(R.id.searchItemId)).setText(pair.first);
                ((TextView)convertView.findViewById(R.id.searchItemTextBelow)).setText(pair.second);

                return convertView;
            }
        };
        grid.setAdapter(adapter);
    }

    public void startApp(Intent intent) {
        startActivity(intent);
    }
}
