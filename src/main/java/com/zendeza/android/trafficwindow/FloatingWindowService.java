/*
 * Runs a small overlay window that shows how many KB the whole device sent and received in the
 * last second, plus an optional guard that relaunches one package when it is not found running.
 * onCreate builds and adds the overlay and starts a one-second Handler tick on the main thread
 * that reads the device byte counters. When the guard flag in the TaskManager preferences is set,
 * onCreate also starts a Timer. Dragging moves the overlay and saves its position to the same
 * preferences on release, and a short tap opens AppTrafficActivity. onDestroy removes the overlay
 * and stops both the tick and the timer.
 */
package com.zendeza.android.trafficwindow;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.android.rapidhelper.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗显示实时流量
 */
public class FloatingWindowService extends Service {
    protected static final String TAG = FloatingWindowService.class.getSimpleName();
    /**
     * Static, so every instance shares the window manager and layout params; the touch listener
     * moves the window by changing this same params object.
     */
    private static WindowManager wm;// 这个是管理窗口的
    private static WindowManager.LayoutParams params;
    private Timer timer = null;
    /** 这个是显示用的 */
    private RelativeLayout floatView;
    private ActivityManager mActivityManager;
    /** Home的package name列表 */
    private List<String> homeList;
    /** 显示流量用的TextView */
    private TextView tvTrafficData;
    /** 总流量值 */
    private long lastTotal;
    /**
     * Set once the overlay has been handed to the window manager, so onStart does not add the same
     * view a second time.
     */
    private boolean isAdded = false;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Shows the growth of the combined counter since the previous tick, in KB. For
            // example, a diff of 20480 bytes shows "20", exactly 10240 bytes falls to the last
            // branch and shows "10", and 1536 bytes shows "1.5".
            long currentData = getTotalData();
            long diff = currentData - lastTotal;
            if (diff == 0) {
                tvTrafficData.setText("0");
            } else if (diff > 10240) {
                tvTrafficData.setText(String.valueOf(diff / 1024));
            } else {
                tvTrafficData.setText(new DecimalFormat("##.##").format((double) diff / 1024));
            }
            // Storing this reading makes the next tick measure only the following second.
            lastTotal = currentData;
            // The runnable reposts itself, so the display keeps updating every second until
            // onDestroy removes it.
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * 获取总流量值，基本单位为字节
     */
    public long getTotalData() {
        // Bytes sent plus received since boot; only differences between two readings are ever
        // shown.
        return Math.abs(TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Home packages are read once here; isHome compares against this list.
        homeList = getHomes();
        createFloatView();
    }

    @Override
    public void onDestroy() {
        wm.removeView(floatView);
        // The display ticks and the guard's checks end with the service.
        handler.removeCallbacks(runnable);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        //添加悬浮窗口
        SharedPreferences mprefs = getSharedPreferences("TaskManager", MODE_PRIVATE);
        // onStart runs on every startService call. The bTrafficWindow preference must be on for
        // this path to add the view, and isAdded stops repeated starts from adding it again.
        if (mprefs.getBoolean("bTrafficWindow", false) && !isAdded) {
            wm.addView(floatView, params);
            isAdded = true;
        }

    }

    /**
     * 创建悬浮窗口
     */
    private void createFloatView() {
        // Inflated with a null parent, so the window size comes from params below rather than from
        // the layout's root.
        floatView = (RelativeLayout) LayoutInflater.from(FloatingWindowService.this).inflate(R.layout.float_window, null);
        tvTrafficData = (TextView) floatView.findViewById(R.id.tvTrafficData);
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams(全局变量）相关参数
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
        params.format = PixelFormat.RGBA_8888;

        // Not focusable and not touch-modal: key input and touches outside the small window go to
        // the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 浮动窗口不可聚焦
        SharedPreferences mprefs = getSharedPreferences("TaskManager", MODE_PRIVATE);
        // Restores the position saved by the last drag, or 0,0 when none was saved.
        params.x = mprefs.getInt("xposition", 0); // 以屏幕左上角为原点，设置x、y初始值
        params.y = mprefs.getInt("yposition", 0);
        Log.i(TAG, "X:" + params.x + " Y:" + params.y);
        // 设置悬浮窗口长宽数据
        int densityDpi = mprefs.getInt("densityDpi", 240);
        // Scales a 100×40 size at 240 dpi by the stored density. At 480 dpi it becomes 200×80, and
        // at 160 dpi integer division gives 66×26.
        params.width = densityDpi * 100 / 240;
        params.height = densityDpi * 40 / 240;

        // 设置悬浮窗的点击和Touch监听
        floatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when the top activity of the most recent task is already
                // AppTrafficActivity, so repeated taps don't stack copies. FLAG_ACTIVITY_NEW_TASK
                // is needed because the start comes from a service rather than an activity.
                if (!getFGActivity().equals("com.zendeza.android.trafficwindow.AppTrafficActivity")) {
                    Intent intent = new Intent(FloatingWindowService.this, AppTrafficActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen position of the finger at ACTION_DOWN and the window origin at that
            // moment; each move is measured from these, not from the previous move.
            int lastX, lastY;
            int paramX, paramY;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 移动距离很小时视为点击
                        if (Math.abs(event.getRawX() - lastX) < 3f
                                && Math.abs(event.getRawY() - lastY) < 3f) {
                            v.performClick();
                        }

                        // Saved on every release, taps included, so the next createFloatView
                        // restores the same spot; commit writes synchronously on the main thread.
                        SharedPreferences mprefs = getSharedPreferences("TaskManager", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mprefs.edit();
                        editor.putInt("xposition", params.x);
                        editor.putInt("yposition", params.y);
                        editor.commit();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: pressed at raw (100, 200) with the window at (10, 20), and the
                        // finger now at (130, 190), moves the window to (40, 10).
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        // 更新悬浮球控件位置
                        wm.updateViewLayout(floatView, params);
                        break;
                }
                return true;
            }
        });

        // 启动线程并且记录流量
        lastTotal = getTotalData();
        // lastTotal must be set before the first tick, or the first display would cover everything
        // since boot. post runs that first tick on a later pass of the main looper.
        handler.post(runnable);

        //添加悬浮窗口
        wm.addView(floatView, params);
        isAdded = true;

        //启动定时检测微信
        SharedPreferences sp = getSharedPreferences("TaskManager", MODE_PRIVATE);
        // The guard is only set up at creation, so changing the flag later has no effect until the
        // service is created again. The Timer runs its task on its own background thread.
        if (sp.getBoolean("bWeChat", false)) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new WeChatGuardTask(), 5000, 300000); // 5秒后开始，每5分钟检测一次

        }

    }

    /**
     * 启动指定包名的应用程序
     * 
     * @param packageName
     * @return 是否已启动
     */
    private boolean openApp(String packageName) {
        // Resolves the package's launcher activity and starts it in a new task, returning true
        // once startActivity is reached. If the package is not installed, getPackageInfo throws.
        // If it has no launcher activity, next() on the empty list throws. Either way the
        // exception is logged, the guard timer is cancelled so no later checks run, and false is
        // returned.
        boolean bOpen = false;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                intent.setComponent(cn);
                startActivity(intent);
                bOpen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
            }

        }
        return bOpen;
    }

    /**
     * 程序是否正在运行
     * 
     * @param strPackageName
     * @return
     */
    private boolean isAppRunning(String strPackageName) {
        // Scans up to 100 tasks and reports true only when a task's top and base activities both
        // belong to the package.
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(strPackageName)
                    && info.baseActivity.getPackageName().equals(strPackageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * 获得属于桌面的应用的应用包名称
     * 
     * @return 返回包含所有包名的字符串列表
     */
    private List<String> getHomes() {
        // Collects the package of every activity answering the HOME intent with the default
        // category; a package with several such activities appears more than once.
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 判断当前界面是否是桌面
     */
    public boolean isHome() {
        // True when the top activity of the most recent task belongs to one of the home packages
        // gathered in onCreate. The ActivityManager is looked up lazily and cached, and
        // getFGActivity shares it.
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        return homeList.contains(rti.get(0).topActivity.getPackageName());
    }

    /**
     * 获取当前的activity名称
     */
    private String getFGActivity() {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Returns the class name, not the package, of the top activity of the most recent task;
        // the click handler compares it with the full AppTrafficActivity class name.
        return mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    }

    /**
     * Runs on the Timer's thread. When the package is not found running, the task launches it, and
     * only if the launch succeeded it posts a notice with the default sound, vibration and light
     * that shows the restart time. Id 0 makes each notice replace the previous one, and
     * FLAG_AUTO_CANCEL clears it when tapped.
     */
    class WeChatGuardTask extends TimerTask {
        @Override
        public void run() {
            if (!isAppRunning("com.tencent.mm")) {
                Log.i(TAG, "Restart WeChat Now!");
                if (openApp("com.tencent.mm")) {

                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification n = new Notification(R.drawable.icon, "微信保镖",
                            System.currentTimeMillis());
                    n.flags = Notification.FLAG_AUTO_CANCEL;
                    n.defaults = Notification.DEFAULT_ALL; // 使用默认的声音、振动、闪光
                    PendingIntent pendingintent = PendingIntent.getActivity(FloatingWindowService.this,
                            0, new Intent(), 0);
                    n.setLatestEventInfo(FloatingWindowService.this, "微信已重启",
                            DateFormat.format("时间：yyyy-MM-dd kk:mm:ss", System.currentTimeMillis())
                                    .toString(), pendingintent); // 设置通知信息页面点击非删除消息后在信息栏显示的信息。

                    nm.notify(0, n);

                }
            }
        }

    }

    /**
     * Starting a service that is already running does not create it again; it only delivers
     * another onStart.
     */
    public static void startFloatingWindowService(Context context) {
        Intent show = new Intent(context, FloatingWindowService.class);
        context.startService(show);
    }

    /**
     * Stopping leads to onDestroy, which removes the overlay and ends the tick and the guard.
     */
    public static void stopFloatingWindowService(Context context) {
        Intent show = new Intent(context, FloatingWindowService.class);
        context.stopService(show);
    }
}
