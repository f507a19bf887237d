/*
 * About screen. On creation it logs a Flurry event, restyles the text unless the default language
 * is the Russian code, sets the title and fills in the app version. Two images open fixed web
 * pages in the browser.
 */
package com.talvovex.travel.places.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talvovex.travel.places.Definitions;
import com.talvovex.travel.places.R;
import com.talvovex.travel.places.services.FontsService;
import com.flurry.android.FlurryAgent;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.Locale;

@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends SherlockFragment
{
	@ViewById(R.id.settings_version)
	protected TextView versionTextView;

	@AfterViews
	protected void initialize()
	{
		FlurryAgent.logEvent(getClass().getName());

		// The check uses only the bare language code from Locale.getDefault, so every country
		// variant of that language keeps the layout's fonts.
		if (!Locale.getDefault().getLanguage().equals(Definitions.RUSSIAN_CODE))
		{
			FontsService.instance().applyFontsRecursive(getView(), FontsService.Fonts.TRADITIONAL_ARABIC_REGULAR);
		}
		
		getActivity().setTitle(R.string.settings_about_app);
		
		PackageInfo pInfo;
		try
		{
			// Flags of 0 ask only for basic package data, which includes versionName.
			// String.format then puts that name into the settings_version resource text.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionTextView.setText(String.format(getString(R.string.settings_version), pInfo.versionName));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the lookup fails, the version view keeps whatever text the layout gave it.
			e.printStackTrace();
		}
	}

	@Click(R.id.settings_ministry_image)
	protected void ministryClicked()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.regional-office.example/new/"));
		startActivity(browserIntent);
	}

	@Click(R.id.settings_iw_image)
	protected void iwClicked()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://studio.example/"));
		startActivity(browserIntent);
	}
}
