/*
 * Checks the personal-center screen without the test server. open() writes a user into
 * LocationApplication's static session fields and then builds the activity. Each test clicks
 * entries and reads what Robolectric recorded: the started intents, the latest dialog and the
 * session fields after logout.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.activity.person.CouponActivity;
import com.galvovo.miemie.activity.person.MineIllegalActivity;
import com.galvovo.miemie.activity.person.MinePackageActivity;
import com.galvovo.miemie.activity.person.MineTripActivity;
import com.galvovo.miemie.activity.person.PersonCenterActivity;
import com.galvovo.miemie.activity.person.PersonSettingsActivity;
import com.galvovo.miemie.activity.person.PersonalInformationActivity;
import com.galvovo.miemie.activity.person.QualificationCertificationActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.activity.TravelListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

    private PersonCenterActivity open() {
        // Set before setupActivity; the name given here is the one asserted in text_person.
        LocationApplication.setUserInfo("13800000000", "13800000000", "测试用户", null);
        LocationApplication.setTokens("t", null);
        return Robolectric.setupActivity(PersonCenterActivity.class);
    }

    @Test
    public void everyEntryOpensItsScreen() {
        PersonCenterActivity activity = open();
        assertEquals("测试用户", ((TextView) activity.findViewById(R.id.text_person)).getText().toString());
        // ids and screens are parallel arrays: ids[i] must open screens[i], so an entry added to
        // one needs its screen at the same index in the other.
        int[] ids = {R.id.img_person, R.id.person_trip, R.id.person_rental_trip, R.id.person_package, R.id.person_coupon,
                R.id.person_qualifications, R.id.person_illegal, R.id.person_setting};
        Class<?>[] screens = {PersonalInformationActivity.class, TravelListActivity.class, MineTripActivity.class, MinePackageActivity.class,
                CouponActivity.class, QualificationCertificationActivity.class, MineIllegalActivity.class,
                PersonSettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen that its own click opened.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.call_service).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // The service entry places the call directly with ACTION_CALL and a tel: URI, not through
        // a dialer screen.
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:022-55500100", call.getDataString());

        activity.findViewById(R.id.person_invitation).performClick();
        // The invitation entry shows a dialog rather than a screen, and its positive button must
        // dismiss it.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("请关注咩咩出行微信号邀请好友", ((TextView) invite.findViewById(R.id.txt_msg)).getText().toString());
        invite.findViewById(R.id.btn_pos).performClick();
        assertTrue(!invite.isShowing());
    }

    @Test
    public void loggingOutClearsTheSessionAndOpensLogin() {
        PersonCenterActivity activity = open();
        activity.findViewById(R.id.person_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(LocationApplication.userToken);
        // Logout sets the token to null but sets uid to an empty string, and it leaves username in
        // place.
        assertEquals("", LocationApplication.uid);
        assertEquals("13800000000", LocationApplication.username);
        assertTrue(activity.isFinishing());
    }
}
