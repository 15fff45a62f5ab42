/*
 * Holds one pair of sent and received traffic values as doubles, set at construction.
 */
package com.zendeza.android.trafficwindow;

/**
 * 用于存储发送与接收的流量数据
 */
public class TrafficData {
    /** 记录发送的流量 */
    double dataSend;
    /** 记录接收的流量 */
    double dataRecv;

    public TrafficData(double dSend, double dRecv) {
        dataSend = dSend;
        dataRecv = dRecv;
    }
}
