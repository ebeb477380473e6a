/*
 * Sets the home screen to Home; concrete subclasses supply everything else.
 */
package app.ledflash;

import ch.garmevio.ledflashlight.core.Home;

public abstract class LedHomeApplication extends LedBaseApplication
{

    @Override
    public Class getHomeClass()
    {
        return Home.class;
    }
}
