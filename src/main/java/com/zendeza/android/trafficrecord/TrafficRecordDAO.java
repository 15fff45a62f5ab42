/*
 * Stores timestamped cumulative receive and send byte counts per app uid in a SQLite table and
 * turns them into per-day traffic. add inserts one reading. readUID walks an app's rows, takes the
 * difference between each row and the one before it, and keys that by day. It then diffs the last
 * stored reading against the live counters for today. When an app has no rows, readUID instead
 * saves the current counters as a first baseline. Each method opens the database from helper and
 * closes it before returning, and maxDiff keeps the largest daily total seen across all readUID
 * calls on this instance.
 */
package com.zendeza.android.trafficrecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.TrafficStats;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;

public class TrafficRecordDAO
{
	// 差值的最大值
	private long maxDiff = 0;
	private Context mContext;
	private SQLiteDatabase db;
	private DBOpenHelper helper;

	public TrafficRecordDAO(Context context)
	{
		this.mContext = context;
		helper = new DBOpenHelper(mContext);
	}
	
	// 获得差值的最大值
	public long getMaxDiff()
	{
		return maxDiff;
	}
	
	// 添加一条流量记录
	public void add(TrafficRecord tr)
	{
		// If the database cannot be opened, the reading is dropped without an error. db is reset
		// first so that a handle left from an earlier call is not closed here.
		try 
		{
			db = null;
			db = helper.getWritableDatabase();
		} 
		catch (SQLiteException e) 
		{
			if(db != null)
				db.close();
			return;
		}
		
		// The id column gets null so SQLite's autoincrement key assigns it.
		db.execSQL("insert into t_trafficrecord (id, uid, package_name, date, rx_bytes, tx_bytes) values (?,?,?,?,?,?)",
					new Object[] { null, tr.getUid(), tr.getPackage_name(), tr.getDate(), tr.getRx_bytes(), tr.getTx_bytes() });
		db.close();
	}
	
	// 读取所有记录
	public void readAll()
	{
		// Debug dump that logs every column of every row.
		db = helper.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM t_trafficrecord", null);
		while(cur.moveToNext())
		{
			Log.i("DEBUG", String.valueOf(cur.getInt(cur.getColumnIndex("id"))));
			Log.i("DEBUG", String.valueOf(cur.getInt(cur.getColumnIndex("uid"))));
			Log.i("DEBUG", cur.getString(cur.getColumnIndex("package_name")));
			Log.i("DEBUG", String.valueOf(cur.getLong(cur.getColumnIndex("date"))));
			Log.i("DEBUG", String.valueOf(cur.getLong(cur.getColumnIndex("rx_bytes"))));
			Log.i("DEBUG", String.valueOf(cur.getLong(cur.getColumnIndex("tx_bytes"))));
		}
		
		cur.close();
		db.close();
	}
	
	// 读取指定应用程序UID流量
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, TrafficDiff> readUID(int uid, String packname)
	{
		// Maps a day key to that day's TrafficDiff. It is returned empty when the database cannot
		// be opened.
		HashMap<Integer, TrafficDiff> map = new HashMap<Integer, TrafficDiff>();
		
		// 存放上一条记录，-1表示还没有记录
		long prev_rx = -1;
		// Only read after the first row has overwritten it, so this start value is never used in a
		// difference.
		long prev_tx = 0;
		
		Calendar cal = Calendar.getInstance();
		
		try 
		{
			db = null;
			db = helper.getReadableDatabase();
		} 
		catch (SQLiteException e) 
		{
			e.printStackTrace();
			Log.i("", "db bad!");
			if(db != null)
				db.close();
			return map;
		}
		
		// uid is an int, so concatenating it into the SQL gives a plain numeric filter.
		Cursor cur = db.rawQuery("SELECT * FROM t_trafficrecord WHERE uid = " + uid, null);
		
		while(cur.moveToNext())
		{
			// A prev_rx of -1 means there is no earlier row yet, so the first row only seeds the
			// baseline. Rows are stored only when the counters read, so none holds -1.
			if(prev_rx != -1)
			{
				// 获得日期
				cal.setTimeInMillis(cur.getLong(cur.getColumnIndex("date")));
				int month = cal.get(Calendar.MONTH);
				int date = cal.get(Calendar.DAY_OF_MONTH);
				
				// Both counters must not have gone down since the previous row. For example, a
				// previous rx of 1000 and a row rx of 1500 stores 500. If either fell, the row's
				// raw values are stored instead, so a row rx of 300 after 1000 stores 300.
				if((cur.getLong(cur.getColumnIndex("rx_bytes")) - prev_rx >= 0) && 
						(cur.getLong(cur.getColumnIndex("tx_bytes")) - prev_tx >= 0))
				{	
					Log.i("DEBUG", "1");
					
					// The day key is month * 32 + day of month (0-based month), one key a day. For
					// example, March 5 gives 2 * 32 + 5 = 69. A later row on the same day overwrites
					// an earlier one.
					map.put(month * 32 + date, 
							new TrafficDiff(cur.getLong(cur.getColumnIndex("date")), 
											cur.getLong(cur.getColumnIndex("rx_bytes")) - prev_rx,
											cur.getLong(cur.getColumnIndex("tx_bytes")) - prev_tx));
				}
				else
				{
					Log.i("DEBUG", "0");
					// 如果查出的差值小于零，则直接采用读出的绝对值
					map.put(month * 32 + date, 
							new TrafficDiff(cur.getLong(cur.getColumnIndex("date")), 
											cur.getLong(cur.getColumnIndex("rx_bytes")),
											cur.getLong(cur.getColumnIndex("tx_bytes"))));
				}
				
				// 获得差值的最大值
				if(map.get(month * 32 + date).diff_rx + map.get(month * 32 + date).diff_tx > maxDiff)
					maxDiff = map.get(month * 32 + date).diff_rx + map.get(month * 32 + date).diff_tx;
			}
			
			// Each row becomes the baseline for the next one, whichever branch ran.
			prev_rx = cur.getLong(cur.getColumnIndex("rx_bytes"));
			prev_tx = cur.getLong(cur.getColumnIndex("tx_bytes"));
			Log.i("DEBUG", "prev_mobile: " + prev_rx);
			Log.i("DEBUG", "prev_wifi: " + prev_tx);
		}
		
		cur.close();
		db.close();
		
		// Runs only when at least one row existed. The live reading then fills today's key,
		// replacing any difference already stored for today from the rows.
		if(prev_rx != -1)
		{
			// 将最近一次流量和现在的这一次做差值
			
			// 取得当前时间
			cal.setTimeInMillis(System.currentTimeMillis());
			int month = cal.get(Calendar.MONTH);
			int date = cal.get(Calendar.DAY_OF_MONTH);
			
			long now_rx = 0;
			long now_tx = 0;
			
			// uid 1000 takes its current values from readDeviceBytes, matching how its rows were
			// stored. Every other uid reads its own per-uid counters.
			if(uid != 1000)
			{
				now_rx = TrafficStats.getUidRxBytes(uid);
				now_tx = TrafficStats.getUidTxBytes(uid);
				
				// An unavailable counter reads -1. Against any non-negative baseline it fails this
				// test and reaches the zero branch below.
				if(now_rx - prev_rx >= 0 && now_tx - prev_tx >= 0)
				{
					map.put(month * 32 + date, 
							new TrafficDiff(System.currentTimeMillis(), 
											now_rx - prev_rx,
											now_tx - prev_tx));
				}
				else if(now_rx == -1 || now_tx == -1)
				{
					// 无法获取流量统计时记为零
					map.put(month * 32 + date, 
							new TrafficDiff(System.currentTimeMillis(), 
											0,
											0));
				}
				else
				{
					// 如果查出的差值小于零，则直接采用读出的绝对值
					map.put(month * 32 + date, 
							new TrafficDiff(System.currentTimeMillis(), 
											now_rx,
											now_tx));
				}
			}
			else
			{
				long[] device = readDeviceBytes();
				now_rx = device[0];
				now_tx = device[1];
				
				// Same rule as the per-uid case, applied to the device-wide pair, with no separate
				// branch for -1.
				if(now_rx - prev_rx >= 0 && now_tx - prev_tx >= 0)
				{
					map.put(month * 32 + date, 
							new TrafficDiff(System.currentTimeMillis(), 
											now_rx - prev_rx,
											now_tx - prev_tx));
				}
				else
				{
					// 如果查出的差值小于零，则直接采用读出的绝对值
					map.put(month * 32 + date, 
							new TrafficDiff(System.currentTimeMillis(), 
											now_rx,
											now_tx));
				}
			}
			
			// 获得差值的最大值
			if(map.get(month * 32 + date).diff_rx + map.get(month * 32 + date).diff_tx > maxDiff)
				maxDiff = map.get(month * 32 + date).diff_rx + map.get(month * 32 + date).diff_tx;
		}
		else
		{
			// 如果prev == -1，表示数据库中无此UID数据，要插入当前的流量记录
			long now_rx = 0;
			long now_tx = 0;
			
			// With no rows for this uid, the current reading is saved as the first baseline and
			// the returned map stays empty.
			if(uid != 1000)
			{
				now_rx = TrafficStats.getUidRxBytes(uid);
				now_tx = TrafficStats.getUidTxBytes(uid);
			}
			else
			{
				long[] device = readDeviceBytes();
				now_rx = device[0];
				now_tx = device[1];
			}
			
			// 只有流量可读且给出包名时才插入记录
			if(now_rx != -1 && now_tx != -1 && packname != null)
			{
				// 将该条记录插入数据库
				add(new TrafficRecord(uid, 
									  packname, 
									  System.currentTimeMillis(), 
									  now_rx, now_tx));
			}
		}
		
		return map;
	}
	
	// 设备记录(uid 1000)的当前值：{移动网络收发之和, 其余流量}。
	// 移动流量为0时置为1，存入的记录与readUID读出的当前值一致
	public static long[] readDeviceBytes()
	{
		// For example, totals of 900 rx and 100 tx with mobile 300 rx and 50 tx give {350, 650}.
		// Device rows thus keep mobile traffic in rx_bytes and other traffic in tx_bytes.
		long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		long other = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - mobile;
		if(mobile == 0)
			mobile = 1;
		return new long[] { mobile, other };
	}
	
	// 删除date日期之前的所有记录
	public void deleteDateRecord(long date)
	{
		// date is on the same millisecond scale as the readings readUID saves, since those use
		// System.currentTimeMillis.
		db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM t_trafficrecord where date < " + date);
		db.close();
	}
	
	public void deleteTable()
	{
		db = helper.getWritableDatabase();
		// Drops and recreates the table, which empties all readings. The create statement must
		// keep the columns that add and readUID use.
		db.execSQL("DROP TABLE t_trafficrecord");
		
		db.execSQL("create table t_trafficrecord (" + 
    			 	"id integer primary key autoincrement, " + 
    			 	"uid integer, " +
    			 	"package_name text, " + 
    			 	"date bigint, " + 
    			 	"rx_bytes bigint, " + 
    			 	"tx_bytes bigint" + ")");
		db.close();
	}
}
