/*
 * Extends the common app with LED-specific support data: the detected device group and torch
 * support in the phone info, known issues chosen by device group and manufacturer, two fixed FAQ
 * entries, and identifiers for this app. Each override calls super first, so these entries come
 * after the base ones.
 */
package ch.garmevio.ledflashlight.core.app;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.IabDetails;
import ch.garmevio.common.iab.IabNotSupportedException;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.detect.DeviceDetector;
import ch.garmevio.ledflashlight.core.ledlight.LedLightManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseLedApp extends GarmevioApp
{

	
	@Override
	protected void addPhoneInfo ( LinkedHashMap<String, String> list )
	{
		super.addPhoneInfo(list);
		
		list.put("DetectedDeviceType", DeviceDetector.getDeviceGroupAsString(DeviceDetector.getDeviceGroup()));
		list.put("SupportsTorch", LedLightManager.getInstance(this).supportsTorchAsString());
	}

	@Override
	protected void addKnownIssues(List<KnownEntry> list)
	{
		super.addKnownIssues(list);

		DeviceDetector.SpecialMode group = DeviceDetector.getDeviceGroup();
		// Groups not listed add no entry; both autofocus loop groups share the blinking entry.
		switch (group)
		{
			case LOOP_AUTOFOCUS:
			case LOOP_AUTOFOCUS_CANCEL:
			{
                // The third argument is the question's resource name as a plain string, alongside
                // the translated text.
                KnownEntry loopBlick = new KnownEntry(
                        getString(R.string.led_known_issue_blinks_question),
                        getString(R.string.led_known_issue_blinks_answer),
						"led_known_issue_blinks_question"
                );
				list.add(loopBlick);
				break;
			}
			case LOOP_PICTURE:
			{
                KnownEntry loopPicture = new KnownEntry(
                        getString(R.string.led_known_issue_loop_picture_question),
                        getString(R.string.led_known_issue_loop_picture_answer),
						"led_known_issue_loop_picture_question"
                );
				list.add(loopPicture);
				break;
			}
		}
		
		
		// The manufacturer match ignores case, and "#1" in the answer is replaced with
		// "manufacturer/model".
		if ("ZTE".equalsIgnoreCase ( AndroidOsBuild.getManufacturer() ) ||
			"Medion".equalsIgnoreCase ( AndroidOsBuild.getManufacturer() ))
		{
            KnownEntry unsupportedModel = new KnownEntry(
                        getString(R.string.led_known_issue_unsupported_model_question),
                        getString(R.string.led_known_issue_unsupported_model_answer).replace("#1", AndroidOsBuild.getManufacturer() + "/" + AndroidOsBuild.getModel()),
						"led_known_issue_unsupported_model_question"
                );
			list.add(unsupportedModel);
		}
	}

	@Override
	protected void addFaqEntries(List<FaqEntry> list)
	{
		super.addFaqEntries(list);

		// Both entries are always added, in this order.
		list.add(new FaqEntry(getString(R.string.led_faq_no_led_question), getString(R.string.led_faq_no_led_answer)));
		list.add(new FaqEntry(getString(R.string.battery_faq_switch_off_question), getString(R.string.battery_faq_switch_off_answer)));
	}

    
    @Override
    public String[] getTeam ()
    {
        return new String[] { "Jan Example", "Mara Placeholder", "Tom Sample" };
    }





	@Override
	public int getThisApp()
	{
		return 2;
	}

	@Override
	public String getShortLinkText()
	{
		return "ledflash"; 
	}
}
