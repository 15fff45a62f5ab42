/*
 * Shows the device clock beside a network-corrected clock and can set the system time to the
 * corrected value. On create, a background thread asks an NTP server for the clock offset and
 * falls back to the Date header of a web request. Either success stores the offset in seconds in
 * localClockOffset and sets isNtpTime or isWebTime. A one-second timer posts ticks to mHandler,
 * which redraws both clocks on the main thread using that offset. The sync button writes the
 * corrected time through a root shell and reports back through the same handler.
 */
package com.zendeza.android.ntpsync;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.android.onekeyclean.tools.Api;
import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NtpSyncActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Labels for the offset-corrected time, which the tick handler fills only once an offset is
	 * known.
	 */
	private TextView tvAHour, tvAMinute, tvASecond;
	private TextView tvSHour, tvSMinute, tvSSecond;
	private TextView tvDate, tvOffset;
	private Button btnTimeSync;
	
	private DecimalFormat df;
	private DecimalFormat dfOffset;
	private Timer timer = null;
	/**
	 * Seconds to add to the device clock to get network time. It is written by the fetch thread,
	 * read by the tick handler and onClick, and reset to zero after a successful clock set.
	 */
	private double localClockOffset;
	/**
	 * While both are false, no corrected time is drawn and the sync button only shows a failure
	 * toast.
	 */
	private boolean isNtpTime = false, isWebTime = false;
	
	/**
	 * The first entry is empty because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7.
	 */
	private static String[] dayOfWeek = {
				"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
			};
			
	/**
	 * Indexed directly by Calendar.MONTH, which starts at 0 for January.
	 */
	private static String[] monthOfYear = { 
				"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" 
			};
	
	
	/**
	 * Reused within a tick: once it is moved to the corrected time, the date line shows the
	 * corrected date.
	 */
	private Calendar curCal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ntp_sync_main);
		Utils.setActionBar(NtpSyncActivity.this, getResources().getString(R.string.ntp_time_title), 1);
		
		
		tvSHour	 = (TextView) findViewById(R.id.s_hour);
		tvSMinute= (TextView) findViewById(R.id.s_minute);
		tvSSecond= (TextView) findViewById(R.id.s_second);
		
		tvAHour	 = (TextView) findViewById(R.id.a_hour);
		tvAMinute= (TextView) findViewById(R.id.a_minute);
		tvASecond= (TextView) findViewById(R.id.a_second);
		
		tvDate	 = (TextView) findViewById(R.id.date);
		tvOffset = (TextView) findViewById(R.id.offset);
		
		btnTimeSync = (Button) findViewById(R.id.btnTimeSync);
		btnTimeSync.setOnClickListener(this);
		
		// Pads to two digits, so 7 shows as 07.
		df = new DecimalFormat("00");
		dfOffset = new DecimalFormat("0.000");
		
		timer = new Timer();
		// The TimerTask runs on the timer's own thread, so it only posts message 0 and the handler
		// updates the views; the first tick comes after one second.
		timer.scheduleAtFixedRate(new ClockTickTask(), 1000, 1000);
		
		new Thread(new Runnable() {
			public void run(){
				// Server and port come from the "TaskManager" preferences; 123 is the standard NTP
				// port.
				String ntpServer = getSharedPreferences("TaskManager", MODE_PRIVATE).getString("ntpServer", "133.100.11.8");
				InetAddress ipv4Addr = null;
				int timeout = 3000;
				int port = getSharedPreferences("TaskManager", MODE_PRIVATE).getInt("ntpPort", 123);
				try {
					ipv4Addr = InetAddress.getByName(ntpServer);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					// Bounds the blocking receive to 3000 ms; a timeout throws an IOException and
					// leads to the web fallback.
					socket.setSoTimeout(timeout);
					byte[] data = new NtpMessage().toByteArray();
					DatagramPacket outgoing = new DatagramPacket(data, data.length, ipv4Addr, port);
					long sendtime  = System.currentTimeMillis();
					socket.send(outgoing);
					// The request buffer is reused for the reply.
					DatagramPacket incoming = new DatagramPacket(data, data.length);
					socket.receive(incoming);
					long responseTime = System.currentTimeMillis() - sendtime;
					// Seconds between the NTP epoch (1900) and the Unix epoch (1970)
					double destinationTimestamp = (System.currentTimeMillis() / 1000.0) + 2208988800.0;
					NtpMessage msg = new NtpMessage(incoming.getData());
					// Standard NTP offset ((T2 - T1) + (T3 - T4)) / 2 in seconds, with T4 as
					// destinationTimestamp. For example, T1 = 100.0, T2 = 100.6, T3 = 100.7 and T4
					// = 100.3 give (0.6 + 0.4) / 2 = 0.5, so the device runs half a second behind.
					localClockOffset = (msg.receiveTimestamp - msg.originateTimestamp + (msg.transmitTimestamp - destinationTimestamp)) / 2;
					Log.i("", "poll: valid NTP request received the local clock offset is " + localClockOffset + ", responseTime= " + responseTime + "ms");
					isNtpTime = true;
					mHandler.sendEmptyMessage(1);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
				// Tried only when the NTP exchange did not complete.
				if(!isNtpTime){
					URL url = null;		
					try {
						url = new URL("http://www.baidu.com");	
						long sendtime  = System.currentTimeMillis();
						URLConnection uc = url.openConnection();//生成连接对象	
						uc.connect(); //发出连接	
						long webResponseTime = System.currentTimeMillis() - sendtime;
						long ld = uc.getDate(); //取得网站日期时间
						isWebTime = true;
						// Assumes the server stamped its date halfway through the round trip, and
						// webResponseTime / 2 is integer division. For example, a 200 ms connect,
						// a server date of 50000 and a current time of 49300 give (100 + 50000 -
						// 49300) / 1000 = 0.8 s.
						localClockOffset = (webResponseTime/2 + ld - System.currentTimeMillis())/1000.0;
						mHandler.sendEmptyMessage(2);
						Date date = new Date(ld);			
						Log.i("",date.getHours()+"时"+date.getMinutes()+"分"+date.getSeconds()+"秒");
						Log.i("","webResonseTime:"+webResponseTime);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Message codes: 0 is the one-second tick, 1 is NTP success and 2 is web success; 3 and 4 are
	 * the clock sync's success and failure.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				curCal = Calendar.getInstance();
				tvSHour.setText(df.format(curCal.get(Calendar.HOUR_OF_DAY)));
				tvSMinute.setText(df.format(curCal.get(Calendar.MINUTE)));
				tvSSecond.setText(df.format(curCal.get(Calendar.SECOND)));
				// The offset is shown negated, so a device half a second behind displays -0.500.
				// The corrected time adds the offset in milliseconds, so 0.8 s gives 800.5, which
				// truncates to 800.
				if(isNtpTime || isWebTime){
					tvOffset.setText(dfOffset.format(localClockOffset*(-1)));
					curCal.setTimeInMillis(System.currentTimeMillis() + (long)(localClockOffset*1000+0.5));
					tvAHour.setText(df.format(curCal.get(Calendar.HOUR_OF_DAY)));
					tvAMinute.setText(df.format(curCal.get(Calendar.MINUTE)));
					tvASecond.setText(df.format(curCal.get(Calendar.SECOND)));
				}
				tvDate.setText(new StringBuilder()
					.append(dayOfWeek[curCal.get(Calendar.DAY_OF_WEEK)]).append(", ")
					.append(df.format(curCal.get(Calendar.DAY_OF_MONTH))).append(" ")
					.append(monthOfYear[curCal.get(Calendar.MONTH)]).append(" ")
					.append(curCal.get(Calendar.YEAR)).toString()
				);
				break;
			case 1:
				Toast.makeText(NtpSyncActivity.this, "获取NTP时间成功！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(NtpSyncActivity.this, "获取WEB时间成功！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Log.e("Debug", "Successfully to su");
				// The system clock now matches network time, so the offset drops to zero and both
				// clocks agree.
				localClockOffset = 0.0;
				((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(300);
				Toast.makeText(NtpSyncActivity.this, "同步时钟成功！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(NtpSyncActivity.this, "请ROOT后再设置时间，谢谢！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private class ClockTickTask extends TimerTask{
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View v) {
		if(isNtpTime || isWebTime){
			final long time = System.currentTimeMillis() + (long)(localClockOffset*1000+0.5);
			// su may wait for the user to grant root, so the shell runs on its own thread and
			// mHandler shows the result.
			new Thread(new Runnable() {
				public void run(){
					try {
						// date gets whole seconds since the epoch.
						int ret = Api.runScriptAsRoot(NtpSyncActivity.this, "date " + time / 1000, new StringBuilder());
						// Exit code 0 means success; any other code, or an exception, reports
						// failure through message 4.
						mHandler.sendEmptyMessage(ret == 0 ? 3 : 4);
					}
					catch(Exception e) {
						mHandler.sendEmptyMessage(4);
					}
				}
			}).start();
		}
		else{
			Toast.makeText(this, "不好意思，网络时间获取失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
}
