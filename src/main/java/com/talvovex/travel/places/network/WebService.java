/*
 * Builds GET requests to the guide backend for places, a single place, map data and categories,
 * and runs each one on a WebApiCallAsyncTask that reports to the caller's ResponseReceiver. Every
 * request gets a locale parameter, taken from the caller or else from the device language. The
 * category list is kept in the shared instance after the first successful load, and later requests
 * are answered from it without a network call.
 */
package com.talvovex.travel.places.network;

import com.talvovex.travel.places.domain.Category;
import com.talvovex.travel.places.domain.response.CategoryListResponseModel;
import com.talvovex.travel.places.domain.response.PlaceListResponseModel;
import com.talvovex.travel.places.domain.response.PlaceResponseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebService
{
	private static final String API_URL = "http://guide-backend.example/api";
		
	/**
	 * Created lazily on the first getInstance call and kept afterwards, so the cached categoryList
	 * stays available to every later caller.
	 */
	private static WebService sharedInstance;

	private List<Category> categoryList;
	private static final boolean shouldCacheCategories = true;

	public static WebService getInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new WebService();
		}

		return sharedInstance;
	}
	
	private WebService()
	{
		
	}
	
	private String getCurrentLocale()
	{
		return Locale.getDefault().getLanguage();
	}

	private void addLocaleParameterIfNeeded(Map<String,String> params)
	{
		// A locale given by the caller wins; only a missing one is filled in from the device
		// language.
		if (params.get("locale") == null)
		{
			params.put("locale", getCurrentLocale());
		}
	}
	
	public void requestPlaces(
			final ResponseReceiver<PlaceListResponseModel> responseReceiver)
	{
		// Zero and null mean "leave out", so this asks for all places with only the locale set and
		// no loading dialog.
		requestPlaces(responseReceiver, null, 0, 0, 0, null, false);
	}

	public void requestPlaces(
			final ResponseReceiver<PlaceListResponseModel> responseReceiver, int categoryId)
	{
		requestPlaces(responseReceiver, null, 0, 0, categoryId, null, false);
	}

	public void requestPlaces(
			final ResponseReceiver<PlaceListResponseModel> responseReceiver,
			String locale, int page, int perpage, int category, String query, boolean shouldShowLoadingAlert)
	{
		final String urlString = API_URL + "/places.json";

		Map<String,String> params = new HashMap<String, String>();
		if (locale != null)
		{
			params.put("locale", locale);
		}
		// Values of zero or less are skipped. For example, page 0, perpage 20 and category 3 send
		// only perpage=20, category=3 and locale.
		if (page > 0)
		{
			params.put("page", String.valueOf(page));
		}
		if (perpage > 0)
		{
			params.put("perpage", String.valueOf(perpage));
		}
		if (category > 0)
		{
			params.put("category", String.valueOf(category));
		}
		if (query != null)
		{
			params.put("query", query);
		}
		addLocaleParameterIfNeeded(params);
		
		HttpRequest httpRequest = HttpRequest.get(urlString, params, true);
		// Of the request builders here, only requestPlaces sets this flag, and it takes the value
		// from its caller's argument.
		httpRequest.setShouldShowProgressDialog(shouldShowLoadingAlert);

		WebApiCallAsyncTask<PlaceListResponseModel> asyncWebTask = new WebApiCallAsyncTask<PlaceListResponseModel>(
				httpRequest, responseReceiver, PlaceListResponseModel.class);
		asyncWebTask.execute();
	}

	public void requestPlace(
			final ResponseReceiver<PlaceResponseModel> responseReceiver,
			long placeId)
	{
		requestPlace(responseReceiver, null, placeId);
	}
	
	public void requestPlace(
			final ResponseReceiver<PlaceResponseModel> responseReceiver,
			String locale, long placeId)
	{
		final String urlString = API_URL + "/place.json";

		Map<String,String> params = new HashMap<String, String>();
		// The id is always sent, even when it is 0.
		params.put("id", String.valueOf(placeId));
		if (locale != null)
		{
			params.put("locale", locale);
		}
		addLocaleParameterIfNeeded(params);

		HttpRequest httpRequest = HttpRequest.get(urlString, params, true);

		WebApiCallAsyncTask<PlaceResponseModel> asyncWebTask = new WebApiCallAsyncTask<PlaceResponseModel>(
				httpRequest, responseReceiver, PlaceResponseModel.class);
		asyncWebTask.execute();
	}
	
	public void requestMap(
			final ResponseReceiver<PlaceListResponseModel> responseReceiver)
	{
		requestMap(responseReceiver, null, 0, null, 0);
	}
	
	public void requestMap(
			final ResponseReceiver<PlaceListResponseModel> responseReceiver,
			String locale, int category, String query, long version)
	{
		final String urlString = API_URL + "/map.json";

		Map<String,String> params = new HashMap<String, String>();
		if (locale != null)
		{
			params.put("locale", locale);
		}
		if (category > 0)
		{
			params.put("category", String.valueOf(category));
		}
		if (query != null)
		{
			params.put("query", query);
		}		
		// version is a long, so values above the int range are still sent; 0 or less leaves it
		// out.
		if (version > 0)
		{
			params.put("version", String.valueOf(version));
		}
		addLocaleParameterIfNeeded(params);

		HttpRequest httpRequest = HttpRequest.get(urlString, params, true);

		WebApiCallAsyncTask<PlaceListResponseModel> asyncWebTask = new WebApiCallAsyncTask<PlaceListResponseModel>(
				httpRequest, responseReceiver, PlaceListResponseModel.class);
		asyncWebTask.execute();
	}

	public void requestCategories(
			final ResponseReceiver<CategoryListResponseModel> responseReceiver)
	{
		requestCategories(responseReceiver, null);
	}

	public void requestCategories(
			final ResponseReceiver<CategoryListResponseModel> responseReceiver,
			String locale)
	{
		// A cache hit calls onSuccess at once, on the calling thread, with a fresh model around
		// the stored list, and the locale argument is not used.
		if (shouldCacheCategories && categoryList != null)
		{
			CategoryListResponseModel responseModel = new CategoryListResponseModel();
			responseModel.setSuccess(true);
			responseModel.setCategoryList(categoryList);
			responseReceiver.onSuccess(responseModel);
		}
		else
		{
			final String urlString = API_URL + "/categories.json";

			Map<String,String> params = new HashMap<String, String>();
			if (locale != null)
			{
				params.put("locale", locale);
			}
			addLocaleParameterIfNeeded(params);

			HttpRequest httpRequest = HttpRequest.get(urlString, params, true);

			// Caches the loaded categories before passing them on
			ResponseReceiver<CategoryListResponseModel> hookReceiver = new ResponseReceiver<CategoryListResponseModel>()
			{
				@Override
				public void onSuccess(CategoryListResponseModel response)
				{
					// Storing the list before forwarding it means a request made inside the
					// caller's onSuccess already finds the cache. A null list leaves the cache
					// empty, so the next call loads again. Failures are not overridden here, so
					// they go to the default alert in ResponseReceiver.
					categoryList = response.getCategoryList();
					responseReceiver.onSuccess(response);
				}
			};

			WebApiCallAsyncTask<CategoryListResponseModel> asyncWebTask = new WebApiCallAsyncTask<CategoryListResponseModel>(
					httpRequest, hookReceiver, CategoryListResponseModel.class);
			asyncWebTask.execute();
		}
	}
}
