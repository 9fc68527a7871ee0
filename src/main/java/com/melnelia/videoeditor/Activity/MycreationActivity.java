/*
 * Shows the names of the files in rootpath's VEditor/Videos folder, sorted, as a plain text list.
 * The back arrow closes the screen.
 */
package com.melnelia.videoeditor.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melnelia.videoeditor.R;
import com.melnelia.videoeditor.util.Utilities;

import java.io.File;
import java.util.Arrays;

/**
 * Lists by name what the edits wrote under VEditor/Videos.
 */
public class MycreationActivity extends ActionBarActivity {

	ListView creationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycreation);

		// The editor creates VEditor/Videos before any edit can open this screen.
		String[] names = new File(Utilities.rootpath + "/VEditor/Videos").list();
		// Uses plain string order, so names group by prefix and, within one prefix, by the
		// hour-first stamp; VidCrop_ names come before VidMusic_ ones.
		Arrays.sort(names);
		creationList = (ListView) findViewById(R.id.creationList);
		creationList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));

		ImageView imgicon = (ImageView) findViewById(R.id.imgicon);
		imgicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes this screen and starts no other, unlike the back handling of the
				// edit screens.
				finish();
			}
		});
	}
}
