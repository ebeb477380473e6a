/*
 * Lets the user try each flash Workaround value on one screen. Each value has its own button. The
 * detected value's button gets a "default" line and extra height, and the saved override turns
 * green on every resume. Tapping a button opens TestToolLight with that value's name. ROOTED first
 * asks for an LED and passes its path as well. Reset clears the override and the highlight moves
 * back to the detected value; the send button or menu item files a problem report.
 */
package ch.garmevio.ledflashlight.core;

import app.base.BaseActivity2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.common.tools.Tools;

import device.DeviceChecks;
import ch.garmevio.common.tools.AndroidOsBuild;

import ch.garmevio.common.app.GarmevioApp;

import startup.AppInitializer;

import java.util.List;

import app.camera.quirks.CameraFlashQuirks;

import app.flashlight.LedManager;

public class TestTool extends BaseActivity2 {

    /**
     * One TextView per Workaround value, filled by bindViews and used by every later helper.
     */
    private TextView previewView;
    private TextView loopAutofocusView;
    private TextView normalView;
    private TextView autofocusView;
    private TextView loopPictureView;
    private TextView motorolaView;
    private TextView rootedView;
    private TextView htcOldView;
    private TextView infinityFocusView;
    private TextView noThreadView;
    private TextView threadTrickView;
    private TextView marshmallowCamera2View;

    /**
     * LED list from the picker, read by m_clickListenerLeds using the picked index; null until the
     * picker is shown.
     */
    private List m_lstLedsForRooted;

    
    private DialogInterface.OnClickListener m_clickListenerLeds = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// Ignores clicks that come before a list exists or with an index past its end.
			if (m_lstLedsForRooted == null  ||  which >= m_lstLedsForRooted.size())
				return;

			Intent intent = new Intent(TestTool.this, TestToolLight.class);
			// Passes the ROOTED name plus the chosen LED path; TestToolLight reads both extras.
			intent.putExtra("EXTRA_STRING_DEVICE_GROUP", CameraFlashQuirks.Workaround.ROOTED.name());
			intent.putExtra("EXTRA_STRING_ROOTED_LEDNAME", (String)m_lstLedsForRooted.get(which));
			startActivity(intent);
		}
	};

	
    private void bindViews() {
        previewView = (TextView) findViewById(R.id.deviceGroup_preview);
        loopAutofocusView = (TextView) findViewById(R.id.deviceGroup_loopAutofocus);
        normalView = (TextView) findViewById(R.id.deviceGroup_normal);
        autofocusView = (TextView) findViewById(R.id.deviceGroup_autofocus);
        loopPictureView = (TextView) findViewById(R.id.deviceGroup_loopPicture);
        motorolaView = (TextView) findViewById(R.id.deviceGroup_motorola);
        rootedView = (TextView) findViewById(R.id.deviceGroup_rooted);
        htcOldView = (TextView) findViewById(R.id.deviceGroup_htcOld);
        infinityFocusView = (TextView) findViewById(R.id.deviceGroup_infinityFocus);
        noThreadView = (TextView) findViewById(R.id.deviceGroup_NoThread);
        threadTrickView = (TextView) findViewById(R.id.deviceGroup_Thread);
        marshmallowCamera2View = (TextView) findViewById(R.id.deviceGroup_marshmallowCamera2);
    }
    
    /**
     * Maps each Workaround to its view. Any other value, such as PLEASE_DETECT, gives null, which
     * both callers skip.
     */
    private View viewForDeviceGroup(CameraFlashQuirks.Workaround deviceGroup) {
		switch (deviceGroup) {
		case LOOP_AUTOFOCUS:
			return loopAutofocusView;
		case NORMAL:
			return normalView;
		case AUTOFOCUS:
			return autofocusView;
		case LOOP_PICTURE:
			return loopPictureView;
		case MOTOROLA:
			return motorolaView;
		case PREVIEW:
			return previewView;
		case HTC_OLD:
			return htcOldView;
		case INFINITY_FOCUS:
			return infinityFocusView;
		case NO_THREAD:
			return noThreadView;
		case THREAD_TRICK:
			return threadTrickView;
		case MARSHMALLOW_CAMERA2:
			return marshmallowCamera2View;
		case ROOTED:
			return rootedView;
		default:
			return null;
		}
    }
    
    private void hideUnsupportedViews() {
    	// the camera2 method is offered only from Android 6
    	if (AndroidOsBuild.getVersionSdkInt() < Build.VERSION_CODES.M) {
    		// The camera2 button is hidden below Android 6.
    		marshmallowCamera2View.setVisibility(View.GONE);
    	}
    }
    
    private void hideRootedViewIfNotRooted() {
    	if (!DeviceChecks.isRooted()) {
			rootedView.setVisibility(View.GONE);
    	}
    }
    
    private void applyTextColor() {
    	// Reads textColor from a style resource, falling back to white; recycle releases the
    	// TypedArray.
    	TypedArray colorTextRes = obtainStyledAttributes(2131886080, new int[] {android.R.attr.textColor});
            	final int primaryTextColor = colorTextRes.getColor(0, Color.WHITE);
            	colorTextRes.recycle();

        // Every button is reset, so a green highlight left from an earlier selection is cleared
        // before a new one is applied.
        previewView.setTextColor(primaryTextColor);
        loopAutofocusView.setTextColor(primaryTextColor);
        normalView.setTextColor(primaryTextColor);
        autofocusView.setTextColor(primaryTextColor);
        loopPictureView.setTextColor(primaryTextColor);
        motorolaView.setTextColor(primaryTextColor);
        rootedView.setTextColor(primaryTextColor);
        htcOldView.setTextColor(primaryTextColor);
        infinityFocusView.setTextColor(primaryTextColor);
        noThreadView.setTextColor(primaryTextColor);
        threadTrickView.setTextColor(primaryTextColor);
        marshmallowCamera2View.setTextColor(primaryTextColor);
    }

    private void openRootedLedPicker() {
        if (LedManager.hasLeds()) {
            m_lstLedsForRooted = LedManager.showLedPicker(this, m_clickListenerLeds);
        } else {
            Tools.showToast(this, "No leds are available for ROOTED mode");
        }
    }
    
    private void sendReport() {
		((GarmevioApp)getApplication()).problemReport(this);
    }
    
    private void applyCurrentSelection() {
    	applyTextColor();
    	// The getter falls back to detection when no override is stored, so after a reset the
    	// detected button turns green.
    	View view = viewForDeviceGroup(Settings.getOverriddenDeviceGroup());
		if (view != null) {
			TextView view_button = (Button) view;
			view_button.setTextColor(0xFF00FF00);
		}
    }
    
    private void setupLabels() {
        // Labels come from each value's toString.
        previewView.setText(CameraFlashQuirks.Workaround.PREVIEW.toString());
        loopAutofocusView.setText(CameraFlashQuirks.Workaround.LOOP_AUTOFOCUS.toString());
        normalView.setText(CameraFlashQuirks.Workaround.NORMAL.toString());
        autofocusView.setText(CameraFlashQuirks.Workaround.AUTOFOCUS.toString());
        loopPictureView.setText(CameraFlashQuirks.Workaround.LOOP_PICTURE.toString());
        motorolaView.setText(CameraFlashQuirks.Workaround.MOTOROLA.toString());
        rootedView.setText(CameraFlashQuirks.Workaround.ROOTED.toString());
        htcOldView.setText(CameraFlashQuirks.Workaround.HTC_OLD.toString());
        infinityFocusView.setText(CameraFlashQuirks.Workaround.INFINITY_FOCUS.toString());
        noThreadView.setText(CameraFlashQuirks.Workaround.NO_THREAD.toString());
        threadTrickView.setText(CameraFlashQuirks.Workaround.THREAD_TRICK.toString());
        marshmallowCamera2View.setText(CameraFlashQuirks.Workaround.MARSHMALLOW_CAMERA2.toString());

		applyTextColor();

		// shall be the last to override color and content
		View view = viewForDeviceGroup(CameraFlashQuirks.detectWorkaround());
        // Null when detection yields a value with no button here.
        if (view != null) {
        	// decorate default method
            TextView view_button = (Button) view;
            // Adds a second line, e.g. "NORMAL" becomes "NORMAL\n« default »".
            view_button.setText(
            		view_button.getText() + "\n\u00AB default \u00BB");
            
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Raised to 60 dp, converted to pixels, so the two-line label fits.
            params.height = (int) Tools.dpToPx(60.0F);
            view.setLayoutParams(params);
        }
    }

    public void onClick(View v) {
    	// Stays PLEASE_DETECT when the id matches no case, and that name is then sent to
    	// TestToolLight.
    	CameraFlashQuirks.Workaround deviceGroup = CameraFlashQuirks.Workaround.PLEASE_DETECT;
        switch (v.getId()) {
            case R.id.deviceGroup_preview:
            	deviceGroup = CameraFlashQuirks.Workaround.PREVIEW;
                break;
            case R.id.deviceGroup_normal:
            	deviceGroup = CameraFlashQuirks.Workaround.NORMAL;
                break;
            case R.id.deviceGroup_autofocus:
            	deviceGroup = CameraFlashQuirks.Workaround.AUTOFOCUS;
                break;
            case R.id.deviceGroup_loopAutofocus:
            	deviceGroup = CameraFlashQuirks.Workaround.LOOP_AUTOFOCUS;
                break;
            case R.id.deviceGroup_loopPicture:
            	deviceGroup = CameraFlashQuirks.Workaround.LOOP_PICTURE;
                break;
            case R.id.deviceGroup_motorola:
            	deviceGroup = CameraFlashQuirks.Workaround.MOTOROLA;
                break;
            case R.id.deviceGroup_rooted:
            	deviceGroup = CameraFlashQuirks.Workaround.ROOTED;
                break;
            case R.id.deviceGroup_htcOld:
            	deviceGroup = CameraFlashQuirks.Workaround.HTC_OLD;
                break;
            case R.id.deviceGroup_Thread:
            	deviceGroup = CameraFlashQuirks.Workaround.THREAD_TRICK;
                break;
            case R.id.deviceGroup_infinityFocus:
            	deviceGroup = CameraFlashQuirks.Workaround.INFINITY_FOCUS;
                break;
            case R.id.deviceGroup_NoThread:
            	deviceGroup = CameraFlashQuirks.Workaround.NO_THREAD;
                break;
            case R.id.deviceGroup_marshmallowCamera2:
                deviceGroup = CameraFlashQuirks.Workaround.MARSHMALLOW_CAMERA2;
                break;
        }
        if (deviceGroup == CameraFlashQuirks.Workaround.ROOTED) {
            // ROOTED needs an LED first; the launch happens in m_clickListenerLeds once one is
            // picked.
            openRootedLedPicker();
        } else {
	        Intent intent = new Intent(this, TestToolLight.class);
	        // Sent as name() because TestToolLight rebuilds the value with valueOf.
	        intent.putExtra("EXTRA_STRING_DEVICE_GROUP", deviceGroup.name());
	        startActivity(intent);
        }
    }

    public void onClickResetToDefault(View view) {
		Settings.resetOverriddenDeviceGroup();
		// Re-colouring right away moves the highlight to the detected value.
		applyCurrentSelection();
    }

    public void onClickSend(View view) {
    	sendReport();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, as in Settings.
		AppInitializer.init(this);
    	
	    super.onCreate(savedInstanceState);

        // Fullscreen is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(2131427494);

        bindViews();

        hideRootedViewIfNotRooted();

        hideUnsupportedViews();
        
        // Labels and the default mark are set once here. The green highlight comes from onResume,
        // which runs after onCreate.
        setupLabels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu holds itemSend, handled in onOptionsItemSelected.
        inflater.inflate(2131558401, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.itemSend:
			sendReport();
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();

        // Runs on every return to this screen, so an override saved in TestToolLight shows at
        // once.
        applyCurrentSelection();
    }
}
