/*
 * Checks the splash screen: which partner logo it shows, chosen from the application's channel
 * meta-data, and that it opens the catalogue after a delay unless it is left first. The tests
 * measure that delay on the wall clock, so they wait with Host.until and Thread.sleep rather than
 * by advancing the looper.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanbezo.collection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

	private static int logoOf(ShowActivity splash) {
		ImageView logo = (ImageView) splash.findViewById(R.id.partnerlogo);
		// The shadow reports which drawable resource the logo was loaded from.
		return shadowOf(logo.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsNoPartnerLogoAndOpensTheCatalogueAfterTwoSeconds() throws Exception {
		final ShowActivity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		// With no channel meta-data, the logo slot holds the transparent drawable.
		assertEquals(R.drawable.trans, logoOf(splash));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		long start = System.currentTimeMillis();
		Intent next = Host.until(() -> shadowOf(splash).getNextStartedActivity());
		// Host.until polls until the splash starts something; at least 1.5 seconds must have
		// passed, a margin under the two-second delay.
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashWithinTwoSecondsOpensNothing() throws Exception {
		ActivityController<ShowActivity> splash = Robolectric.buildActivity(ShowActivity.class).setup();
		splash.pause().stop().destroy();
		// Sleeping 2.5 seconds outlasts the delay, so a start left pending after destroy would
		// show up here.
		Thread.sleep(2500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void theFeikanChannelShowsItsLogoWhateverTheCaseAndSpaces() {
		Bundle metaData = new Bundle();
		metaData.putString("UMENG_CHANNEL", " FeiKan ");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.lanbezo.collection").applicationInfo.metaData = metaData;
		// getAppPid returns the raw value, untrimmed; the splash still matches it, so its
		// comparison ignores case and surrounding spaces.
		assertEquals(" FeiKan ", MainActivity.getAppPid(RuntimeEnvironment.getApplication()));
		assertEquals(R.drawable.feikan, logoOf(Robolectric.buildActivity(ShowActivity.class).setup().get()));
	}
}
