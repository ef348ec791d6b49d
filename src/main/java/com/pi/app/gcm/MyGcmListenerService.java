/*
 * Handles incoming Firebase push messages and turns printer toner alerts into notifications. A
 * payload with a jsonBody key carrying the SNS toner command is only saved as a lead record in the
 * stored lead list. A Pinpoint payload either shows a plain notification, opens a deep link or
 * URL, or carries a toner alert in its image URL or in a silent JSON body. Each toner alert goes
 * through processLowTonerAlert, which merges saved and fetched lead data and fills the text
 * placeholders. It then calls handlePushNotificationData once per lead to notify, which stores the
 * alert and posts it through sendNotification. messageCounter is reset for each Pinpoint message,
 * counts the notifications posted, and is then added to the endpoint's MessageCounter attribute.
 */
package com.pi.app.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pi.app.print.CSAnalyticsCall;
import com.pi.app.print.CSPrinterSupplies;
import com.pi.app.print.CSPrinterTonerLevelsScreen;
import com.pi.app.print.R;
import com.pi.core.CSGCMInfo;
import com.pi.core.CSMediator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "NotifyListener";

    /**
     * Keys of the per-lead JSON records and of the map passed to handlePushNotificationData.
     */
    private static final String NOTIFICATION_KEY_MESSAGE = "Message";
    private static final String NOTIFICATION_KEY_TITLE = "Title";
    private static final String NOTIFICATION_KEY_CUSTOM_MSG = "CustomMessage";
    private static final String NOTIFICATION_KEY_CUSTOM_TITLE = "CustomTitle";
    private static final String NOTIFICATION_KEY_PRINTERNAME = "PrinterName";
    private static final String NOTIFICATION_KEY_LOWTONER = "LowToner";
    private static final String NOTIFICATION_KEY_MODEL = "Model";
    private static final String NOTIFICATION_KEY_LINK = "Link";
    private static final String NOTIFICATION_KEY_LEVELC = "LevelC";
    private static final String NOTIFICATION_KEY_LEVELM = "LevelM";
    private static final String NOTIFICATION_KEY_LEVELY = "LevelY";
    private static final String NOTIFICATION_KEY_LEVELK = "LevelK";
    private static final String NOTIFICATION_KEY_LEAD_ID = "LeadId";
    private static final String NOTIFICATION_KEY_SERIALNUMBER = "PrinterSerialNumber";
    private static final String NOTIFICATION_KEY_COMMAND = "Command";
    private static final String NOTIFICATION_KEY_PROCESSED = "Processed";

    // Constants used for dms and pinpoint
    private static final String KEY_PINPOINT_NOTIFICATION_TITLE = "pinpoint.notification.title";
    private static final String KEY_PINPOINT_NOTIFICATION_BODY = "pinpoint.notification.body";
    private static final String KEY_SILENTPUSH_PINPOINT = "pinpoint.notification.silentPush";
    private static final String KEY_OPENAPP_PINPOINT = "pinpoint.openApp";
    private static final String KEY_DEEPLINK_PINPOINT = "pinpoint.deeplink";
    private static final String KEY_STATIC_URL_PINPOINT = "pinpoint.url";
    private static final String KEY_IMAGE_URL_PINPOINT = "pinpoint.notification.imageUrl";
    private static final String KEY_PINPOINT_JSONBODY = "pinpoint.jsonBody";
    private static final String KEY_DMS_JSONBODY = "jsonBody";

    /**
     * Values of the Command field, compared case-insensitively; only the generic and SNS values
     * are checked against the command and decide a branch, and the silent-push branch checks for
     * TonerPinpointCommand.
     */
    private static final String TONER_COMMAND_GENERIC_PINPOINT = "TonerPinpointGenericCommand";
    private static final String TONER_COMMAND_PINPOINT = "TonerPinpointCommand";
    private static final String TONER_COMMAND_STD_PINPOINT = "TonerPinpointStdCommand";
    private static final String TONER_COMMAND_SNS = "TonerSNSCommand";

    /**
     * Number of toner notifications posted for the current Pinpoint message: set to 0 when a
     * Pinpoint payload arrives, incremented in handlePushNotificationData, and added to the
     * endpoint counter by processLowTonerAlert.
     */
    private int messageCounter = 0;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Received message = " + data.toString());
        CSMediator.getInstance(this);


        // Check if message contains a json object payload.
        if (data.containsKey(KEY_DMS_JSONBODY)) {
            String message = data.get(KEY_DMS_JSONBODY);
            Log.d(TAG, "JSON data = " + message);
            try {
                JSONObject obj = new JSONObject(message);
                // getString throws JSONException when Command is missing, which ends in the catch
                // below, so a body without a command is ignored.
                if ((obj != null) && obj.getString(NOTIFICATION_KEY_COMMAND).equalsIgnoreCase(TONER_COMMAND_SNS)) //only tonerCommand
                {
                    // The same stored lead list that processLowTonerAlert reads; it is null when
                    // nothing has been saved yet.
                    String dmsLeadData = CSNotificationInfo.getDMSNotificationList();

                    // Saving individual lead data in json format from where it will be retrieved for each lead.
                    Iterator<String> it = obj.keys();
                    String leadid = obj.getString(NOTIFICATION_KEY_LEAD_ID);
                    if (leadid != null) {
                        JSONObject dmsLeadObj;
                        if (dmsLeadData == null) {
                            dmsLeadObj = new JSONObject();
                        } else {
                            dmsLeadObj = new JSONObject(dmsLeadData);
                        }
                        // Every field of the incoming body is copied into the lead record as a
                        // string value.
                        JSONObject dmsObj = new JSONObject();
                        while (it.hasNext()) {
                            String key = it.next();
                            dmsObj.put(key, obj.getString(key));
                        }
                        // A new record starts unprocessed, so the next matching toner alert will
                        // notify for this lead once.
                        dmsObj.put(NOTIFICATION_KEY_PROCESSED, false);
                        // A lead already saved is not overwritten, so a repeated message keeps the
                        // earlier record and its Processed flag.
                        if (!dmsLeadObj.has(leadid)) {
                            dmsLeadObj.put(leadid, dmsObj);
                            CSNotificationInfo.updateDMSNotificationList(dmsLeadObj.toString());
                        }
                    }
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Check if message is a pinpoint push message.
        else if (data.containsKey(KEY_SILENTPUSH_PINPOINT)) {
            // Reset here so that the counter only reflects notifications posted for this message.
            messageCounter = 0;
            // Check if it is a visible (non-silent) notification.
            if (data.get(KEY_SILENTPUSH_PINPOINT).equals("0")) {
                String notifyTitle = data.get(KEY_PINPOINT_NOTIFICATION_TITLE);
                String notifyMessage = data.get(KEY_PINPOINT_NOTIFICATION_BODY);
                // A visible message with openApp and an image URL is a toner alert; without an
                // image URL it becomes a plain notification that opens the supplies screen.
                if (data.containsKey(KEY_OPENAPP_PINPOINT))              /*Notification defined to open application only*/
                {
                    if (data.containsKey(KEY_IMAGE_URL_PINPOINT))    /*data contained in image url*/
                    {
                        String imgUrl = data.get(KEY_IMAGE_URL_PINPOINT);
                        Pattern p;
                        Matcher m;

                        if (imgUrl != null) {
                            try {
                                imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
                                p = Pattern.compile(".*//(.*?)/(.*?)/(.*?)$");
                                m = p.matcher(imgUrl);

                                List<String> tonerData = new ArrayList<>();
                                if (m.find()) {
                                    tonerData.add(m.group(1));
                                    tonerData.add(m.group(2));
                                    tonerData.add(m.group(3));
                                }
                                Log.d(TAG, "toner alert data = " + tonerData);
                                // With no match the list stays empty and no alert is processed.
                                if (tonerData.size() == 3) {
                                    // The first four characters are dropped before the command
                                    // compare; in the example above this leaves
                                    // "TonerPinpointGenericCommand".
                                    String tonerCommand = tonerData.get(0).substring(4);
                                    String titleMessage = tonerData.get(1);
                                    String message = tonerData.get(2);
                                    // Any command other than the generic one is handled as a
                                    // non-generic alert.
                                    boolean isGenericAlert = false;

                                    if ((tonerCommand.equalsIgnoreCase(TONER_COMMAND_GENERIC_PINPOINT))) {
                                        isGenericAlert = true;
                                    }
                                    // The Pinpoint title and body become the shown templates, and
                                    // the URL segments become the custom title and message stored
                                    // with the alert.
                                    processLowTonerAlert(notifyTitle, notifyMessage, titleMessage, message, isGenericAlert);
                                }

                            } catch (UnsupportedEncodingException e) {
                            }
                        }


                    }
                    // Not a low toner message.
                    else {
                        // For now we just put it as a generic message with just the title and message.
                        sendNotification(notifyTitle, notifyMessage, KEY_OPENAPP_PINPOINT, null);
                    }
                } else if (data.containsKey(KEY_DEEPLINK_PINPOINT)) {
                    // The link goes in a Bundle because sendNotification reads the URI from it
                    // under the same key; a visible message with none of the three keys posts
                    // nothing.
                    Bundle b = new Bundle();
                    b.putString(KEY_DEEPLINK_PINPOINT, data.get(KEY_DEEPLINK_PINPOINT));
                    sendNotification(notifyTitle, notifyMessage, KEY_DEEPLINK_PINPOINT, b);
                } else if (data.containsKey(KEY_STATIC_URL_PINPOINT)) {
                    Bundle b = new Bundle();
                    b.putString(KEY_STATIC_URL_PINPOINT, data.get(KEY_STATIC_URL_PINPOINT));
                    sendNotification(notifyTitle, notifyMessage, KEY_STATIC_URL_PINPOINT, b);
                }
            } else {
                // Silent push messages
                String message = data.get(KEY_PINPOINT_JSONBODY);
                Log.d(TAG, "JSON data = " + message);
                try {
                    // A silent push without a JSON body is ignored.
                    if (message == null) {
                        return;
                    }
                    JSONObject obj = new JSONObject(message);
                    // Only the Pinpoint toner command is handled here, always as non-generic, and
                    // the same title and message serve as both template pairs.
                    if ((obj != null) && (obj.getString(NOTIFICATION_KEY_COMMAND).equalsIgnoreCase(TONER_COMMAND_PINPOINT))) {
                        String customTitle = obj.getString(NOTIFICATION_KEY_TITLE);
                        String customMessage = obj.getString(NOTIFICATION_KEY_MESSAGE);
                        boolean isGenericAlert = false;
                        processLowTonerAlert(customTitle, customMessage, customTitle, customMessage, isGenericAlert);
                    }
                } catch (JSONException e) {
                }
            }

        }
    }



    // Processes the low toner alert for every active lead of this endpoint, skipping leads
    // that were already processed. Lead data is saved with a processed flag, and leads that
    // are no longer active are removed from the saved lists.
    private void processLowTonerAlert(String notifyTitle, String notifyMessage, String customTitle, String customMessage, boolean isGenericAlert) {
        // Leads saved by the jsonBody branch or by earlier runs of this method, keyed by lead id.
        String savedNotificationData = CSNotificationInfo.getDMSNotificationList();
        Log.d(TAG, "Saved notifications:" + savedNotificationData);
        try {

            JSONObject obj;
            if (savedNotificationData != null) {
                obj = new JSONObject(savedNotificationData);
            } else {
                obj = new JSONObject();
            }
            EndpointProfile epr = CSAWSPinpointApplication.pinpointManager.getTargetingClient().currentEndpoint();
            String endpointId = epr.getEndpointId();
            // Attribute name mapped to its value list. When this is null nothing is notified and
            // the stored list is left as it was.
            Map<String, java.util.List<String>> attributes = CSAWSPinpointInform.dmsGetEndpointAttributes(epr.getApplicationId(), endpointId);

            if (attributes != null) {
                Log.d(TAG, "Endpoint Attributes:" + attributes.toString());
                Set<Map.Entry<String, List<String>>> attrSet = attributes.entrySet();
                Iterator<Map.Entry<String, List<String>>> it = attrSet.iterator();
                // Tracks the active leads for the campaign flag. A lead is set to false when seen
                // and to true when notified. It is removed when its record exists but is skipped,
                // so only leads with no data can stay false.
                java.util.Map<String, Boolean> leadsProcessed = new java.util.HashMap<>();
                while (it.hasNext()) {
                    Map.Entry<String, List<String>> ent = it.next();
                    String key = ent.getKey();
                    // matches needs the whole key, so Lead1 to Lead8 qualify while Lead9 or Lead10
                    // are ignored.
                    if (key.matches("Lead[1-8]")) {
                        List<String> leadValue = ent.getValue();
                        Log.d(TAG, "Active leads:" + leadValue.toString());
                        for (String leadid : leadValue) {
                            Log.d(TAG, "Lead id:" + leadid);
                            leadsProcessed.put(leadid, false);
                            // A lead missing from the saved list is fetched from DMS and saved
                            // unprocessed; if DMS returns null the lead stays false in
                            // leadsProcessed.
                            if (!obj.has(leadid)) {
                                String dmsJsonData = CSAWSPinpointInform.dmsGetAssetDataForLead(leadid);
                                Log.d(TAG, "Lead info from DMS:" + dmsJsonData);
                                if (dmsJsonData != null) {
                                    JSONObject dmsObj = new JSONObject(dmsJsonData);
                                    if (dmsObj != null) {
                                        dmsObj.put(NOTIFICATION_KEY_PROCESSED, false);
                                        Log.d(TAG, "Lead json info from DMS:" + dmsObj.toString());
                                        obj.put(leadid, dmsObj);
                                    }
                                }
                            }
                            if (obj.has(leadid)) {
                                JSONObject inObj = obj.getJSONObject(leadid);

                                String alertType = inObj.getString(NOTIFICATION_KEY_LOWTONER);
                                // Generic alerts only reach leads whose LowToner is "Generic", and
                                // other alerts only reach the rest. For example, LowToner "Black"
                                // is processed when isGenericAlert is false and skipped when it is
                                // true.
                                boolean toProcess = ((alertType.equalsIgnoreCase("Generic")) && isGenericAlert) || ((!alertType.equalsIgnoreCase("Generic")) && (!isGenericAlert));
                                // Leads already notified are skipped, so a repeated alert does not
                                // post again.
                                toProcess = toProcess && (!inObj.getBoolean(NOTIFICATION_KEY_PROCESSED));
                                if (toProcess) {
                                    String serialNumber = inObj.getString(NOTIFICATION_KEY_SERIALNUMBER);
                                    String model = inObj.getString(NOTIFICATION_KEY_MODEL);
                                    String printerName = inObj.getString(NOTIFICATION_KEY_PRINTERNAME);
                                    String link = inObj.getString(NOTIFICATION_KEY_LINK);
                                    // The link is decoded before it is put into the texts; an
                                    // UnsupportedEncodingException ends in the final catch.
                                    link = URLDecoder.decode(link, "utf-8");
                                    Map<String, String> notificationObject = new HashMap<>();
                                    // Placeholders are replaced in a fixed order. For example,
                                    // "$Ink low on $PrinterName" with LowToner "Black" and printer
                                    // name "Office" becomes "Black low on Office".
                                    String title = notifyTitle.replace("$Ink", alertType);
                                    title = title.replace("$PrinterName", printerName);
                                    title = title.replace("$Model", model);
                                    title = title.replace("$Link", link);
                                    String message = notifyMessage.replace("$Ink", alertType);
                                    message = message.replace("$PrinterName", printerName);
                                    message = message.replace("$Model", model);
                                    message = message.replace("$Link", link);

                                    // Custom title and message variables.
                                    String customXTitle = customTitle.replace("$Ink", alertType);
                                    customXTitle = customXTitle.replace("$PrinterName", printerName);
                                    customXTitle = customXTitle.replace("$Model", model);
                                    customXTitle = customXTitle.replace("$Link", link);
                                    String customYMessage = customMessage.replace("$Ink", alertType);
                                    customYMessage = customYMessage.replace("$PrinterName", printerName);
                                    customYMessage = customYMessage.replace("$Model", model);
                                    customYMessage = customYMessage.replace("$Link", link);

                                    // Title and Message are what the notification shows.
                                    // CustomTitle and CustomMessage are stored in the CSGCMInfo
                                    // passed to the toner levels screen.
                                    notificationObject.put("Title", title);
                                    notificationObject.put("Message", message);
                                    notificationObject.put("CustomTitle", customXTitle);
                                    notificationObject.put("CustomMessage", customYMessage);
                                    notificationObject.put(NOTIFICATION_KEY_LEAD_ID, leadid);
                                    notificationObject.put(NOTIFICATION_KEY_LINK, link);
                                    notificationObject.put(NOTIFICATION_KEY_LOWTONER, alertType);
                                    notificationObject.put(NOTIFICATION_KEY_MODEL, model);
                                    notificationObject.put(NOTIFICATION_KEY_SERIALNUMBER, serialNumber);
                                    // Levels are optional. The first missing one throws, so it and
                                    // every later level are left out, and
                                    // handlePushNotificationData treats each absent level as 0.
                                    try {
                                        notificationObject.put(NOTIFICATION_KEY_LEVELC, inObj.getString(NOTIFICATION_KEY_LEVELC));
                                        notificationObject.put(NOTIFICATION_KEY_LEVELM, inObj.getString(NOTIFICATION_KEY_LEVELM));
                                        notificationObject.put(NOTIFICATION_KEY_LEVELY, inObj.getString(NOTIFICATION_KEY_LEVELY));
                                        notificationObject.put(NOTIFICATION_KEY_LEVELK, inObj.getString(NOTIFICATION_KEY_LEVELK));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // This posts the notification and increments messageCounter.
                                    handlePushNotificationData(notificationObject);

                                    // The flag is written back into the saved list at the end, so
                                    // later alerts of the same type skip this lead.
                                    inObj.put(NOTIFICATION_KEY_PROCESSED, true);
                                    leadsProcessed.put(leadid, true);
                                    obj.put(leadid, inObj);
                                    Log.d(TAG, "Lead processed:" + leadid);
                                } else {
                                    // Skipped leads are dropped so they do not stop the campaign
                                    // flag from being set.
                                    leadsProcessed.remove(leadid);
                                }
                            }

                        }
                    }
                }

                // Update counter of messages received.

                Iterator<Map.Entry<String, List<String>>> it1 = attrSet.iterator();
                // Adds this run's count to the first value of the MessageCounter attribute, which
                // is matched case-insensitively. For example, a stored "5" and two notifications
                // send 7, and with no attribute 2 is sent. A non-numeric value throws
                // NumberFormatException, which is caught at the end, and then the lead list below
                // is not saved.
                boolean found = false;
                while (it1.hasNext()) {
                    Map.Entry<String, List<String>> ent1 = it1.next();
                    String key = ent1.getKey();
                    if (key.equalsIgnoreCase("MessageCounter")) {
                        List<String> counterValue = ent1.getValue();
                        CSAWSPinpointInform.pinpointUpdateMessageCounter(Integer.parseInt(counterValue.get(0)) + messageCounter);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    CSAWSPinpointInform.pinpointUpdateMessageCounter(messageCounter);
                }

                // Remove the inactive leads before storing.
                Iterator<String> leadid_it = obj.keys();
                List<String> inactiveLeads = new ArrayList<>();

                while (leadid_it.hasNext()) {
                    boolean found_active = false;
                    String leadid = leadid_it.next();
                    Log.d(TAG, "Saved Lead id:" + leadid);
                    it1 = attrSet.iterator();
                    while (it1.hasNext()) {
                        Map.Entry<String, List<String>> ent1 = it1.next();
                        String key = ent1.getKey();
                        if ((key.matches("Lead[1-8]"))) {
                            List<String> activeLeads = ent1.getValue();
                            if (activeLeads.contains(leadid)) {
                                found_active = true;
                                break;
                            }
                        }
                    }
                    if (!found_active) {
                        leadid_it.remove();
                        inactiveLeads.add(leadid);
                    }
                }

                Log.d(TAG, "Updated notifications list:" + obj.toString());
                // Stores the processed flags, the newly fetched leads and the removals together.
                CSNotificationInfo.updateDMSNotificationList(obj.toString());
                if (!inactiveLeads.isEmpty()) {
                    removeNotificationData(inactiveLeads);
                }

                // This is true only if at least one lead was tracked and none is still false. For
                // example, lead A notified and lead B skipped gives true. A lead with no DMS data,
                // or no active leads at all, gives false.
                boolean alertsProcessed = (!leadsProcessed.isEmpty()) && (!(leadsProcessed.containsValue(false)));
                Log.d(TAG, "Leads processed -" + alertsProcessed);
                // Update campaign triggered flag on pinpoint.
                if (alertsProcessed) {
                    // The campaign flag is updated off this thread; isGenericAlert can be read
                    // here because the parameter is never reassigned.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isGenericAlert) {
                                CSAWSPinpointInform.dmsUpdateCampaignTriggered(getApplicationContext(), true);
                            } else {
                                CSAWSPinpointInform.dmsUpdateCampaignTriggered(getApplicationContext(), false);
                            }
                        }
                    }).start();
                }
            } else {
                Log.d(TAG, "Endpoint Attributes returned null");
            }
        }
        catch (JSONException e) {
            // Any exception stops the method, and the stored list is only rewritten if the write
            // above was reached.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the given lead ids from the stored notification list that handlePushNotificationData
     * fills, then saves the list together with its new entry count; nothing happens when that list
     * has not been stored.
     */
    private void removeNotificationData(List<String> inactiveLeadList) {
        try {
            String savedNotificationData = CSNotificationInfo.getNotificationList();
            if (savedNotificationData != null) {
                JSONObject obj = new JSONObject(savedNotificationData);
                Iterator<String> it = inactiveLeadList.iterator();
                while (it.hasNext()) {
                    obj.remove(it.next());
                }
                CSNotificationInfo.updateNotificationList(obj.toString(), obj.length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless the map has both a lead id and a link. Otherwise it logs a screen view,
     * stores the alert under the lead id and posts a notification that opens the toner levels
     * screen.
     */
    private void handlePushNotificationData(Map<String, String> message) {
        Log.d(TAG, "handlePushNotificationData = " + message.toString());

        String link = message.get(NOTIFICATION_KEY_LINK);
        String customMessage = message.get(NOTIFICATION_KEY_MESSAGE);
        String leadId = message.get(NOTIFICATION_KEY_LEAD_ID);
        String title = message.get(NOTIFICATION_KEY_TITLE);


        if ((leadId != null) && (link != null)) {
            // Obtain the shared Tracker instance.
            CSAnalyticsCall application = (CSAnalyticsCall) getApplication();
            Tracker mTracker = application.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
            mTracker.setScreenName("Notification_received");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            try {
                CSGCMInfo nInfo = new CSGCMInfo();
                nInfo.setCampaignID(leadId);
                nInfo.setLink(link);
                nInfo.setLowToner(message.get(NOTIFICATION_KEY_LOWTONER));
                // LowToner is always set by processLowTonerAlert; "Generic", in any case, marks
                // the info as a generic alert.
                if (message.get(NOTIFICATION_KEY_LOWTONER).equalsIgnoreCase("Generic")) {
                    nInfo.setGenericAlert(true);
                }

                // The stored info keeps the custom texts, while the notification itself shows the
                // Title and Message values read above.
                nInfo.setMessage(message.get(NOTIFICATION_KEY_CUSTOM_MSG));
                nInfo.setTitle(message.get(NOTIFICATION_KEY_CUSTOM_TITLE));
                nInfo.setModel(message.get(NOTIFICATION_KEY_MODEL));
                nInfo.setSerialNumber(message.get(NOTIFICATION_KEY_SERIALNUMBER));
                int C = 0, Y = 0, M = 0, K = 0;
                String LevelC = message.get(NOTIFICATION_KEY_LEVELC);
                String LevelY = message.get(NOTIFICATION_KEY_LEVELY);
                String LevelM = message.get(NOTIFICATION_KEY_LEVELM);
                String LevelK = message.get(NOTIFICATION_KEY_LEVELK);

                // A missing level stays 0; a non-numeric one throws NumberFormatException, which
                // the generic catch takes, so nothing is stored or posted.
                if (LevelC != null) {
                    C = Integer.parseInt(LevelC);
                }
                if (LevelY != null) {
                    Y = Integer.parseInt(LevelY);
                }
                if (LevelM != null) {
                    M = Integer.parseInt(LevelM);
                }
                if (LevelK != null) {
                    K = Integer.parseInt(LevelK);
                }

                nInfo.setTonerBlack(K);
                nInfo.setTonerCyan(C);
                nInfo.setTonerMagenta(M);
                nInfo.setTonerYellow(Y);

                String notificationData = CSNotificationInfo.getNotificationList();
                Gson serializer = new Gson();
                // The info is stored as a JSON string value under the lead id, so a new alert for
                // the same lead replaces the old one. The count passed along is the number of
                // leads in the list.
                String jsonInString = serializer.toJson(nInfo);
                JSONObject obj;
                if (notificationData == null) {
                    obj = new JSONObject();
                } else {
                    obj = new JSONObject(notificationData);
                }
                obj.put(leadId, jsonInString);
                CSNotificationInfo.updateNotificationList(obj.toString(), obj.length());

                Bundle b = new Bundle();
                // putSerializable requires CSGCMInfo to be Serializable. The bundle makes
                // sendNotification open the toner levels screen with this info.
                b.putSerializable("NotificationInfo", nInfo);
                sendNotification(title, customMessage, KEY_OPENAPP_PINPOINT, b);
                // Counted only after the notification was posted without an exception.
                messageCounter++;
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create and show a custom push notification.
     */
    private void sendNotification(String title, String customMessage, String key, Bundle bundle) {
        // Builds the tap action from key: open-app goes to the toner levels screen when a bundle
        // is given and to the supplies screen otherwise, while deep-link and URL keys read the
        // address from the bundle. Any other key leaves the PendingIntent null.
        PendingIntent pendingIntent = null;
        Intent intent;
        // The time cast to int gives each call its own request code, so FLAG_UPDATE_CURRENT does
        // not rewrite the extras of an earlier notification's intent.
        int requestID = (int) System.currentTimeMillis();
        // 0 is NotificationCompat.PRIORITY_DEFAULT, which the deep-link and URL cases keep.
        int pri = 0;
        if (key.equalsIgnoreCase(KEY_OPENAPP_PINPOINT)) {
            if (bundle != null) {
                intent = new Intent(this, CSPrinterTonerLevelsScreen.class);
                intent.putExtras(bundle);
            } else {
                intent = new Intent(this, CSPrinterSupplies.class);
            }
            pri = NotificationCompat.PRIORITY_HIGH;

            Intent newIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // The app's launch activity sits under the target, so Back from the opened screen
            // returns into the app.
            pendingIntent = PendingIntent.getActivities(this, requestID, new Intent[]{newIntent, intent}, PendingIntent.FLAG_UPDATE_CURRENT);

        } else if (key.equalsIgnoreCase(KEY_DEEPLINK_PINPOINT)) {
            // A bundle is required here; the callers always pass one for this key.
            intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(bundle.getString(KEY_DEEPLINK_PINPOINT))
            );
            Intent newIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

            pendingIntent = PendingIntent.getActivities(this, requestID, new Intent[]{newIntent, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (key.equalsIgnoreCase(KEY_STATIC_URL_PINPOINT)) {
            intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(bundle.getString(KEY_STATIC_URL_PINPOINT))
            );
            // The URL opens alone and the intent can only be used once.
            pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT);

        }


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_logo)
                .setContentTitle(title)
                .setContentText(customMessage)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(customMessage))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(pri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A new id for each notification means that alerts for several leads show side by side
        // instead of replacing each other.
        int requestCode = (int) System.currentTimeMillis();
        notificationManager.notify(requestCode, notificationBuilder.build());
    }
}
