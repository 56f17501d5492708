/*
 * Robolectric tests for saving and opening a match through the file chooser screens, and for how
 * the chooser lists and removes files. Before each test, emulated external storage is marked as
 * mounted, and the files are placed in its RummyScorer folder. The tests drive the real menu items
 * and chooser views, then compare the main screen's rows, scores, shuffler and row colours with
 * the state before saving.
 */
package com.dratatra.android.rummyscorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * Folder where the chooser's files and the saved match are expected to be.
	 */
	private File mFolder;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mFolder = new File(Environment.getExternalStorageDirectory(), "RummyScorer");
	}

	/**
	 * Clicks the row whose adapter item equals the file name, and throws an AssertionError naming
	 * it when no row matches, so a missing file fails clearly.
	 */
	private static void clickRow(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(label)) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(label + " is not listed");
	}

	@Test
	public void savedMatchOpensAgainInFreshApp() {
		RS app = Screens.app();
		// Names with &, <, > and quotes, plus an empty last name, check that the written XML reads
		// back to the same text.
		Player ann = app.addPlayer("Ann & Co", "<Lee>", 0);
		app.addScore(ann, 30);
		app.addScore(ann, 12);
		app.addScore(app.addPlayer("Bob \"B\"", "Ray", 1), 25);
		app.addPlayer("Cy", "", 0);
		MainActivity main = Screens.start();
		List<String> before = Screens.rows(main);

		FileChooserSaveDialog save = Screens.menu(main, R.id.main_menu_save_button, FileChooserSaveDialog.class);
		((EditText) save.findViewById(R.id.file_chooser_file_edit)).setText("match.xml");
		save.findViewById(R.id.file_chooser_done_button).performClick();
		Screens.back(main, save);
		assertTrue(new File(mFolder, "match.xml").isFile());

		// Emptying the match and starting a fresh screen with no rows proves that the rows seen
		// after opening came from the file.
		app.resetMatch();
		MainActivity fresh = Screens.start();
		assertEquals(0, Screens.rows(fresh).size());
		FileChooserOpenDialog open = Screens.menu(fresh, R.id.main_menu_open_button, FileChooserOpenDialog.class);
		clickRow((ListView) open.findViewById(R.id.file_chooser_list), "match.xml");
		Screens.back(fresh, open);

		assertEquals(before, Screens.rows(fresh));
		// Ann's scores come back as two separate entries in the order 30 then 12, not only as
		// their total.
		assertEquals(Arrays.asList(30, 12), Arrays.asList(app.players().get(0).scores().get(0).score(), app.players().get(0).scores().get(1).score()));
		assertEquals("Bob \"B\"", app.getShuffler().firstName());
		assertEquals(Screens.color(R.color.shuffler_player), Screens.rowColor(fresh, 1));
	}

	@Test
	public void unreadableFileLeavesMatchAsItWas() throws Exception {
		RS app = Screens.app();
		app.addScore(app.addPlayer("Ann", "Lee", 0), 30);
		mFolder.mkdirs();
		FileWriter bad = new FileWriter(new File(mFolder, "bad.xml"));
		// Truncated XML fails to parse; the test expects a toast and Ann's row unchanged.
		bad.write("<rummyscorer><player firstname=\"X\"");
		bad.close();
		MainActivity main = Screens.start();

		FileChooserOpenDialog open = Screens.menu(main, R.id.main_menu_open_button, FileChooserOpenDialog.class);
		clickRow((ListView) open.findViewById(R.id.file_chooser_list), "bad.xml");
		Screens.back(main, open);

		assertTrue(ShadowToast.getLatestToast() != null);
		assertEquals(Arrays.asList("Ann Lee 30"), Screens.rows(main));
	}

	@Test
	public void chooserListsFoldersFirstAndRemovesFileFromItsMenu() throws Exception {
		new File(mFolder, "zeta").mkdirs();
		new File(mFolder, "alpha.xml").createNewFile();
		MainActivity main = Screens.start();
		FileChooserOpenDialog open = Screens.menu(main, R.id.main_menu_open_button, FileChooserOpenDialog.class);
		ListView list = (ListView) open.findViewById(R.id.file_chooser_list);
		// ".." comes first, then folders, then files: zeta is listed before alpha.xml even though
		// it sorts after it.
		assertEquals("..", list.getAdapter().getItem(0));
		assertEquals("zeta", list.getAdapter().getItem(1));
		assertEquals("alpha.xml", list.getAdapter().getItem(2));

		open.openContextMenu(list.getChildAt(2));
		// The looper is idled so the context menu dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(open.getString(R.string.remove), items.getAdapter().getItem(0).toString());
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

		assertFalse(new File(mFolder, "alpha.xml").exists());
		// Removing the file leaves only ".." and zeta in the list.
		assertEquals(2, list.getAdapter().getCount());
	}
}
