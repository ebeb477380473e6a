package ch.garmevio.ledflashlight.core.app;

import android.app.Activity;

import ch.garmevio.ledflashlight.core.Home;

/**
 * Base app class whose getHomeClass always returns Home as the home activity.
 */
public abstract class FreeProLedApp extends BaseLedApp 
{
    @Override
    public Class<? extends Activity> getHomeClass()
    {
        return Home.class;
    }
}
