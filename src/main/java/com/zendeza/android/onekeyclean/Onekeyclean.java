/*
 * Main screen of a phone cleaner that frees memory by stopping background apps and, with root,
 * deletes app cache folders. A tap on the clean button or a seek bar change runs
 * startAcceleratate, which builds the running-process list, calls cleanMem, and schedules mUpdate
 * to measure the memory gained. mUpdate then schedules mRunnable, which reports the totals and
 * clears the bRunning guard. In service mode the stopping runs as a root script in CleanService,
 * and mUpdate is scheduled from its onPostExecute instead. The kept list and the
 * no_auto_start_list and app_lock_list sets live in static Utils fields, loaded from the
 * "TaskManager" preferences in onCreate and written back in onDestroy before the process exits.
 */
package com.zendeza.android.onekeyclean;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.android.menufragment.LeftMainMenuFragment;
import com.zendeza.android.menufragment.SettingFragment;
import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.onekeyclean.tools.PrefsStringSetHandler;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.phoneinfo.PhoneInfoActivity;
import com.zendeza.android.rapidhelper.R;
import com.zendeza.android.slidingmenu.BaseSlidingFragmentActivity;
import com.zendeza.android.slidingmenu.SlidingMenu;
import com.zendeza.android.taskmanager.DetailProcess;
import com.zendeza.android.taskmanager.PackagesInfo;
import com.zendeza.android.taskmanager.TaskManager;
import com.zendeza.android.view.CircularSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This is the main portal in this application.
 */
public class Onekeyclean extends BaseSlidingFragmentActivity 
    implements View.OnClickListener {

    // debug mode
    public static final boolean DEBUG_MODE = false;
    
    private static final String TAG = Onekeyclean.class.getSimpleName();

    /**
     * Total memory, computed once in onCreate and rounded up; the report toast shows it with an M
     * suffix.
     */
    private int total_m;

    /**
     * Last available-memory reading from Utils.getAvailMem; mUpdate compares a fresh reading
     * against it to get the amount freed, then replaces it.
     */
    private int rest_mem;

    private Button btnCleanMem;

    private TextView tvAcceleratePercent;

    private TextView tvCleanMemValue;

    private ActivityManager am;

    private PackagesInfo packageinfo;

    private Animation animRotate;

    private ArrayList<DetailProcess> list;

    private SharedPreferences settings;

    /**
     * Both cleaning flags are reloaded from settings in onCreate and again in each cleanMem call,
     * so these initial values are replaced before any read.
     */
    private boolean bCleanCache = true;

    private boolean bCleanService = false;

    private ImageButton btnMore;

    private ImageView imgRotate;

    private ImageView imgClean;

    private AlphaImg alphaImg;

    private LinearLayout menuBtns;

    private Button btnProcessDetail;

    private Button btnPhoneInfo;

    private Button btnSystemSettings;

    private Button btnBasicFeatures;

    private Button btnMoreFeatures;

    /**
     * Starts true and is cleared when a root script fails; nothing here sets it back to true, so
     * after one failure trimAllCache is skipped for the life of this activity.
     */
    private boolean isRoot = true;

    /**
     * Set once the cache-removal script has run without an IOException; TrimCache shows its done
     * toast only when this and isRoot are both true.
     */
    private boolean trimAllDone = false;

    private CircularSeekBar seekBar;

    /**
     * Guard that stops startAcceleratate from starting a second run. It is set there and cleared
     * only by mRunnable, about 3 s after a normal-mode run starts (1 s until mUpdate plus 2 s
     * until mRunnable).
     */
    private boolean bRunning = false;

    /**
     * Created during construction on the main thread, so both runnables posted to it run on the UI
     * thread and may touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Final step of a cleaning run: shows total and free memory, adds a line when service mode is
     * on, then clears bRunning and stops the spinning image so a new run can start. onCreate also
     * posts it once to show the figures at launch.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            String output =
                "系统总内存：" + total_m + "M\n" + "剩余内存：" + rest_mem + "M"
                    + (bCleanService ? "\n强力清除后台服务已启动！" : "");
            Toast.makeText(Onekeyclean.this, output, Toast.LENGTH_LONG)
                .show();
            bRunning = false;
            imgRotate.setVisibility(View.GONE);
            imgRotate.clearAnimation();
        }
    };

    /**
     * Measures what a cleaning run freed: the gain is the new reading minus rest_mem, shown as 0
     * when negative. The percent field shows gain*25/rest_mem in integer math, e.g. 400 before and
     * 480 after gives a gain of 80 and 80*25/400 = 5. The new reading then becomes rest_mem and
     * the seek bar position, and mRunnable is scheduled 2 s later.
     */
    private Runnable mUpdate = new Runnable() {
        public void run() {
            int new_rest_mem = Utils.getAvailMem(Onekeyclean.this);

            if (new_rest_mem - rest_mem < 0) {
                tvCleanMemValue.setText("0");
                tvAcceleratePercent.setText("0");
            } else {
                tvCleanMemValue.setText(""
                    + (new_rest_mem - rest_mem));
                tvAcceleratePercent.setText(""
                    + (new_rest_mem - rest_mem)
                    * 25 / rest_mem);
            }

            rest_mem = new_rest_mem;
            seekBar.setProgress(rest_mem, 1);
            
            // view the cleaning information
            mHandler.postDelayed(mRunnable, 2000);
        }

    };

    /**
     * Holds both side menus; onClick and onKeyDown open and close them through it.
     */
    private SlidingMenu mSlidingMenu;

    /**
     * initialize the sliding menu
     */
    
    private void initSlidingMenu() {
        // get screen width
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width sets the menu geometry: on a 1080-pixel-wide screen the shadow is 1080/40 =
        // 27 px and the behind offset is 1080/8 = 135 px.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        // call the layout configuration for left side menu
        setBehindContentView(R.layout.main_left_layout);
        // The left menu fragment goes into the behind view just set, so setBehindContentView must
        // come first; the right settings fragment is added the same way after setSecondaryMenu.
        FragmentTransaction mFragementTransaction =
            getSupportFragmentManager().beginTransaction();
        Fragment mFrag = new LeftMainMenuFragment();
        mFragementTransaction.replace(R.id.main_left_fragment, mFrag);
        mFragementTransaction.commit();

        // property setup
        mSlidingMenu = this.getSlidingMenu();
        // menus on both sides
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // shadow width relative to the screen width
        mSlidingMenu
            .setShadowWidth(mScreenWidth / 40);
        // set the distance when closing the menu
        mSlidingMenu
            .setBehindOffset(mScreenWidth / 8);
        // set the sliding menu fading degree
        mSlidingMenu.setFadeDegree(0.35f);
        // touch mode for the content above the menu
        mSlidingMenu
            .setTouchModeAbove(0);

        // shadow which can simulate the physical sliding performance
        mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
        // similar to above
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
        // fading in and out
        mSlidingMenu.setFadeEnabled(true);
        // the scrolling proportion. If changed, the magnitude of scrolling
        // will be changed
        mSlidingMenu.setBehindScrollScale(0.333f);

        // call the layout configuration for right side menu
        mSlidingMenu.setSecondaryMenu(R.layout.main_right_layout);
        FragmentTransaction mFragementTransaction2 =
            getSupportFragmentManager().beginTransaction();
        Fragment mFrag2 = new SettingFragment();
        mFragementTransaction2.replace(R.id.main_right_fragment, mFrag2);
        mFragementTransaction2.commit();
    }

    /**
     * Builds the main screen, wires every button to onClick, reads the memory figures, restores
     * the saved lists and flags, starts services and the battery alarm, and marks the app as
     * running.
     */
    @SuppressLint("InlinedApi")
    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlidingMenu();

        // enable hardware acceleration
        if (Integer.valueOf(Build.VERSION.SDK) >= 21)
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Window features must be requested before setContentView below adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        // sliding in from the right
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        btnProcessDetail = (Button) this.findViewById(R.id.processDetailBtn);
        btnProcessDetail.setOnClickListener(this);

        btnCleanMem = (Button) this.findViewById(R.id.accelerateBtn);
        btnCleanMem.setOnClickListener(this);

        seekBar = (CircularSeekBar) this.findViewById(R.id.CircularSeekBar);
        tvAcceleratePercent =
            (TextView) this.findViewById(R.id.acceleratePercent);
        tvCleanMemValue =
            (TextView) this.findViewById(R.id.cleanMemoryValue);

        btnMore = (ImageButton) this.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(this);
        
        menuBtns = (LinearLayout) this.findViewById(R.id.button_menu);
        imgClean = (ImageView) this.findViewById(R.id.imgClean);
        imgRotate = (ImageView) this.findViewById(R.id.ivRotateBg);
        
        btnPhoneInfo = (Button) this.findViewById(R.id.btnPhoneInfo);
        btnPhoneInfo.setOnClickListener(this);
        
        btnSystemSettings = (Button) this.findViewById(R.id.btnSystemSettings);
        btnSystemSettings.setOnClickListener(this);

        btnBasicFeatures = (Button) this.findViewById(R.id.btnBasicFeatures);
        btnBasicFeatures.setOnClickListener(this);
        
        btnMoreFeatures = (Button) this.findViewById(R.id.btnMoreFeatures);
        btnMoreFeatures.setOnClickListener(this);
        
        alphaImg = new AlphaImg(imgClean);

        // Dividing by 1024.0 and rounding up gives a whole number, e.g. 1900000 / 1024.0 =
        // 1855.47, stored as 1856.
        total_m = (int) Math.ceil(Utils.getTotalMemory() / 1024.0);
        rest_mem = Utils.getAvailMem(this);

        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // The seek bar scale is 70 percent of total memory, e.g. 1856 * 0.7 = 1299.2, cut to 1299;
        // the current free memory is the starting position.
        seekBar.setMaxProgress((int) (total_m * 0.7));
        seekBar.setProgress(rest_mem, 0);
        // Any progress change the seek bar reports starts a cleaning run; bRunning makes repeated
        // reports during a run do nothing.
        seekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            public void onProgressChange(CircularSeekBar view,
                int newProgress, int type) {
                startAcceleratate();
            }
        });

        packageinfo = new PackagesInfo(this);

        // The same file name is used for all settings read and written here.
        settings = getSharedPreferences("TaskManager", MODE_PRIVATE);
        
        // The kept list is stored as a count plus keys unkill_list.0, unkill_list.1 and so on; a
        // missing key adds an empty string, and a count of 0 reads nothing.
        int numOfUnkillList = settings.getInt("numOfUnkillList", 0);

        bCleanCache = settings.getBoolean("bCleanCache", false);
        bCleanService = settings.getBoolean("bCleanService", false);

        if (numOfUnkillList != 0) {
            for (int i = 0; i < numOfUnkillList; i++) {
                Utils.unkill_list.add(settings.getString("unkill_list." + i,
                    ""));
            }
        }
        
        // Both sets are read with an empty HashSet as the default and replace the static Utils
        // fields.
        Utils.noautostart_list =
            PrefsStringSetHandler.getStringSet(settings, new HashSet<String>(),
                "no_auto_start_list");
        Utils.app_lock_list =
            PrefsStringSetHandler.getStringSet(settings, new HashSet<String>(),
                "app_lock_list");

        // view the cleaning information
        if (!settings.getBoolean("isAppOn", false))
            mHandler.postDelayed(mRunnable, 1000);

        // check service state
        if (settings.getBoolean("bTrafficRecord", false))
            Utils.setTrafficRecord(this);
        Utils.checkStartService(this, settings);

        // setup alarm
        Utils.setBatteryUsageAlarm(this);
        Log.i("",
            "BatteryAlarmCounter: "
                + settings.getInt("BatteryAlarmCounter", 0));

        // get density pixel parameters
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // isAppOn is true while a session runs: it is set here and cleared in onDestroy, so the
        // launch report above is posted only when the previous session saved its state through
        // onDestroy. commit writes synchronously before onCreate continues.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("densityDpi", dm.densityDpi);
        editor.putInt("widthPixels", dm.widthPixels);
        editor.putInt("heightPixels", dm.heightPixels);
        editor.putBoolean("isAppOn", true);
        editor.commit();
        // load animation
        animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resumes the analytics session and shows a banner through Utils; onPause ends the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Utils.showBannerAD(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Persists the static lists before the process ends: the count and indexed unkill_list keys,
     * the two string sets, and isAppOn set to false, all committed synchronously. Keys beyond the
     * new count, left from a longer earlier list, stay in the file but are ignored, since onCreate
     * reads only count entries. System.exit(0) ends the whole process, so it has to follow the
     * commit and the analytics call.
     */
    @Override
    protected void onDestroy() {

        SharedPreferences.Editor editor = settings.edit();
        int i;

        editor.putInt("numOfUnkillList", Utils.unkill_list.size());
        i = 0;
        for (String unlist : Utils.unkill_list) {
            editor.putString("unkill_list." + i, unlist);
            i++;
        }
        
        PrefsStringSetHandler.putStringSet(editor, Utils.noautostart_list,
            "no_auto_start_list");
        PrefsStringSetHandler.putStringSet(editor, Utils.app_lock_list,
            "app_lock_list");

        editor.putBoolean("isAppOn", false);
        editor.commit();

        super.onDestroy();
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }

    /**
     * Start accelerating the cellphone
     */
    public void startAcceleratate() {
        // One cleaning run: hides the menu, shows the spinning and fading images, then cleans. In
        // normal mode the process list is built before cleanMem kills from it, and mUpdate runs 1
        // s later. The seek bar drops to 80 percent of the last reading, e.g. 400 gives 320, until
        // mUpdate sets the measured value.
        if (!bRunning) {
            bRunning = true;

            menuBtns.setVisibility(View.GONE);
            imgClean.setVisibility(View.VISIBLE);
            imgRotate.setVisibility(View.VISIBLE);
            imgRotate.startAnimation(animRotate);
            alphaImg.AnimationStart(30);
            // In service mode the process list is rebuilt in CleanService.onPostExecute instead,
            // after the root kill has finished. The mode is read now, as cleanMem reads it.
            bCleanService = settings.getBoolean("bCleanService", false);
            if (!bCleanService)
                getRunningProcess();
            seekBar.setProgress((int) (rest_mem * 0.8), 0);

            cleanMem();

            if (!bCleanService) {
                mHandler.postDelayed(mUpdate, 1000);
                alphaImg.setTotalCount(8);
            }
        }
    }

    /**
     * implement OnClickListener
     */
    @Override
    public void onClick(View v) {
        // process button clicks
        switch (v.getId()) {
        case R.id.accelerateBtn:
            // accelerate phone
            startAcceleratate();
            break;
        case R.id.processDetailBtn:
            // go to process details page
            menuBtns.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(this, TaskManager.class);
            startActivity(intent);
            break;
        case R.id.btnBasicFeatures:
            menuBtns.setVisibility(View.GONE);
            mSlidingMenu.showMenu();
            break;
        case R.id.btnPhoneInfo:
            menuBtns.setVisibility(View.GONE);
            startActivity(new Intent(this, PhoneInfoActivity.class));
            break;
        case R.id.btnSystemSettings:
            menuBtns.setVisibility(View.GONE);
            mSlidingMenu.showSecondaryMenu();
            break;
        case R.id.btnMoreFeatures:
            mSlidingMenu.showMenu();
            break;
        // No break here; control falls through to default, which only breaks.
        case R.id.btnMore:
            mSlidingMenu.showSecondaryMenu();
        default:
            break;
        }
    }

    /*
     * clean cache and service
     */
    private void cleanMem() {
        // Reads both flags fresh, so a change made in settings applies to the next run. In service
        // mode the stopping is handed to CleanService and runs in the background. Otherwise each
        // package in list that is not on the kept list is restarted at once, and a null list
        // (never built) stops nothing. When bCleanCache is set, cache trimming runs alongside in
        // either mode.
        bCleanCache = settings.getBoolean("bCleanCache", false);
        bCleanService = settings.getBoolean("bCleanService", false);
        if (bCleanService) {
            new CleanService().execute(new String());
        } else {
            if (list != null) {
                for (DetailProcess dp : list) {
                    if (!Utils.unkill_list.contains(dp.getPackageName()))
                        am.restartPackage(dp.getPackageName());
                }
            }
        }

        if (bCleanCache) {
            new TrimCache().execute(new String());
        }
    }

    /**
     * Return the front part string before ":" for a given string
     * @param str input string
     * @return output string
     */
    public String getStringBeforeColon(String str) {
        // Service process names may carry a suffix after a colon; this keeps the part before the
        // first colon, e.g. "com.x:remote" becomes "com.x". A name without a colon comes back
        // unchanged, and ":a" gives an empty string.
        int index = str.indexOf(":");
        if (index != -1)
            return str.substring(0, index);
        else
            return str;
    }

    /**
     * Kill all the background service.
     * @param sb receives the force-stop commands
     */
    public void killAllBackgroundService(StringBuilder sb) {
        // Appends one force-stop command line per candidate package, first for up to 100 running
        // services and then for all running app processes. A name that PackageManager cannot find
        // throws NameNotFoundException and is skipped, so only installed non-system packages get a
        // line.
        List<ActivityManager.RunningServiceInfo> mRunningService;
        List<ActivityManager.RunningAppProcessInfo> mRunningProcess;

        mRunningService = am.getRunningServices(100);
        PackageManager pm = getPackageManager();
        for (ActivityManager.RunningServiceInfo si : mRunningService) {
            try {
                String processName = getStringBeforeColon(si.process);
                PackageInfo pinfo =
                    pm.getPackageInfo(processName, 0);

                // System apps, kept packages, this app and one named package are skipped. The
                // indexOf check skips a name that already has its own line in sb, so each package
                // gets at most one force-stop line.
                if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !Utils.unkill_list.contains(processName)
                    && !processName.equals(getPackageName())
                    && !processName.equals("com.tencent.mm")
                    && sb.indexOf(" " + processName + " ") == -1)
                    sb.append("am force-stop " + processName + " \n");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // Process names are looked up as they are, without the colon strip. The same filters and
        // duplicate check apply, so a package already written from the service list is not added
        // again.
        mRunningProcess = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo pi : mRunningProcess) {
            try {
                PackageInfo pinfo =
                    pm.getPackageInfo(pi.processName, 0);

                if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !Utils.unkill_list.contains(pi.processName)
                    && !pi.processName.equals(getPackageName())
                    && !pi.processName.equals("com.tencent.mm")
                    && sb.indexOf(" " + pi.processName + " ") == -1)
                    sb.append("am force-stop " +
                        pi.processName + " \n");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * Kill all the processes
     */
    private class CleanService extends AsyncTask<Object, Object, Object> {

        /**
         * Runs off the UI thread: builds the command list and runs it as one root script. The
         * script output goes into a builder that is dropped, and an IOException is only printed.
         */
        @Override
        protected Object doInBackground(Object... params) {
            StringBuilder sb = new StringBuilder();
            killAllBackgroundService(sb);

            try {
                Api.runScriptAsRoot(Onekeyclean.this, sb.toString(),
                    new StringBuilder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread before the background work, warning that the run may take a while.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(Onekeyclean.this,
                "玩命清理进程中，稍安勿躁(可能需10s左右)...", Toast.LENGTH_LONG).show();
        }

        /**
         * Back on the UI thread after the script: the process list is rebuilt now, so it holds
         * only what is still running, and those packages not on the kept list are restarted.
         * mUpdate follows after 100 ms instead of the 1 s that normal mode uses.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // rebuild process and package list, for the later usage
            getRunningProcess();
            if (list != null) {
                for (DetailProcess dp : list) {
                    if (!Utils.unkill_list.contains(dp.getPackageName()))
                        am.restartPackage(dp.getPackageName());
                }
            }
            mHandler.postDelayed(mUpdate, 100);
            alphaImg.setTotalCount(10);
        }
    }

    /*
     * Clean data via root access
     */
    private class TrimCache extends AsyncTask<Object, Object, Object> {

        /**
         * Runs an empty root script first as a probe; a nonzero return marks isRoot false and
         * skips trimming. An IOException is printed and leaves isRoot as it was, so trimming still
         * runs then.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
                int result =
                    Api.runScriptAsRoot(Onekeyclean.this, "",
                        new StringBuilder());
                if (result != 0)
                    isRoot = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isRoot)
                trimAllCache();
            return null;
        }

        /**
         * The done toast needs both a root session and a completed trim script.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (isRoot && trimAllDone)
                Toast.makeText(Onekeyclean.this, "软件缓存清理完毕！", Toast.LENGTH_SHORT)
                    .show();
            super.onPostExecute(result);
        }
    }

    /**
     * Clean all the data cache
     */
    public void trimAllCache() {
        List<PackageInfo> lp =
            getPackageManager().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES);

        StringBuilder sb = new StringBuilder();
        StringBuilder result = new StringBuilder();
        for (PackageInfo pi : lp) {
            if (!isRoot)
                break;
            // Names containing com.android or com.google.android, and the package android itself,
            // are skipped; this also drops com.android.browser, which is added back below.
            if (pi.packageName.contains("com.android") || 
                pi.packageName.contains("com.google.android") ||
                pi.packageName.equals("android"))
                // skip as android Operating system do not need trim cache
                continue;
            try {
                Context context =
                    createPackageContext(pi.packageName,
                        Context.CONTEXT_INCLUDE_CODE
                            | Context.CONTEXT_IGNORE_SECURITY);

                File cachDir = context.getCacheDir();

                if (cachDir != null)
                    sb.append("rm -r " + cachDir.getPath() + "/* \n");
            } catch (Exception e) {
            }
        }

        // special handling of browser cache
        try {
            Context context_browser =
                createPackageContext("com.android.browser",
                    Context.CONTEXT_INCLUDE_CODE
                        | Context.CONTEXT_IGNORE_SECURITY);
            File cachDir = context_browser.getCacheDir();
            if (cachDir != null)
                sb.append("rm -r " + cachDir.getPath() + "/* \n");
        } catch (PackageManager.NameNotFoundException e) {
        }

        // trimAllDone is set only when the script call returns without an IOException; the
        // script's exit code is not checked here.
        try {
            Api.runScriptAsRoot(Onekeyclean.this, sb.toString(), result);
            trimAllDone = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clean cache for a certain app
     * @param packagename package whose cache is removed
     */
    public void trimOneCache(String packagename) {
        // Removes one package's cache through a root script and logs the output and exit code. A
        // nonzero exit code, or output containing "not allowed to su", clears isRoot, which stops
        // later whole-cache trims. For a name that is not installed, the exception is printed and
        // nothing runs.
        try {
            Context context =
                createPackageContext(packagename,
                    Context.CONTEXT_INCLUDE_CODE
                        | Context.CONTEXT_IGNORE_SECURITY);

            File cachDir = context.getCacheDir();

            if (cachDir != null) {
                Log.i(TAG, "Cache dir:" + cachDir.getPath());
                try {
                    StringBuilder sb = new StringBuilder();
                    int returncode =
                        Api.runScriptAsRoot(Onekeyclean.this, "rm -r "
                            + cachDir.getPath() + "/* \n", sb);
                    Log.i(TAG, "result:" + sb + " returncode:"
                        + returncode);
                    if (returncode != 0
                        || sb.toString().contains("not allowed to su"))
                        isRoot = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * Get the running application infomation
     */
    public void getRunningProcess() {
        // Replaces list with a fresh one on each call, leaving out the system process, the phone
        // process, this app and one named package. Each remaining process is kept only if its
        // DetailProcess, after fetching its info, passes isGoodProcess.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        list = new ArrayList<DetailProcess>();

        for (ActivityManager.RunningAppProcessInfo ti : processes) {
            if (ti.processName.equals("system")
                || ti.processName.equals("com.android.phone")
                || ti.processName.equals(getPackageName())
                || ti.processName.equals("com.tencent.mm"))
                continue;
            DetailProcess dp = new DetailProcess(this, ti);
            dp.fetchApplicationInfo(packageinfo);
            dp.fetchPackageInfo();
            if (dp.isGoodProcess())
                list.add(dp);
        }
    }
    
    /**
     * display or hide the menu buttons
     */
    public void displayMenuBtns() {
        // Toggles the bottom menu between GONE and VISIBLE; the menu key calls this.
        if (menuBtns.getVisibility() == View.GONE) {
            menuBtns.setVisibility(View.VISIBLE);
        } else {
            menuBtns.setVisibility(View.GONE);
        }
    }
    
    /**
     * The menu key toggles the menu buttons. Back closes things in order: the menu buttons first,
     * then an open side menu (the right one if it is showing, otherwise the left). Only when
     * nothing is open does it finish the activity with a slide-out to the right. Handled keys
     * return true, except the finish branch, which returns what the parent returns.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            ret = true;
            displayMenuBtns();
            break;
        case KeyEvent.KEYCODE_BACK:
            ret = true;
            if (menuBtns.getVisibility() == View.VISIBLE) {
                menuBtns.setVisibility(View.GONE);
            }
            else {
                if (mSlidingMenu.isMenuShowing()) {
                    if (mSlidingMenu.isSecondaryMenuShowing()) {
                        mSlidingMenu.showSecondaryMenu(false);
                    }
                    else {
                        mSlidingMenu.showMenu(false);
                    }
                }
                else {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    ret = super.onKeyDown(keyCode, event);
                }
            }
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
    
    /**
     * Any touch that reaches the activity hides the menu buttons before normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        menuBtns.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

}
