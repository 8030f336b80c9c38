package com.calvevo.etcast;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's getParent() forgets the parent that LocalActivityManager (SelectCompany's tabs) gives a hosted screen. */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}

	/** ActivityGroup screens (LayMine) get the same, and their real getCurrentActivity(). */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowHostedActivity {
	}
}
