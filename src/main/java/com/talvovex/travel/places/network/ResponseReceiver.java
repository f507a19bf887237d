/*
 * Callback for a web API call. Subclasses must handle success. By default a failure shows a fixed
 * no-connection alert over the main activity, and subclasses can turn that alert off or replace
 * it.
 */
package com.talvovex.travel.places.network;

import android.app.AlertDialog;
import android.content.Context;

import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.domain.response.BaseResponseModel;

public abstract class ResponseReceiver<T extends BaseResponseModel>
{
	public abstract void onSuccess(T response);

	public void onFailure(Error error)
	{
		// The Error passed in is not read, so the message is always the same, and no alert appears
		// when no main activity is set.
		if (showErrorToast())
		{
			// Display error alert
			Context uiContext = TravelPlacesApplication.getMainActivity();
			
			if (uiContext != null)
			{
				new AlertDialog.Builder(uiContext)
						.setMessage(uiContext.getString(R.string.network_error_no_connection))
						.setPositiveButton(R.string.alert_ok, null)
						.create().show();
			}
		}
	}

	/**
	 * Override it to disable default error handling
	 */
	protected boolean showErrorToast()
	{
		return true;
	}
}
