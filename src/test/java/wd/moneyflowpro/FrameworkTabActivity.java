package wd.moneyflowpro;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Lets the framework's own TabActivity build its tab host (Robolectric's stock shadow hands out a
 * bare TabHost without a TabWidget). Registered in robolectric.properties.
 */
@Implements(TabActivity.class)
public class FrameworkTabActivity extends ShadowActivityGroup {
}
