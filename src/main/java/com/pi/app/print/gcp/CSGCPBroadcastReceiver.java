/*
 * Reacts to incoming c2dm messages by logging the message's extras and starting a background task
 * that fetches the pending print jobs. Each fetched job is launched as its own CSAppLauncher
 * activity. The job travels as an extra, and the launching intent carries the same action as the
 * received intent. Processing continues off the receiver's thread until the fetched queue is
 * drained.
 */
package com.pi.app.print.gcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pi.app.print.CSAppLauncher;
import com.pi.app.print.gcp.common.CSGCPCommonFunctions;
import com.pi.app.print.gcp.common.CSGCPJobData;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CSGCPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        CSGCPCommonFunctions.log("CSGCPBroadcastReceiver:onReceive Called");
        // Only the c2dm RECEIVE action is handled; any other action reaches this receiver and is
        // ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handlec2dmMessage(context, intent);
        }
    }

    class CSFetchGCPJobsAsyntask extends AsyncTask<String, String, Integer> {

        Context _context = null;
        String _intentAction = "";

        public CSFetchGCPJobsAsyntask(Context context, String intentAction) {
            _context = context;
            _intentAction = intentAction;
        }

        @Override
        protected Integer doInBackground(String... param) {
            return fetchJobs();
        }

        private int fetchJobs() {
            try {
                ConcurrentLinkedQueue<CSGCPJobData> gcpJobs = CSGCPCommonFunctions.fetchJobs(_context);
                // Jobs are removed one at a time until the queue is empty, so the loop guard keeps
                // remove() from hitting an empty queue.
                while (!gcpJobs.isEmpty()) {
                    CSGCPJobData jobData = gcpJobs.remove();
                    Intent csJobIntent = new Intent(_context, CSAppLauncher.class);
                    csJobIntent.setAction(_intentAction);
                    // An activity started from a non-Activity context needs this flag, or
                    // startActivity refuses the launch.
                    csJobIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CSGCPCommonFunctions.log("Intent Created For FileJobID: " + jobData.getFileJobID() + ", FileURL: " + jobData.getFileURL());
                    // The job object travels as a Serializable extra under the key "CSGCPJobData".
                    csJobIntent.putExtra("CSGCPJobData", jobData);
                    _context.startActivity(csJobIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }


    /**
     * Logs the received notification and starts fetching the pending GCP jobs
     * in the background; each fetched job is handed to the app launcher.
     *
     * @param context Receiver context
     * @param intent  Received c2dm intent
     */

    private void handlec2dmMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String funcName = "handlec2dmMessage(): ";
        CSGCPCommonFunctions.log(funcName + "bundle size is " + extras.size());
        String printerID = intent.getExtras().getString("notification");
        CSGCPCommonFunctions.log(funcName + "printer id:" + printerID);
        CSFetchGCPJobsAsyntask fetchGcpJobs = new CSFetchGCPJobsAsyntask(context, intent.getAction());
        fetchGcpJobs.execute();
    }
}
