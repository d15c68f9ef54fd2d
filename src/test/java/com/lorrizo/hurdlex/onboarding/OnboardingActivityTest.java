/*
 * Checks that the onboarding screen opens registration or login from its two choices, and that it
 * closes itself at once when a user is already signed in.
 */
package com.lorrizo.hurdlex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorrizo.hurdlex.HurdlexTest;
import com.lorrizo.hurdlex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnboardingActivityTest extends HurdlexTest {

    @Test
    public void choicesOpenRegisterAndLogin() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        activity.findViewById(R.id.btnCreateAccount).performClick();
        // getNextStartedActivity pops each launch in turn, so this assert sees the register launch
        // and the next one sees the login launch.
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txtsignin).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting either screen leaves onboarding open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInResumeClosesTheScreen() {
        signUp("ann@track.example", "secret1");
        // signUp leaves the account signed in, so the freshly set-up screen finishes straight
        // away.
        assertTrue(Robolectric.buildActivity(OnboardingActivity.class).setup().get().isFinishing());
    }
}
