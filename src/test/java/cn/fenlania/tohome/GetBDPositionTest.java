/*
 * Checks that the GetBDPosition plugin answers the bdposition action with the latest GPS fix and
 * refuses any other action, using Page and Robolectric's simulated LocationManager.
 */
package cn.fenlania.tohome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetBDPositionTest {

	@Test
	public void bdpositionAnswersTheLatestFix() throws Exception {
		Page page = new Page();
		LocationManager locations = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix(31.23, 121.47));
		// Two fixes are fed, and only the second, 39.9/116.4, may appear in the answer.
		shadowOf(locations).simulateLocation(fix(39.9, 116.4));
		// Location callbacks run on the main looper, so it is idled before the page asks.
		shadowOf(Looper.getMainLooper()).idle();

		String answer = page.exec("GetBDPosition", "bdposition", "[]");
		// endsWith because the answer is the exec result followed by the queued messages;
		// GetBDPosition1 is the callback id that Page.exec builds from the service name.
		assertTrue(answer, answer.endsWith("S01 GetBDPosition1 slat:39.9;lon:116.4"));

		String refused = page.exec("GetBDPosition", "other", "[]");
		assertTrue(refused, refused.endsWith("F07 GetBDPosition1 sInvalid action"));
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
