/*
 * Tests the item store. The first test indexes apps, contacts and files through a running Home,
 * checks the two cache files, and checks that a rebuilt store reloads from them. The second checks
 * StoreIndex's match and ranking order. Going by the fields read, type 1 holds apps, 2 contacts
 * and 6 files.
 */
package com.solrivan.interactivelauncher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.Home;
import com.solrivan.interactivelauncher.util.FileCache;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** Apps and contacts are indexed at start, files on "update files"; all are saved and a new store reloads them. */
    @Test
    public void appsContactsAndFilesSavedAndReloaded() throws Exception {
        // A device's shared storage ignores case; here the path is lower case, as the scanner makes it.
        Path storage = Files.createTempDirectory("storage");
        // The files are made with capitals; the asserts below expect the index to report them in
        // lower case.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        Files.createDirectories(storage.resolve("music"));
        Files.createFile(storage.resolve("music/Morning Raga.mp3"));
        Files.createFile(storage.resolve("Notes.pdf"));
        Home home = new Home();
        home.type("update files");
        // Polls in real time, up to fifty times 100 ms, until the file scan started by "update
        // files" has indexed the music file.
        for (int i = 0; i < 50 && App.actionManager.searchFirst("morning", (short) 6) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("com.example.calculator", App.actionManager.searchFirst("calc", (short) 1).packageName);
        StoreItem bob = App.actionManager.searchFirst("bob", (short) 2);
        assertEquals("5550202", bob.mobileNumber);
        assertEquals(storage + "/music/morning raga.mp3", App.actionManager.searchFirst("morning", (short) 6).filePath());
        assertEquals(storage + "/notes.pdf", App.actionManager.searchFirst("notes", (short) 6).filePath());
        // Contacts are saved as quoted name,number keys, with the space in the name as an
        // underscore; the file list keeps paths URL-encoded.
        assertTrue(new FileCache("ic_data.txt", App.appContext).readFile().contains("\"bob_stone,5550202\""));
        assertTrue(new FileCache("ic_files.txt", App.appContext).readFile().contains("/music/morning%20raga.mp3"));

        // A new store, as after a restart, reads the saved items back; the file list saved minutes ago is read, not rescanned.
        Files.delete(storage.resolve("Notes.pdf"));
        // Dropping the database and the store, then loading, mimics a restart; Notes.pdf is
        // already gone, so finding it proves the saved list was read.
        StoreManager.itemDatabase = null;
        App.clearStore();
        App.getStore().loadFromStore();
        assertEquals(storage + "/notes.pdf", App.actionManager.searchFirst("notes", (short) 6).filePath());
        StoreItem reloaded = App.actionManager.searchFirst("bob", (short) 2);
        // A new object with the same number shows the contact came back from the saved data.
        assertNotSame(bob, reloaded);
        assertEquals("5550202", reloaded.mobileNumber);
        assertEquals("com.example.calculator", App.actionManager.searchFirst("calc", (short) 1).packageName);
    }

    private static StoreItem add(StoreIndex index, String key, String name, int type, int rating) {
        StoreItem item = new StoreItem();
        item.name = name;
        item.storeItemType = (short) type;
        item.rating = rating;
        index.addItem(key, item);
        return item;
    }

    private static List<String> names(List<StoreItem> items) {
        List<String> names = new ArrayList<>();
        for (StoreItem item : items) names.add(item.name);
        return names;
    }

    /** A whole key alone; else names starting with the text by rating, then names holding it by rating. */
    @Test
    public void searchOrder() {
        // setupDone is off only while items are added, and is put back before any search.
        boolean setupDone = App.setupDone;
        App.setupDone = false;
        StoreIndex index = new StoreIndex();
        add(index, "sam,5550001", "sam", 2, 1);
        add(index, "samantha,5550002", "samantha", 2, 5);
        add(index, "big sam,5550003", "big sam", 2, 9);
        add(index, "application,com.sam.notes", "notes", 1, 0);
        App.setupDone = setupDone;
        // Matching is on keys: "sam,…" and "samantha,…" start with sam and sort by rating, 5
        // before 1; "big sam,…" only holds it, so it follows despite its rating of 9.
        assertEquals("[samantha, sam, big sam]", names(index.search("sam", (short) 2)).toString());
        // Type 0 takes every type; notes matches through its key com.sam.notes and, rated 0, comes
        // last.
        assertEquals("[samantha, sam, big sam, notes]", names(index.search("sam", (short) 0)).toString());
        assertEquals("[big sam]", names(index.search("big sam,5550003", (short) 0)).toString());
        // Empty text matches every item of the asked type.
        assertEquals("[notes]", names(index.search("", (short) 1)).toString());
        assertEquals("[]", names(index.search("carol", (short) 0)).toString());
    }
}
