/*
 * Resolves a picture name either to a drawable bundled with the app or to a downloaded file under
 * the app's external files folder. Every public method checks the bundle first, then gives an
 * existence flag, a file Uri or a loadable path.
 */
package ch.gardeno.app.Helpers;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class ImagesProvider {

    public static final String DOWNLOADED_IMAGES_FOLDER = "/DownloadedPictures";

    public static boolean imageExists(Context context, String imageName) {
        boolean exists;
        if (isImageFromBundle(context, imageName)) {
            exists = true;
        } else {
            // Downloaded pictures are looked up under the name exactly as given, with no extension
            // added.
            File image = new File(context.getExternalFilesDir(DOWNLOADED_IMAGES_FOLDER).toString() + "/" + imageName);
            exists = image.exists();
        }
        return exists;
    }

    public static Uri getExternalImageUri(Context context, String imageName) {
        if (!imageName.contains(".jpg")) {
            // A name without ".jpg" gets it appended, e.g. "buoy" becomes "buoy.jpg".
            imageName += ".jpg";
        }
        return Uri.fromFile(new File(context.getExternalFilesDir(DOWNLOADED_IMAGES_FOLDER).toString() + "/" + imageName));
    }

    public static String getImagePath(Context context, String imageName) {
        imageName = imageName.replace(".jpg", "");
        String imagePath;
        if (isImageFromBundle(context, imageName)) {
            imagePath = "file:///android_res/drawable/" + imageName + ".jpg";
        } else {
            imagePath = getExternalImageUri(context, imageName).toString();
        }
        return imagePath;
    }

    private static boolean isImageFromBundle(Context context, String imageName) {
        imageName = imageName.replace(".jpg", "");
        // getIdentifier returns 0 when no drawable of that name exists; the ".jpg" is stripped
        // first because drawable names carry no extension.
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        return id != 0;
    }
}
