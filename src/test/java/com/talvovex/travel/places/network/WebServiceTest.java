/*
 * Tests the web service client against the test backend, against a local HTTP server and with no
 * backend at all. Each request reports exactly once through a ResponseReceiver, and Answer records
 * that report and lets the test wait for it. The local server records each request's query
 * parameters as a set, so tests check what was sent regardless of order, and useProxyPort points
 * the client at that server. Categories are kept after the first success and answered at once
 * after that.
 */
package com.talvovex.travel.places.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.talvovex.travel.places.AppTestSupport;
import com.talvovex.travel.places.TravelPlacesApplication;
import com.talvovex.travel.places.domain.Place;
import com.talvovex.travel.places.domain.response.BaseResponseModel;
import com.talvovex.travel.places.domain.response.CategoryListResponseModel;
import com.talvovex.travel.places.domain.response.PlaceListResponseModel;
import com.talvovex.travel.places.domain.response.PlaceResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/** Keeps the one answer of a request. **/
	static class Answer<T extends BaseResponseModel> extends ResponseReceiver<T> {
		/**
		 * Only one of response and error gets set, and done marks either outcome.
		 */
		T response;
		Error error;
		boolean done;

		@Override
		public void onSuccess(T response) {
			this.response = response;
			done = true;
		}

		@Override
		public void onFailure(Error error) {
			this.error = error;
			done = true;
		}

		/**
		 * Waits for either outcome and returns the response, which is null after a failure, so
		 * failure tests read error themselves.
		 */
		T await() throws InterruptedException {
			AppTestSupport.waitFor(() -> done);
			return response;
		}
	}

	private final WebService service = WebService.getInstance();

	private PlaceListResponseModel places(int page, int category, String query) throws InterruptedException {
		Answer<PlaceListResponseModel> answer = new Answer<PlaceListResponseModel>();
		// The arguments are, in order, locale, page, per-page, category, query and a flag, as the
		// parameter test shows; category 0 with an empty query gives the full list.
		service.requestPlaces(answer, null, page, 0, category, query, false);
		return answer.await();
	}

	@Test
	public void answersPagesFiltersPlacesAndFailures() throws Exception {
		AppTestSupport.startBackend();
		PlaceListResponseModel first = places(1, 0, "");
		// Three pages of ten, and page two starts at id 11, so ids run on across pages.
		assertEquals(3, first.getTotalPages());
		assertEquals(10, first.getPlaces().size());
		assertEquals(1, first.getPlaces().get(0).getId());
		PlaceListResponseModel second = places(2, 0, "");
		assertEquals(2, second.getPage());
		assertEquals(11, second.getPlaces().get(0).getId());
		for (Place place : places(1, 3, "").getPlaces()) {
			assertEquals(3, place.getCategory().getId());
		}
		// breakwater finds only Lighthouse Point, whose title lacks the word, so the query also
		// searches text beyond the title.
		PlaceListResponseModel found = places(1, 0, "breakwater");
		assertEquals(1, found.getPlaces().size());
		assertEquals("Lighthouse Point", found.getPlaces().get(0).getTitle());

		Answer<PlaceResponseModel> place = new Answer<PlaceResponseModel>();
		service.requestPlace(place, 9);
		assertEquals("Museum of Archaeology", place.await().getPlace().getTitle());
		assertEquals(2, place.response.getPlace().getImages().size());
		Answer<PlaceResponseModel> unknown = new Answer<PlaceResponseModel>();
		service.requestPlace(unknown, 999);
		// An unknown id ends in failure with no response.
		assertNull(unknown.await());
		assertTrue(unknown.error != null);

		AppTestSupport.useNoBackend();
		Answer<PlaceListResponseModel> down = new Answer<PlaceListResponseModel>();
		service.requestMap(down);
		assertNull(down.await());
		// With no backend, the error wraps the HttpRequestException raised by the transport.
		assertTrue(down.error.getCause() instanceof HttpRequest.HttpRequestException);
	}

	/** A server on this machine that answers every request with the body and keeps its parameters. **/
	private static HttpServer serve(String answer, List<Set<String>> sent) throws IOException {
		// Binding the loopback address to port 0 lets the system pick a free port, which is read
		// back for useProxyPort.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Every request must carry a query string, or getRawQuery gives null; the always-sent
			// locale makes sure of that. The raw query keeps its encoding, so a space arrives as
			// %20.
			sent.add(new HashSet<String>(Arrays.asList(exchange.getRequestURI().getRawQuery().split("&"))));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		AppTestSupport.useProxyPort(server.getAddress().getPort());
		return server;
	}

	@Test
	public void aBodyThatIsNotJsonEndsInFailure() throws Exception {
		// A 200 answer whose body is HTML still fails with no response, and finally stops the
		// server whatever the asserts do.
		HttpServer server = serve("<html>Bad gateway</html>", new ArrayList<Set<String>>());
		try {
			Answer<PlaceListResponseModel> answer = new Answer<PlaceListResponseModel>();
			service.requestMap(answer);
			assertNull(answer.await());
			assertTrue(answer.error != null);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void sendsOnlyGivenParametersAndAlwaysALocale() throws Exception {
		List<Set<String>> sent = Collections.synchronizedList(new ArrayList<Set<String>>());
		HttpServer server = serve("{\"success\":true}", sent);
		try {
			// requestPlaces with no arguments sends only the default language as locale, every
			// given argument is sent, and requestPlace sends its id even when it is 0.
			String locale = "locale=" + Locale.getDefault().getLanguage();
			Answer<PlaceListResponseModel> none = new Answer<PlaceListResponseModel>();
			service.requestPlaces(none);
			none.await();
			assertEquals(Collections.singleton(locale), sent.get(0));
			Answer<PlaceListResponseModel> all = new Answer<PlaceListResponseModel>();
			service.requestPlaces(all, "ru", 2, 5, 3, "old town", false);
			all.await();
			assertEquals(new HashSet<String>(Arrays.asList("locale=ru", "page=2", "perpage=5", "category=3", "query=old%20town")), sent.get(1));
			Answer<PlaceResponseModel> place = new Answer<PlaceResponseModel>();
			service.requestPlace(place, 0);
			place.await();
			assertEquals(new HashSet<String>(Arrays.asList("id=0", locale)), sent.get(2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cachesCategoriesOnlyAfterASuccess() throws Exception {
		WebService fresh = AppTestSupport.newWebService();

		// A failure reaches only the default alert, and leaves nothing cached.
		TravelPlacesApplication.setMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
		AppTestSupport.useNoBackend();
		fresh.requestCategories(new Answer<CategoryListResponseModel>());
		AppTestSupport.nextAlertDialog(null);
		TravelPlacesApplication.setMainActivity(null);

		AppTestSupport.startBackend();
		Answer<CategoryListResponseModel> fetched = new Answer<CategoryListResponseModel>();
		fresh.requestCategories(fetched);
		// The first successful fetch answers later, so done is still false right after the call.
		assertFalse(fetched.done);
		assertEquals(4, fetched.await().getCategoryList().size());

		AppTestSupport.useNoBackend();
		Answer<CategoryListResponseModel> cached = new Answer<CategoryListResponseModel>();
		fresh.requestCategories(cached);
		// With no backend the cached list comes back during the call itself, so done is already
		// true and the list equals the fetched one.
		assertTrue(cached.done);
		assertEquals(fetched.response.getCategoryList(), cached.response.getCategoryList());
		// The backend is started again before the test ends.
		AppTestSupport.startBackend();
	}
}
