/*
 * Turns the seven-day map into list rows, newest day first, followed by one summary row holding
 * the week's sent and received sums. The constructor builds the whole row list once, and getView
 * only formats each row with the unit suffix passed in by the activity. Row views are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.zendeza.android.trafficwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.android.rapidhelper.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * 流量流水账显示的适配器
 */
public class TrafficShowAdapter extends BaseAdapter
{
	Context mContext;
	DecimalFormat df;
	ArrayList<DataUnit> list;
	String strUnit;

	public TrafficShowAdapter(Context context, LinkedHashMap<String, TrafficData> map, String strUnit)
	{
		this.mContext = context;
		// Prints at most one decimal and drops a trailing zero, so 12.0 shows as 12 and 12.34 as
		// 12.3.
		df = new DecimalFormat("####.#");
		list = new ArrayList<DataUnit>();
		Iterator<Map.Entry<String, TrafficData>> iterator = map.entrySet().iterator();
		// Sums use the already scaled values, so the weekly row is in the same unit as the days.
		double totalSend = 0.0;
		double totalRecv = 0.0;
		while (iterator.hasNext())
		{
			Map.Entry<String, TrafficData> entry = iterator.next();
			totalSend += entry.getValue().dataSend;
			totalRecv += entry.getValue().dataRecv;
			list.add(new DataUnit(entry.getKey(), entry.getValue()));
		}
		// Reversing before the summary is appended puts today first and keeps the weekly row last;
		// the row count is the number of days plus one, eight for the activity's map.
		Collections.reverse(list);
		list.add(new DataUnit("★周统计★", new TrafficData(totalSend, totalRecv)));
		this.strUnit = strUnit;
	}

	/*
	 * 对应数据对象
	 */
	public class DataUnit
	{
		String date;
		TrafficData trafficData;

		public DataUnit(String date, TrafficData trafficData)
		{
			super();
			this.date = date;
			this.trafficData = trafficData;
		}
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.traffic_line, null);

			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.riqi);
			holder.tvSend = (TextView) convertView.findViewById(R.id.dailysend);
			holder.tvRecv = (TextView) convertView.findViewById(R.id.dailyrec);
			holder.tvTotal = (TextView) convertView.findViewById(R.id.dailytotal);
			convertView.setTag(holder);
		}
		else
			// 迭加加载的时候，减少资源加载，增加整个页面运行的流暢度
			holder = (ViewHolder) convertView.getTag();
		DataUnit unit = list.get(position);
		holder.tvDate.setText(unit.date);
		holder.tvRecv.setText(df.format(unit.trafficData.dataRecv) + strUnit);
		holder.tvSend.setText(df.format(unit.trafficData.dataSend) + strUnit);
		// The total is computed here, not stored, from the same scaled send and receive values.
		holder.tvTotal.setText(df.format((unit.trafficData.dataSend + unit.trafficData.dataRecv))
		                               + strUnit);
		return convertView;
	}

	class ViewHolder
	{
		TextView tvDate, tvTotal, tvSend, tvRecv;
	}
}
