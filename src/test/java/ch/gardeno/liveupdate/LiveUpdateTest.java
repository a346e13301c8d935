/*
 * Runs the live question update against a local QuestionServer that serves files from a temporary
 * folder, whose base URL goes to the code through the liveupdate.baseurl system property. Tests
 * write version files, question CSVs, images and texts into the folder, start the welcome menu,
 * and then wait with await(). While waiting, await() also does the DownloadManager's part by
 * fetching each enqueued request from the server and broadcasting its completion. The tests then
 * check dialogs, stored files, the stored version and which paths the server was asked for. After
 * each test the property is reset and the server is closed.
 */
package ch.gardeno.liveupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import ch.gardeno.app.CategoryChooseActivity;
import ch.gardeno.app.QuizActivity;
import ch.gardeno.app.R;
import ch.gardeno.app.WelcomeMenueActivity;

import static java.nio.charset.StandardCharsets.UTF_16;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the quiz decodes the downloaded picture from a file, which legacy graphics can't. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveUpdateTest {

    /**
     * A fresh folder for each test, deleted afterwards, so served files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private QuestionServer server;

    @Before
    public void startServer() throws IOException {
        server = new QuestionServer(0, folder.getRoot().toPath());
        System.setProperty("liveupdate.baseurl", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.setProperty("liveupdate.baseurl", "http://127.0.0.1:1/");
        server.close();
    }

    @Test
    public void aHigherServerVersionBringsItsQuestionsAndImagesIntoTheNextQuiz() throws Exception {
        // Version 2 is above the bundled version 1, so questions and their image are fetched. The
        // image is a real JPEG from the drawables, because the quiz decodes it from the stored
        // file.
        serveQuestions("", 2, "served1.jpg");
        put("images/served1.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/p1.jpg")));
        WelcomeMenueActivity menu = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.newQuestionsTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(new File(app.getExternalFilesDir("/DownloadedPictures"), "served1.jpg").exists());

        ((ListView) menu.findViewById(R.id.welcomeListView)).performItemClick(null, 0, 0);
        CategoryChooseActivity chooser = Robolectric.buildActivity(CategoryChooseActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((ListView) chooser.findViewById(R.id.categoryListView)).performItemClick(null, 0, 0);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        // The text below the image is appended, so "Served?" is found whichever view shows the
        // question.
        String shown = "" + ((TextView) quiz.findViewById(R.id.questionTextView)).getText() + ((TextView) quiz.findViewById(R.id.textViewBelowImage)).getText();
        assertTrue(shown, shown.contains("Served?"));
    }

    @Test
    public void downloadedTextsShowInAbout() throws Exception {
        // At version 1 no questions come down, but texts still do. The test waits until the text
        // helper holds the file, and for the update to end, before opening about.
        serveQuestions("", 1, "none");
        put("texts/introduction_light_englishUTF8.html", "<p>Served about</p>".getBytes(UTF_8));
        WelcomeMenueActivity menu = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        await(() -> LiveTextsUpdateHelper.Instance(app).hasText("introduction_light_englishUTF8.html"));
        awaitUpdateEnd();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.menu_button_about));
        WebView about = ShadowDialog.getLatestDialog().findViewById(R.id.infoDialogWebView);
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("Served about"));
    }

    @Test
    public void theTestDevicePhraseUpdatesFromTheTestFolderAtOnce() throws Exception {
        // The root folder serves version 1 and the test folder serves version 2, so only the test
        // phrase entered at position 5 brings up the new-questions dialog.
        serveQuestions("", 1, "none");
        serveQuestions("test/", 2, "none");
        WelcomeMenueActivity menu = Robolectric.buildActivity(WelcomeMenueActivity.class).setup().get();
        awaitUpdateEnd();
        ((ListView) menu.findViewById(R.id.welcomeListView)).performItemClick(null, 5, 5);
        Dialog unlock = ShadowDialog.getLatestDialog();
        ((EditText) unlock.findViewById(R.id.unlockEditText)).setText("loon642 test");
        ((Button) unlock.findViewById(R.id.unlockButtonInDialog)).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.newQuestionsTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(R.drawable.background_testdevice, shadowOf(menu.findViewById(R.id.welcomeBackgroundRelativeLayout).getBackground()).getCreatedFromResId());
    }

    // Rules the update rests on

    @Test
    public void aVersionNotAboveTheBundledOneDownloadsNothing() throws Exception {
        serveQuestions("", 1, "none");
        Robolectric.buildActivity(WelcomeMenueActivity.class).setup();
        awaitUpdateEnd();
        // Only the version file is requested; no path contains the question file's name.
        assertTrue(server.requests.contains("/version_encr.txt"));
        assertFalse(server.requests.toString().contains("fragenverwaltung"));
    }

    @Test
    public void aFailedImageEndsTheUpdateWithNothingStored() throws Exception {
        // The picture named in the CSV is never put into the folder. After its request, no dialog
        // appears, the version stays 1 and no question file is stored.
        serveQuestions("", 2, "missing1.jpg");
        Robolectric.buildActivity(WelcomeMenueActivity.class).setup();
        await(() -> server.requests.contains("/images/missing1.jpg"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, VersionHandler.getCurrentVersion(app));
        assertFalse(new File(app.getFilesDir(), "fragenverwaltung_encr2.csv").exists());
    }

    @Test
    public void aQuestionFileThatCannotBeWrittenKeepsTheOldVersionAndAnnouncesNothing() throws Exception {
        serveQuestions("", 2, "none");
        // A directory with the question file's name leaves no room for the file. The sleep and the
        // idle give the failed write time to settle before the checks run.
        assertTrue(new File(app.getFilesDir(), "fragenverwaltung_encr2.csv").mkdirs());
        Robolectric.buildActivity(WelcomeMenueActivity.class).setup();
        await(() -> server.requests.contains("/fragenverwaltung_encr2.csv"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, VersionHandler.getCurrentVersion(app));
    }

    @Test
    public void decryptorVersionReaderAndVersionHandler() throws Exception {
        String csv = "1;Zürich;été\n2;ß";
        // Round trip through QuestionServer.encrypt and Decryptor.decrypt, with non-ASCII letters
        // and a line break in the text.
        assertEquals(csv, Decryptor.Instance().decrypt(new String(QuestionServer.encrypt(csv.getBytes(UTF_8)), UTF_8)));
        put("v.txt", "42".getBytes(UTF_16));
        assertEquals(42, VersionReader.readVersionFromUrl(app, server.baseUrl() + "v.txt"));
        // With nothing stored the version reads 1. After setVersion(app, 3) it reads 3, and after
        // setVersion(app, 0) it reads 1 again.
        assertEquals(1, VersionHandler.getCurrentVersion(app));
        VersionHandler.setVersion(app, 3);
        assertEquals(3, VersionHandler.getCurrentVersion(app));
        VersionHandler.setVersion(app, 0);
        assertEquals(1, VersionHandler.getCurrentVersion(app));
    }

    /** One light row of category 1 in the 41-column format, its question "Served?" in each language. */
    private void serveQuestions(String dir, int version, String picture) throws IOException {
        // The version file is written in UTF-16 and the CSV is named after the version, for
        // example fragenverwaltung2.csv. The row has 9 leading fields (ID, three picture fields
        // each followed by an empty field, 1, 1) plus 4 language blocks of 8 fields: 9 + 32 = 41
        // columns.
        put(dir + "version_encr.txt", ("" + version).getBytes(UTF_16));
        String row = "901;" + picture + ";;" + picture + ";;" + picture + ";;1;1" + ";Served?;a;1;b;0;c;0;none".repeat(4);
        put(dir + "fragenverwaltung" + version + ".csv", row.getBytes(UTF_8));
    }

    private void put(String name, byte[] content) throws IOException {
        Path file = folder.getRoot().toPath().resolve(name);
        // Parent folders such as images/ or test/ are created as needed.
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }

    /** The bundled version (1) is stored once the version was read; the update ends right after. */
    private void awaitUpdateEnd() throws Exception {
        await(() -> app.getSharedPreferences("currentVersion", 0).getInt("currentVersion", 0) == 1);
        // The short sleep lets the update's last steps run before the caller goes on.
        Thread.sleep(200);
    }

    /**
     * Polls up to 10 s, idling the main looper after each step, and meanwhile does the device's DownloadManager
     * part: fetches each enqueued URI into its destination, sets the status and announces it.
     */
    private void await(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of 50 ms each.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Request ids run from 0 to the count minus 1. Status 0 marks a request not yet
            // handled, so each one is fetched only once, but its completion broadcast is sent
            // again in every round.
            for (long id = 0; id < downloads.getRequestCount(); id++) {
                ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
                if (request.getStatus() == 0) {
                    request.setStatus(fetch(request.getUri().toString(), new File(request.getDestination().getPath())));
                }
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
            // Idling runs the broadcast receivers and any posted callbacks on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int fetch(String url, File destination) {
        // Files.copy does not replace an existing destination, so a second fetch into the same
        // file throws and reports STATUS_FAILED, as does any failed connection or missing file.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, destination.toPath());
            return DownloadManager.STATUS_SUCCESSFUL;
        } catch (IOException e) {
            return DownloadManager.STATUS_FAILED;
        }
    }
}
