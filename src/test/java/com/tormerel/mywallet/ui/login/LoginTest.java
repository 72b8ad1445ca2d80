/*
 * Exercises the login screen under Robolectric: Google sign-in that succeeds or is cancelled, the
 * chosen language, and deleting local data before signing in. googleAnswer builds the result
 * intent a Google sign-in activity hands back. The tests replay the sign-in request with that
 * intent through receiveResult and idle the main looper. They then check the toast, the IdToken
 * and DeviceID values in CacheBase, and which activity opens next.
 */
package com.tormerel.mywallet.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.ui.sync.SyncActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public TestState state = new TestState();

    /**
     * What Google's sign-in screen hands back for a signed-in account: the account with its ID
     * token (a JSON Web Token whose claims name the account).
     */
    public static Intent googleAnswer(String accountId, String name) {
        try {
            // The claims carry the account id as sub and the display name as name.
            String claims = new JSONObject().put("sub", accountId).put("name", name).toString();
            // The claims are Base64 URL-safe encoded with no padding or line breaks and placed
            // between constant first and last segments, giving the three dot-separated parts of a
            // JWT.
            String idToken = "eyJhbGciOiJSUzI1NiJ9."
                    + Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)
                    + ".c2lnbmF0dXJl";
            JSONObject account = new JSONObject()
                    .put("id", accountId)
                    .put("tokenId", idToken)
                    .put("email", name.toLowerCase() + "@example.com")
                    .put("displayName", name)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("obfuscatedIdentifier", accountId)
                    .put("grantedScopes", new JSONArray().put("email").put("profile"));
            return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        } catch (Exception e) {
            // Wraps the checked encoding and JSON exceptions so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a new login screen each time and clicks the Google button without idling, leaving the
     * started sign-in request for the caller to answer.
     */
    private static LoginActivity clickGoogle() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginGG).performClick();
        return login;
    }

    @Test
    public void googleSignInCachesTheUserAndADeviceThenOpensSync() {
        LoginActivity login = clickGoogle();
        // No dialog has been shown yet, neither on launch nor from the click.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        // The progress bar shows while the sign-in result is pending.
        assertEquals(View.VISIBLE, login.findViewById(R.id.prgLogin).getVisibility());

        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, googleAnswer("1001", "Ann"));
        // Idling lets the result handling finish before the cache is read.
        ShadowLooper.idleMainLooper();

        // Example: the account name Ann gives the hello text, a newline, then Ann.
        assertEquals(login.getString(R.string.hello) + "\nAnn", ShadowToast.getTextOfLatestToast());
        String uid = CacheBase.getInstance().getString("IdToken");
        String device = CacheBase.getInstance().getString("DeviceID");
        assertTrue(uid.length() > 0 && device.length() > 0);
        // On success the screen sets RESULT_OK, finishes and opens the sync screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals(SyncActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // the same account signs in as the same user, on a new device id
        LoginActivity again = clickGoogle();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                googleAnswer("1001", "Ann"));
        ShadowLooper.idleMainLooper();
        // The cached user id comes from the account, so it repeats, while the device id is made
        // new on every sign-in.
        assertEquals(uid, CacheBase.getInstance().getString("IdToken"));
        assertFalse(device.equals(CacheBase.getInstance().getString("DeviceID")));
    }

    /**
     * On cancel the screen shows login_fail, sets the progress bar to INVISIBLE rather than GONE,
     * caches no IdToken and stays open.
     */
    @Test
    public void aCancelledGoogleSignInStaysOnTheLoginScreen() {
        LoginActivity login = clickGoogle();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.prgLogin).getVisibility());
        assertNull(CacheBase.getInstance().getString("IdToken"));
        assertFalse(login.isFinishing());
    }

    /**
     * The locale is set before the activity is built, so its labels come out in Vietnamese.
     */
    @Test
    public void theChosenLanguageShowsOnTheScreens() {
        LanguageCommon.getInstance().setNewLocale(LanguageCommon.LANGUAGE_VIETNAMESE_NAME, LanguageCommon.LANGUAGE_VIETNAMESE_CODE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Đăng nhập bằng Google", ((Button) login.findViewById(R.id.btnLoginGG)).getText().toString());
        assertEquals("Bỏ qua", ((TextView) login.findViewById(R.id.tvSkip)).getText().toString());
    }

    /**
     * A stored note makes the login screen open a dialog on launch; its positive button deletes
     * all notes and closes the dialog.
     */
    @Test
    public void localDataCanBeDeletedBeforeSigningIn() {
        Note note = new Note();
        note.setNoteID("n1");
        note.setTitle("Keys");
        note.setDate(new Date());
        note.setCompartmentID("72d79722-689a-11e8-adc0-fa7ae01bbebc");
        NoteDB.getInstance().insert(note);

        Robolectric.buildActivity(LoginActivity.class).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, NoteDB.getInstance().getAll("SELECT * FROM Note").size());
        assertFalse(dialog.isShowing());
    }
}
