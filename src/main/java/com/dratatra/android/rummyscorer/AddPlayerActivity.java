/*
 * Collects a new player's first name, last name and shuffler flag from the form and registers the
 * player with the application object. On success it closes the screen with RESULT_OK; otherwise
 * the screen stays open.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class AddPlayerActivity extends Activity {
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.add_player); 
        
        Button done = (Button) findViewById(R.id.add_player_done_button);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// addPlayer is false for a blank first name or a failed add, so the screen stays
            	// open with RESULT_CANCELED and the form can be corrected.
            	if (addPlayer() == true) {
            		setResult(Activity.RESULT_OK);
            		onBackPressed();
            	}
            	else {
            		setResult(Activity.RESULT_CANCELED);
            	}
            }
        });
	}	
	
	//--------------------------------------------------------------------------------------------------------------------
	// all the UI from/to application data!!
	boolean addPlayer() {
		try {
			EditText firstName = (EditText) findViewById(R.id.add_player_first_name_edit);
			EditText lastName = (EditText) findViewById(R.id.add_player_last_name_edit);
			CheckBox shuffler = (CheckBox) findViewById(R.id.add_player_shuffle_checkbox);
			String fn = firstName.getText().toString().trim();
			// A first name that is blank or only whitespace is rejected before anything is added.
			if (fn.length() == 0) return false;
			
			String ln = lastName.getText().toString().trim();
			// The shuffler flag goes to the application as 1 when checked and 0 otherwise.
			int sh = shuffler.isChecked() ? 1 : 0;
			
			RS app = (RS) getApplication();
			
			Player p = app.addPlayer(fn, ln, sh);
			
			// if some score already exists, start the newly added player at the current max score
			if (app.getMaxScore() > 0) {
				app.addScore(p, app.getMaxScore());
			}
			
			return true;
		}
		catch (Exception ex) {
			// Any failure from the application object is shown in a message box, and the method
			// then falls through to return false.
			new MessageBox(this, ex.getMessage(), null, null).show();
		}
		
		return false;
	}
}
