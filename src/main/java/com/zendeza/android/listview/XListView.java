package com.zendeza.android.listview;
// SKELETON: to be replaced by the real class.
public class XListView extends android.widget.ListView {
	public interface IXListViewListener { void onRefresh(int id); void onLoadMore(int id); }
	public XListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
	public void setXListViewListener(IXListViewListener l, int id) {}
	public void setPullLoadEnable(boolean enable) {}
	public void setRefreshTime() {}
}
