// The start: does the host's part under Robolectric. Launches the launcher activity, or
// CSAppLauncher with a share (SEND) or open (VIEW) intent of a file, takes the user's steps and
// prints after each the foreground activity, its texts and dialogs, and saves a PNG of the screen.
// Run: mvn test -Dtest=StartApp [-Dapp.wifi=127.0.0.x] [-Dapp.file=F -Dapp.type=MIME -Dapp.action=send|view] [-Dapp.steps="tap:ID or TEXT;type:ID=TEXT;menu:TITLE;js:INTERFACE.METHOD;pull:ID;back;wait:MS"]
package host;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
		host.launch(intent);
		show(host, out, 0, "start");
		String[] steps = System.getProperty("app.steps", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i].trim();
			if (step.isEmpty())
				continue;
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			if (step.startsWith("tap:"))
				host.tap(arg);
			else if (step.startsWith("type:"))
				host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			else if (step.startsWith("menu:"))
				host.menu(arg);
			else if (step.startsWith("js:"))
				host.js(arg);
			else if (step.startsWith("pull:"))
				host.pull(arg);
			else if (step.equals("back"))
				host.back();
			else if (step.startsWith("wait:"))
				host.settle(Long.parseLong(arg), Long.parseLong(arg) + 60000);
			else
				throw new IllegalArgumentException("unknown step " + step);
			show(host, out, i + 1, step);
		}
	}

	static void show(AppHost host, File out, int n, String step) throws Exception {
		System.out.println("== step " + n + ": " + step);
		System.out.print(host.describe());
		if (host.top() != null)
			System.out.println("screen: " + host.savePng(new File(out, "step-" + n + ".png")));
	}
}
