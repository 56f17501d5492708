/*
 * Lists the current players by name and removes the one tapped, then reports RESULT_OK and closes.
 */
package com.dratatra.android.rummyscorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RemovePlayerActivity extends Activity {
	private RS mApp;
	private ListView mPlayerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_player);
		
		mPlayerList = (ListView)findViewById(R.id.remove_player_view);
	
		ArrayList<String> nameList = new ArrayList<String>();

		mApp = (RS)getApplication();
		// Names are added in the same order as players(), so a list position indexes the same
		// player in the click handler.
		for (Player p : mApp.players()) {
			nameList.add(p.name());
		}
		
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList);
		mPlayerList.setAdapter(adapter);
		
		mPlayerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// RS.removePlayer deletes the player's scores and row, then reloads players from
				// the database.
				mApp.removePlayer(mApp.players().get(position));
				setResult(RESULT_OK);				
				onBackPressed();
			}
		});
	}
}
