/*
 * Open-file variant of the chooser: it starts in external storage when that is readable, otherwise
 * in the data directory, and returns the tapped file's absolute path to the caller under FileKey
 * with RESULT_OK before closing.
 */
package com.dratatra.android.rummyscorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

public class FileChooserOpenDialog extends FileChooserDialog {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser_open);
	    
		init();
		
		File file;
		if (hasExternalReadAccess()) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = Environment.getDataDirectory();
		}
		initialLoad(file);
	}
	
	@Override
	protected void onFileClicked(File file) {
		Intent result = new Intent();
		Bundle b = new Bundle();
		b.putString(FileChooserDialog.FileKey, file.getAbsolutePath());
		result.putExtras(b);
		setResult(RESULT_OK, result);
		// Closing the activity delivers the result set just above.
		onBackPressed();
	}
}
