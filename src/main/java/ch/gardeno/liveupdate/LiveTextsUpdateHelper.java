/*
 * Downloads localised HTML texts, three text names in four languages, from the texts/ folder on
 * the live-update server, one background thread per file, and stores each in shared preferences
 * under its file name. The base URL, with its test/ path, comes from LiveQuestionsUpdateHelper.
 * hasText and getHtmlTextForFilename read back what a finished download stored.
 */
package ch.gardeno.liveupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public final class LiveTextsUpdateHelper {

    private static LiveTextsUpdateHelper instance;

    /**
     * Static and replaced on every Instance call, so the download threads and readers use the most
     * recently passed context.
     */
    private static Context context;

    private LiveTextsUpdateHelper() {

    }

    public static LiveTextsUpdateHelper Instance(Context context) {
        LiveTextsUpdateHelper.context = context;
        if (instance == null) {
            instance = new LiveTextsUpdateHelper();
        }
        return instance;
    }

    public void startUpdate() {
        List<String> languageShortCodes = Arrays.asList("de", "fr", "en", "it");
        List<String> textFileNames = Arrays.asList("impressum", "introduction_full", "introduction_light");
        // Starts twelve downloads at once; introduction_full with fr becomes
        // introduction_full_frenchUTF8.html.
        for (String openLanguage : languageShortCodes) {
            for (String openTextFileName : textFileNames) {
                String filename = String.format("%s_%sUTF8.html", openTextFileName, this.getLanguageFromShortCode(openLanguage));
                this.startDownloadAsync(filename);
            }
        }
    }

    /**
     * Any code other than en, fr or it, including de, maps to german.
     */
    public String getLanguageFromShortCode(String languageShortCode) {
        String language;

        if (languageShortCode.equals("en")) {
            language = "english";
        } else if (languageShortCode.equals("fr")) {
            language = "french";
        } else if (languageShortCode.equals("it")) {
            language = "italian";
        } else {
            language = "german";
        }

        return language;
    }

    private void startDownloadAsync(String filename) {
        Thread textLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = LiveQuestionsUpdateHelper.Instance().getBaseUrl() + "texts/" + filename;
                    Log.d(getClass().getSimpleName(), "Starting download for  " + url);
                    InputStream inputStream = new URL(url).openConnection().getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
                    StringBuilder out = new StringBuilder();
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            out.append(line);
                            out.append(System.getProperty("line.separator"));

                        }
                    } finally {
                        inputStream.close();
                        Log.d(getClass().getSimpleName(), "Closing input stream for  " + filename);
                    }
                    // An empty response throws so nothing is stored and any earlier text for this
                    // file stays; the catch below only logs it.
                    if (out.length() == 0) {
                        Log.e(getClass().getSimpleName(), "No questions were downloaded.");
                        throw new RuntimeException("No questions were downloaded.");
                    }

                    // Each file gets its own preference file named after it, holding one key of
                    // the same name.
                    SharedPreferences preferences = LiveTextsUpdateHelper.context
                            .getSharedPreferences(filename, Context.MODE_PRIVATE);
                    // apply writes to disk in the background, and a failed download leaves the
                    // previous text untouched.
                    preferences.edit().putString(filename, out.toString()).apply();
                    Log.d(getClass().getSimpleName(), "Downloaded " + url);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error while loading new texts for " + filename + ". Exception of type " + e.getClass().getSimpleName());
                }
            }
        });
        textLoader.start();
    }

    public boolean hasText(String filename) {
        SharedPreferences preferences = context
                .getSharedPreferences(filename, Context.MODE_PRIVATE);
        // True once some download for this name has been stored.
        return preferences.contains(filename);
    }

    public String getHtmlTextForFilename(String filename) {
        SharedPreferences preferences = context
                .getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Falls back to a fixed bold not-found snippet when nothing is stored.
        return preferences.getString(filename, "<b>Text nicht gefunden</b>");
    }
}
