// The start: does the host's part under Robolectric. Launches the launcher activity, or
// CSAppLauncher with a share (SEND) or open (VIEW) intent of a file, takes the user's steps and
// prints after each the foreground activity, its texts and dialogs, and saves a PNG of the screen.
// Run: mvn test -Dtest=StartApp [-Dapp.wifi=127.0.0.x] [-Dapp.file=F -Dapp.type=MIME -Dapp.action=send|view] [-Dapp.camera=FORMAT:TEXT or IMAGE]
//   [-Dapp.account=NAME@example.com] [-Dapp.deviceid=ID] [-Dapp.steps="tap:ID or TEXT;long:ID or TEXT;type:ID=TEXT;menu:TITLE;js:INTERFACE.METHOD;web;pull:ID;
//   push:KEY=VALUE|KEY=VALUE;c2dm:RECEIVE;notification:TITLE;back;wait:MS"]
package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.pi.app.print.gcp.common.CSGCPCommonFunctions;

import host.camera.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost();
		String file = System.getProperty("app.file", "");
		Intent intent = null;
		if (!file.isEmpty()) {
			Uri uri = Uri.fromFile(new File(file).getAbsoluteFile());
			String type = System.getProperty("app.type", "image/jpeg");
			if ("view".equals(System.getProperty("app.action", "send"))) {
				intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
			} else {
				intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
			}
			intent.setClassName("com.pi.app.print", "com.pi.app.print.CSAppLauncher");
		}
		File out = new File(System.getProperty("app.out", "target/screens"));
		host.wifi(System.getProperty("app.wifi"));
		if (System.getProperty("app.camera") != null)
			CameraStandIn.show(System.getProperty("app.camera"));
		// what a phone has: its id and, if given, a Google account, which Google sign-in signs in with
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(System.getProperty("app.deviceid", "358240051111110"));
		String account = System.getProperty("app.account");
		if (account != null)
			shadowOf(AccountManager.get(context)).addAccount(new Account(account, "com.google"));
		host.launch(intent);
		// a new install: Firebase hands the app its first token
		host.firebase("INSTANCE_ID_EVENT", new HashMap<String, String>());
		show(host, out, 0, "start");
		String[] steps = System.getProperty("app.steps", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i].trim();
			if (step.isEmpty())
				continue;
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			if (step.startsWith("tap:"))
				host.tap(arg);
			else if (step.startsWith("long:"))
				host.longPress(arg);
			else if (step.startsWith("type:"))
				host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			else if (step.startsWith("menu:"))
				host.menu(arg);
			else if (step.equals("web"))
				host.web();
			else if (step.startsWith("js:"))
				host.js(arg);
			else if (step.startsWith("pull:"))
				host.pull(arg);
			else if (step.startsWith("push:"))
				host.firebase("MESSAGING_EVENT", data(arg));
			else if (step.startsWith("c2dm:"))
				host.c2dm(arg, "notification", CSGCPCommonFunctions.getPrinterId(context));
			else if (step.startsWith("notification:"))
				host.notification(arg);
			else if (step.equals("back"))
				host.back();
			else if (step.startsWith("wait:"))
				host.settle(Long.parseLong(arg), Long.parseLong(arg) + 60000);
			else
				throw new IllegalArgumentException("unknown step " + step);
			show(host, out, i + 1, step);
		}
	}

	/** KEY=VALUE pairs separated by |. */
	static Map<String, String> data(String pairs) {
		Map<String, String> data = new HashMap<String, String>();
		for (String pair : pairs.split("\\|"))
			data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return data;
	}

	static void show(AppHost host, File out, int n, String step) throws Exception {
		System.out.println("== step " + n + ": " + step);
		System.out.print(host.describe());
		if (host.top() != null)
			System.out.println("screen: " + host.savePng(new File(out, "step-" + n + ".png")));
	}
}
