package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Before
    public void setUp() {
        new AppCtrl(Robolectric.buildActivity(Activity.class).create().get());
    }

    @Test
    public void recordsSurviveANewInstance() throws IOException {
        PersistentStore store = PersistentStore.open("lonpntl", true);
        // Offset 1, length 2 stores the bytes {1, 2}. Record ids start at 1.
        assertEquals(1, store.addRecord(new byte[] {9, 1, 2, 9}, 1, 2));
        assertEquals(2, store.addRecord(new byte[] {3}, 0, 1));
        store.setRecord(1, new byte[] {4, 5, 6}, 0, 3);
        store.close();

        // With false, only an existing store opens.
        PersistentStore again = PersistentStore.open("lonpntl", false);
        assertEquals(2, again.getNumRecords());
        assertArrayEquals(new byte[] {4, 5, 6}, again.getRecord(1));
        assertArrayEquals(new byte[] {3}, again.getRecord(2));
        // Ids continue after reopening, so the next is 3. An empty record is accepted.
        assertEquals(3, again.addRecord(new byte[0], 0, 0));
        again.close();
    }

    @Test
    public void missingStoresAndRecordsThrow() throws IOException {
        try {
            PersistentStore.open("j681nfnl", false);
            fail("a missing store opened");
        } catch (IOException expected) {
        }
        PersistentStore store = PersistentStore.open("j681nfnl", true);
        try {
            store.getRecord(1);
            fail("a missing record was read");
        } catch (IOException expected) {
        }
        try {
            store.setRecord(1, new byte[1], 0, 1);
            fail("a missing record was set");
        } catch (IOException expected) {
        }
        store.close();
        try {
            // The store exists but was closed empty, so reading a record from it throws.
            Assets.openReader("j681nfnl");
            fail("an empty store gave a record");
        } catch (IOException expected) {
        }
    }
}
