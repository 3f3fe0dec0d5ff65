package com.telrito.jiazhengapp;

import android.app.Activity;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

}
