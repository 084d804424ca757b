package com.solrivan.interactivelauncher.location;

import android.util.Pair;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.device.HttpClient;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class WeatherService {
    /**
     * The coordinates fill {0} and {1} and the key fills {2}. Returns (Celsius text, first
     * description), or null when there is no description. A "temp" value is then assumed present
     * as a string.
     */
    public static TaggedPair getWeatherByCoords(Pair<Double, Double> coords) {
        String JSON;
        String language = Locale.getDefault().getLanguage();
        // MessageFormat formats Double arguments with the default locale's number format. It keeps
        // at most three fraction digits, so 77.5946 becomes "77.595", and the separators may
        // differ by locale.
        String api_url = MessageFormat.format(App.appContext.getString(R.string.open_weather_api),
                coords.first,
                coords.second,
                App.appContext.getString(R.string.open_weather_api_key));
        JSON = HttpClient.getStringResponse(api_url, null);
        List<TaggedPair> comments = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "description");
        List<TaggedPair> weatherInKelvin = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "temp");
        return comments.size() > 0 ? new TaggedPair<>(kelvinToCelsiusText(Double.parseDouble((String) weatherInKelvin.get(0).value)),
                comments.get(0).value) : null;
    }

    public static TaggedPair getWeatherByLocation(String location) {
        String JSON;
        String language = Locale.getDefault().getLanguage();
        // Location, key and language fill {0}, {1} and {2}.
        String api_url = MessageFormat.format(App.appContext.getString(R.string.open_weather_api_location), location,
                App.appContext.getString(R.string.open_weather_api_key), language);
        JSON = HttpClient.getStringResponse(api_url, null);
        List<TaggedPair> comments = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "description");
        List<TaggedPair> weatherInKelvin = HttpClient.findValuesByKey(HttpClient.parseJsonObject(JSON), "temp");
        return comments.size() > 0 ? new TaggedPair<>(kelvinToCelsiusText(Double.parseDouble((String) weatherInKelvin.get(0).value)),
                comments.get(0).value) : null;
    }

    /**
     * The result is not rounded. 283.15 gives about 10.0, but floating error can show as many
     * digits.
     */
    static String kelvinToCelsiusText(double kelvin) {
        return Double.toString(kelvin - 273.15);
    }
}
