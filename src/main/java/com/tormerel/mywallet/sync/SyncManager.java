/*
 * Runs a two-way sync of compartments, records, cards and notes between the local database and a
 * remote server, one pass at a time. A pass first checks the cached id token and device id.
 * downloadChanges then fetches server changes since the cached LastSync point on a new thread and
 * applies them in one transaction. Only after that succeeds does uploadChanges post the queued
 * SynchronizeData rows, clearing them once the server reports success. The syncing and syncPending
 * flags are shared by every caller of the singleton, so a request made during a pass reruns once
 * after a successful pass; results reach the caller's SyncObserver and an EventSync on the default
 * EventBus.
 */
package com.tormerel.mywallet.sync;

import android.os.Handler;
import android.util.Log;

import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.DatabaseHelper;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db.SynchronizeDataDB;
import com.tormerel.mywallet.events.EventSync;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.SynchronizeData;
import com.tormerel.mywallet.model.sync.DeleteSync;
import com.tormerel.mywallet.model.sync.ResponseSync;
import com.tormerel.mywallet.model.sync.SyncGetDataResponse;
import com.tormerel.mywallet.model.sync.SyncUpload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SyncManager {
    /**
     * True from the start of a pass until one of its terminal callbacks runs; while set, new sync
     * requests are only recorded in syncPending.
     */
    private boolean syncing = false;
    /**
     * Records that at least one request arrived during a running pass; repeated requests collapse
     * into this single flag, so they cause at most one extra pass.
     */
    private boolean syncPending = false;

    /**
     * Created when the class loads, so every caller shares these two flags.
     */
    private static SyncManager instance = new SyncManager();

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        // The field is set at class load and never cleared, so this normally returns the object
        // built above.
        if (instance == null)
            instance = new SyncManager();
        return instance;
    }

    /**
     * Public entry point; rootCall is passed as true but is not read by syncInternal.
     */
    public void sync(final SyncObserver observer) {
        syncInternal(observer, true);
    }

    /**
     * Drives one pass: download, then upload, then notify. The callbacks run on the worker threads
     * started by downloadChanges and uploadChanges, so observer methods are not called on the
     * caller's thread.
     */
    public void syncInternal(final SyncObserver observer, boolean rootCall) {
        // a sync already running only marks another one as pending
        if (syncing) {
            syncPending = true;
            return;
        }

        // Set before any network work so that a second call arriving while the download thread
        // runs is queued instead of starting a parallel pass.
        syncing = true;
        String idToken = CacheBase.getInstance().getString("IdToken");
        String deviceId = CacheBase.getInstance().getString("DeviceID");

        // Without both credentials no request is made; the flag is reset here because no callback
        // will reset it later.
        if (idToken == null || deviceId == null) {
            syncing = false;

            EventBus.getDefault().post(new EventSync(false));
            observer.onFailure();
        } else {
            // Upload starts only from the download's onSuccess, so local queued changes are sent
            // after server changes have been applied locally.
            downloadChanges(new SyncCallback() {
                @Override
                public void onSuccess() {
                    uploadChanges(new SyncCallback() {
                        @Override
                        public void onSuccess() {

                            try {
                                // The flag must be cleared before the recursive sync call below,
                                // otherwise that call would only set syncPending again and return.
                                syncing = false;
                                EventBus.getDefault().post(new EventSync(true));
                                observer.onSuccess();
                                observer.onFinished();
                                try {
                                    if (!true) {
                                        int attempts = CacheBase.getInstance().getInt(DateUtils.formatDate(new Date()), 0);
                                        CacheBase.getInstance().putInt(DateUtils.formatDate(new Date()), attempts + 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A request that arrived during this pass starts exactly one new
                                // full pass with the same observer.
                                if (syncPending) {
                                    syncPending = false;
                                    sync(observer);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // On upload failure any pending request is discarded rather than
                            // retried, and the queued SynchronizeData rows stay in the table for
                            // the next pass.
                            try {
                                syncing = false;
                                EventBus.getDefault().post(new EventSync(false));
                                observer.onFailure();
                                observer.onFinished();
                                if (syncPending) {
                                    syncPending = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Download failure skips the upload entirely; the observer is told before the
                    // EventSync is posted, the reverse of the success path.
                    try {
                        syncing = false;
                        observer.onFailure();
                        observer.onFinished();
                        EventBus.getDefault().post(new EventSync(false));
                        if (syncPending) {
                            syncPending = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Collects every queued local change, splits it per table into additions and deletions, and
     * posts it as one JSON body; the network call runs on a new thread because it blocks.
     */
    public void uploadChanges(final SyncCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String idToken = CacheBase.getInstance().getString("IdToken");
                String deviceId = CacheBase.getInstance().getString("DeviceID");

                // Credentials are read again here because this method is public and can be called
                // outside a pass.
                if (idToken == null || deviceId == null) {
                    callback.onFailure();
                    return;
                }

                List<SynchronizeData> listSync = SynchronizeDataDB.getInstance().getAll("SELECT * FROM SynchronizeData");
                // An empty queue counts as success and no request is sent.
                if (listSync.size() <= 0) {
                    callback.onSuccess();
                    return;
                }
                List<Compartment> listAddCompartment = new ArrayList<>();
                List<Record> listAddRecord = new ArrayList<>();
                List<Card> listAddCard = new ArrayList<>();
                List<Note> listAddNote = new ArrayList<>();
                // Four DeleteSync entries are always sent, one per table, each with a possibly
                // empty id list.
                DeleteSync deleteCompartment = new DeleteSync();
                deleteCompartment.setTable("Compartment");
                deleteCompartment.setListDeletes(new ArrayList<String>());
                DeleteSync deleteRecord = new DeleteSync();
                deleteRecord.setTable("Record");
                deleteRecord.setListDeletes(new ArrayList<String>());
                DeleteSync deleteCard = new DeleteSync();
                deleteCard.setTable("Card");
                deleteCard.setListDeletes(new ArrayList<String>());
                DeleteSync deleteNote = new DeleteSync();
                deleteNote.setTable("Note");
                deleteNote.setListDeletes(new ArrayList<String>());
                List<DeleteSync> listDelete = new ArrayList<>();
                listDelete.add(deleteCompartment);
                listDelete.add(deleteRecord);
                listDelete.add(deleteCard);
                listDelete.add(deleteNote);
                // Rows with action 1 carry the full object as JSON and are uploaded whole; any
                // other action uploads only the object id as a deletion. A row whose table name
                // matches none of the four, or whose JSON fails to parse, is left out of the
                // upload.
                for (SynchronizeData ds : listSync) {
                    try {
                        if (ds.getTableName().equalsIgnoreCase("Compartment")) {
                            if (ds.getAction() == 1) {
                                Compartment compartment = GsonHelper.createGson().fromJson(ds.getData(), Compartment.class);
                                listAddCompartment.add(compartment);
                            } else {
                                String objectId = ds.getObjectID();
                                deleteCompartment.getListDeletes().add(objectId);
                            }
                        } else if (ds.getTableName().equalsIgnoreCase("Record")) {
                            if (ds.getAction() == 1) {
                                Record record = GsonHelper.createGson().fromJson(ds.getData(), Record.class);
                                listAddRecord.add(record);
                            } else {
                                String objectId = ds.getObjectID();
                                deleteRecord.getListDeletes().add(objectId);
                            }
                        } else if (ds.getTableName().equalsIgnoreCase("Card")) {
                            if (ds.getAction() == 1) {
                                Card card = GsonHelper.createGson().fromJson(ds.getData(), Card.class);
                                listAddCard.add(card);
                            } else {
                                String objectId = ds.getObjectID();
                                deleteCard.getListDeletes().add(objectId);
                            }
                        } else if (ds.getTableName().equalsIgnoreCase("Note")) {
                            if (ds.getAction() == 1) {
                                Note note = GsonHelper.createGson().fromJson(ds.getData(), Note.class);
                                listAddNote.add(note);
                            } else {
                                String objectId = ds.getObjectID();
                                deleteNote.getListDeletes().add(objectId);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                try {
                    SyncUpload syncUpload = new SyncUpload();
                    syncUpload.setDataCard(listAddCard);
                    syncUpload.setDataCompartment(listAddCompartment);
                    syncUpload.setDataRecord(listAddRecord);
                    syncUpload.setDataNote(listAddNote);
                    syncUpload.setListDelete(listDelete);
                    // The cached id token is sent in the userID field of the body.
                    syncUpload.setUserID(idToken);
                    syncUpload.setDeviceID(deviceId);
                    // The address comes from serverAddress(), so changing the SyncServer setting
                    // redirects both upload and download.
                    URL url = new URL(serverAddress() + "/synchronize-up");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);

                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

//Send request
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    // The writer uses the platform default charset, and the body is fully written
                    // and closed before the response is read.
                    wr.write(GsonHelper.createGson().toJson(syncUpload));
                    wr.close();

// Starts the query
                    conn.connect();
                    InputStream stream = conn.getInputStream();
                    String contentAsString = readStream(stream);
                    Log.d("contentAsString", contentAsString);
                    // The server wraps its reply as a JSON string whose contents are themselves
                    // JSON, so it is decoded twice: first to unwrap the string, then into
                    // ResponseSync.
                    contentAsString = GsonHelper.createGson().fromJson(contentAsString, String.class);
                    ResponseSync responseSync = GsonHelper.createGson().fromJson(contentAsString, ResponseSync.class);
                    // Any status other than "success", or a missing status that makes this throw,
                    // reports failure and keeps the queue.
                    if (responseSync.getStatus().equals("success")) {
                        // no error
                        SynchronizeDataDB.getInstance().deleteSync(listSync);
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }

                } catch (Exception e) {
                    callback.onFailure();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches server changes newer than LastSync with a GET whose path carries the id token, the
     * timestamp and the device id, then applies them locally inside one database transaction.
     */
    public void downloadChanges(final SyncCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream stream = null;
                try {
                    String idToken = CacheBase.getInstance().getString("IdToken");
                    String deviceId = CacheBase.getInstance().getString("DeviceID");
                    // LastSync holds the lastDate string from the previous successful download in
                    // this same format.
                    String lastSync = CacheBase.getInstance().getString("LastSync");

                    // With no stored sync point, a timestamp in a fixed early year is used so the
                    // first download asks for everything after it.
                    if (lastSync == null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, 2016);
                        DateFormat dateFormat = new SimpleDateFormat(GsonHelper.isoMillisFormat);
                        lastSync = dateFormat.format(calendar.getTime());
                    }
                    // Only spaces in the timestamp are escaped for the URL path; other characters
                    // are inserted as they are.
                    URL url = new URL(serverAddress() + "/synchronize-down/" + idToken + "/" + lastSync.replace(" ", "%20") + "/" + deviceId);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);

                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

// Starts the query
                    conn.connect();
                    stream = conn.getInputStream();
                    // readStream joins lines without separators, which is enough for single-line
                    // JSON.
                    String contentAsString = readStream(stream);

                    boolean isSuccess = false;
                    try {
                        // Same double decoding as the upload reply: unwrap the JSON string, then
                        // parse the object inside it.
                        contentAsString = GsonHelper.createGson().fromJson(contentAsString, String.class);
                        SyncGetDataResponse syncGetDataResponse = GsonHelper.createGson().fromJson(contentAsString, SyncGetDataResponse.class);

                        // A reply without a lastDate applies nothing and leaves LastSync
                        // unchanged, yet still counts as success below.
                        if (syncGetDataResponse != null && syncGetDataResponse.getLastDate() != null && syncGetDataResponse.getLastDate().length() > 0) {
                            DatabaseHelper.getInstance().openDatabase();
                            DatabaseHelper.getInstance().database.beginTransaction();
                            // The flag marks that a transaction was opened, so the finally block
                            // ends it only in that case.
                            isSuccess = true;

                            List<Compartment> listInsertCompartment = new ArrayList<>();
                            List<Compartment> listDeleteCompartment = new ArrayList<>();
                            List<Record> listInsertRecords = new ArrayList<>();
                            List<Record> listDeleteRecords = new ArrayList<>();
                            List<Card> listInsertCard = new ArrayList<>();
                            List<Card> listDeleteCard = new ArrayList<>();
                            List<Note> listInsertNote = new ArrayList<>();
                            List<Note> listDeleteNote = new ArrayList<>();

                            // edit mode 3 marks items deleted on the server
                            if (syncGetDataResponse.getDataCompartment() != null) {
                                for (Compartment compartment : syncGetDataResponse.getDataCompartment()) {
                                    if (compartment.getEditMode() != 3) {
                                        listInsertCompartment.add(compartment);
                                    } else {
                                        listDeleteCompartment.add(compartment);
                                    }
                                }
                            }
                            if (syncGetDataResponse.getDataRecord() != null) {
                                for (Record record : syncGetDataResponse.getDataRecord()) {
                                    if (record.getEditMode() != 3) {
                                        listInsertRecords.add(record);
                                    } else {
                                        listDeleteRecords.add(record);
                                    }
                                }
                            }
                            if (syncGetDataResponse.getDataCard() != null) {
                                for (Card card : syncGetDataResponse.getDataCard()) {
                                    if (card.getEditMode() != 3) {
                                        listInsertCard.add(card);
                                    } else {
                                        listDeleteCard.add(card);
                                    }
                                }
                            }
                            if (syncGetDataResponse.getDataNote() != null) {
                                for (Note note : syncGetDataResponse.getDataNote()) {
                                    if (note.getEditMode() != 3) {
                                        listInsertNote.add(note);
                                    } else {
                                        listDeleteNote.add(note);
                                    }
                                }
                            }

                            // Each table's inserts run before its deletes, and all eight calls
                            // share the one open transaction.
                            CompartmentDB.getInstance().insertSync(listInsertCompartment);
                            CompartmentDB.getInstance().deleteSync(listDeleteCompartment);

                            RecordDB.getInstance().insertSync(listInsertRecords);
                            RecordDB.getInstance().deleteSync(listDeleteRecords);

                            CardDB.getInstance().insertSync(listInsertCard);
                            CardDB.getInstance().deleteSync(listDeleteCard);

                            NoteDB.getInstance().insertSync(listInsertNote);
                            NoteDB.getInstance().deleteSync(listDeleteNote);

                            // Without this call, endTransaction in the finally block rolls back
                            // every insert and delete above, as SQLiteDatabase does for an
                            // unmarked transaction.
                            DatabaseHelper.getInstance().database.setTransactionSuccessful();
                            // only a reply with a last date moves the sync point
                            CacheBase.getInstance().putString("LastSync", syncGetDataResponse.getLastDate());
                        }
                        // This runs before the finally block ends the transaction, so the upload
                        // thread is started before the commit completes.
                        callback.onSuccess();
                    } catch (Exception e) {
                        callback.onFailure();
                        e.printStackTrace();
                    } finally {
                        if (isSuccess)
                            DatabaseHelper.getInstance().database.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                } finally {
                    // The stream is closed whether parsing, the database work or the request
                    // itself failed.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The sync server's address: the "SyncServer" setting when one is kept (e.g. a server on this
     * machine), else the service's own address.
     */
    private static String serverAddress() {
        return CacheBase.getInstance().getString("SyncServer", "http://203.0.113.1:8002");
    }

    /**
     * Reads the stream line by line into one string with the line breaks removed; on an
     * IOException it returns whatever was read up to that point.
     */
    private static String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            String line;
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Starts a sync two seconds later with an observer that ignores every outcome, relying on
     * EventSync for any notification.
     */
    public void scheduleSync() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getInstance().sync(new SyncObserver() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }, 2000);
    }

    /**
     * Internal step result used between downloadChanges, uploadChanges and syncInternal; each step
     * calls exactly one of these methods per run.
     */
    public interface SyncCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Caller-facing result of a pass: onSuccess or onFailure, followed by onFinished, except when
     * credentials are missing, where only onFailure is called.
     */
    public interface SyncObserver {
        void onSuccess();

        void onFailure();

        void onFinished();
    }
}
