/*
 * Shows a static acknowledgement screen. onCreate inflates the layout, turns on the action bar's
 * up arrow and then fills five image views with logo drawables. Pressing that up arrow is handled
 * like the back button, so the screen closes back to whatever opened it.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import ca.calvivio.eatracker.android.util.BackgroundHelper;

public class AcknowledgementActivity extends _EATRACKER_ACTIVITY
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acknowledgement);
        setupActionBar();

        LoadLogos();
    }

    private void setupActionBar(){
        ActionBar actionBar = getActionBar();
        // getActionBar can return null, for instance under a theme without an action bar, so the
        // up arrow is only enabled when one exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home){
            // Respond to the ActionBar's home/up button
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything keeps the options menu empty, while the home
        // item still reaches onOptionsItemSelected.
        return true;
    }

    /**
     * Each of the five blocks repeats the same three steps for one logo: find the view, ask
     * BackgroundHelper for the drawable with 100 by 100 as the requested size, and set the bitmap.
     */
    private void LoadLogos(){
        ImageView logoView;
        Bitmap logoBitmap;

        // 1st logo
        logoView = (ImageView) findViewById(R.id.img_dc_logo);
        logoBitmap = BackgroundHelper.decodeSampledBitmapFromResource(getResources(),
                R.drawable.logo_dc, 100, 100);
        logoView.setImageBitmap(logoBitmap);
        // The drawable resource id is kept as the view's tag, so code holding only the view can
        // still read which drawable it shows.
        logoView.setTag(R.drawable.logo_dc);

        // 2nd logo
        logoView = (ImageView) findViewById(R.id.img_public_health);
        logoBitmap = BackgroundHelper.decodeSampledBitmapFromResource(getResources(),
                R.drawable.logo_public_health, 100, 100);
        logoView.setImageBitmap(logoBitmap);
        logoView.setTag(R.drawable.logo_public_health);

        // 3rd logo
        logoView = (ImageView) findViewById(R.id.img_healthesteps);
        logoBitmap = BackgroundHelper.decodeSampledBitmapFromResource(getResources(),
                R.drawable.logo_health_e_steps, 100, 100);
        logoView.setImageBitmap(logoBitmap);
        logoView.setTag(R.drawable.logo_health_e_steps);

        // 4th logo
        logoView = (ImageView) findViewById(R.id.img_skyes_logo);
        logoBitmap = BackgroundHelper.decodeSampledBitmapFromResource(getResources(),
                R.drawable.logo_sasc, 100, 100);
        logoView.setImageBitmap(logoBitmap);
        logoView.setTag(R.drawable.logo_sasc);

        // 5th logo
        logoView = (ImageView) findViewById(R.id.img_dairy_farmers_logo);
        logoBitmap = BackgroundHelper.decodeSampledBitmapFromResource(getResources(),
                R.drawable.logo_dfc, 100, 100);
        logoView.setImageBitmap(logoBitmap);
        logoView.setTag(R.drawable.logo_dfc);
    }
}
