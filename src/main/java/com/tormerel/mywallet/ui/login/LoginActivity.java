/*
 * Offers sign-in through Facebook or Google, each turned into a Firebase credential, or a skip
 * link that goes straight to first-time setup or the main screen. Google's result returns through
 * onActivityResult under request code 9001 and reaches firebaseAuthWithGoogle. Any other result
 * goes to the Facebook callback manager, which calls onSuccess, onCancel or onError. Both
 * providers end in onComplete, which caches the Firebase user ID and a fresh device ID, then opens
 * SyncActivity. On creation the local tables are also checked for user data, and if any is found
 * the user is offered a wipe.
 */
package com.tormerel.mywallet.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.DatabaseHelper;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db.SynchronizeDataDB;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.SynchronizeData;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.firstsetting.FirstSettingActivity;
import com.tormerel.mywallet.ui.sync.SyncActivity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click listener, Facebook login callback and Firebase completion listener, so
 * both login paths end in the same onComplete.
 */
public class LoginActivity
  extends BaseActivity
  implements View.OnClickListener, FacebookCallback<LoginResult>, OnCompleteListener<AuthResult>
{
  private View facebookButton;
  private View googleButton;
  /**
   * Registered with LoginManager in onCreate with this activity as the callback, and unregistered
   * in onDestroy.
   */
  private CallbackManager callbackManager;
  /**
   * Shown when a login starts and hidden by the result handlers; onCancel uses GONE, the others
   * INVISIBLE.
   */
  private ProgressBar progressBar;
  private GoogleSignInClient googleSignInClient;
  private FirebaseAuth firebaseAuth;

  public static Intent newIntent(Context context)
  {
    return new Intent(context, LoginActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    progressBar = findViewById(R.id.prgLogin);
    facebookButton = findViewById(R.id.btnLoginFb);
    googleButton = findViewById(R.id.btnLoginGG);
    facebookButton.setOnClickListener(this);
    googleButton.setOnClickListener(this);

    findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The flag defaults to false, so an install with no cached value goes to
        // FirstSettingActivity.
        boolean isFirstSetting = CacheBase.getInstance().getBoolean("Setting_FIRT", false);
        if (!isFirstSetting)
        {
          Intent intent = new Intent(LoginActivity.this, FirstSettingActivity.class);
          // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the next
          // screen does not return to login.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(intent);
          finish();
        } else
        {
          Intent intent = new Intent(LoginActivity.this, MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(intent);
          finish();

        }
      }
    });
    // requestIdToken with the web client ID makes the returned account carry an ID token, which
    // firebaseAuthWithGoogle needs to build the Firebase credential.
    GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build();
    googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
    // The callback manager is set up here, before any login can start. onActivityResult forwards
    // to it every result whose request code is not 9001.
    // The SDK starts itself from its manifest provider on a device; a host that runs no content
    // providers leaves that to this call.
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(getApplicationContext());
    }
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, this);
    firebaseAuth = FirebaseAuth.getInstance();

    // check data for reset data
    boolean hasData = false;
    // Each query selects only the ID column because only the presence of rows matters. Later
    // tables are queried only while nothing has been found, and a null result counts as no data.
    List<Record> records = RecordDB.getInstance().getAll("SELECT RecordID FROM [Record]");
    if (records != null && records.size() != 0) {
      hasData = true;
    }

    if (!hasData) {
      // Rows with any of three fixed compartment IDs are not counted, so those compartments alone
      // never trigger the reset prompt.
      List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT CompartmentID FROM Compartment WHERE (CompartmentID != '6e177e3c-689a-11e8-adc0-fa7ae01bbebc' AND CompartmentID != '72d79722-689a-11e8-adc0-fa7ae01bbebc' AND CompartmentID != 'ae448eb4-689a-11e8-adc0-fa7ae01bbebc')");
      if (compartments != null && compartments.size() != 0) {
        hasData = true;
      }
    }

    if (!hasData) {
      List<Card> cards = CardDB.getInstance().getAll("SELECT CardID FROM Card");
      if (cards != null && cards.size() != 0) {
        hasData = true;
      }
    }

    if (!hasData) {
      List<Note> notes = NoteDB.getInstance().getAll("SELECT NoteID FROM Note");
      if (notes != null && notes.size() != 0) {
        hasData = true;
      }
    }
    if (!hasData) {
      // The same three fixed IDs are skipped in the sync table, matching the compartment check
      // above.
      List<SynchronizeData> synchronizeData = SynchronizeDataDB.getInstance().getAll("SELECT ObjectID FROM [SynchronizeData] WHERE (ObjectID != '6e177e3c-689a-11e8-adc0-fa7ae01bbebc' AND ObjectID != '72d79722-689a-11e8-adc0-fa7ae01bbebc' AND ObjectID != 'ae448eb4-689a-11e8-adc0-fa7ae01bbebc')");
      if (synchronizeData != null && synchronizeData.size() != 0) {
        hasData = true;
      }
    }
    if (hasData) {
      new MaterialDialog.Builder(LoginActivity.this)
              .title(R.string.reset_data_title)
              .content(R.string.reset_data_des)
              .positiveText(R.string.delete_data)
              .positiveColorRes(R.color.red)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                  // On failure the dialog stays open, so the user can try the reset again or
                  // choose keep.
                  if (DatabaseHelper.getInstance().resetData()) {
                    Toast.makeText(LoginActivity.this, R.string.success_reset_data, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                  } else {
                    Toast.makeText(LoginActivity.this, R.string.error_reset_data, Toast.LENGTH_SHORT).show();
                  }
                }
              })
              .negativeText(R.string.keep)
              .show();

    }


  }


  /**
   * Without a network only a toast is shown and the progress bar stays hidden. The only permission
   * requested is public_profile, and the result returns through onActivityResult to the callback
   * manager.
   */
  void signInWithFacebook()
  {
    if (DateUtils.isNetworkAvailable(this))
    {
      progressBar.setVisibility(View.VISIBLE);
      LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }
    else
    {
      Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * The account picker's result comes back to onActivityResult under request code 9001.
   */
  void signInWithGoogle()
  {
    if (DateUtils.isNetworkAvailable(this))
    {
      progressBar.setVisibility(View.VISIBLE);
      Intent signInIntent = googleSignInClient.getSignInIntent();
      startActivityForResult(signInIntent, 9001);
    }
    else
    {
      Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

  }

  @Override
  public void onComplete(Task<AuthResult> task)
  {
    if (task.isSuccessful())
    {
      FirebaseUser user = firebaseAuth.getCurrentUser();
      progressBar.setVisibility(View.INVISIBLE);
      Toast.makeText(LoginActivity.this, getString(R.string.hello) + "\n" + user.getDisplayName(), Toast.LENGTH_SHORT).show();
      if (user != null)
      {
        // The Firebase UID is stored under IdToken, and each successful login writes a new random
        // DeviceID that replaces any earlier one.
        CacheBase.getInstance().putString("IdToken",user.getUid());
        CacheBase.getInstance().putString("DeviceID", UUID.randomUUID().toString());
        // RESULT_OK reports success to a caller that used startActivityForResult; SyncActivity
        // then opens in place of this screen.
        setResult(Activity.RESULT_OK);
        finish();
        startActivity(new Intent(LoginActivity.this, SyncActivity.class));
      }
      else
      {
        Toast.makeText(LoginActivity.this, R.string.authen_fail, Toast.LENGTH_SHORT).show();
      }
    }
    else
    {
      task.getException().printStackTrace();
      progressBar.setVisibility(View.INVISIBLE);
      Toast.makeText(LoginActivity.this, R.string.authen_fail, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // 9001 has to match the code used in signInWithGoogle, because every other request code is
    // handed to the Facebook callback manager.
    if (requestCode == 9001)
    {
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try
      {
        if (task.isSuccessful())
        {
          GoogleSignInAccount account = task.getResult(ApiException.class);
          firebaseAuthWithGoogle(account);
        }
        else
        {
          progressBar.setVisibility(View.INVISIBLE);
          Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
        }

      } catch (ApiException e)
      {
        e.printStackTrace();

      }

    }
    else
    {
      callbackManager.onActivityResult(requestCode, resultCode, data);

    }

  }

  /**
   * Only the Google ID token is passed and the access-token argument is null. Binding the listener
   * to this activity ties the callback to its lifecycle.
   */
  private void firebaseAuthWithGoogle(GoogleSignInAccount account)
  {
    String idToken = account.getIdToken();
    AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(LoginActivity.this,this);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.btnLoginFb:
        signInWithFacebook();
        break;
      case R.id.btnLoginGG:
        signInWithGoogle();
        break;
    }
  }

  /**
   * The Facebook user ID is stored under fb_id before the Firebase sign-in finishes, so it stays
   * cached even if that sign-in fails.
   */
  @Override
  public void onSuccess(LoginResult loginResult)
  {
    AuthCredential authCredential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
    CacheBase.getInstance().putString("fb_id",loginResult.getAccessToken().getUserId());
    firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(LoginActivity.this,this);
  }

  /**
   * A cancelled Facebook login shows no message and only hides the progress bar.
   */
  @Override
  public void onCancel()
  {
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onError(FacebookException error)
  {
    error.printStackTrace();
    progressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * LoginManager is a shared singleton, so the callback registered in onCreate is removed here
   * when the activity goes away.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    LoginManager.getInstance().unregisterCallback(callbackManager);
  }
}
