/*
 * Fetches current weather from a web API whose URL template and key come from string resources.
 * Both lookups build the URL with MessageFormat, fetch the body with HttpClient.getStringResponse,
 * and take the first description and the first temp value from the JSON reply. They return a
 * TaggedPair of Celsius text and description, or null when the reply holds no description.
 */
package com.solrivan.interactivelauncher.location;

import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.HttpClient;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class WeatherService {
    public static TaggedPair getWeatherByCoords(Pair<Double, Double> coords) {
        String JSON;
        String language = Locale.getDefault().getLanguage();
        // The coordinates go in as plain text, so no locale number format rounds them or changes
        // their separators.
        String api_url = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.open_weather_api),
                String.valueOf(coords.first),
                String.valueOf(coords.second),
                LauncherUtils.getStringWithLanguage(R.string.open_weather_api_key));
        JSON = HttpClient.getStringResponse(api_url, null);
        List<TaggedPair<String, String>> comments = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "description");
        List<TaggedPair<String, String>> weatherInKelvin = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "temp");
        // Expects a temp entry whenever a description exists, and its value must be a numeric
        // string, because it is cast to String and parsed before conversion.
        return comments.size() > 0 ? new TaggedPair<>(kelvinToCelsiusText(Double.parseDouble((String) weatherInKelvin.get(0).value)),
                comments.get(0).value) : null;
    }

    public static TaggedPair getWeatherByLocation(String location) {
        String JSON;
        String language = Locale.getDefault().getLanguage();
        // The template's placeholders take the location as {0}, the key as {1} and the device
        // language as {2}.
        String api_url = MessageFormat.format(LauncherUtils.getStringWithLanguage(R.string.open_weather_api_location), location,
                LauncherUtils.getStringWithLanguage(R.string.open_weather_api_key), language);
        JSON = HttpClient.getStringResponse(api_url, null);
        List<TaggedPair<String, String>> comments = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "description");
        List<TaggedPair<String, String>> weatherInKelvin = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "temp");
        return comments.size() > 0 ? new TaggedPair<>(kelvinToCelsiusText(Double.parseDouble((String) weatherInKelvin.get(0).value)),
                comments.get(0).value) : null;
    }

    /**
     * Subtracts 273.15 and prints the result with Double.toString, without rounding; 273.15 K
     * gives 0.0.
     */
    static String kelvinToCelsiusText(double kelvin) {
        return Double.toString(kelvin - 273.15);
    }
}
