/*
 * Checks the wallet's table DAOs against a Robolectric-backed database, with the TestState rule
 * applied to each test. The first test drives records, cards, notes, common values and
 * compartments through insert, re-insert and delete. It then reads the SynchronizeData rows queued
 * for one record. The second test checks the remaining amount of one compartment. The third builds
 * bare BaseDao instances to test a custom delete clause, content values from boxed fields, and the
 * zone offset written by GsonHelper's date adapter.
 */
package com.tormerel.mywallet.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.tormerel.mywallet.db2.BaseDao;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.CommonValue;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.SynchronizeData;

import com.tormerel.mywallet.TestState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Compartment ID the helper records are filed under; the remaining-amount test files one
     * record under "other" to show that only this ID counts.
     */
    private static final String MONEY = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";
    @Rule
    public TestState state = new TestState();

    /**
     * Builds an unsaved record with a fixed category and the current time; the caller picks the
     * ID, the type code and the compartment.
     */
    private static Record record(String id, int type, double amount, String compartmentId) {
        Record record = new Record();
        record.setRecordID(id);
        record.setType(type);
        record.setAmount(amount);
        record.setCategoryName("Food");
        record.setDate(new Date());
        record.setCompartmentID(compartmentId);
        return record;
    }

    @Test
    public void eachEntityIsInsertedUpdatedAndDeletedWithItsSyncRows() {
        RecordDB records = RecordDB.getInstance();
        assertTrue(records.insert(record("r1", 0, 12.5, MONEY)));
        Record changed = record("r1", 0, 20, MONEY);
        // Inserting the same ID a second time must succeed and replace the row: the read-back
        // below finds one record holding 20, not 12.5.
        assertTrue(records.insert(changed));
        List<Record> stored = records.getAll("SELECT * FROM [Record]");
        assertEquals(1, stored.size());
        assertEquals(20, stored.get(0).getAmount(), 0.001);

        Card card = new Card();
        card.setCardID("c1");
        card.setName("Library");
        assertTrue(CardDB.getInstance().insert(card));
        card.setName("Gym");
        // The same card object is renamed and inserted again; the name read back shows that the
        // second insert updated the existing row.
        assertTrue(CardDB.getInstance().insert(card));
        assertEquals("Gym", CardDB.getInstance().getAll("SELECT * FROM Card").get(0).getName());

        Note note = new Note();
        note.setNoteID("n1");
        note.setTitle("Shopping");
        note.setDate(new Date());
        assertTrue(NoteDB.getInstance().insert(note));
        assertEquals("Shopping", NoteDB.getInstance().getAll("SELECT * FROM Note").get(0).getTitle());

        CommonValue value = new CommonValue();
        value.setCommonValueID("v1");
        value.setData("Pets");
        assertTrue(CommonValueDB.getInstance().insert(value));
        assertEquals("Pets", CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue").get(0).getData());

        Compartment compartment = new Compartment();
        compartment.setCompartmentID("p1");
        compartment.setName("Bank");
        assertTrue(CompartmentDB.getInstance().insert(compartment));
        compartment.setStartAmout(40);
        assertTrue(CompartmentDB.getInstance().insert(compartment));
        // Four rows: the test expects three compartments to exist before its own, and the second
        // insert of the same ID adds none.
        assertEquals(4, CompartmentDB.getInstance().getAll("SELECT * FROM Compartment").size());
        assertTrue(CompartmentDB.getInstance().delete(compartment));
        assertTrue(CommonValueDB.getInstance().delete(value));
        // Zero afterwards means no common values existed besides this test's one.
        assertEquals(0, CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue").size());

        assertTrue(records.delete(changed));
        assertTrue(CardDB.getInstance().delete(card));
        assertTrue(NoteDB.getInstance().delete(note));
        assertEquals(0, records.getAll("SELECT * FROM [Record]").size());
        assertEquals(0, CardDB.getInstance().getAll("SELECT * FROM Card").size());

        // r1 was inserted twice and deleted once, so the exact number of queued rows is not
        // pinned; each row must name the Record table and at least one must carry action code 2.
        List<SynchronizeData> queued = SynchronizeDataDB.getInstance().getAll("SELECT * FROM [SynchronizeData] WHERE ObjectID = 'r1'");
        assertTrue(queued.size() >= 1);
        boolean deleteQueued = false;
        for (SynchronizeData data : queued) {
            assertEquals("Record", data.getTableName());
            // The OR-assignment keeps the flag true once any row has matched.
            deleteQueued |= data.getAction() == 2;
        }
        assertTrue(deleteQueued);
    }

    @Test
    public void remainAmountIsIncomeLessExpenseOfOneCompartment() {
        RecordDB records = RecordDB.getInstance();
        records.insert(record("a", 1, 100, MONEY));
        records.insert(record("b", 0, 30, MONEY));
        records.insert(record("c", 2, 50, MONEY));
        records.insert(record("d", 1, 999, "other"));
        // Worked: income record a adds 100, expense b subtracts 30, type 2 record c is not counted
        // and d sits in another compartment, so 100 - 30 = 70.
        assertEquals(70, records.getRemainAmout(MONEY), 0.001);
    }

    /** An entity with boxed fields. */
    private static class Kept {
        Double Amount = 2.5;
        Boolean Done;
    }

    /** A DAO of the given table, with no where-clause rules of its own. */
    private static <T> BaseDao<T> dao(Class<T> type, String table) {
        return new BaseDao<T>() {
            {
                // The anonymous subclass's instance initializer sets the inherited table name
                // before any DAO call.
                TB_Name = table;
            }

            @Override
            protected ContentValues createContent(T obj) {
                // Only delete and genericContentValues are called on these DAOs in this file.
                return null;
            }

            @Override
            public Class<T> getClassType() {
                return type;
            }
        };
    }

    @Test
    public void daoRulesDeleteOneRowKeepBoxedFieldsAndZoneOffsets() throws Exception {
        for (String id : new String[]{"n1", "n2"}) {
            Note note = new Note();
            note.setNoteID(id);
            note.setDate(new Date());
            NoteDB.getInstance().insert(note);
        }
        Note first = new Note();
        first.setNoteID("n1");
        BaseDao<Note> notes = dao(Note.class, "Note");
        // The strategy turns a note into the where clause used by delete, so only n1 goes and n2
        // remains as the sole note.
        notes.setDeleteClauseStragory(note -> "NoteID = '" + note.getNoteID() + "'");
        assertTrue(notes.delete(first));
        assertEquals("n2", NoteDB.getInstance().getAll("SELECT * FROM Note").get(0).getNoteID());

        ContentValues values = dao(Kept.class, "Kept").genericContentValues(new Kept(), null);
        assertEquals(2.5, values.getAsDouble("Amount"), 0.001);
        assertTrue(values.containsKey("Done"));

        // TimeZone.setDefault changes the default for the whole JVM, so the old default is saved
        // here and restored in finally for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Date date = new Date(1_700_000_000_000L);
            String text = GsonHelper.DateTypeAdapter.formatDateWithZone(date, true);
            // New York is at -05:00 for this instant, which lies outside daylight saving time;
            // parsing the text back with Joda-Time must give the same millisecond value.
            assertTrue(text, text.endsWith("-05:00"));
            assertEquals(date.getTime(), org.joda.time.DateTime.parse(text).getMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
