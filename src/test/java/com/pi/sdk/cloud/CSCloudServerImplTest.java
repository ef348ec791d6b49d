/*
 * Drives the cloud client's static calls against a local ConversionServer that is started before
 * each test, so every expected value comes from that server's fixed replies. One test runs a whole
 * conversion session: it opens the session, uploads a generated PNG as an MTOM body, transforms it
 * to JPG, downloads the page and closes the session. It then checks that a closed job ID is
 * answered with error code 1. The other test opens a session and walks through the account
 * replies: refused registration, subscriptions, products, a refused receipt, job accounting and a
 * cloud-printer register, look-up and unregister round trip.
 */
package com.pi.sdk.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pi.core.CSInAppPurchaseProductInfo;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionInfo;
import com.pi.sdk.cloud.common.CSCloudConnectionResponse;
import com.pi.sdk.cloud.common.CSInAppPurchaseProductsResponse;
import com.pi.sdk.cloud.common.CSTransformDocumentResponse;
import com.pi.sdk.cloud.common.GCPRegistrationData;

import host.cloud.ConversionServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

/** The client's parsing of each reply form of the conversion server. */
@RunWith(RobolectricTestRunner.class)
public class CSCloudServerImplTest {

	@Before
	public void start() throws Exception {
		// The server must be listening before any client call, since each test begins by talking
		// to it.
		ConversionServer.start();
		// The mediator singleton is built from the Robolectric application before the client is
		// used.
		CSMediator.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void sessionUploadTransformDownloadClose() throws Exception {
		CSCloudConnectionResponse connection = CSCloudServerImpl.createCloudConnectionV4(1, "page.png", "1.0", "android_FileExplorer");
		assertEquals(0, connection.getErrorCode());
		// The job ID from this reply is passed to every later call of the session; error code 0 is
		// the success reply.
		String jobID = connection.getJobID();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40x30 image, encoded in memory, is enough content for a one-page conversion.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", png);
		CSHttpBuffer request = CSPooledResources.getCloudRequestBuffer();
		// The header is written first because its returned length gives the offset where the PNG
		// goes and, after it, the footer.
		int length = CSCloudServerImpl.writeSendDataMTOMHeader(jobID, 1, request._data, 0);
		System.arraycopy(png.toByteArray(), 0, request._data, length, png.size());
		// The buffer's length must cover all three parts: header, PNG bytes, and the footer
		// written at offset header plus PNG size.
		request._length = length + png.size() + CSCloudServerImpl.writeSendDataMTOMFooter(jobID, 1, request._data, length + png.size());
		assertEquals(0, CSCloudServerImpl.sendDataMTOM(jobID, 1, request));

		CSTransformDocumentResponse transform = CSCloudServerImpl.transformDocument(jobID, "JPG");
		assertEquals(0, transform.getErrorCode());
		assertEquals(1, transform.getNumberOfPages());
		// The page size the transform reports is used as the download length and checked against
		// the bytes received.
		int size = transform.getSizeOfPages()[0];
		CSHttpBuffer page = CSCloudServerImpl.getDataMTOM(jobID, 0, size, 1);
		assertEquals(size, page._length);
		// The page must begin with 0xFF and end with 0xD9, as a JPEG's start and end markers do.
		assertEquals((byte) 0xFF, page._data[page._offset]);
		assertEquals((byte) 0xD9, page._data[page._offset + size - 1]);
		assertEquals(0, CSCloudServerImpl.getDataMTOM(jobID, 0, size, 2)._length);
		assertEquals(0, CSCloudServerImpl.closeSession(jobID));
		// Failures come as codes: a closed session is unknown
		assertEquals(1, CSCloudServerImpl.closeSession(jobID));
		// Any call on the job after the close fails with code 1, not only a second close.
		assertEquals(1, CSCloudServerImpl.transformDocument(jobID, "JPG").getErrorCode());
	}

	@Test
	public void accountReplies() throws Exception {
		// Registration is refused, subscriptions are unpaid, a receipt is refused
		assertEquals(1, CSCloudServerImpl.sendUserRegistrationToCloudServer("someone@example.com", "1.0").getErrorCode());
		// A fresh session supplies the job ID that the account calls below need.
		String jobID = CSCloudServerImpl.initialiseSessionV3().getJobID();
		Vector<CSSubscriptionInfo> subscriptions = CSCloudServerImpl.checkSubscriptionValidity("AndroidEmulator", jobID, "h", 10, 0, "1.0").getSubscriptionInfoList();
		assertEquals(2, subscriptions.size());
		assertEquals("MS Office", subscriptions.get(0).getServiceName());
		assertEquals(CSSubscriptionInfo.SUBSCRIPTION_EXPIRED, subscriptions.get(1).getStatus());
		// The expiry date has date and time parts with a T between them and no zone suffix.
		assertTrue(subscriptions.get(1).getExpiryDate().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
		Vector<CSInAppPurchaseProductInfo> products = CSCloudServerImpl.getInAppPurchaseProducts(jobID, "h", 10, 0, "1.0", "MS Office").getCSInAppPurchaseProductsInfoVector();
		assertEquals(2, products.size());
		assertEquals("pi_office_dys365", products.get(1).getProductID());
		assertEquals("365", products.get(1).getDays());
		assertEquals("$14.99", products.get(1).getPrice());
		// A service with no products is answered by error code 1 and a message, not by an empty
		// list.
		CSInAppPurchaseProductsResponse none = CSCloudServerImpl.getInAppPurchaseProducts(jobID, "h", 10, 0, "1.0", "Other");
		assertEquals(1, none.getErrorCode());
		assertEquals("No products for this service.", none.getErrorMessage());
		assertEquals(1, CSCloudServerImpl.sendTransactionReceipt("AndroidEmulator", jobID, "h", 10, 0, "1.0", "SignatureData:{}Signature:x").getErrorCode());

		// Job accounting and cloud-printer registrations are kept as sent
		assertEquals(0, CSCloudServerImpl.sendJobAccountingDataV3(jobID, 3, "Pi Laser 100", "AndroidEmulator", 10, 0));
		// The accounting list is static and can hold records from earlier calls, so the last entry
		// is the one this call added.
		assertEquals("Pi Laser 100", ConversionServer.accounting.get(ConversionServer.accounting.size() - 1).get("PrinterModel"));
		GCPRegistrationData registration = new GCPRegistrationData();
		registration._C2DMRegId = "reg";
		registration._deviceId = "device-1";
		registration._printerId = "printer";
		registration._printerName = "Phone printer";
		registration._proxyId = "proxy";
		registration._sharedAccount = "a@example.com";
		assertEquals(0, CSCloudServerImpl.registerGCP(jobID, "h", registration, "1.0", 10));
		// The look-up is by device ID alone, and it returns the fields given at registration.
		GCPRegistrationData stored = CSCloudServerImpl.getGCPRegistrationData(jobID, "h", "device-1");
		assertEquals(0, stored.status);
		assertEquals("Phone printer", stored._printerName);
		assertEquals("a@example.com", stored._sharedAccount);
		assertEquals(0, CSCloudServerImpl.unregisterGCP(jobID, "h", "device-1"));
		// After unregistering, the same look-up returns status 1 with the fields unset.
		assertEquals(1, CSCloudServerImpl.getGCPRegistrationData(jobID, "h", "device-1").status);
		assertNull(CSCloudServerImpl.getGCPRegistrationData(jobID, "h", "device-1")._printerName);
		// The session is closed, and its result is not checked.
		CSCloudServerImpl.closeSession(jobID);
	}
}
