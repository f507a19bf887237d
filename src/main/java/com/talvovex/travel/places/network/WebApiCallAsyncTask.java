package com.talvovex.travel.places.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talvovex.travel.places.R;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.domain.response.BaseResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Perform API call and return result in the {@code responseReceiver} passed in
 * constructor.
 */
public class WebApiCallAsyncTask<T extends BaseResponseModel> extends
		AsyncTask<Void, Void, Void>
{
	private static final String TAG = "WebApiCallAsyncTask";

	private HttpRequest httpRequest;

	private ResponseReceiver<T> responseReceiver;
	private HttpRequest.HttpRequestException requestException;
	private T responseModel;
	private ProgressDialog loadingAlertDialog;
	private Class<T> responseModelClass;


	public WebApiCallAsyncTask(HttpRequest httpRequest,
			ResponseReceiver<T> responseReceiver, Class<T> responseModelClass)
	{
		this.httpRequest = httpRequest;
		this.responseReceiver = responseReceiver;
		this.responseModelClass = responseModelClass;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		// Display loading alert
		Context uiContext = TravelPlacesApplication.getMainActivity();
		// The dialog is created only when an activity exists and the request asks for it;
		// otherwise the field stays null, which onPostExecute checks.
		if (uiContext != null && httpRequest.shouldShowProgressDialog())
		{
			loadingAlertDialog = ProgressDialog.show(
					uiContext,
					null,
					uiContext.getString(R.string.loading));
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// Runs off the UI thread, so the network round trip happens here rather than in
			// onPreExecute.
			int resultCode = httpRequest.code();

			// Read data response
			String responseString = httpRequest.body();

			Log.i(TAG, "response  " + resultCode + " = " + responseString);

			Gson gson = new Gson();
			// Gson returns null for an empty body, and that case is then handled as a failure, as is
			// a body that isn't JSON.
			responseModel = gson.fromJson(responseString,
					responseModelClass);
		}
		catch (HttpRequest.HttpRequestException e)
		{
			requestException = e;

			Log.e(TAG, e.getLocalizedMessage() + "\n"
					+ e.getCause().getLocalizedMessage());
		}
		catch (JsonParseException e)
		{
			Log.e(TAG, "response is not JSON: " + e.getLocalizedMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		// Success is decided only by a parsed model; a non-2xx status with a parseable body still
		// reaches onSuccess.
		if (responseModel != null)
		{
			responseReceiver.onSuccess(responseModel);
		}
		else
		{
			// requestException is null when the request worked but the body parsed to null or
			// wasn't JSON.
			Error error = new Error("Web API call failed", requestException);
			responseReceiver.onFailure(error);
		}
		
		// The dialog is dismissed only after the receiver callbacks have run.
		if (loadingAlertDialog != null)
		{
			loadingAlertDialog.dismiss();
		}
	}

}
