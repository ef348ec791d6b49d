/*
 * Shows ink or toner levels for one printer as horizontal bars and lets the user add each color's
 * supply to a shared cart. The printer data comes from the launching intent, either as a
 * serialized model under "printerInfo" or as a notification payload whose serial number is looked
 * up through PrinterTonerLevelsManager. The color type picks a mono, tri-color or CMYK layout, and
 * the matching setUp method runs three steps in order: scale the bar widths from the screen width,
 * draw the levels and restore toggle states from the cart, then attach the toggle listeners. The
 * order matters because each draw method uses a border's already scaled width as the 100% width,
 * and it is also where the toggle buttons are looked up before listeners are attached. Every
 * toggle writes its color code and ASIN flag into one shared CartModel before adding or removing
 * it, and updateCart then refreshes the item count and the cart buttons.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.cart.CartManager;
import com.pi.app.cart.CartModel;
import com.pi.app.cart.PrinterTonerLevelsManager;
import com.pi.app.cart.PrinterTonerLevelsModel;
import com.pi.app.gcm.CSGCMInform;
import com.pi.core.CSGCMInfo;

import java.util.ArrayList;

/**
 * Activity holding the printer model, the view references for the active layout and the cart state
 * that all listeners share.
 */
public class CSPrinterTonerLevelsScreen extends Activity
{

    /**
     * Printer shown on this screen, set once in onCreate; every draw method and toggle listener
     * reads its levels, low flags, ASIN flags and serial number.
     */
    private PrinterTonerLevelsModel printerInfo;
    private TextView printerModel, printerIP;
    private Button continueShopping;
    private Button buyFromAmazonButton;
    /**
     * Colored bars whose width shows a level, plus the border buttons that carry the label text
     * and the low-state background. A border's scaled width is the full-scale width for its bars.
     */
    private Button cyanBar, yellowBar, magentaBar, blackBar, blackBorder1, blackBorder2, blackBorder3, whiteBorder1;
    /**
     * Background bars; this class only sets their width to match the level bars.
     */
    private Button WhiteBar1, WhiteBar2, WhiteBar3, WhiteBar4;
    private Button TriColorBarCyan, TriColorBarMagenta, TriColorBarYellow, TriColorBlackBorder1, triColorWhiteBar1;
    /**
     * Assigned in the drawImage methods rather than in the setUp methods, so each draw call must
     * come before the listeners are attached.
     */
    ToggleButton toggleButton1, toggleButton2, toggleButton3, toggleButton4, TriColortoggleButton1;
    ImageButton cart_button;
    /**
     * Cart store used by the toggles to add and remove items, by updateCart for the count and by
     * the draw methods to restore toggle states.
     */
    private CartManager cartManager;
    /**
     * One item object reused by every toggle listener; its color and ASIN flag are overwritten on
     * each toggle before it is added or removed.
     */
    private CartModel cartModel;
    TextView cartItemCount;
    private static int CART_RETURN = 100;
    /**
     * Read only in onResume, where a true value closes this screen when the user returns to it.
     */
    private boolean browserLaunched = false;
    /**
     * True only when the screen was opened from a notification payload; onBackPressed then opens
     * the supplies list.
     */
    private Boolean isFromNotification = false;

    /**
     * Scratch field reused by the tri-color and CMYK width and draw methods; each block reassigns
     * it from the view before use, so no value carries from one view to the next.
     */
    RelativeLayout.LayoutParams layoutparams;

    /**
     * Reference widths in dp for normal screens: a bar takes mediamBarWidth/medialFullWidth (220
     * of 360) of the current screen width.
     */
    private int medialFullWidth = 360;
    private int mediamBarWidth = 220;

    /**
     * Reference widths used instead on xlarge screens, so a bar takes 628 of 768 of the screen
     * width.
     */
    private int largeFullWidth = 768;
    private int largeBarWidth = 628;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The cart manager is built right after this, before any layout setup, because the setUp
        // and draw methods read cart items and call updateCart.
        super.onCreate(savedInstanceState);

        //Initialize cart manager
        cartManager = new CartManager(this);
        // The extras are expected to hold either "printerInfo" or "NotificationInfo"; the first is
        // checked first.
        Bundle bundle = this.getIntent().getExtras();

        // Obtain the shared Tracker instance.
        CSAnalyticsCall application = (CSAnalyticsCall) getApplication();
        // Logs a screen view each time the screen is created, on both entry paths.
        Tracker tracker = application.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
        tracker.setScreenName("Printer Supplies");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (bundle.containsKey("printerInfo"))
        {
            // Direct path: the caller already passed the full printer model.
            printerInfo = (PrinterTonerLevelsModel) bundle.getSerializable("printerInfo");

            // Color type "1" selects the mono layout and "2" the tri-color layout; any other value
            // falls through to the CMYK layout.
            if (printerInfo.getColorType().equals("1"))
            {
                setContentView(R.layout.pi_printer_toner_levels_screen_mono);
                setUpMonoColorView();
            }
            else if (printerInfo.getColorType().equals("2"))
            {
                setContentView(R.layout.pi_printer_toner_levels_screen_tri);
                SetUpTriColorView();
            }
            else
            {
                setContentView(R.layout.pi_printer_toner_levels_screen_cmyk);
                setUpCmykView();
            }
        }
        else if (bundle.containsKey("NotificationInfo"))
        {
            // Notification path: only the serial number comes with the payload, so the levels are
            // read from the stored records.
            isFromNotification = true;
            CSGCMInfo gcmInfo = (CSGCMInfo) bundle.getSerializable("NotificationInfo");
            String serialNumber = gcmInfo.getSerialNumber();

            // Without a serial number no layout is set and no notification reports are sent.
            if (serialNumber != null)
            {
                PrinterTonerLevelsManager printerTonerLevelsManager = new PrinterTonerLevelsManager(this);
                // Loads the stored levels for this serial number.
                printerInfo = printerTonerLevelsManager.getPrinterTonerLevelsForSerialNumber(serialNumber);

                // Only types "1", "2" and "4" select a layout here. The "4" check is a separate
                // if, but the three values exclude each other, so at most one layout is set.
                if (printerInfo.getColorType().equals("1"))
                {
                    setContentView(R.layout.pi_printer_toner_levels_screen_mono);
                    setUpMonoColorView();
                }
                else if (printerInfo.getColorType().equals("2"))
                {
                    setContentView(R.layout.pi_printer_toner_levels_screen_tri);
                    SetUpTriColorView();
                }

                if (printerInfo.getColorType().equals("4"))
                {
                    setContentView(R.layout.pi_printer_toner_levels_screen_cmyk);
                    setUpCmykView();
                }

                // Report the notification with flags 1, 2 and 7, each on its own thread
                int gcmFlag = 1;
                // Three CSGCMInform reports go out with the same campaign ID and null supply type
                // and sku, differing only in the flag. Each runs on its own thread started without
                // waiting, so the order they finish in is not fixed.
                String supplyType = null;
                String sku = null;
                String campaignID = gcmInfo.getCampaignID();
                CSGCMInform csgcmInform1 = new CSGCMInform(getApplicationContext(), gcmFlag, supplyType, sku, campaignID);
                Thread inform_logDetails1 = new Thread(csgcmInform1);
                inform_logDetails1.start();

                gcmFlag = 2;
                supplyType = null;
                sku = null;
                csgcmInform1 = new CSGCMInform(getApplicationContext(), gcmFlag, supplyType, sku, campaignID);
                inform_logDetails1 = new Thread(csgcmInform1);
                inform_logDetails1.start();

                gcmFlag = 7;
                supplyType = null;
                sku = null;
                csgcmInform1 = new CSGCMInform(getApplicationContext(), gcmFlag, supplyType, sku, campaignID);
                inform_logDetails1 = new Thread(csgcmInform1);
                inform_logDetails1.start();

            }

        }

        // Looked up only after a layout was set above, so these ids resolve against the chosen
        // layout.
        printerModel = (TextView) findViewById(R.id.printerModel);
        printerIP = (TextView) findViewById(R.id.printerip);

        // The model and IP address are shown only when present; otherwise the layout's own text
        // stays.
        if (printerInfo != null)
        {
            if (printerInfo.getModel() != null)
            {
                printerModel.setText(printerInfo.getModel());
            }

            if (printerInfo.getIPAddress() != null)
            {
                printerIP.setText(printerInfo.getIPAddress());
            }
        }

        continueShopping = (Button) findViewById(R.id.continueShopping);
        // Continue shopping logs a screen-view hit and closes this screen without touching the
        // cart.
        continueShopping.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Perform action on click.
                // Obtain the shared Tracker instance.
                CSAnalyticsCall application = (CSAnalyticsCall) getApplication();
                Tracker tracker = application.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                tracker.setScreenName("ContinueShoppingButton");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

                finish();
            }
        });

        //Initialize cartModel
        cartModel = new CartModel();

        // The cart item carries the printer's model and serial number. The draw methods match cart
        // items to this printer by that same serial, so restored toggle states depend on it.
        if (printerInfo.getModel() != null)
        {
            cartModel.setModel(printerInfo.getModel());
        }
        if (printerInfo.getSerialNumber() != null)
        {
            cartModel.setDeviceUniqueIdentifier(printerInfo.getSerialNumber());
        }


    }

    @Override
    public void onBackPressed()
    {
        // The default handling finishes this screen first; a screen opened from a notification
        // then starts CSPrinterSupplies so the user lands on the supplies list.
        super.onBackPressed();

        if (isFromNotification)
        {
            Intent intent = new Intent(getApplicationContext(), CSPrinterSupplies.class);
            startActivity(intent);
        }

    }

    // Setting up View for Mono Colored Printer
    private void setUpMonoColorView()
    {
        // Mono layouts use only the black bar, its label border and one background bar.
        blackBar = (Button) findViewById(R.id.blackBar);
        whiteBorder1 = (Button) findViewById(R.id.whiteBorder1);
        WhiteBar4 = (Button) findViewById(R.id.WhiteBar4);

        // Setting the Width of the Bar
        setBarWidthMonoColor();
        // Draws the black level, looks up toggleButton4 and checks it if the cart already holds
        // black for this printer. This runs before the listener is attached, so that restore does
        // not add the item again.
        drawImageMonoColor();


        toggleButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The color code is set on the shared item before add or remove. The ASIN flag is
                // overwritten only when the printer reports one for black.
                cartModel.setTonerColor("LevelK");

                if (printerInfo.getBlackAsinAvailable() != null)
                {
                    cartModel.setIsASINAvailable(printerInfo.getBlackAsinAvailable());
                }

                // Checked adds the item and unchecked removes it; updateCart then refreshes the
                // badge and enables or disables the cart buttons.
                if (isChecked)
                {
                    cartManager.addObject(cartModel);
                    updateCart();
                }

                else
                {
                    cartManager.removeObject(cartModel);
                    updateCart();
                }

            }

        });

        // Initial refresh so the count and button states match the cart before the user touches
        // anything.
        updateCart();
    }


    /**
     * Gives the three mono views the same pixel width: the screen width in dp scaled by
     * barWidth/maxWidth, then converted to pixels. The first multiply and divide are integer math.
     * For example, 411 dp on a normal screen at density 2.625 gives 411*220/360 = 251, then
     * 251*2.625 + 0.5 = 659.375, so 659 px.
     */
    private void setBarWidthMonoColor()
    {
        int maxWidth = medialFullWidth;
        int barWidth = mediamBarWidth;
        // The size class is packed with other bits in screenLayout, so it is masked before the
        // compare. Only xlarge switches to the large reference widths, and every smaller class
        // uses the normal ones.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            maxWidth = largeFullWidth;
            barWidth = largeBarWidth;
        }

        // This Float is to get the scale of the Display
        float scale = getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds the pixel width to the nearest whole number
        // instead of truncating it.
        Configuration config = getResources().getConfiguration();
        int screenWidthDP = config.screenWidthDp;

        // Border, bar and background all start at the same width so they line up;
        // drawImageMonoColor later shrinks only the bar.
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) blackBar.getLayoutParams();
        int pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        blackBar.setLayoutParams(layoutparams);

        RelativeLayout.LayoutParams layoutparams1 = (RelativeLayout.LayoutParams) whiteBorder1.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams1.width = pixels_mag;
        whiteBorder1.setLayoutParams(layoutparams1);

        RelativeLayout.LayoutParams layoutparams2 = (RelativeLayout.LayoutParams) WhiteBar4.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams2.width = pixels_mag;
        WhiteBar4.setLayoutParams(layoutparams2);


    }

    // To SetUp TriColor Printer
    private void SetUpTriColorView()
    {

        // The three tri-color bars are drawn as stacked segments of one cartridge, next to the
        // black bar.
        TriColorBarCyan = (Button) findViewById(R.id.TriColorBarCyan);
        TriColorBarMagenta = (Button) findViewById(R.id.TriColorBarMagenta);
        TriColorBarYellow = (Button) findViewById(R.id.TriColorBarYellow);

        blackBar = (Button) findViewById(R.id.blackBar);

        TriColorBlackBorder1 = (Button) findViewById(R.id.TriColorBlackBorder1);
        whiteBorder1 = (Button) findViewById(R.id.whiteBorder1);
        triColorWhiteBar1 = (Button) findViewById(R.id.triColorWhiteBar1);
        WhiteBar4 = (Button) findViewById(R.id.WhiteBar4);

        // Setting the Width of the Bar
        setBarWidthTriColor();

        // Also assigns TriColortoggleButton1 and toggleButton4 and restores their checked state
        // from the cart, so it must run before the listeners below are attached.
        drawImageTriColor();

        // Setting the behavior of Toggle Button For Tricolor
        TriColortoggleButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Tri-color toggle: the shared item becomes "LevelTricolor" with the printer's
            // tri-color ASIN flag when one is reported.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                cartModel.setTonerColor("LevelTricolor");

                if (printerInfo.getTricolorAsinAvailable() != null)
                {
                    cartModel.setIsASINAvailable(printerInfo.getTricolorAsinAvailable());
                }

                if (isChecked)
                {
                    cartManager.addObject(cartModel);
                    updateCart();
                }
                else
                {
                    cartManager.removeObject(cartModel);
                    updateCart();
                }
            }

        });

        // Setting the behavior of Toggle Button For Black
        toggleButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Black toggle on tri-color printers behaves like the mono black toggle, using code
            // "LevelK".
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                cartModel.setTonerColor("LevelK");

                if (printerInfo.getBlackAsinAvailable() != null)
                {
                    cartModel.setIsASINAvailable(printerInfo.getBlackAsinAvailable());
                }

                if (isChecked)
                {
                    cartManager.addObject(cartModel);
                    updateCart();
                }
                else
                {
                    cartManager.removeObject(cartModel);
                    updateCart();
                }
            }
        });

        // Sets the initial count and button states once both toggles are wired.
        updateCart();
    }


    /**
     * Same width formula as the mono version, applied to all seven tri-color views. The width
     * given to TriColorBlackBorder1 becomes the full-scale width for both the tri-color and the
     * black bars in drawImageTriColor.
     */
    private void setBarWidthTriColor()
    {
        int maxWidth = medialFullWidth;
        int barWidth = mediamBarWidth;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            maxWidth = largeFullWidth;
            barWidth = largeBarWidth;
        }

        // This Float is to get the scale of the Display
        float scale = getResources().getDisplayMetrics().density;

        Configuration config = getResources().getConfiguration();
        int screenWidthDP = config.screenWidthDp;

        layoutparams = (RelativeLayout.LayoutParams) blackBar.getLayoutParams();
        int pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        blackBar.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) whiteBorder1.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        whiteBorder1.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) WhiteBar4.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        WhiteBar4.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) TriColorBarCyan.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        TriColorBarCyan.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) TriColorBarMagenta.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        TriColorBarMagenta.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) TriColorBarYellow.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        TriColorBarYellow.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) TriColorBlackBorder1.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        TriColorBlackBorder1.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) triColorWhiteBar1.getLayoutParams();
        pixels_mag = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_mag;
        triColorWhiteBar1.setLayoutParams(layoutparams);

    }

    private void setUpCmykView()
    {
        // The CMYK layout pairs each of the four bars with its own border: BlackBorder1 to 3 for
        // cyan, magenta and yellow, and whiteBorder1 for black.
        cyanBar = (Button) findViewById(R.id.cyanBar);
        yellowBar = (Button) findViewById(R.id.yellowBar);
        magentaBar = (Button) findViewById(R.id.magentaBar);
        blackBar = (Button) findViewById(R.id.blackBar);
        blackBorder1 = (Button) findViewById(R.id.BlackBorder1);
        blackBorder2 = (Button) findViewById(R.id.BlackBorder2);
        blackBorder3 = (Button) findViewById(R.id.BlackBorder3);
        whiteBorder1 = (Button) findViewById(R.id.whiteBorder1);
        WhiteBar1 = (Button) findViewById(R.id.WhiteBar1);
        WhiteBar2 = (Button) findViewById(R.id.WhiteBar2);
        WhiteBar3 = (Button) findViewById(R.id.WhiteBar3);
        WhiteBar4 = (Button) findViewById(R.id.WhiteBar4);

        // Setting the Width of the Bar
        setBarWidthCmyk();

        // Assigns toggleButton1 to toggleButton4 and restores their state before any listener
        // exists, so the restore does not add cart items again.
        drawImageCmyk();

        //toggle button for CMYK

        toggleButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Each CMYK toggle writes its own code ("LevelC", "LevelM", "LevelY" or "LevelK") and
            // matching ASIN flag into the shared item before adding or removing it.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                cartModel.setTonerColor("LevelC");
                if (printerInfo.getCyanAsinAvailable() != null)
                {
                    cartModel.setIsASINAvailable(printerInfo.getCyanAsinAvailable());
                }

                if (isChecked)
                {

                    cartManager.addObject(cartModel);
                    updateCart();
                }
                else
                {
                    cartManager.removeObject(cartModel);
                    updateCart();
                }
            }
        });

        toggleButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                cartModel.setTonerColor("LevelM");
                if (printerInfo.getMagentaAsinAvailable() != null)
                {
                    cartModel.setIsASINAvailable(printerInfo.getMagentaAsinAvailable());
                }

                if (isChecked)
                {

                    cartManager.addObject(cartModel);
                    updateCart();
                }

                else
                {
                    cartManager.removeObject(cartModel);
                    updateCart();
                }
            }
        });

        toggleButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                cartModel.setTonerColor("LevelY");
                if (printerInfo.getYellowAsinAvailable() != null)
                {
                    cartModel.setIsASINAvailable(printerInfo.getYellowAsinAvailable());
                }

                if (isChecked)
                {

                    cartManager.addObject(cartModel);
                    updateCart();
                }

                else
                {
                    cartManager.removeObject(cartModel);
                    updateCart();
                }
            }
        });

        toggleButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                cartModel.setTonerColor("LevelK");
                if (printerInfo.getBlackAsinAvailable() != null)
                {
                    cartModel.setIsASINAvailable(printerInfo.getBlackAsinAvailable());
                }

                if (isChecked)
                {

                    cartManager.addObject(cartModel);
                    updateCart();
                }

                else
                {
                    cartManager.removeObject(cartModel);
                    updateCart();
                }
            }

        });

        // Sets the initial count and button states after all four toggles are wired.
        updateCart();
    }

    /**
     * Gives every CMYK bar, border and background bar the same scaled width. For example, 800 dp
     * on an xlarge screen at density 2.0 gives 800*628/768 = 654, then 654*2.0 + 0.5, so 1308 px.
     * BlackBorder1's result becomes the full-scale width in drawImageCmyk.
     */
    private void setBarWidthCmyk()
    {
        int maxWidth = medialFullWidth;
        int barWidth = mediamBarWidth;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            maxWidth = largeFullWidth;
            barWidth = largeBarWidth;
        }

        // This Float is to get the scale of the Display
        float scale = getResources().getDisplayMetrics().density;

        Configuration config = getResources().getConfiguration();
        int screenWidthDP = config.screenWidthDp;

        // Setting up Width for Cyan
        layoutparams = (RelativeLayout.LayoutParams) cyanBar.getLayoutParams();
        int pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        cyanBar.setLayoutParams(layoutparams);

        //Setting up Width for Magenta
        layoutparams = (RelativeLayout.LayoutParams) magentaBar.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        magentaBar.setLayoutParams(layoutparams);

        //Setting up Width for Yellow
        layoutparams = (RelativeLayout.LayoutParams) yellowBar.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        yellowBar.setLayoutParams(layoutparams);

        //Setting up Width for Black
        layoutparams = (RelativeLayout.LayoutParams) blackBar.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        blackBar.setLayoutParams(layoutparams);

        //Setting up Width for the borders and background bars
        layoutparams = (RelativeLayout.LayoutParams) blackBorder1.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        blackBorder1.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) blackBorder2.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        blackBorder2.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) blackBorder3.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        blackBorder3.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) whiteBorder1.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        whiteBorder1.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) WhiteBar1.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        WhiteBar1.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) WhiteBar2.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        WhiteBar2.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) WhiteBar3.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        WhiteBar3.setLayoutParams(layoutparams);

        layoutparams = (RelativeLayout.LayoutParams) WhiteBar4.getLayoutParams();
        pixels_Cyan = (int) (screenWidthDP * barWidth / maxWidth * scale + 0.5f);
        layoutparams.width = pixels_Cyan;
        WhiteBar4.setLayoutParams(layoutparams);

    }

    /**
     * Refreshes the badge and both cart entry points from the current cart count. It runs after
     * every toggle, so the view lookups and click listeners are simply set again each time.
     */
    private void updateCart()
    {
        // Read once, so the badge text and the enabled state below both use the same count.
        final int CARTCOUNT = cartManager.getCountOfCartItems();

        cartItemCount = (TextView) findViewById(R.id.cartItemCount);
        cartItemCount.setText(Integer.toString(CARTCOUNT));

        buyFromAmazonButton = (Button) findViewById(R.id.buyFromAmazonButton);
        // The buy button logs a hit, opens the cart view and closes this screen.
        buyFromAmazonButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                //Perform action on click
                CSAnalyticsCall application = (CSAnalyticsCall) getApplication();
                Tracker tracker = application.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                tracker.setScreenName("BuyFromAmazonButton");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

                Intent cartView = new Intent(getApplicationContext(),
                        CSPrinterSuppliesCartView.class);
                startActivity(cartView);

                finish();
            }
        });

        cart_button = (ImageButton) findViewById(R.id.cart_button);
        cart_button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The cart icon does the same logging, navigation and finish, but from a new
                // background thread; any exception there is only printed.
                Thread detailScreen = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            //Perform action on click
                            CSAnalyticsCall application = (CSAnalyticsCall) getApplication();
                            Tracker tracker = application.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                            tracker.setScreenName("BuyFromAmazonButton");
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());

                            Intent cartView = new Intent(getApplicationContext(), CSPrinterSuppliesCartView.class);
                            startActivity(cartView);

                            finish();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };
                detailScreen.start();


            }
        });

        // With at least one item the badge shows and both entry points are enabled with their
        // enabled images. With zero items the badge is hidden and both are disabled.
        if (CARTCOUNT > 0)
        {
            cartItemCount.setVisibility(View.VISIBLE);
            buyFromAmazonButton.setEnabled(true);
            buyFromAmazonButton.setBackgroundResource(R.drawable.ic_buy_from_amazon_enabled);
            cart_button.setEnabled(true);
            cart_button.setImageResource(R.drawable.ic_cart_enabled);
        }
        else
        {
            cartItemCount.setVisibility(View.GONE);
            buyFromAmazonButton.setEnabled(false);
            buyFromAmazonButton.setBackgroundResource(R.drawable.ic_buy_from_amazon_disabled);
            cart_button.setEnabled(false);
            cart_button.setImageResource(R.drawable.ic_cart_disabled);
        }
    }

    // Draws the level bars for the CYAN, MAGENTA, YELLOW and BLACK cartridges
    private void drawImageCmyk()
    {

        // Changing the border color if in low condition
        if (printerInfo.getCyanLow().equalsIgnoreCase("true"))
        {
            // Each low flag is compared case-insensitively with "true" and turns that cartridge's
            // border red. Cyan, magenta and yellow otherwise get a black border, and black gets a
            // white one.
            blackBorder1.setBackgroundResource(R.drawable.button_red_border);
        }
        else
        {
            blackBorder1.setBackgroundResource(R.drawable.button_black_border);

        }

        if (printerInfo.getMagentaLow().equalsIgnoreCase("true"))
        {
            blackBorder2.setBackgroundResource(R.drawable.button_red_border);
        }
        else
        {
            blackBorder2.setBackgroundResource(R.drawable.button_black_border);

        }

        if (printerInfo.getYellowLow().equalsIgnoreCase("true"))
        {
            blackBorder3.setBackgroundResource(R.drawable.button_red_border);
        }
        else
        {
            blackBorder3.setBackgroundResource(R.drawable.button_black_border);
        }

        if (printerInfo.getBlackLow().equalsIgnoreCase("true"))
        {
            whiteBorder1.setBackgroundResource(R.drawable.button_red_border);
        }
        else
        {
            whiteBorder1.setBackgroundResource(R.drawable.button_white_border);
        }

        //Get the screen metrics

        DisplayMetrics m = new DisplayMetrics();
        // The display metrics are filled here, but the widths below come from layout params set by
        // setBarWidthCmyk.
        getWindowManager().getDefaultDisplay().getMetrics(m);

        //Finding the Max Width of the Button`1 to Calculate the right Width of the next bar
        int MaxWidth = blackBorder1.getLayoutParams().width;

        // For Cyan
        layoutparams = (RelativeLayout.LayoutParams) cyanBar.getLayoutParams();
        // This starting width is overwritten in every branch below.
        int widthCyan = layoutparams.width;


        // Three cases per color: a null level fills the bar and shows the plain name; "Low"
        // empties the bar and shows 0%; any other value must be an integer string, since
        // Integer.parseInt throws NumberFormatException otherwise.
        if (printerInfo.getCyanLevel() != null)
        {
            if (printerInfo.getCyanLevel().equals("Low"))
            {
                widthCyan = 0;
                blackBorder1.setText(getText(R.string.CS_STRING_CYAN) + " " + "0" + "%");
            }
            else
            {
                // Finding the width by the Percentage
                widthCyan = (MaxWidth * Integer.parseInt(printerInfo
                        .getCyanLevel()) / 100);
                // The percentage scales the full width with integer math. For example, level "45"
                // with a 659 px full width gives 659*45/100 = 296 px.
                blackBorder1.setText(getText(R.string.CS_STRING_CYAN) + " " + printerInfo.getCyanLevel() + "%");

            }
        }
        else
        {
            widthCyan = MaxWidth;
            blackBorder1.setText(getText(R.string.CS_STRING_CYAN));

        }

        layoutparams.width = widthCyan;
        cyanBar.setLayoutParams(layoutparams);

        // For Magenta
        layoutparams = (RelativeLayout.LayoutParams) magentaBar.getLayoutParams();
        int widthMagenta = layoutparams.width;

        if (printerInfo.getMagentaLevel() != null)
        {
            if (printerInfo.getMagentaLevel().equals("Low"))
            {
                widthMagenta = 0;
                blackBorder2.setText(getText(R.string.CS_STRING_MAGENTA) + " " + "0" + "%");
            }
            else
            {
                // Finding the width by the Percentage
                widthMagenta = (MaxWidth * Integer.parseInt(printerInfo.getMagentaLevel()) / 100);
                blackBorder2.setText(getText(R.string.CS_STRING_MAGENTA) + " " + printerInfo.getMagentaLevel() + "%");

            }
        }
        else
        {
            widthMagenta = MaxWidth;
            blackBorder2.setText(getText(R.string.CS_STRING_MAGENTA));

        }

        layoutparams.width = widthMagenta;
        magentaBar.setLayoutParams(layoutparams);

        // For YELLOW
        layoutparams = (RelativeLayout.LayoutParams) yellowBar.getLayoutParams();
        int widthYellow = layoutparams.width;

        if (printerInfo.getYellowLevel() != null)
        {
            if (printerInfo.getYellowLevel().equals("Low"))
            {
                widthYellow = 0;
                blackBorder3.setText(getText(R.string.CS_STRING_YELLOW) + " " + "0" + "%");
            }
            else
            {
                // Finding the width by the Percentage
                widthYellow = (MaxWidth * Integer.parseInt(printerInfo.getYellowLevel()) / 100);
                blackBorder3.setText(getText(R.string.CS_STRING_YELLOW) + " " + printerInfo.getYellowLevel() + "%");

            }
        }
        else
        {
            widthYellow = MaxWidth;
            blackBorder3.setText(getText(R.string.CS_STRING_YELLOW));

        }

        layoutparams.width = widthYellow;
        yellowBar.setLayoutParams(layoutparams);


        // For Black Color
        layoutparams = (RelativeLayout.LayoutParams) blackBar.getLayoutParams();
        int widthBlack = layoutparams.width;

        if (printerInfo.getBlackLevel() != null)
        {
            if (printerInfo.getBlackLevel().equals("Low"))
            {
                widthBlack = 0;
                whiteBorder1.setText(getText(R.string.CS_STRING_BLACK) + " " + "0" + "%");
            }
            else
            {
                // Finding the width by the Percentage
                widthBlack = (MaxWidth * Integer.parseInt(printerInfo.getBlackLevel()) / 100);
                whiteBorder1.setText(getText(R.string.CS_STRING_BLACK) + " " + printerInfo.getBlackLevel() + "%");

            }
        }
        else
        {
            widthBlack = MaxWidth;
            whiteBorder1.setText(getText(R.string.CS_STRING_BLACK));

        }

        layoutparams.width = widthBlack;
        blackBar.setLayoutParams(layoutparams);

        // Looked up here; setUpCmykView attaches their listeners after this method returns.
        toggleButton1 = (ToggleButton) findViewById(R.id.toggleButton1);
        toggleButton2 = (ToggleButton) findViewById(R.id.toggleButton2);
        toggleButton3 = (ToggleButton) findViewById(R.id.toggleButton3);
        toggleButton4 = (ToggleButton) findViewById(R.id.toggleButton4);

        //Update the toggle buttons
        ArrayList<CartModel> CartItemsListWithASIN = cartManager.getCartItemsListWithASIN();
        // Items with and without an ASIN are merged so the toggle restore sees every item in the
        // cart.
        ArrayList<CartModel> CartItemsListWithoutASIN = cartManager.getCartItemsListWithoutASIN();
        ArrayList<CartModel> cartItems = new ArrayList<CartModel>();

        cartItems.addAll(CartItemsListWithASIN);
        cartItems.addAll(CartItemsListWithoutASIN);

        // A cart item checks a toggle only when its identifier matches this printer's serial; its
        // color code then picks the toggle. Toggles are only set to checked here, never unchecked.
        for (CartModel cartItem : cartItems)
        {

            if (cartItem.getDeviceUniqueIdentifier().equals(printerInfo.getSerialNumber()))
            {
                if (cartItem.getTonerColor().equalsIgnoreCase("LevelC"))
                {
                    toggleButton1.setChecked(true);
                }
                else if (cartItem.getTonerColor().equalsIgnoreCase("LevelM"))
                {
                    toggleButton2.setChecked(true);

                }
                else if (cartItem.getTonerColor().equalsIgnoreCase("LevelY"))
                {

                    toggleButton3.setChecked(true);
                }
                else if (cartItem.getTonerColor().equalsIgnoreCase("LevelK"))
                {
                    toggleButton4.setChecked(true);
                }
            }
        }


    }


    /**
     * Sets the black border's low state, sizes the black bar against the border's width, then
     * restores the black toggle from the cart.
     */
    private void drawImageMonoColor()
    {
        if (printerInfo.getBlackLow().equalsIgnoreCase("true"))
        {
            whiteBorder1.setBackgroundResource(R.drawable.button_red_border);

        }
        else
        {
            whiteBorder1.setBackgroundResource(R.drawable.button_white_border);
        }

        //Get the screen metrics

        DisplayMetrics m = new DisplayMetrics();
        // The filled metrics are not used for the width below.
        getWindowManager().getDefaultDisplay().getMetrics(m);

        //Finding the Max Width of the Button`1 to Calculate the right Width of the next bar
        int MaxWidth = whiteBorder1.getLayoutParams().width;

        // For Black Color
        layoutparams = (RelativeLayout.LayoutParams) blackBar.getLayoutParams();
        // Replaced in each branch: null means full width, "Low" means zero, and otherwise the
        // integer percentage of the border width.
        int widthBlack = layoutparams.width;


        if (printerInfo.getBlackLevel() != null)
        {
            if (printerInfo.getBlackLevel().equals("Low"))
            {
                widthBlack = 0;
                whiteBorder1.setText(getText(R.string.CS_STRING_BLACK) + " " + "0" + "%");
            } // Checking if the level is Low.
            else
            // If not proceed with Finding the width by the Percentage
            {
                widthBlack = (MaxWidth * Integer.parseInt(printerInfo.getBlackLevel()) / 100);
                whiteBorder1.setText(getText(R.string.CS_STRING_BLACK) + " " + printerInfo.getBlackLevel() + "%");
            }
        }
        else
        {
            widthBlack = MaxWidth;
            whiteBorder1.setText(getText(R.string.CS_STRING_BLACK));

        }


        layoutparams.width = widthBlack;
        blackBar.setLayoutParams(layoutparams);

        toggleButton4 = (ToggleButton) findViewById(R.id.toggleButton4);

        //Getting list of all items on the cart and updating the toggle button for black
        ArrayList<CartModel> CartItemsListWithASIN = cartManager.getCartItemsListWithASIN();
        // Both cart lists are combined so every black item for this printer is found.
        ArrayList<CartModel> CartItemsListWithoutASIN = cartManager.getCartItemsListWithoutASIN();
        ArrayList<CartModel> cartItems = new ArrayList<CartModel>();

        cartItems.addAll(CartItemsListWithASIN);
        cartItems.addAll(CartItemsListWithoutASIN);

        for (CartModel cartItem : cartItems)
        {

            //update black if present in cart

            if (cartItem.getDeviceUniqueIdentifier().equals(printerInfo.getSerialNumber())
                    && cartItem.getTonerColor().equalsIgnoreCase("LevelK"))
            {
                // Checked before setUpMonoColorView attaches the listener, so restoring the state
                // does not add a duplicate item.
                toggleButton4.setChecked(true);
            }

        }

    }


    // Draws the level bars for a tri-color printer: the tri-color cartridge and black
    private void drawImageTriColor()
    {

        // Changing the border color if in low condition
        if ("true".equalsIgnoreCase(printerInfo.getTricolorLow()))
        {
            // The constant is on the left, so a null tri-color low flag counts as not low. The
            // black low flag is read directly.
            TriColorBlackBorder1.setBackgroundResource(R.drawable.button_red_border);
        }
        else
        {
            TriColorBlackBorder1.setBackgroundResource(R.drawable.button_black_border);
        }
        if (printerInfo.getBlackLow().equalsIgnoreCase("true"))
        {
            whiteBorder1.setBackgroundResource(R.drawable.button_red_border);
        }
        else
        {
            whiteBorder1.setBackgroundResource(R.drawable.button_white_border);

        }

        //Get the screen metrics

        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);

        //Finding the Max Width of the Button`1 to Calculate the right Width of the next bar
        int MaxWidth = TriColorBlackBorder1.getLayoutParams().width;

        //Handling for Cyan, Magenta and Yellow
        // The yellow bar spans the whole tri-color level, magenta two thirds of it
        // and cyan one third, so the three bars show as stacked segments

        int widthYellow;
        // The three segment widths are set in every branch before use. With a null level all three
        // take the full width, and with "Low" all three are zero.
        int widthMagenta;
        int widthCyan;
        if (printerInfo.getTricolorLevel() != null)
        {
            if (printerInfo.getTricolorLevel().equals("Low"))
            {
                widthYellow = 0;
                widthMagenta = 0;
                widthCyan = 0;
                TriColorBlackBorder1.setText(getText(R.string.CS_STRING_TRI_COLOR) + " " + "0" + "%");

            }
            else
            {
                // Calculating the Tricolor Level details
                int widthTricolor = (Integer.parseInt(printerInfo.getTricolorLevel()) * MaxWidth / 100);
                // Yellow takes the whole scaled level, magenta two thirds and cyan one third, each
                // rounded. For example, level "60" with 659 px gives 60*659/100 = 395, so yellow
                // 395, magenta round(263.3) = 263 and cyan round(131.7) = 132.
                widthYellow = widthTricolor;
                widthMagenta = (int) Math.round(widthTricolor * (2.0 / 3.0));
                widthCyan = (int) Math.round(widthTricolor * (1.0 / 3.0));
                TriColorBlackBorder1.setText(getText(R.string.CS_STRING_TRI_COLOR) + " " + printerInfo.getTricolorLevel() + "%");

            }
        }
        else
        {
            widthYellow = MaxWidth;
            widthMagenta = MaxWidth;
            widthCyan = MaxWidth;
            TriColorBlackBorder1.setText(getText(R.string.CS_STRING_TRI_COLOR));

        }

        //Assiging the width to Cyan Magenta and Yellow

        // CYAN
        layoutparams = (RelativeLayout.LayoutParams) TriColorBarCyan.getLayoutParams();
        // Each computed width goes straight onto its bar; the stacked look depends on the bars
        // sharing a start edge in the layout.
        layoutparams.width = widthCyan;
        TriColorBarCyan.setLayoutParams(layoutparams);

        // MAGENTA
        layoutparams = (RelativeLayout.LayoutParams) TriColorBarMagenta.getLayoutParams();
        layoutparams.width = widthMagenta;
        TriColorBarMagenta.setLayoutParams(layoutparams);

        // YELLOW
        layoutparams = (RelativeLayout.LayoutParams) TriColorBarYellow.getLayoutParams();
        layoutparams.width = widthYellow;
        TriColorBarYellow.setLayoutParams(layoutparams);

        // For Black Color
        layoutparams = (RelativeLayout.LayoutParams) blackBar.getLayoutParams();
        // The black bar is scaled against the tri-color border's width, with the same null, "Low"
        // and percentage cases as the other layouts.
        int width = layoutparams.width;

        if (printerInfo.getBlackLevel() != null)
        {
            if (printerInfo.getBlackLevel().equals("Low"))
            {
                width = 0;
                whiteBorder1.setText(getText(R.string.CS_STRING_BLACK) + " " + "0" + "%");
            } // Checking if the level is Low.
            else
            // If not proceed with Finding the width by the Percentage
            {
                width = (MaxWidth * Integer.parseInt(printerInfo.getBlackLevel()) / 100);
                whiteBorder1.setText(getText(R.string.CS_STRING_BLACK) + " " + printerInfo.getBlackLevel() + "%");
            }
        }
        else
        {
            width = MaxWidth;
            whiteBorder1.setText(getText(R.string.CS_STRING_BLACK));

        }

        layoutparams.width = width;
        blackBar.setLayoutParams(layoutparams);

        TriColortoggleButton1 = (ToggleButton) findViewById(R.id.TriColortoggleButton1);
        toggleButton4 = (ToggleButton) findViewById(R.id.toggleButton4);

        //Getting list of all items on the cart and updating the toggle buttons for black and tricolor
        ArrayList<CartModel> CartItemsListWithASIN = cartManager.getCartItemsListWithASIN();
        // Both cart lists are merged before the restore loop.
        ArrayList<CartModel> CartItemsListWithoutASIN = cartManager.getCartItemsListWithoutASIN();
        ArrayList<CartModel> cartItems = new ArrayList<CartModel>();

        cartItems.addAll(CartItemsListWithASIN);
        cartItems.addAll(CartItemsListWithoutASIN);

        for (CartModel cartItem : cartItems)
        {

            // only items of this printer
            if (cartItem.getDeviceUniqueIdentifier() == null
                    || !cartItem.getDeviceUniqueIdentifier().equals(printerInfo.getSerialNumber()))
            {
                // Items with no identifier or one for another printer are skipped before the color
                // code is read.
                continue;
            }

            // "LevelK" checks the black toggle and "LevelTricolor" the tri-color toggle; other
            // codes are ignored on this layout.
            if (cartItem.getTonerColor().equalsIgnoreCase("LevelK"))
            {
                toggleButton4.setChecked(true);
            }
            else if (cartItem.getTonerColor().equalsIgnoreCase("LevelTricolor"))
            {
                TriColortoggleButton1.setChecked(true);
            }

        }

    }


    @Override
    protected void onResume()
    {
        // When browserLaunched is set, coming back to this screen closes it. super.onResume is
        // still called afterwards, since Activity requires it on every resume.
        if (browserLaunched)
        {
            finish();
        }
        super.onResume();
    }


}
