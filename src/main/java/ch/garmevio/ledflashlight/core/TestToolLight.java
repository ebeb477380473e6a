package ch.garmevio.ledflashlight.core;

import base.ScreenActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import app.camera.quirks.CameraFlashQuirks;

import light.LedController;

import drivers.LedResolver;

import startup.AppInitializer;

/**
 * Turns the light on with one chosen workaround; "yes" saves that workaround as the override, and
 * any button closes the screen.
 */
public class TestToolLight extends ScreenActivity implements View.OnClickListener {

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
                Settings.saveOverriddenDeviceGroup(deviceGroup);
                break;
        }
        finish();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.init(this);
		
		super.onCreate(savedInstanceState);

		LedController controller = LedController.INSTANCE;
		// The light is switched off and reset, followed by a short 200 ms pause, before the tested
		// workaround is set up.
		controller.turnOff();
		controller.reset();

		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

        setContentView(2131427495);

        bindClickListeners();

        // Both extras are required; missing extras or an unknown group name throw here. The LED
        // name stays null except for rooted tests.
        deviceGroup = CameraFlashQuirks.Workaround.valueOf(getIntent().getExtras().getString("EXTRA_STRING_DEVICE_GROUP"));
        rootedLedName = getIntent().getExtras().getString("EXTRA_STRING_ROOTED_LEDNAME");
        controller = LedController.INSTANCE;
        controller.setup(LedResolver.forDeviceGroup(deviceGroup), (LinearLayout)findViewById(R.id.layoutColorBars));
        controller.setLevel(0);
        controller.turnOn();
        
        setTitle("Testing Mode: " + deviceGroup.toString() + ((rootedLedName != null) ? (" (" + new File(rootedLedName).getName() + ")") : ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The light is switched off on pause so it never stays on after the screen leaves.
        LedController.INSTANCE.turnOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onTurnOff(View view) {
		finish();
    }
}
