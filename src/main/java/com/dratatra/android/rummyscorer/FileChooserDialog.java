/*
 * Base screen for browsing the device file system in a list: a subclass sets a layout, calls init
 * to wire the list and path label, then calls initialLoad with a starting directory. load fills
 * the list with a ".." row for the parent, then subdirectories, then files, and records the shown
 * directory in mFile and the rows in mFiles. Tapping a directory row loads it, and tapping a file
 * calls onFileClicked, which subclasses override. A long press offers removal of a regular file,
 * after which the same directory is reloaded.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FileChooserDialog extends Activity {
	
	public static final String FileKey = "file";
	protected static final String Directory = "RummyScorer";
	
	protected static final String CurrentPathKey = "current_path";
	private static final int RemoveID = R.id.remove;
	
	protected TextView mFilePathText;
	protected ListView mFileList;
	
	/**
	 * Holds the File behind each list row at the same index, so row 0 is the parent directory
	 * whenever a ".." row is shown.
	 */
	protected ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * Directory currently shown; set by load and reused to refresh the list after a deletion.
	 */
	protected File mFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Must run after setContentView because it looks up views from the layout; the click listener
	 * reads mFiles at click time, so it always matches the latest load.
	 */
	protected void init() {
		mFileList = (ListView) this.findViewById(R.id.file_chooser_list);
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	if (mFiles.get(position).isDirectory())
		    		load(mFiles.get(position));
		    	else
		    		onFileClicked(mFiles.get(position));
		    }
        });
        this.registerForContextMenu(mFileList);
        mFileList.setOnCreateContextMenuListener(this);
        mFilePathText = (TextView) this.findViewById(R.id.file_chooser_filename_text);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item id is the same R.id.remove that onMenuItemSelected switches on.
		menu.add(0, R.id.remove, 0, R.string.remove);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The menu info carries the list position of the long-pressed row, which indexes mFiles.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		File file;
		// Handle item selection
	    switch (item.getItemId()) {
	    case R.id.remove:
	    	 file = mFiles.get(info.position);
	    	 deleteFile(file);
	         break;
	    default:
	        break;
	    }
	    return false;
	}

	/**
	 * Directories are left untouched; the current directory is reloaded only after a regular file
	 * is deleted, so the removed row disappears.
	 */
	protected void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			this.load(mFile);
		}
	}
	
    protected void onFileClicked(File file) {
    		
	}
    
	protected void initialLoad(File file) {
    	// Example: base /sdcard gives /sdcard/RummyScorer; if that directory neither exists nor
    	// can be created, the base itself is shown.
    	String targetPath = file.getAbsolutePath() + "/" + Directory;
		File rsDirectory = new File(targetPath);
		if (rsDirectory.exists())
			load(rsDirectory);
		else if (rsDirectory.mkdirs())
			load(rsDirectory);
		else
			load(file);
	}

	protected boolean hasExternalWriteAccess() {
    	String extstate = Environment.getExternalStorageState();
		// Write access needs a fully mounted volume; the read check below also accepts
		// MEDIA_MOUNTED_READ_ONLY.
		if (extstate.equals(Environment.MEDIA_MOUNTED)) {
    		return true;
    	} else {
    		return false;
    	}
	}

	protected boolean hasExternalReadAccess() {
    	String extstate = Environment.getExternalStorageState();
		if (extstate.equals(Environment.MEDIA_MOUNTED) ||
				extstate.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * Loads the file list of the given directory into the list view.
	 * 
	 * @param now
	 *            The directory to be loaded
	 */
	void load(File now) {
		try {
			
			ArrayList<File> filelist = new ArrayList<File>();

			// A missing directory leaves the list, mFile and mFiles unchanged.
			if (now.exists()) {
				File parentfile = now.getParentFile();
				// The parent is offered only when it has a non-empty name, so /sdcard, whose
				// parent name is empty, gets no ".." row; parentfile is nulled so the label loop
				// below knows row 0 is not a parent.
				if (parentfile != null
						&& parentfile.getName() != null
						&& parentfile.getName().length() != 0
						&& !parentfile.getName().equals("/"))
					filelist.add(parentfile);
				else
					parentfile = null;

				// Two passes put all subdirectories before all files; within each group the order
				// is whatever listFiles returns.
				for (File f : now.listFiles())
					if (f.isDirectory())
						filelist.add(f);

				for (File f : now.listFiles())
					if (!f.isDirectory())
						filelist.add(f);

				ArrayList<String> datalist = new ArrayList<String>();

				for (int i = 0; i < filelist.size(); i++) {
					// Example: showing /sdcard/RummyScorer that holds one file a.xml gives rows
					// "..", "a.xml", backed by /sdcard and /sdcard/RummyScorer/a.xml.
					if (i == 0 && parentfile != null)
						datalist.add(new String(".."));
					else
						datalist.add(filelist.get(i).getName());
				}

				final FileListAdapter fla = new FileListAdapter(this, datalist, filelist);
				mFileList.setAdapter(fla);
				final Animation ina = AnimationUtils.loadAnimation(this, R.anim.scale_top_in);
				ina.reset();
				mFileList.startAnimation(ina);

				// State is updated only after the adapter is set, so an exception while listing
				// keeps the previous directory as mFile.
				mFile = now;
				mFiles = filelist;
				mFilePathText.setText(now.getAbsolutePath());
			}

		} catch (Exception e) {
			// Any exception while listing, such as iterating the null that listFiles returns for
			// an unreadable directory, is shown as a toast; a missing or empty message becomes "no
			// access".
			String msg = e.getMessage();
			if (msg == null || msg.length() <= 0)
				msg = "no access";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/* Adapter */

	protected class FileListAdapter extends ArrayAdapter<String> {
		Context mContext;
		ArrayList<File> mFiles;
		ArrayList<String> mFileNames;

		/**
		 * Keeps the label list and the file list in parallel so getView can style each row by
		 * whether its file is a directory.
		 */
		FileListAdapter(Context context, ArrayList<String> values, ArrayList<File> files) {
			super(context, R.layout.list_scores, R.id.list_score_score_text, values);
			mContext = context;
			mFiles = files;
			mFileNames = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.list_scores, parent, false);
			TextView fileView = (TextView) rowView.findViewById(R.id.list_score_score_text);
			File file = mFiles.get(position);
			
			fileView.setText(mFileNames.get(position));
			if (file.isDirectory()) {
				fileView.setBackgroundResource(R.drawable.fc_directory_shape);
			} else {
				fileView.setBackgroundResource(R.drawable.fc_file_shape);
			}
			
			return rowView;
		}
	}
}
