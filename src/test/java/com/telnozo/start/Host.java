/*
 * Helpers that start the app under Robolectric the way a device would. launch binds a fresh
 * UpgradeService first, so bindService calls made while the launcher activity is set up reach it.
 * It then builds that activity from the launcher intent through setup, hands every queued
 * UpgradeService intent to the service, and drains the main looper. texts walks a view tree depth
 * first and collects the strings it shows.
 */
package com.telnozo.start;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.base.upgrade.UpgradeService;

/**
 * What the device does for the app under Robolectric: starts the launcher activity the way the
 * home screen does (the manifest's MAIN/LAUNCHER intent), binds the app's UpgradeService as the
 * system would (create, onBind with the bind intent, hand the binder to the connection), and
 * reads what a screen shows. Waiting on background work is ServerTest's.
 */
public final class Host {

	/** The bound UpgradeService of the last launch. */
	public static UpgradeService upgradeService;

	private Host() {
	}

	/** The launcher intent the home screen would send for this package. */
	public static Intent launcherIntent() {
		// Resolves the MAIN/LAUNCHER activities of the app's own package through the package
		// manager and takes the first one found.
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> apps = app.getPackageManager().queryIntentActivities(main, 0);
		ResolveInfo ri = apps.get(0);
		// Drops the package restriction and names the resolved component explicitly, adding
		// NEW_TASK as a launcher start does.
		return new Intent(main).setPackage(null)
				.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Lets bindService reach a new UpgradeService, as the system would. */
	public static UpgradeService bindUpgradeService() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created first so its binder exists. The shadow then returns that binder
		// to any bindService call for the UpgradeService component.
		upgradeService = Robolectric.buildService(UpgradeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgradeService.class),
				upgradeService.onBind(null));
		return upgradeService;
	}

	/** Starts the launcher activity and connects the services it binds. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		bindUpgradeService();
		Intent launcher = launcherIntent();
		// The class comes from the manifest's launcher entry, so the unchecked cast holds only
		// when the caller's T matches it.
		Class<T> cls = (Class<T>) Class.forName(launcher.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, launcher).setup();
		Intent bound;
		// Drains every service intent recorded during setup. Only those naming UpgradeService are
		// passed to onBind; the rest are just taken off the queue.
		while ((bound = shadowOf(app).getNextStartedService()) != null) {
			if (UpgradeService.class.getName().equals(bound.getComponent().getClassName())) {
				upgradeService.onBind(bound);
			}
		}
		// Runs whatever the activity and the bind posted to the main looper before the controller
		// is returned.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * The texts of the visible TextViews under root, in layout order; onScreen keeps only those
	 * inside the window (not a pager's neighbouring page).
	 */
	public static List<String> texts(View root, boolean onScreen) {
		// Texts are gathered depth first, parent before children, so a label precedes the texts
		// nested under it.
		List<String> out = new ArrayList<String>();
		collect(root, onScreen, out);
		return out;
	}

	private static void collect(View v, boolean onScreen, List<String> out) {
		// An invisible or gone view cuts off its whole subtree. With onScreen set, so does a view
		// with no part inside the window.
		if (v == null || v.getVisibility() != View.VISIBLE
				|| (onScreen && !v.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are skipped, and runs of whitespace, line breaks included, become one
			// space: " a\n  b " gives "a b".
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim().replaceAll("\\s+", " "));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are visited in index order, which is the layout order the result keeps.
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), onScreen, out);
			}
		}
	}
}
