/*
 * Checks a server for a newer questions version, downloads and decrypts that version's question
 * file, fetches any referenced .jpg images missing on the device, and only then stores the
 * questions and records the new version. startQuestionsDownload runs the version and question
 * fetch on a background thread; the update finishes in commit directly when no images are missing,
 * or from the download-complete receiver once the last queued image succeeds. downloadRunning,
 * nextVersion, the decoded text and the id-to-filename map are shared by these paths, and
 * setReadyForNextDownload resets them. injectContext must run first.
 */
package ch.gardeno.liveupdate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ch.gardeno.app.Helpers.ImagesProvider;
import ch.gardeno.app.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LiveQuestionsUpdateHelper {

    private static LiveQuestionsUpdateHelper instance;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Maps each DownloadManager id enqueued for this update to its image file name; an entry is
     * removed when that download succeeds, and the map becoming empty triggers commit.
     */
    private HashMap<Long, String> openImageDownloadRequests = new HashMap<>();
    /**
     * Set by startQuestionsDownload and cleared by setReadyForNextDownload; while true, further
     * start requests are ignored.
     */
    private boolean downloadRunning;
    /**
     * Version read from the server, kept until commit names the stored file after it and saves it
     * as current.
     */
    private int nextVersion;
    /**
     * Only one listener is kept; addListener replaces any earlier one.
     */
    private LiveUpdatePopUpEventListener newestListener;
    /**
     * Held while images are enqueued and while the receiver checks an id, so a broadcast cannot
     * test the map before every image of the update is in it.
     */
    private final Object enqueueMutex = new Object();
    /**
     * Makes removal and the empty check one step, so commit runs once when the last image
     * completes.
     */
    private final Object successfulDownloadMutex = new Object();


    /**
     * Decrypted questions text of the pending update, scanned for image names and written out by
     * commit.
     */
    private String newDecodedQuestionsAsString = "";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing extra reads as 0.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                // Only ids enqueued by this helper and still pending are handled. The lock waits
                // until every image of the update is enqueued.
                synchronized (enqueueMutex) {
                    if (!openImageDownloadRequests.keySet().contains(downloadId)) {
                        return;
                    }
                }

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // The finished download is looked up by id to read its final status, since the
                // broadcast is sent for failed downloads too.
                Cursor c = downloadManager.query(query);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                // Example: with three images queued, the first two successes only shrink the map;
                // the third empties it and commits.
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    synchronized (successfulDownloadMutex) {
                        openImageDownloadRequests.remove(downloadId);
                        if (openImageDownloadRequests.isEmpty()) {
                            commit();
                        }
                    }
                } else {
                    // Any other status aborts the update: the name is read before the map is
                    // cleared, remaining completions then find no id and return, the version is
                    // not stored, and the next start tries again.
                    String failedFileName = openImageDownloadRequests.get(downloadId);
                    setReadyForNextDownload();
                    Log.e("LIVE_UPDATE", "Error while downloading image " + failedFileName);
                    if (isTestDevice()) {
                        notifyListener("Testgerät", "Fehler beim Herunterladen von Bild " + failedFileName);
                    }
                }
                c.close();
            }
        }
    };
    private LiveQuestionsUpdateHelper() {

    }

    public static LiveQuestionsUpdateHelper Instance() {
        if (instance == null) {
            instance = new LiveQuestionsUpdateHelper();
        }
        return instance;
    }

    /**
     * The context is needed for preferences, files and the DownloadManager, and the receiver
     * registered here is what completes updates that need images.
     */
    public void injectContext(Context context) {
        this.context = context;
        this.context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void addListener(LiveUpdatePopUpEventListener nl) {
        this.newestListener = nl;
    }

    /**
     * Clears only when nl is the current listener, so an older screen cannot remove a newer one's
     * registration.
     */
    public void removeListener(LiveUpdatePopUpEventListener nl) {
        if (this.newestListener != null && this.newestListener.equals(nl)) {
            this.newestListener = null;
        }
    }

    public void startQuestionsDownload() {
        // A second call while an update is running returns at once.
        if (downloadRunning) {
            return;
        }
        downloadRunning = true;
        startRequestForVersionInNewThread();
    }

    private void startRequestForVersionInNewThread() {
        Thread versionLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the calling thread; any exception, including a non-numeric version
                    // file, ends the attempt and resets the state.
                    int newVersion = VersionReader.readVersionFromUrl(context, getBaseUrl() + "version_encr.txt");

                    // Only a strictly higher server version proceeds; an equal or lower one resets
                    // the state with no download. Example: local 12 and server 13 fetch question
                    // file 13.
                    if (newVersion > VersionHandler.getCurrentVersion(context)) {
                        nextVersion = newVersion;
                        startRequestForQuestions(newVersion);
                    } else {
                        setReadyForNextDownload();
                    }
                } catch (Exception e) {
                    Log.e("LIVE_UPDATE", "Could not download the new version.");
                    Log.e("LIVE_UPDATE", "Error reason: " + e.getMessage());
                    if (isTestDevice()) {
                        notifyListener("Testgerät", "Fehler beim Herunterladen der neuen Versionsfiles (version_encr.txt) oder Fragenfiles (fragenverwaltung_encr[Versionsnummer].csv).\nTechnische Info:\n" + e.getMessage());
                    }
                    setReadyForNextDownload();
                }
            }
        });
        versionLoader.start();
    }

    private void startRequestForQuestions(int version) throws IOException {
        String url = getBaseUrl() + "fragenverwaltung_encr" + version + ".csv";
        InputStream inputStream = new URL(url).openConnection().getInputStream();
        // Read as ISO-8859-1 line by line and rejoined with the platform line separator before
        // decryption.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
        StringBuilder out = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append(System.getProperty("line.separator"));
            }
        } finally {
            inputStream.close();
        }
        // An empty body throws, and the thread's catch logs it and resets the state.
        if (out.length() == 0) {
            throw new RuntimeException("No questions were downloaded.");
        }
        newDecodedQuestionsAsString = Decryptor.Instance().decrypt(out.toString());
        startRequestForPictures();
    }

    private void startRequestForPictures() {
        HashSet<String> referencedFileNames = new HashSet<>();

        // Each run of word characters ending in .jpg counts as an image reference, and the set
        // drops duplicates. Example: a.jpg named twice plus b.jpg gives two downloads.
        Pattern jpgFileNamePattern = Pattern.compile("\\w+\\.jpg");
        Matcher matcher = jpgFileNamePattern.matcher(newDecodedQuestionsAsString);
        while (matcher.find()) {
            referencedFileNames.add(matcher.group(0));
        }
        ArrayList<String> fileNamesNeeded = new ArrayList<>();
        for (String fileName : referencedFileNames) {
            if (!ImagesProvider.imageExists(context, fileName)) {
                fileNamesNeeded.add(fileName);
            }
        }
        // With every image already present, the update is stored at once on this background
        // thread.
        if (fileNamesNeeded.isEmpty()) {
            commit();
        } else {
            synchronized (enqueueMutex) {
                for (String openFileName : fileNamesNeeded) {
                    startImageDownload(openFileName);
                }
            }
        }
    }

    private void commit() {
        try {
            // The file name carries the version: version 13 writes fragenverwaltung_encr13.csv in
            // private app storage.
            FileOutputStream fos = context.openFileOutput("fragenverwaltung_encr" + nextVersion + ".csv", Context.MODE_PRIVATE);
            fos.write(newDecodedQuestionsAsString.getBytes());
            fos.close();
        } catch (Exception e) {
            Log.e("LIVE_UPDATE", "Could not write new questions to fileOutput");
            setReadyForNextDownload();
            return;
        }
        // The version is saved only after the file is written, so a failed write keeps the old
        // version and a later check fetches again.
        VersionHandler.setVersion(context, nextVersion);
        setReadyForNextDownload();
        notifyListener(context.getString(R.string.newQuestionsTitle), context.getString(R.string.newQuestionsMessage));
    }

    /**
     * Clearing the map also makes the receiver ignore completions still arriving from an abandoned
     * update.
     */
    private void setReadyForNextDownload() {
        openImageDownloadRequests.clear();
        downloadRunning = false;
    }

    private void notifyListener(String title, String message) {
        // Listener exceptions are logged and not thrown on, so a failing pop-up leaves the stored
        // update and reset state in place.
        if (newestListener != null) {
            try {
                newestListener.showLiveUpdatePopUpEvent(title, message);
            } catch (Exception e) {
                Log.e("LIVE_UPDATE", "Exception while trying to show the live update success pop up. " + e.getMessage());
            }
        }
    }

    private void startImageDownload(String fileName) {
        instantiateDownloadManager();
        
        // Each image comes from the images/ folder under the base URL and goes to the
        // downloaded-images folder in the app's external files, over Wi-Fi or mobile networks,
        // hidden from the downloads UI.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getBaseUrl() + "images/" + fileName));
        request.setVisibleInDownloadsUi(false)
                .setDestinationInExternalFilesDir(context, ImagesProvider.DOWNLOADED_IMAGES_FOLDER, fileName)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // The id must be in the map before its completion broadcast is handled, otherwise that
        // image is never counted; startRequestForPictures holds this lock over all enqueues.
        synchronized (enqueueMutex) {
            long downloadId = downloadManager.enqueue(request);
            openImageDownloadRequests.put(downloadId, fileName);
        }
    }

    /**
     * Created on the first image download; without an injected context it throws with a message
     * naming injectContext.
     */
    private void instantiateDownloadManager() {
        if (downloadManager == null) {
            if (context == null) {
                throw new RuntimeException("No context set. Please use the method 'injectContext' before calling this method.");
            }
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }

    /**
     * Test devices get the test/ subfolder appended, which applies to every file this helper and
     * the texts helper fetch.
     */
    String getBaseUrl() {
        // The system property liveupdate.baseurl points runs and tests at a replacement server.
        String baseUrl = System.getProperty("liveupdate.baseurl", "https://www.sailing-course.example/theory/");
        if (isTestDevice()) {
            return baseUrl + "test/";
        } else {
            return baseUrl;
        }
    }

    /**
     * Reads a flag from a preference file of the same name; false when no context has been
     * injected yet.
     */
    public boolean isTestDevice() {
        return context != null && context.getSharedPreferences("isTestDevice", Context.MODE_PRIVATE).getBoolean("isTestDevice", false);
    }

    /**
     * The flag is stored before the download starts, so that download already uses the test/ path;
     * needs an injected context.
     */
    public void setTestModeOn() {
        context.getSharedPreferences("isTestDevice", Context.MODE_PRIVATE).edit().putBoolean("isTestDevice", true).commit();
        this.startQuestionsDownload();
    }
}
