/*
 * Reads a questions version number from a URL or from the bundled version.txt asset; both are
 * decoded as UTF-16, all lines are joined without separators and the result is parsed as an int.
 */
package ch.gardeno.liveupdate;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class VersionReader {
    public static int readVersionFromUrl(Context context, String urlAsString) throws IOException {

        URL url = new URL(urlAsString);
        InputStream inputStream = url.openConnection().getInputStream();
        return readVersionFromInputStream(context, inputStream);
    }

    public static int readLocalVersion(Context context) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open("version.txt");
        return readVersionFromInputStream(context, inputStream);
    }

    private static int readVersionFromInputStream(Context context, InputStream inputStream) throws IOException {
        BufferedReader br = new BufferedReader(
                new InputStreamReader(inputStream, "UTF-16"));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            inputStream.close();
        }
        // Text that is not a plain integer, including surrounding spaces or an empty file, makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(sb.toString());
    }
}
