/*
 * Runs sign-in and sync against a local SyncServer that each test starts on a free port and
 * records in the SyncServer cache entry. Two phones are simulated in one process: leaveDevice
 * moves the database file, DeviceID and LastSync aside and signs out, a fresh database follows,
 * and returnToDevice restores the first. signIn answers a provider's request on LoginActivity,
 * runSync waits for SyncActivity to finish, and waitForSyncIdle polls SyncManager's private flags.
 * The tests cover data and deletes in both directions, one user per provider account, and a reply
 * without a last date.
 */
package com.tormerel.mywallet.ui.sync;

import static com.tormerel.mywallet.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.facebook.login.FacebookAnswer;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db.SynchronizeDataDB;
import com.tormerel.mywallet.db2.DatabaseHelper;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.sync.SyncManager;
import com.tormerel.mywallet.syncserver.SyncServer;
import com.tormerel.mywallet.ui.firstsetting.FirstSettingActivity;
import com.tormerel.mywallet.ui.login.LoginActivity;
import com.tormerel.mywallet.ui.login.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String MONEY = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";
    private static final String CARDS = "6e177e3c-689a-11e8-adc0-fa7ae01bbebc";
    private static final String NOTES = "72d79722-689a-11e8-adc0-fa7ae01bbebc";

    @Rule
    public TestState state = new TestState();
    /**
     * Made fresh for each test; stopServer runs after each test, even a failing one.
     */
    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; storing the address under SyncServer points the
        // sync requests at this server.
        server = new SyncServer(0).start();
        CacheBase.getInstance().putString("SyncServer", server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads a private boolean of the SyncManager singleton by name; a missing or unreadable field
     * becomes an IllegalStateException, so the test fails.
     */
    private static boolean flag(String name) {
        try {
            Field field = SyncManager.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(SyncManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until no sync runs or waits to run (syncs a write scheduled may still be going).
     */
    static void waitForSyncIdle() throws InterruptedException {
        waitUntil(() -> !flag("syncing") && !flag("syncPending"));
        // The 50 ms pause gives a sync that a write has just scheduled time to set its flag before
        // the second check.
        Thread.sleep(50);
        waitUntil(() -> !flag("syncing") && !flag("syncPending"));
    }

    /**
     * Signs in on the login screen with the button's provider, its screen answering the request;
     * returns the screen started next.
     */
    static Intent signIn(int button, Function<Intent, Intent> answer) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog may not appear at all, so it is answered only when the latest dialog is a
        // MaterialDialog.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) {
            // local data: keep it
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        }
        login.findViewById(button).performClick();
        // The provider button must start an activity for result. Its request intent is passed to
        // answer, and FacebookAnswer.of, for example, reads it; the reply then goes back as
        // RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, answer.apply(request.intent));
        // Idling runs the login's posted work, so the next screen has been started before it is
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Runs the sync screen until it shows how the sync ended.
     */
    private static SyncActivity runSync(Intent intent) throws InterruptedException {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
        // Both success and failure end with tvNext visible; the caller checks tvSyncStatus for
        // which one happened.
        waitUntil(() -> sync.findViewById(R.id.tvNext).getVisibility() == View.VISIBLE);
        return sync;
    }

    private static String status(Activity sync) {
        return ((TextView) sync.findViewById(R.id.tvSyncStatus)).getText().toString();
    }

    /**
     * Leaves this install: keeps its database file and device settings aside, as another phone.
     */
    private static void leaveDevice(String name) throws Exception {
        // The open connection is closed before the file is moved, so the next open starts on a new
        // file.
        DatabaseHelper.getInstance().database.close();
        File db = new File(DatabaseHelper.getInstance().getDatabaseFilePath());
        File kept = new File(db.getParentFile(), name);
        Files.move(db.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Writes two lines, DeviceID then LastSync; returnToDevice splits on the newline in that
        // order.
        Files.write(new File(db.getParentFile(), name + ".settings").toPath(),
                (CacheBase.getInstance().getString("DeviceID") + "\n" + CacheBase.getInstance().getString("LastSync")).getBytes());
        // With no device id, no sync point and no token, the next sign-in acts as on a new phone;
        // the test checks that it then gets a new DeviceID.
        CacheBase.getInstance().clear("DeviceID");
        CacheBase.getInstance().clear("LastSync");
        CacheBase.getInstance().clear("IdToken");
    }

    private static void returnToDevice(String name, String idToken) throws Exception {
        DatabaseHelper.getInstance().database.close();
        File db = new File(DatabaseHelper.getInstance().getDatabaseFilePath());
        Files.move(new File(db.getParentFile(), name).toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String[] settings = new String(Files.readAllBytes(new File(db.getParentFile(), name + ".settings").toPath())).split("\n");
        CacheBase.getInstance().putString("DeviceID", settings[0]);
        CacheBase.getInstance().putString("LastSync", settings[1]);
        // The token is not in the settings file, so the caller passes in the one read after device
        // A signed in.
        CacheBase.getInstance().putString("IdToken", idToken);
        DatabaseHelper.getInstance().openDatabase();
    }

    @Test
    public void signedInDevicesShareRecordsCardsNotesAndDeletes() throws Exception {
        // device A: the user's data, then sign-in and the sync screen
        Record lunch = new Record();
        lunch.setRecordID("r-lunch");
        lunch.setType(0);
        lunch.setAmount(12.5);
        lunch.setCategoryName("Food");
        lunch.setDate(new Date());
        lunch.setCompartmentID(MONEY);
        RecordDB.getInstance().insert(lunch);
        Card card = new Card();
        card.setCardID("c-library");
        card.setName("Library");
        card.setCompartmentID(CARDS);
        CardDB.getInstance().insert(card);
        Note note = new Note();
        note.setNoteID("n-shop");
        note.setTitle("Shopping");
        note.setContent("milk");
        note.setDate(new Date());
        note.setCompartmentID(NOTES);
        NoteDB.getInstance().insert(note);

        // signIn returns the intent that LoginActivity started next, which runSync uses to build
        // the sync screen.
        Intent next = signIn(R.id.btnLoginGG, request -> LoginTest.googleAnswer("1001", "Ann"));
        SyncActivity syncA = runSync(next);
        assertEquals(syncA.getString(R.string.sync_success), status(syncA));
        String user = CacheBase.getInstance().getString("IdToken");
        String deviceA = CacheBase.getInstance().getString("DeviceID");
        // The note reached the server under the user's token, and no SynchronizeData row is left
        // locally after the upload.
        assertEquals("Shopping", server.getRow(user, "Note", "n-shop").get("Title").getAsString());
        assertEquals(0, SynchronizeDataDB.getInstance().getAll("SELECT * FROM SynchronizeData").size());
        // the sync screen goes on to the first setup, as skip does
        syncA.findViewById(R.id.tvNext).performClick();
        assertEquals(FirstSettingActivity.class.getName(),
                shadowOf(syncA).getNextStartedActivity().getComponent().getClassName());

        // device B: a fresh install, the same Google account
        leaveDevice("deviceA.db");
        // Called after the file was moved away, it leaves an empty database, as the next assertion
        // checks.
        DatabaseHelper.getInstance().checkDatabaseVersion();
        assertEquals(0, RecordDB.getInstance().getAll("SELECT * FROM [Record]").size());
        SyncActivity syncB = runSync(signIn(R.id.btnLoginGG, request -> LoginTest.googleAnswer("1001", "Ann")));
        assertEquals(syncB.getString(R.string.sync_success), status(syncB));
        assertEquals(user, CacheBase.getInstance().getString("IdToken"));
        // Same user token from the same Google id, but device B gets its own device id.
        assertNotEquals(deviceA, CacheBase.getInstance().getString("DeviceID"));
        assertEquals(12.5, RecordDB.getInstance().getAll("SELECT * FROM [Record]").get(0).getAmount(), 0.001);
        assertEquals("Library", CardDB.getInstance().getAll("SELECT * FROM [Card]").get(0).getName());
        assertEquals("milk", NoteDB.getInstance().getAll("SELECT * FROM [Note]").get(0).getContent());

        // B deletes the record: the write schedules a sync, which sends the delete
        RecordDB.getInstance().delete(RecordDB.getInstance().getAll("SELECT * FROM [Record]").get(0));
        // Two seconds of main-looper time lets a delayed sync start; the upload itself finishes
        // off the main thread, hence the waits that follow.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The server keeps the deleted row and marks it with EditMode 3 instead of removing it.
        waitUntil(() -> server.getRow(user, "Record", "r-lunch").get("EditMode").getAsInt() == 3);
        waitForSyncIdle();

        // back on device A: its next write syncs, and the record is gone there too
        returnToDevice("deviceA.db", user);
        // Before any write, the restored file on device A still holds the record.
        assertEquals(1, RecordDB.getInstance().getAll("SELECT * FROM [Record]").size());
        note.setContent("milk, bread");
        // Inserting the same note id again with new content is the write that starts A's sync.
        NoteDB.getInstance().insert(note);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // One sync does both jobs: the download removes the record and the upload carries the
        // edited note.
        waitUntil(() -> RecordDB.getInstance().getAll("SELECT * FROM [Record]").isEmpty());
        waitUntil(() -> "milk, bread".equals(server.getRow(user, "Note", "n-shop").get("Content").getAsString()));
        waitForSyncIdle();
        // The card was never deleted, so it must survive both syncs.
        assertNotNull(CardDB.getInstance().getAll("SELECT * FROM [Card]").get(0));
    }

    @Test
    public void oneFacebookUserSignsInAsOneUserOnEachDevice() throws Exception {
        Note note = new Note();
        note.setNoteID("n-gift");
        note.setContent("a scarf");
        note.setDate(new Date());
        note.setCompartmentID(NOTES);
        NoteDB.getInstance().insert(note);

        // The provider answer gives user fb-7 with token-1; the greeting toast shows the hello
        // text, a newline, then the display name.
        SyncActivity syncA = runSync(signIn(R.id.btnLoginFb, request -> FacebookAnswer.of(request, "fb-7", "token-1", "Bob")));
        assertEquals(syncA.getString(R.string.hello) + "\nBob", ShadowToast.getTextOfLatestToast());
        assertEquals(syncA.getString(R.string.sync_success), status(syncA));
        String user = CacheBase.getInstance().getString("IdToken");

        // another phone, the same Facebook user with a new token
        leaveDevice("deviceA.db");
        DatabaseHelper.getInstance().checkDatabaseVersion();
        // Same provider user with a different token must give the same IdToken, so the user's
        // identity does not depend on the access token.
        SyncActivity syncB = runSync(signIn(R.id.btnLoginFb, request -> FacebookAnswer.of(request, "fb-7", "token-2", "Bob")));
        assertEquals(syncB.getString(R.string.sync_success), status(syncB));
        assertEquals(user, CacheBase.getInstance().getString("IdToken"));
        assertEquals("a scarf", NoteDB.getInstance().getAll("SELECT * FROM [Note]").get(0).getContent());
    }

    @Test
    public void aReplyWithoutLastDateKeepsTheSyncPoint() throws Exception {
        // A plain JDK HTTP server on a free loopback port answers every path with status 200 and a
        // body that has no last date in it.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            byte[] body = "\"{}\"".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        try {
            // Points sync at this server and sets the signed-in state directly, without going
            // through login.
            CacheBase.getInstance().putString("SyncServer", "http://127.0.0.1:" + bare.getAddress().getPort());
            CacheBase.getInstance().putString("IdToken", "u1");
            CacheBase.getInstance().putString("DeviceID", "d1");
            CacheBase.getInstance().putString("LastSync", "2020-01-02T03:04:05.000");
            AtomicBoolean answered = new AtomicBoolean();
            // Either callback ends the wait, because the test checks only that LastSync stays as
            // it was.
            SyncManager.getInstance().downloadChanges(new SyncManager.SyncCallback() {
                @Override
                public void onSuccess() {
                    answered.set(true);
                }

                @Override
                public void onFailure() {
                    answered.set(true);
                }
            });
            waitUntil(answered::get);
            assertEquals("2020-01-02T03:04:05.000", CacheBase.getInstance().getString("LastSync"));
        } finally {
            // Runs even when an assertion fails; 0 stops the server without waiting.
            bare.stop(0);
        }
    }
}
