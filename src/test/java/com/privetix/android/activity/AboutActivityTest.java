package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTest {

	@Test
	public void showsVersionAndOpensCopyrightLink() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.tv_version_code)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.tv_company_net_address).getVisibility());
		ViewGroup container = (ViewGroup) about.findViewById(R.id.root_activity_view_container);
		// The address is taken as the container's last child, not by id, because the view with the
		// address id is expected to be GONE.
		TextView address = (TextView) container.getChildAt(container.getChildCount() - 1);
		assertEquals("www.privetix.com", address.getText().toString());
		// The click must start an ACTION_VIEW intent; getNextStartedActivity() would be null
		// otherwise and the next line would throw.
		address.performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.privetix.com/copyright.html", link.getDataString());
	}
}
