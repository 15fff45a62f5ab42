/*
 * Robolectric tests for the software manager screen, whose three tabs each hold a SoftsFragment
 * shown inside a ViewPager: all software, a keep-alive list backed by Utils.unkill_list, and apps
 * grouped by a chosen permission. setUp clears the shared state (the RootShell record and the
 * static keep-alive list) and installs one user package and one system package. Each test calls
 * open() and then waitForList(), which runs the main looper while the fragment's worker thread
 * builds a new adapter. The helpers read that adapter through the list's header wrapper and keep
 * only com.example.* names, so only the packages the tests install are compared.
 */
package com.zendeza.android.frag.softmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.testing.RootShell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftManagerActivityTest {

	/**
	 * Set by open(); page() and waitForList() callers read it, so open() must run before them.
	 */
	private SoftManagerActivity activity;

	@Before
	public void setUp() throws Exception {
		// Utils.unkill_list is static, so entries left by one test would otherwise show up in the
		// next test's keep-alive tab.
		RootShell.reset();
		Utils.unkill_list.clear();
		// A user app and a system app: the all-software tab lists only the first until more is
		// loaded.
		install("com.example.notes", false);
		install("com.example.sys", true);
	}

	/**
	 * Registers a package with Robolectric's package manager. The system flag decides whether the
	 * row gets the system-app label, and the permissions feed the permission tab.
	 */
	private static void install(String pkg, boolean system, String... permissions) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = new SpannableString(pkg); // styled text, as some apps have
		p.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		// The uninstall script must remove this exact path, for example
		// /system/app/com.example.sys.apk.
		p.applicationInfo.publicSourceDir = "/system/app/" + pkg + ".apk";
		p.requestedPermissions = permissions;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	private SoftManagerActivity open() {
		// setup() drives the activity through create, start and resume, so the fragments exist and
		// their first loads have started.
		activity = Robolectric.buildActivity(SoftManagerActivity.class).setup().get();
		return activity;
	}

	/**
	 * Pages are looked up by their layout ids fragment1 to fragment3.
	 */
	private SoftsFragment page(int id) {
		return (SoftsFragment) activity.getSupportFragmentManager().findFragmentById(id);
	}

	/**
	 * The list has a header view, so ListView wraps the fragment's adapter in a
	 * HeaderViewListAdapter. This returns null while no adapter has been set yet.
	 */
	private static SoftListAdapter shown(SoftsFragment f) {
		ListAdapter a = f.lv.getAdapter();
		return a == null ? null : (SoftListAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/** Waits for the fragment's worker thread to hand a new adapter to its list. */
	private static SoftListAdapter waitForList(SoftsFragment f, SoftListAdapter old) throws Exception {
		// Up to 500 rounds. Each round advances the main looper by 20 ms and sleeps 10 ms of real
		// time so the worker thread can run. A reload counts only when the adapter is a new object
		// (not the same instance as old) and the list is visible again.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			SoftListAdapter now = shown(f);
			if (now != null && now != old && f.lv.getVisibility() == View.VISIBLE) {
				return now;
			}
			Thread.sleep(10);
		}
		// fail() throws, so the return below is only there to satisfy the compiler.
		fail("the list was not (re)loaded");
		return null;
	}

	/** The test's packages (com.example.*) in the list, in list order. */
	private static List<String> packages(SoftListAdapter a) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Every item in the adapter is a SoftListAdapter.MyPackageInfo.
			String name = ((SoftListAdapter.MyPackageInfo) a.getItem(i)).packageName;
			if (name.startsWith("com.example.")) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * Gives the adapter index, or -1 if the package is absent. Callers add 1 for the header row
	 * when they use getChildAt, which assumes the list sits at its top with all rows laid out.
	 */
	private static int position(SoftListAdapter a, String pkg) {
		for (int i = 0; i < a.getCount(); i++) {
			if (((SoftListAdapter.MyPackageInfo) a.getItem(i)).packageName.equals(pkg)) {
				return i;
			}
		}
		return -1;
	}

	/** Drags a finger over the list from y0 to y1 and lets go. */
	private static void drag(View lv, float y0, float y1) {
		// All events share the down time t. The ten moves step in equal parts, so a drag from 20
		// to 300 goes 48, 76, … 300, with the up event at t+120 ms.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		for (int s = 1; s <= 10; s++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, 10, y0 + (y1 - y0) * s / 10, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y1, 0));
	}

	@Test
	public void opensWithThreeTabsThatFollowThePages() throws Exception {
		open();
		// The title bar's text is checked against the screen's fixed title string.
		assertEquals("软件管理", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Each tab is looked up by its tag: allsoft, unkill and self.
		for (String tag : new String[] { "allsoft", "unkill", "self" }) {
			assertTrue(tag, shadowOf(tabs).getSpecByTag(tag) != null);
		}
		// the pages are in the pager only, no longer in the layout's hidden holder
		ViewGroup root = (ViewGroup) tabs.getParent();
		// The last child of the tab host's parent must be empty once the fragments have moved into
		// the pager.
		assertEquals(0, ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildCount());
		int[] ids = { R.id.fragment1, R.id.fragment2, R.id.fragment3 };
		int[] bars = { R.id.holder, R.id.holder2, R.id.holder3 };
		// For each page: the fragment's view sits in the pager, its list loads, the loading image
		// is hidden, and that page's own button bar (holder, holder2 or holder3) is shown.
		for (int i = 0; i < 3; i++) {
			SoftsFragment f = page(ids[i]);
			assertEquals(pager, f.getView().getParent());
			waitForList(f, null);
			assertEquals(View.GONE, f.getView().findViewById(R.id.imgLoading).getVisibility());
			assertEquals(View.VISIBLE, f.getView().findViewById(bars[i]).getVisibility());
		}
		// Changing the pager page must select the matching tab and its marker image; the check
		// then runs the other way, from tab to pager.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tabs.getCurrentTab());
		assertEquals(View.VISIBLE, activity.iv3.getVisibility());
		assertEquals(View.GONE, activity.iv1.getVisibility());
		tabs.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.iv1.getVisibility());
		assertEquals(View.GONE, activity.iv3.getVisibility());

		// Back finishes the screen with a slide-in-from-left and slide-out-to-right animation
		// pair.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.in_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.out_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void allSoftwareReloadsLoadsSystemAppsAndUninstalls() throws Exception {
		open();
		SoftsFragment all = page(R.id.fragment1);
		SoftListAdapter list = waitForList(all, null);
		assertTrue(packages(list).contains("com.example.notes"));
		assertFalse(packages(list).contains("com.example.sys"));

		// Installed after the first load, so only the pull-down reload can bring this package into
		// the list.
		install("com.example.mail", false);
		drag(all.lv, 20, 300); // pull down
		list = waitForList(all, list);
		assertTrue(packages(list).contains("com.example.mail"));

		// Lets the refresh finish before the next gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(all.lv, 300, 20); // pull up: load more, root granted
		list = waitForList(all, list);
		assertTrue(packages(list).contains("com.example.sys"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = all.lv.getChildAt(1 + position(list, "com.example.sys")); // under the header
		assertEquals("com.example.sys", ((TextView) row.findViewById(R.id.list_name)).getText().toString());
		// Only the system package's row shows the system-app label.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvSystemApp).getVisibility());
		assertEquals(View.GONE, all.lv.getChildAt(1 + position(list, "com.example.notes")).findViewById(R.id.tvSystemApp).getVisibility());

		// Both a system and a user package are checked before one uninstall tap.
		row.findViewById(R.id.list_checkbox).performClick();
		all.lv.getChildAt(1 + position(list, "com.example.notes")).findViewById(R.id.list_checkbox).performClick();
		// Clears the record so the script check below sees only what the uninstall runs.
		RootShell.reset();
		all.getView().findViewById(R.id.btnUninstallAll).performClick();
		// The user package goes out through one ACTION_DELETE intent. No second activity is
		// started, so the system package is not handed to an intent.
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, it.getAction());
		assertEquals(Uri.parse("package:com.example.notes"), it.getData());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The system package waits for the dialog: no script runs until its positive button is
		// pressed.
		assertTrue(RootShell.scripts().isEmpty());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String script = RootShell.scripts().get(0);
		// (?s) lets the trailing .* span newlines. The script must remount /system read-write,
		// delete the apk, and remount read-only, in that order.
		assertTrue(script, script.matches("(?s)mount -o rw,remount /system \\n rm /system/app/com\\.example\\.sys\\.apk \\n mount -o ro,remount /system \\n.*"));
		assertEquals("系统应用com.example.sys卸载成功！", ShadowToast.getTextOfLatestToast());
		// A successful system uninstall also reloads the list.
		list = waitForList(all, list);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		all.lv.getChildAt(1 + position(list, "com.example.sys")).findViewById(R.id.list_checkbox).performClick();
		// With root refused, the same steps end in the failure toast instead of the success one.
		RootShell.refuse();
		all.getView().findViewById(R.id.btnUninstallAll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("系统应用com.example.sys卸载失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutRootThereIsNoLoadMore() throws Exception {
		RootShell.refuse();
		open();
		SoftsFragment all = page(R.id.fragment1);
		waitForList(all, null);
		// With root refused, the list gets no footer, so it cannot load more.
		assertEquals(0, all.lv.getFooterViewsCount());
	}

	@Test
	public void keepAliveTabListsAndRemovesPackages() throws Exception {
		install("com.example.mail", false);
		open();
		SoftsFragment unkill = page(R.id.fragment2);
		SoftListAdapter list = waitForList(unkill, null);
		// The keep-alive tab starts empty because setUp cleared the static list.
		assertEquals(0, list.getCount());

		Utils.unkill_list.add("com.example.notes");
		Utils.unkill_list.add("com.example.mail");
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Adding to the list does not refresh the page by itself. Selecting the tab makes it load
		// again.
		tabs.setCurrentTab(1);
		list = waitForList(unkill, list);
		assertEquals(2, list.getCount());

		((SoftListAdapter.MyPackageInfo) list.getItem(position(list, "com.example.mail"))).isChecked = true;
		// The kill-all button drops checked packages from Utils.unkill_list and reloads the page.
		unkill.getView().findViewById(R.id.btnKillAll).performClick();
		assertEquals(Arrays.asList("com.example.notes"), new ArrayList<String>(Utils.unkill_list));
		list = waitForList(unkill, list);
		assertEquals(Arrays.asList("com.example.notes"), packages(list));
	}

	@Test
	public void keepAliveTabSkipsAPackageNoLongerInstalled() throws Exception {
		install("com.example.kept", false);
		Utils.unkill_list.add("com.example.deleted");
		Utils.unkill_list.add("com.example.kept");
		// the missing package comes first, so skipping it must not leave a hole in the list
		assertEquals("com.example.deleted", Utils.unkill_list.iterator().next());
		open();
		SoftsFragment unkill = page(R.id.fragment2);
		SoftListAdapter list = waitForList(unkill, null);
		// The deleted package is skipped, so the only row, at index 0, is the installed one.
		assertEquals(Arrays.asList("com.example.kept"), packages(list));

		((SoftListAdapter.MyPackageInfo) list.getItem(position(list, "com.example.kept"))).isChecked = true;
		unkill.getView().findViewById(R.id.btnKillAll).performClick();
		// Only the checked, installed package leaves the list. The uninstalled entry stays in the
		// stored list even though it is never shown.
		assertEquals(Arrays.asList("com.example.deleted"), new ArrayList<String>(Utils.unkill_list));
		assertEquals(0, waitForList(unkill, list).getCount());
	}

	@Test
	public void permissionListsFollowTheChosenKind() throws Exception {
		// One package per permission kind. The dial app is a system app, yet it is still expected
		// in its list; the web app asks for two permissions.
		install("com.example.boot", false, "android.permission.RECEIVE_BOOT_COMPLETED");
		install("com.example.sms", false, "android.permission.SEND_SMS");
		install("com.example.dial", true, "android.permission.CALL_PHONE");
		install("com.example.web", false, "android.permission.INTERNET", "android.permission.CAMERA");
		open();
		SoftsFragment self = page(R.id.fragment3);
		SoftListAdapter list = waitForList(self, null);
		Button btn = (Button) self.getView().findViewById(R.id.btnList);
		// Before any choice, the page lists the packages with the first kind's permission.
		assertEquals(Arrays.asList("com.example.boot"), packages(list));

		String[] kinds = { "自启动", "发送短信", "拨打电话", "使用网络" };
		String[] apps = { "com.example.boot", "com.example.sms", "com.example.dial", "com.example.web" };
		// Kinds are chosen from last to first, so each click changes the list and waitForList sees
		// a new adapter. Re-picking the start kind last still works because a reload always brings
		// a new adapter object.
		for (int k = 3; k >= 0; k--) {
			btn.performClick();
			AlertDialog dg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Arrays.asList(kinds), Arrays.asList(shadowOf(dg).getItems()));
			shadowOf(dg).clickOnItem(k);
			list = waitForList(self, list);
			// The stored SoftType is the chosen index plus one: picking index 3 stores 4.
			assertEquals(k + 1, activity.getSharedPreferences("TaskManager", 0).getInt("SoftType", 0));
			assertEquals(Arrays.asList(apps[k]), packages(list));
			// The button then shows the chosen kind's name followed by 列表.
			assertEquals(kinds[k] + "列表", btn.getText().toString());
		}
	}
}
