/*
 * Manual run of the app's start, not part of the suite. It builds the package's launcher activity,
 * prints its visible view tree and advances the paused looper 2 s so the splash can start its next
 * screen. That screen is then built and printed. print walks the tree depth-first and skips hidden
 * subtrees. Each printed line shows the class, the resource id name and any TextView text.
 */
package com.jalmetra.ecp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: opens the launcher activity with the broker and the stand-ins
 * running, lets the splash pass and prints the screen the app lands on. Not part of the suite.
 */
public class LaunchApp extends AppTest {

	private static void print(View view, String indent) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String name = view.getClass().getSimpleName();
		// Ids up to 0 are skipped, which leaves out views without an id (-1).
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + name + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	@Test
	public void launch() throws Exception {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// asSubclass throws if the launcher class is not an Activity.
		Activity splash = Robolectric.buildActivity(classOf(launcher).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("== " + splash.getClass().getSimpleName());
		print(splash.findViewById(android.R.id.content), "  ");
		// Advancing the clock runs the splash's delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Fails when the splash started nothing within 2 s.
		assertNotNull(next);
		Activity landed = Robolectric.buildActivity(classOf(next).asSubclass(Activity.class), next).setup().get();
		System.out.println("== after 2 s: " + landed.getClass().getSimpleName());
		print(landed.findViewById(android.R.id.content), "  ");
	}
}
