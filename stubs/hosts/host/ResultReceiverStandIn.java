// The platform's ResultReceiver as it is (Robolectric's shadow calls the receiver at once on the
// sender's thread): a result goes to the receiver's handler, if it has one.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ResultReceiver.class)
public class ResultReceiverStandIn {

	@RealObject
	private ResultReceiver receiver;

	@Implementation
	protected void send(int resultCode, Bundle resultData) {
		reflector(Platform.class, receiver).send(resultCode, resultData);
	}

	@ForType(ResultReceiver.class)
	interface Platform {
		@Direct
		void send(int resultCode, Bundle resultData);
	}
}
