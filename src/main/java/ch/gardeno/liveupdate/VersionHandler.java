/*
 * Keeps the installed questions version in shared preferences and raises it to the version bundled
 * in the app assets when that one is higher.
 */
package ch.gardeno.liveupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

public class VersionHandler {

    public static int getCurrentVersion(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("currentVersion", Context.MODE_PRIVATE);
        int currentVersionSet = preferences.getInt("currentVersion", 0);
        int currentVersionFromLocalFile;
        try {
            currentVersionFromLocalFile = VersionReader.readLocalVersion(context);
        } catch (IOException e) {
            currentVersionFromLocalFile = 0;
            Log.e("LIVE_UPDATE", "Could not read version from local file");
        }
        // Example: stored 10 and bundled 12 stores and returns 12; stored 15 and bundled 12
        // returns 15. An unreadable asset counts as 0, and with nothing stored either the result
        // is 0.
        if (currentVersionSet < currentVersionFromLocalFile) {
            setVersion(context, currentVersionFromLocalFile);
        }

        return preferences.getInt("currentVersion", 0);
    }

    public static void setVersion(Context context, int newVersion) {

        SharedPreferences preferences = context.getSharedPreferences("currentVersion", Context.MODE_PRIVATE);
        preferences.edit().putInt("currentVersion", newVersion).commit();
    }
}
