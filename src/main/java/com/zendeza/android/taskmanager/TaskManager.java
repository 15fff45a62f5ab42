package com.zendeza.android.taskmanager;
// SKELETON: to be replaced by the real class.
public class TaskManager extends android.app.Activity {
}
