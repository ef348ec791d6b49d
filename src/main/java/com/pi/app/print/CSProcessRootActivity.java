/*
 * Keeps a static queue of job bundles and starts them one at a time. Other code adds bundles with
 * addJob. Each processJobQueue call removes the head and passes it to the input-and-progress
 * screen as the fileParams extra. Any result from that screen, whatever its codes, calls
 * processJobQueue again, so a cancelled or failed job still moves on to the next.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pi.app.common.CSUIUtils;
import com.pi.sdk.cloud.CSPooledResources;

import java.util.Vector;

/*
 * Runs the queued jobs one after another, finishing when the queue is empty.
 */

public class CSProcessRootActivity extends Activity
{
    /**
     * Static, so bundles added before this activity exists are still waiting when it starts;
     * Vector synchronizes each add and remove.
     */
    private static Vector<Bundle> jobQueue = new Vector<Bundle>();
    public static boolean isRunning = false;
    
    private static final int MAIN_RETURN = 1, FILE_PRINT_RETURN = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {	
        super.onCreate(savedInstanceState);

        CSUIUtils.log("RootActivity: onCreate");
        
    	setContentView(R.layout.splash_screen);

        isRunning = true;
        // Skipped when state is restored, so a recreated activity waits for the running child's
        // result instead of starting a second job.
        if (savedInstanceState == null)
            processJobQueue();
    }

    @Override
    public void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        
        CSUIUtils.log("RootActivity: OnNewIntent");
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        CSUIUtils.log("RootActivity: OnResume");
    }

    @Override
    public void onStop()
    {
        CSUIUtils.log("RootActivity: OnStop");
        super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
        CSUIUtils.log("RootActivity: OnDestroy");

        isRunning = false;
        
        super.onDestroy();
    }
    
    public static void addJob(Bundle fileParams)
    {
        jobQueue.add(fileParams);
    }

    void processJobQueue()
    {     
        if (jobQueue.size() == 0)
        {
            finish();
            return;
        }
        
        // The pool is created once, with size 4, before the first job.
        if (!CSPooledResources.isInitialized())
            CSPooledResources.initialize(4);
                            
        // The job leaves the queue before it is launched, so the return pass never starts it
        // twice.
        Bundle fileParams = jobQueue.remove(0);
        Intent processInputAndProgressIntent = new Intent(this, CSProcessInputAndProgressScreen.class);
		processInputAndProgressIntent.putExtra("fileParams", fileParams);         
        
		startActivityForResult(processInputAndProgressIntent, FILE_PRINT_RETURN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        processJobQueue();                
    }

}
