/*
 * Save-file variant of the chooser: tapping a file copies its name into the edit box, and the done
 * button returns the typed name as a path with RESULT_OK. It starts in external storage only when
 * that is writable.
 */
package com.dratatra.android.rummyscorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class FileChooserSaveDialog extends FileChooserDialog {
	
	private Button mDoneButton;
	private EditText mFileEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser_save);
		
		init();
		
		mDoneButton = (Button) this.findViewById(R.id.file_chooser_done_button);
		mDoneButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectedFile = mFileEdit.getText().toString();
				// A relative name is joined to the directory being shown, e.g. "game.xml" in
				// /sdcard/RummyScorer becomes /sdcard/RummyScorer/game.xml; names starting with
				// "/" and an empty name are returned as typed.
				if (selectedFile.length() > 0 && !selectedFile.startsWith("/"))
					selectedFile = mFile.getAbsolutePath() + "/" + selectedFile;
				Intent result = new Intent();
				Bundle b = new Bundle();
				b.putString(FileChooserDialog.FileKey, selectedFile);
				result.putExtras(b);
				setResult(RESULT_OK, result);
				onBackPressed();
			}
	    });
		
		// Assigned after the listener is set, which works because the listener reads it only on
		// click.
		mFileEdit = (EditText) this.findViewById(R.id.file_chooser_file_edit);
		
		File file;
		if (hasExternalWriteAccess()) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = Environment.getDataDirectory(); 
		}
		initialLoad(file);
	}

	@Override
	protected void onFileClicked(File file) {
		mFileEdit.setText(file.getName());
	}
}
