/*
 * Dialog fragment that shows the selected promoted app large, with its name, description and
 * background color, above a row of thumbnails for every loaded app. Tapping a thumbnail changes
 * AppList's selection and redraws the main area. Tapping the main image or Download opens the
 * selected app's store page, falling back to its web url. All data comes from the AppList
 * singleton, so the list must be loaded before the dialog is built.
 */
package com.lormemex.libaddview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppListDialog extends DialogFragment {
	private View mainLayout;
	private ImageView mainImage;
	private TextView nameText;
	private TextView descriptionText;
	private LinearLayout thumbNailLayout;
	private View thumbNailScroll;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder;
		// The themed builder is used only on API 22 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			builder = new AlertDialog.Builder(this.getActivity(), R.style.AppListDialogTheme);
		} else {
			builder = new AlertDialog.Builder(this.getActivity());
		}

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent because the AlertDialog takes ownership of the view once it is
		// set.
		View rootView =inflater.inflate(R.layout.app_list, null);

		builder.setView(rootView)
		// Add action buttons
		.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				onDownloadClick();
			}
		})
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AppListDialog.this.getDialog().cancel();
			}
		})
		.setTitle("Games from us, Enjoy!");		
		this.mainLayout = rootView.findViewById(R.id.mainLayout);
		this.mainImage = (ImageView)rootView.findViewById(R.id.appImage);
		this.nameText = (TextView)rootView.findViewById(R.id.nameText);
		this.descriptionText = (TextView)rootView.findViewById(R.id.descriptionText);
		this.thumbNailScroll = rootView.findViewById(R.id.thumbNailScroll);
		this.thumbNailLayout = (LinearLayout)rootView.findViewById(R.id.thumbNailLayout);

		this.mainImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDownloadClick();
			}
		});

		// Fills the main area from AppList's current index before the thumbnails are added.
		setApplication();
		Applications applications = AppList.instance().applications();
		if (applications != null && applications.applications.size() > 0) {
			for (int i= 0; i < applications.applications.size(); i++) {
				ImageView imageview = new ImageView(this.getActivity());
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageview.setImageBitmap(applications.applications.get(i).mBitmap);
				imageview.setLayoutParams(lp1);
				imageview.setPadding(5, 5, 5, 5);
				imageview.setAdjustViewBounds(true);
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageview.setBackgroundColor(Color.parseColor("#FFFFFF"));
				// Copies i into a final local so each listener captures its own index.
				final int currentIndex = i;
				this.thumbNailLayout.addView(imageview);

				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppList.instance().setCurrentApplication(currentIndex);
						setApplication();
					}
				});
			}
		}
		final AlertDialog dialog = builder.create();
		// Replacing the positive button's listener after show means Download calls onDownloadClick
		// without the automatic dismiss that the builder's listener triggers, so the dialog stays
		// open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						onDownloadClick();
					}
				});
			}
		});		
		return dialog;
	}
	/**
	 * One backgroundColor string colors every panel, and Color.parseColor throws on a value it
	 * cannot parse. The default in Application applies when the JSON omits the color.
	 */
	private void setApplication() {
		Application application = AppList.instance().application();
		if (application == null) {
			return;
		}
		// A missing bitmap leaves the previous image in place.
		if (application.mBitmap != null) {
			this.mainImage.setImageBitmap(application.mBitmap);
		}
		this.nameText.setText(application.name);
		this.descriptionText.setText(application.description);
		this.mainLayout.setBackgroundColor(Color.parseColor(application.backgroundColor));
		this.mainImage.setBackgroundColor(Color.parseColor(application.backgroundColor));
		this.nameText.setBackgroundColor(Color.parseColor(application.backgroundColor));
		this.descriptionText.setBackgroundColor(Color.parseColor(application.backgroundColor));
		this.thumbNailScroll.setBackgroundColor(Color.parseColor(application.backgroundColor));
		this.thumbNailLayout.setBackgroundColor(Color.parseColor(application.backgroundColor));
	}
	/**
	 * First tries the store app through a market URI with the referrer appended to the id. If no
	 * activity handles that, it appends the same referrer to the app's url and opens it in a
	 * browser.
	 */
	private void onDownloadClick() {
		Application application = AppList.instance().application();
		if (application == null) {
			return;
		}
		String appPackageName = application.packageName;
		String referralUrl = application.url;
		// The referrer is joined with an ampersand, so it extends a query already present in url.
		referralUrl +="&referrer=utm_source%3Dinhouseadd";
		try{
			String referredPackageName = appPackageName + "&referrer=utm_source%3Dinhouseadd";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + referredPackageName)));
		} catch (ActivityNotFoundException anfe) {
			// The intent will be treated by the default browser
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referralUrl)));
		}
	}
}
