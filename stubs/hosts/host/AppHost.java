// Stand-in for the Android host's activity manager under Robolectric: launches the app as the
// manifest declares it, runs the activities and services the app starts, hands results back,
// takes a user's steps and shows the screen as text and as a PNG.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pi.core.CSMediator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class AppHost {

	/** An activity on the back stack, with who started it for which result. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Entry parent;
		int requestCode = -1;
	}

	final List<Entry> stack = new ArrayList<Entry>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	final Context context = RuntimeEnvironment.getApplication();
	int startId = 0;
	Activity first;
	/** The intents the app sent to other apps' activities, in order. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** The app's singletons: they outlive a test in this JVM, where a new process would start without them. */
	static final String[][] SINGLETONS = { { "com.pi.core.CSMediator", "mediator", "_printJinniSharedPreferences" },
			{ "com.pi.core.CSSharedStorageManager", "sharedStorageManager" }, { "com.pi.core.CSSubscriptionsManager", "subscriptionManager" },
			{ "com.pi.core.CSPrinterDisplayListManager", "printerDisplayListManager" }, { "com.pi.core.CSJobStatisticsManager", "csJobStatisticsManager" },
			{ "com.pi.core.CSDMSJobAccountingManager", "csJobStatisticsManager" }, { "com.pi.app.cart.CSSQLDBManager", "instance", "_dbInstance" },
			{ "com.pi.app.cart.PrinterTonerLevelsManager", "_dbInstance" }, { "com.pi.app.cart.CartManager", "_dbInstance" },
			{ "com.pi.app.cart.AmazonLinksManager", "_dbInstance" } };

	/** A new host starts the app as a new process: without the singletons an earlier test left, then as the Application did. */
	public AppHost() {
		try {
			for (String[] s : SINGLETONS)
				for (int i = 1; i < s.length; i++) {
					Field f = Class.forName(s[0]).getDeclaredField(s[i]);
					f.setAccessible(true);
					f.set(null, null);
				}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// a device's shared storage is mounted, and the app keeps its files there by the path /sdcard
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs();
		// granted at install, as the manifest asks
		shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.INTERNET);
		CSMediator.getInstance(context);
	}

	/**
	 * The device's network state: a connected Wi-Fi network with the given IPv4 address (a 127.0.0.x
	 * address keeps the app's /24 printer sweep on this machine), or none when ip is null.
	 */
	public void wifi(String ip) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		if (ip != null) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
			typeName.setAccessible(true);
			typeName.set(info, "WIFI");
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
			shadowOf(cm).setActiveNetworkInfo(info);
			shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
			shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
			shadowOf(wifiInfo).setSSID("\"local\"");
		}
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
	}

	/** Launches the launcher activity the manifest declares, or the given intent. */
	public Activity launch(Intent intent) {
		if (intent == null)
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		start(intent, null, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	void start(Intent intent, Entry parent, int requestCode) {
		ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(context.getPackageManager());
		if (cn == null || !cn.getPackageName().equals(context.getPackageName())) {
			outside.add(intent); // another app's activity (browser, market, share sheet): recorded only
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			intent.setComponent(cn);
			ActivityInfo info = context.getPackageManager().getActivityInfo(cn, 0);
			for (Entry e : stack) {
				if (e.controller.get().getClass() == cls && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE && !e.controller.get().isFinishing()) {
					for (int i = stack.size() - 1; stack.get(i) != e; i--)
						stack.get(i).controller.get().finish();
					finishDone();
					if (!stack.contains(e))
						break; // it finished itself meanwhile: a new one starts
					e.controller.pause().newIntent(intent).resume();
					return;
				}
			}
			Activity current = top();
			if (current != null)
				stack.get(stack.size() - 1).controller.pause();
			Entry entry = new Entry();
			entry.parent = parent;
			entry.requestCode = requestCode;
			entry.controller = Robolectric.buildActivity(cls, intent);
			// one started for a result knows who called it
			if (parent != null && requestCode >= 0)
				shadowOf(entry.controller.get()).setCallingActivity(parent.controller.get().getComponentName());
			if (first == null)
				first = entry.controller.get();
			stack.add(entry);
			entry.controller.setup();
			if (current != null && !current.isFinishing() && stack.size() > 1)
				appVisible(stack.get(stack.size() - 2).controller.stop().get(), false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Destroys finished activities and hands their results to the activities that asked. */
	boolean finishDone() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity a = e.controller.get();
			if (!a.isFinishing())
				continue;
			changed = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			e.controller.pause();
			if (wasTop && !stack.isEmpty()) {
				Entry below = stack.get(stack.size() - 1);
				if (below.controller.get().isFinishing())
					continue;
				appVisible(below.controller.restart().get(), true);
				if (e.parent == below && e.requestCode >= 0)
					shadowOf(below.controller.get()).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				below.controller.resume();
			} else if (e.parent != null && e.requestCode >= 0 && stack.contains(e.parent)) {
				shadowOf(e.parent.controller.get()).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			e.controller.stop().destroy();
		}
		return changed;
	}

	/** Shows or hides a started or stopped activity's window, as the window manager does. */
	static void appVisible(Activity a, boolean visible) {
		if (a.getWindow().getDecorView().getViewRootImpl() != null)
			a.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
	}

	/** Starts what the app asked for since the last look: activities and services. */
	@SuppressWarnings("unchecked")
	boolean follow() {
		boolean changed = false;
		Intent si;
		while ((si = shadowOf((android.app.Application) context).getNextStartedService()) != null) {
			changed = true;
			try {
				ComponentName cn = si.getComponent();
				if ("com.google.android.gsf".equals(si.getPackage()) && si.getAction().endsWith(".REGISTER"))
					c2dm("REGISTRATION", "registration_id", "c2dm-" + UUID.randomUUID());
				else if ("com.google.android.gsf".equals(si.getPackage()))
					c2dm("REGISTRATION", "unregistered", context.getPackageName());
				if (cn == null || !cn.getPackageName().equals(context.getPackageName()))
					continue;
				ServiceController<? extends Service> sc = services.get(cn.getClassName());
				if (sc == null) {
					sc = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), si).create();
					services.put(cn.getClassName(), sc);
				}
				sc.withIntent(si).startCommand(0, ++startId);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// the starts are kept app-wide, so this also finds what the last activity started before it finished
		IntentForResult next;
		while (first != null && (next = shadowOf(first).getNextStartedActivityForResult()) != null) {
			changed = true;
			start(next.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), next.requestCode);
		}
		return finishDone() || changed;
	}

	/**
	 * The services framework's C2DM: its answer to the app's REGISTER (a registration id) and UNREGISTER, and a RECEIVE
	 * push, broadcast to the app's registered receivers and to those its manifest declares.
	 */
	public void c2dm(String action, String extra, String value) throws Exception {
		shadowOf((android.app.Application) context).grantPermissions("com.google.android.c2dm.permission.SEND");
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory(context.getPackageName()).putExtra(extra, value);
		context.sendBroadcast(intent);
		for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(context, intent);
	}

	/** Firebase's part: an event (MESSAGING_EVENT: a message with the data given; INSTANCE_ID_EVENT: a new token) to the app's service for it. */
	public void firebase(String event, Map<String, String> data) {
		Intent intent = new Intent("com.google.firebase." + event).setPackage(context.getPackageName());
		intent.setClassName(context, context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		for (Map.Entry<String, String> e : data.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		context.startService(intent);
		settle();
	}

	/** The notifications the app has posted and not withdrawn. */
	public StatusBarNotification[] notifications() {
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	/** Opens the notification of that title as a user does from the shade; one that cancels itself goes. */
	public void notification(String title) {
		for (StatusBarNotification n : notifications())
			if (title.equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE))) {
				if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(n.getTag(), n.getId());
				// the top of the activities it stacks is the one that shows (a device makes those below only on Back)
				Intent[] stacked = shadowOf(n.getNotification().contentIntent).getSavedIntents();
				launch(stacked[stacked.length - 1]);
				return;
			}
		throw new AssertionError("no notification '" + title + "'\n" + describe());
	}

	/** Runs the main looper and the app's own starts until nothing changes and no background task runs for a while. */
	public void settle() {
		settle(600, 20000);
	}

	public void settle(long quietMs, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (follow() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
				quietSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quietSince > quietMs)
				return;
			sleep(20);
		}
	}

	/** Settles until the condition holds; fails after the timeout. */
	public void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "\n" + describe());
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			follow();
			sleep(20);
		}
		settle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The dialogs on screen: those of an activity that another covers are hidden with it, as on a device. */
	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && (activityOf(d.getContext()) == null || activityOf(d.getContext()) == top()))
				shown.add(d);
		return shown;
	}

	static Activity activityOf(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The windows a user sees, top-most first. */
	List<View> windows() {
		List<View> w = new ArrayList<View>();
		List<Dialog> d = dialogs();
		for (int i = d.size() - 1; i >= 0; i--)
			w.add(d.get(i).getWindow().getDecorView());
		if (popup() != null)
			w.add(popup());
		if (top() != null)
			w.add(top().getWindow().getDecorView());
		return w;
	}

	/** The popup window the foreground activity shows, if any. */
	View popup() {
		PopupWindow p = shadowOf((android.app.Application) context).getLatestPopupWindow();
		return p != null && p.isShowing() && p.getContentView().getContext() == top() ? p.getContentView().getRootView() : null;
	}

	/** Finds a shown view by its id name or, failing that, by its text. */
	public View find(String name) {
		int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
		for (View root : windows()) {
			View v = id != 0 ? root.findViewById(id) : null;
			if (v == null)
				v = findText(root, name);
			if (v != null && v.isShown())
				return v;
		}
		throw new AssertionError("no view '" + name + "' on screen\n" + describe());
	}

	static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps a view; a list or grid item is picked through its adapter view. */
	public void tap(String name) {
		press(name, false);
	}

	/** Presses a view long; a list or grid item through its adapter view. */
	public void longPress(String name) {
		press(name, true);
	}

	/** A finger's tap or long press: it reaches the view that takes it, and a disabled one does nothing with it. */
	void press(String name, boolean longPress) {
		View v = find(name);
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				if (list.isEnabled() && !longPress)
					list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				else if (list.isEnabled() && list.getOnItemLongClickListener() != null)
					list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
				settle();
				return;
			}
		}
		while (!(longPress ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View)
			v = (View) v.getParent();
		if (v.isEnabled() && longPress)
			v.performLongClick();
		else if (v.isEnabled())
			v.performClick();
		settle();
	}

	public void type(String name, String text) {
		((TextView) find(name)).setText(text);
		settle();
	}

	/** Picks an options-menu item of the foreground activity by its title. */
	public void menu(String title) {
		RoboMenu m = new RoboMenu(top());
		top().onCreateOptionsMenu(m);
		top().onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (title.contentEquals(m.getItem(i).getTitle())) {
				top().onOptionsItemSelected(m.getItem(i));
				settle();
				return;
			}
		throw new AssertionError("no menu item '" + title + "'\n" + describe());
	}

	/** Calls a method of a JavaScript interface the page's script would call (the host's WebView runs no script). */
	public void js(String call) throws Exception {
		String name = call.substring(0, call.indexOf('.'));
		for (View root : windows()) {
			WebView web = findWeb(root);
			Object target = web == null ? null : shadowOf(web).getJavascriptInterface(name);
			if (target != null) {
				target.getClass().getMethod(call.substring(call.indexOf('.') + 1)).invoke(target);
				settle();
				return;
			}
		}
		throw new AssertionError("no page with " + name + "\n" + describe());
	}

	/**
	 * Loads the foreground page as a browser would, for the host's WebView loads nothing: fetches its URL,
	 * hands each redirect (also one to an app's own scheme) to the page's WebViewClient and tells it when
	 * the page has finished (also when it could not be reached, as an error page does).
	 */
	public void web() {
		WebView web = null;
		for (View root : windows())
			web = web == null ? findWeb(root) : web;
		WebViewClient client = shadowOf(web).getWebViewClient();
		for (String url = shadowOf(web).getLastLoadedUrl(), next; url != null; url = next) {
			next = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setInstanceFollowRedirects(false);
				if (connection.getResponseCode() / 100 == 3)
					next = URI.create(url).resolve(connection.getHeaderField("Location")).toString();
				connection.disconnect();
			} catch (IOException e) {
				// unreachable: an error page
			}
			if (next == null) {
				client.onPageFinished(web, url);
			} else {
				if (!client.shouldOverrideUrlLoading(web, next))
					web.loadUrl(next);
				next = next.equals(shadowOf(web).getLastLoadedUrl()) ? next : null;
			}
		}
		settle();
	}

	static WebView findWeb(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWeb(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** Back: the top dialog gets the key as a device delivers it (its key listener first), else the activity. */
	public void back() {
		List<Dialog> d = dialogs();
		if (!d.isEmpty()) {
			d.get(d.size() - 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			d.get(d.size() - 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else
			top().onBackPressed();
		settle();
	}

	/** Drags a view down by its height, as a finger pulls a list to refresh it: the touch goes to its window, so the layout that holds the list takes the drag. */
	public void pull(String name) {
		View v = find(name), root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + 1, 0));
		for (int y = 20; y <= v.getHeight(); y += 20)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, at[1] + y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + v.getHeight() + 20, MotionEvent.ACTION_UP, x, at[1] + v.getHeight(), 0));
		// Robolectric runs a view animation to its end without the View.onAnimationEnd call that a
		// device's drawing makes, and the refresh spinner acts on that call
		List<View> animated = new ArrayList<View>();
		animated(root, animated);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		try {
			Method end = View.class.getDeclaredMethod("onAnimationEnd");
			end.setAccessible(true);
			for (View a : animated)
				if (a.getAnimation() == null)
					end.invoke(a);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	static void animated(View v, List<View> found) {
		if (v.getAnimation() != null)
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				animated(((ViewGroup) v).getChildAt(i), found);
	}

	/** The foreground activity, its visible texts, its dialogs and the last toast. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("activity: ").append(top() == null ? "none" : top().getClass().getName()).append('\n');
		if (top() != null) {
			sb.append("  title: ").append(top().getTitle()).append('\n');
			texts(top().getWindow().getDecorView(), sb, "  ");
		}
		if (popup() != null) {
			sb.append("popup:\n");
			texts(popup(), sb, "  ");
		}
		for (Dialog d : dialogs()) {
			sb.append("dialog:\n");
			texts(d.getWindow().getDecorView(), sb, "  ");
		}
		for (StatusBarNotification n : notifications())
			sb.append("notification: ").append(n.getNotification().extras.getString(Notification.EXTRA_TITLE)).append(": ")
					.append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb, String indent) {
		if (!v.isShown())
			return;
		if (v instanceof WebView)
			sb.append(indent).append("[page] ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(' ').append(((WebViewStandIn) shadowOf((WebView) v)).text()).append('\n');
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = v.getId() > 0 ? idName(v) : "";
			sb.append(indent).append(id.isEmpty() ? "" : "[" + id + "] ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb, indent);
	}

	static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	/** Draws the foreground activity and its dialogs into a PNG. */
	public File savePng(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		if (popup() != null)
			popup().draw(canvas);
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate(Math.max(0, (w - dv.getWidth()) / 2), Math.max(0, (h - dv.getHeight()) / 2));
			dv.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Idles the main looper once; for callers that post work themselves. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
