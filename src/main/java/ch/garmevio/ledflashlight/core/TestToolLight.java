/*
 * Lights the LED with one Workaround so the user can judge it, and saves that value as the
 * override only on confirmation. onCreate turns the shared LED controller off, releases its driver
 * and waits 200 ms. It then reads the value's name and an optional rooted LED path from the
 * intent, attaches a preview, sets the blink interval to 0 and turns the light on. Either button
 * finishes the screen, and onPause turns the light off.
 */
package ch.garmevio.ledflashlight.core;

import app.base.BaseActivity2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import app.camera.quirks.CameraFlashQuirks;

import ch.garmevio.ledflashlight.core.ledlight.LedManager;

import startup.AppInitializer;

public class TestToolLight extends BaseActivity2 implements View.OnClickListener {

    /**
     * Rebuilt from the intent in onCreate and saved only if the user confirms.
     */
    private CameraFlashQuirks.Workaround deviceGroup;
    private String rootedLedName;

    private void bindClickListeners() {
        findViewById(R.id.turnOffButton).setOnClickListener(this);
        findViewById(R.id.turnOffButtonYes).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turnOffButton:
                break;
            case R.id.turnOffButtonYes:
                // The confirming button is the only path that saves; the other button just closes.
                Settings.saveOverriddenDeviceGroup(deviceGroup);
                break;
        }
        finish();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.init(this);
		
		super.onCreate(savedInstanceState);

		LedManager controller = LedManager.INSTANCE;
		// The controller is turned off and its driver released before the new setup, so the test
		// starts from a stopped light.
		controller.turnOff();
		controller.releaseDriver();

		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

        setContentView(2131427495);

        bindClickListeners();

        // The extra must hold an exact enum constant name; valueOf throws for anything else.
        deviceGroup = CameraFlashQuirks.Workaround.valueOf(getIntent().getExtras().getString("EXTRA_STRING_DEVICE_GROUP"));
        rootedLedName = getIntent().getExtras().getString("EXTRA_STRING_ROOTED_LEDNAME");
        // The picked LED becomes the rooted LED, as in the Settings picker, so the test lights it.
        if (rootedLedName != null) Settings.setRootedLed(rootedLedName);
        controller.attachPreviewFor(deviceGroup, (LinearLayout)findViewById(R.id.layoutColorBars));
        controller.setBlinkInterval(0);
        controller.turnOn();
        
        // The title shows the value and, for ROOTED, the LED file name, e.g. "Testing Mode: ROOTED
        // (led1)".
        setTitle("Testing Mode: " + deviceGroup.toString() + ((rootedLedName != null) ? (" (" + new File(rootedLedName).getName() + ")") : ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen by any route turns the light off.
        LedManager.INSTANCE.turnOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onTurnOff(View view) {
		finish();
    }
}
