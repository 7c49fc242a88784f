package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Record summary (jobs J51-J56). */
@Config(qualifiers = "w360dp-h800dp")
public class SummaryJobsTest extends ReportTestBase {

	@org.junit.Before
	public void noAnimations() throws Exception {
		android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
	}

	@Test
	public void summaryShowsRecordAndPages() {
		Activity report = openReport("Task Manager", "All Tasks");
		clickRow(list(report), "Call the bank");
		Activity summary = next(report);
		assertEquals(RecordsSummaryActivity.class, summary.getClass());
		System.out.println(summary.getIntent().getExtras());
		System.out.println(texts(summary));
		screenshot(summary, "summary");
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) summary.findViewById(R.id.viewpager);
		System.out.println(pager.getAdapter().getCount());
		pager.setCurrentItem(1, false);
		settle(summary);
		System.out.println(texts(summary).subList(0, 5));
		pager.setCurrentItem(10, false);
		settle(summary);
		System.out.println(pager.getAdapter().getCount() + " " + pager.getCurrentItem());
		System.out.println(texts(summary).subList(0, 5));
	}
}
