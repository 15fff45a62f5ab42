package com.zendeza.android.menufragment;
// SKELETON: to be replaced by the real class.
public class LeftMainMenuFragment extends android.support.v4.app.Fragment {
}
