package com.solreza.sunshinelife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.MainFragmentActivity;

import com.solreza.sunshinelife.util.MyApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Shared by the tests and the start: the backend stand-in in-process, the device's position, and
 * waiting on the paused main looper for the request threads' callbacks.
 */
public final class TestSupport {

	/** The point the stand-in's distances are measured from, and its city. */
	public static final double LNG = 54.372, LAT = 43.2321;
	public static final String CITY = "阳光城";
	/** The user the stand-in's seed holds. */
	public static final String PHONE = "13800000000", PASSWORD = "123456";

	/**
	 * One server per JVM; backend() replaces it for each test.
	 */
	private static BackendServer server;

	/** A fresh stand-in (fresh store) for each test, which the proxy setting points at. */
	public static BackendServer backend() throws Exception {
		// The old server is stopped so its store cannot answer the new test.
		if (server != null) {
			server.stop();
		}
		// Port 0 takes any free port, which is read back from server.port.
		server = BackendServer.start(0);
		// The app's plain HTTP requests go through this proxy, so they reach the local server
		// whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port));
		return server;
	}

	/** From now on the stand-in answers this action with this body, as a server might. */
	public static HttpContext answer(BackendServer backend, String action, String body) {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// HttpServer hands a request to the context with the longest matching path, so this exact
		// path wins over broader ones; answering the same action twice throws, since the path is
		// then taken.
		return backend.server.createContext("/SunnyLifeInterface/personHandler!" + action + ".action", exchange -> {
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	/** The device reports its GPS position at the seeded point, and its geocoder the city. */
	public static void device() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// The app's own Geocoder instance is read by reflection, so its shadow answers the app's
		// lookups.
		Field field = MyApplication.class.getDeclaredField("geocoder");
		field.setAccessible(true);
		Address address = new Address(Locale.CHINA);
		address.setLocality(CITY);
		shadowOf((Geocoder) field.get(app)).setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(LNG);
		location.setLatitude(LAT);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling delivers the location to listeners on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, so that callbacks of requests in flight arrive. */
	public static void idle(long millis) throws InterruptedException {
		// Wall time, because the request threads run in real time while the main looper is paused.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets background threads progress between idles.
			Thread.sleep(20);
		}
		// Runs anything posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition met in the last round
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper until no request is in flight, the image loader shows all the pictures it was
	 * asked for, and all their callbacks have arrived. Each test ends with it: a reply or a picture that
	 * came while the next test sets up would run before its application exists.
	 */
	public static void settle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The request threads are named "FinalHttp"; while any is alive, a request is in
				// flight.
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if ("FinalHttp".equals(thread.getName())) {
						return false;
					}
				}
				if (!imagesLoaded()) {
					return false;
				}
				// a load handed to a waiting thread during the last idle has started by now
				Thread.sleep(50);
				// The looper must also be idle: a display posted just now has not run yet.
				return imagesLoaded() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** No thread of the image loader is loading a picture, and none waits to (its displays are then posted). */
	private static boolean imagesLoaded() throws Exception {
		Field field = ImageLoader.class.getDeclaredField("engine");
		field.setAccessible(true);
		Object engine = field.get(ImageLoader.getInstance());
		// An executor that is not a ThreadPoolExecutor, null included, counts as idle.
		for (String name : new String[] { "taskDistributor", "taskExecutor", "taskExecutorForCachedImages" }) {
			field = engine.getClass().getDeclaredField(name);
			field.setAccessible(true);
			Object executor = field.get(engine);
			if (executor instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) executor).getActiveCount() > 0
					|| !((ThreadPoolExecutor) executor).getQueue().isEmpty())) {
				return false;
			}
		}
		return true;
	}

	/** Builds and shows the activity that {@code from} started last (as the phone would), or fails. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call takes one started intent, so two calls need two starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// setup runs create, start and resume, as the phone does.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through LoginActivity as the seeded user; returns the main screen it opens. */
	public static MainFragmentActivity login() throws Exception {
		return login(PHONE, PASSWORD);
	}

	public static MainFragmentActivity login(String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phoneNo)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.login(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login is done once the app reports it; the main screen's start is then
				// checked by next.
				return MyApplication.getInstance().isLogin();
			}
		});
		return next(login, MainFragmentActivity.class);
	}

	/** Runs the main looper until a toast with this text shows; fails after ten seconds. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text of a TextView in the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps what the user sees: the shown view with this text, or its nearest clickable ancestor; fails if none. */
	public static void tap(Activity activity, String label) {
		if (!tap(activity.getWindow().getDecorView(), label)) {
			throw new AssertionError("nothing to tap shows " + label);
		}
	}

	private static boolean tap(View view, String label) {
		// isShown holds only if the view and all its ancestors are visible.
		if (view.isShown() && view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			// The walk ends at the root, whose parent is not a View.
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.isClickable()) {
					// If performClick returns false, the search goes on into the children.
					return v.performClick();
				}
			}
		}
		// Depth first: the first match in child order is tapped.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	/** The user is back on this screen (the one above it closed): it is paused and resumed. */
	public static void resume(Activity activity) {
		// Instrumentation calls the lifecycle methods directly, without going through the
		// activity's controller.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen has finished: the phone pauses, stops and destroys it, so that its onDestroy runs. */
	public static void destroy(Activity activity) {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnDestroy(activity);
	}

	/** Runs the main looper until the ImageView shows a picture loaded from the network (not one of the app's resources) of this width. */
	public static void waitForImage(Activity activity, int id, final int width) throws Exception {
		final ImageView view = (ImageView) activity.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A drawable from a resource has a resource id, so -1 means a loaded bitmap; the
				// width check tells it apart from other loaded pictures.
				return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1
						&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
			}
		});
	}
}
