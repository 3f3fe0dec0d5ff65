/*
 * MainActivity hosts a five-tab bottom bar of home, train, shopping, store and indent tabs, and
 * each tab swaps one fragment into R.id.fragment_layout. Every tab switch repaints all five icons
 * and labels so that only the chosen tab shows its "yes" drawable and the #b96400 text colour,
 * then looks the tab's fragment up by tag, reusing it if the manager still holds it or creating
 * and replacing otherwise. The shopping, store and indent tabs need a non-empty user key,
 * refreshed from the application in onResume; without one a login screen is started with request
 * codes 1, 2 and 3, and onActivityResult maps the code back to the tab. Other screens can also
 * switch tabs through a "flag" extra in onNewIntent, or by calling the public set methods on the
 * static instance.
 */
package com.telrito.jiazhengapp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrito.jiazhengapp.fragment.HomeFragment;
import com.telrito.jiazhengapp.fragment.MyIndentFragment;
import com.telrito.jiazhengapp.fragment.MyStoreFragment;
import com.telrito.jiazhengapp.fragment.ShoppingFragment;
import com.telrito.jiazhengapp.fragment.TrainFragment;

public class MainActivity extends BaseActivity {
	/**
	 * The five LinearLayouts are the clickable tab cells, each paired with an ImageView and a
	 * TextView below; all fifteen views come from activity_main via initFindViewByID.
	 */
	@SuppressLint("ResourceAsColor")
	private LinearLayout mHome_fragment;
	private LinearLayout mOne_fragment;
	private LinearLayout mTwo_fragment;
	private LinearLayout mThree_fragment;
	private LinearLayout mFour_fragment;
	private ImageView mHome_Image;
	private ImageView mOne_Image;
	private ImageView mThree_Image;
	private ImageView mTwo_Image;
	private ImageView mFour_Image;
	private TextView mHome_text;
	private TextView mOne_text;
	private TextView mTwo_text;
	private TextView mThree_text;
	private TextView mFour_text;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always counts as a first tap.
	 */
	private long mExitTime;
	/**
	 * Assigned in onResume, not onCreate, so it is null until the first resume; onKeyDown relies
	 * on it being set.
	 */
	public JiaZhengApplication application;
	/**
	 * Also assigned in onResume, from the private "city" preferences file; onKeyDown uses it to
	 * remove the "marking" entry on exit.
	 */
	public SharedPreferences sharedPreferences;
	/**
	 * Points to the most recently created instance, set in onCreate and cleared in onDestroy.
	 */
	public static MainActivity mainActivity;
	/**
	 * Re-read from the application on every onResume, so a login done in another activity takes
	 * effect when this screen returns; only a non-null, non-empty value unlocks tabs two to four.
	 */
	private String userKey;
	private String flag;
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout, and before
	 * initFragment, which registers listeners on the layouts found here.
	 */
	private void initFindViewByID() {
		mHome_fragment = (LinearLayout) findViewById(R.id.home_layout);
		
		mOne_fragment =  (LinearLayout)findViewById(R.id.one_layout);
		
        mTwo_fragment =  (LinearLayout)findViewById(R.id.two_layout);
		
        mThree_fragment = (LinearLayout) findViewById(R.id.three_layout);
		
        mFour_fragment = (LinearLayout) findViewById(R.id.four_layout);
		
		mHome_Image = (ImageView) findViewById(R.id.home_Image);
		
		mOne_Image = (ImageView) findViewById(R.id.one_Image);
		
		mThree_Image = (ImageView) findViewById(R.id.three_Image);
		
		mTwo_Image = (ImageView) findViewById(R.id.two_Image);
		
		mFour_Image = (ImageView) findViewById(R.id.four_Image);
		
		mHome_text = (TextView) findViewById(R.id.home_text);
		
		mOne_text = (TextView) findViewById(R.id.one_text);
		
		mTwo_text = (TextView) findViewById(R.id.two_text);
		
		mThree_text = (TextView) findViewById(R.id.three_text);
		
		mFour_text = (TextView) findViewById(R.id.four_text);
		
	}
	/**
	 * Each tab gets its own ButtonListener, but all of them share one dispatch that branches on
	 * the clicked view's id.
	 */
	private void initFragment(){
		mHome_fragment.setOnClickListener(new ButtonListener());
		
		mOne_fragment.setOnClickListener(new ButtonListener());
		
		mTwo_fragment.setOnClickListener(new ButtonListener());
		
		mThree_fragment.setOnClickListener(new ButtonListener());
		
		mFour_fragment.setOnClickListener(new ButtonListener());
	}
	/**
	 * Handles all five tabs; a click on any view whose id matches none of the five layouts does
	 * nothing.
	 */
	class ButtonListener implements View.OnClickListener {

		@SuppressWarnings("deprecation")
		@Override
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public void onClick(View v) {
			// The home and train tabs are open without login; both branches repeat the same steps
			// as setHomeFragment and setTrainFragment.
			if (v.getId() == R.id.home_layout) {
				
				mHome_Image.setImageResource(R.drawable.fragment_home_yes_bg);
				mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
                mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
				mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
				mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
				mHome_text.setTextColor(Color.parseColor("#b96400"));
				mOne_text.setTextColor(Color.parseColor("#21861a"));
				mTwo_text.setTextColor(Color.parseColor("#21861a"));
				mThree_text.setTextColor(Color.parseColor("#21861a"));
				mFour_text.setTextColor(Color.parseColor("#21861a"));
				// Looking up by tag finds the fragment only while the manager still holds it, for
				// example when the shown tab is tapped again; replace clears the container, so a
				// tab switched away from usually gets a fresh instance next time.
				FragmentManager manager = getFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				
				Fragment existingHome = manager.findFragmentByTag("homeFragment");
				if(existingHome == null){
					HomeFragment homeFragment = new HomeFragment();
					transaction.replace(R.id.fragment_layout, homeFragment,"homeFragment");
				}else{
					transaction.attach(existingHome);
				}
				transaction.commit();
			} else if(v.getId() == R.id.one_layout){
				
				mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
				mOne_Image.setImageResource(R.drawable.fragment_train_yes_bg);
				mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
				mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
				mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
				mHome_text.setTextColor(Color.parseColor("#21861a"));
				mOne_text.setTextColor(Color.parseColor("#b96400"));
				mTwo_text.setTextColor(Color.parseColor("#21861a"));
				mThree_text.setTextColor(Color.parseColor("#21861a"));
				mFour_text.setTextColor(Color.parseColor("#21861a"));
				FragmentManager oneManager = getFragmentManager();
				FragmentTransaction oneTransaction = oneManager.beginTransaction();
				
				Fragment existingOne = oneManager.findFragmentByTag("oneFragment");
				if(existingOne == null){
					TrainFragment oneFragment = new TrainFragment();
					oneTransaction.replace(R.id.fragment_layout, oneFragment,"oneFragment");
				}else{
					oneTransaction.attach(existingOne);
				}
				oneTransaction.commit();
			}else if(v.getId() == R.id.two_layout){
				// Gate for the shopping tab: with a key it switches like setShopping, and with a
				// null or empty key the bar is left unchanged and login is started instead.
				if(userKey != null && !userKey.equals("")){
						
						mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
						mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
						mTwo_Image.setImageResource(R.drawable.fragment_shopping_yes_bg);
						mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
						mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
						mHome_text.setTextColor(Color.parseColor("#21861a"));
						mOne_text.setTextColor(Color.parseColor("#21861a"));
						mTwo_text.setTextColor(Color.parseColor("#b96400"));
						mThree_text.setTextColor(Color.parseColor("#21861a"));
						mFour_text.setTextColor(Color.parseColor("#21861a"));
						FragmentManager twoManager = getFragmentManager();
						FragmentTransaction twoTransaction = twoManager.beginTransaction();
						
						Fragment existingTwo = twoManager.findFragmentByTag("twoFragment");
						if(existingTwo == null){
							ShoppingFragment twoFragment = new ShoppingFragment();
							twoTransaction.replace(R.id.fragment_layout, twoFragment,"twoFragment");
						}else{
							twoTransaction.attach(existingTwo);
						}
						twoTransaction.commit();
				}else{
					// The "flatFragment" extra tells the login screen which tab asked, while
					// request code 1 is what onActivityResult uses to come back to the shopping
					// tab.
					Intent intent = new Intent(MainActivity.this,LoainActivity.class);
					intent.putExtra("flatFragment", "Shopping");
					startActivityForResult(intent, 1);
				}
			}else if(v.getId() == R.id.three_layout){
				if(userKey != null && !userKey.equals("")){
						
						mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
						mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
						mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
						mThree_Image.setImageResource(R.drawable.fragment_mystore_yes_bg);
						mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
						mHome_text.setTextColor(Color.parseColor("#21861a"));
						mOne_text.setTextColor(Color.parseColor("#21861a"));
						mTwo_text.setTextColor(Color.parseColor("#21861a"));
						mThree_text.setTextColor(Color.parseColor("#b96400"));
						mFour_text.setTextColor(Color.parseColor("#21861a"));
						FragmentManager threeManager = getFragmentManager();
						FragmentTransaction threeTransaction = threeManager.beginTransaction();
						
						Fragment existingThree = threeManager.findFragmentByTag("threeFragment");
						if(existingThree == null){
							MyStoreFragment threeFragment = new MyStoreFragment();
							threeTransaction.replace(R.id.fragment_layout, threeFragment,"threeFragment");
						}else{
							threeTransaction.attach(existingThree);
						}
						threeTransaction.commit();
					
				}else{
					// Same gate for the store tab; request code 2 later leads to
					// setMyStoreFragment.
					Intent intent = new Intent(MainActivity.this,LoainActivity.class);
					intent.putExtra("flatFragment", "MyStore");
					startActivityForResult(intent,2);
				}
			}else if(v.getId() == R.id.four_layout){
				if(userKey != null && !userKey.equals("")){
					
					mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
					mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
					mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
					mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
					mFour_Image.setImageResource(R.drawable.fragment_my_indent_yes_bg);
					mHome_text.setTextColor(Color.parseColor("#21861a"));
					mOne_text.setTextColor(Color.parseColor("#21861a"));
					mTwo_text.setTextColor(Color.parseColor("#21861a"));
					mThree_text.setTextColor(Color.parseColor("#21861a"));
					mFour_text.setTextColor(Color.parseColor("#b96400"));
					FragmentManager fourManager = getFragmentManager();
					FragmentTransaction fourTransaction = fourManager.beginTransaction();
					
					Fragment existingFour = fourManager.findFragmentByTag("fourFragment");
					if(existingFour == null){
						MyIndentFragment fourFragment = new MyIndentFragment();
						fourTransaction.replace(R.id.fragment_layout, fourFragment,"fourFragment");
					}else{
						fourTransaction.attach(existingFour);
					}
					fourTransaction.commit();
			}else{
					// Same gate for the indent tab; request code 3 later leads to
					// setMyIndentFragment.
					Intent intent = new Intent(MainActivity.this,LoainActivity.class);
					intent.putExtra("flatFragment", "MyIndent");
					startActivityForResult(intent,3);
				}
			}
		}

	}

	@SuppressWarnings({ "deprecation"})
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set before any fragment is added, so code reached from the home fragment can already use
		// the static instance.
		mainActivity = this;
		initFindViewByID();
		initFragment();
		// The home tab starts selected by default; only its fragment is placed here, and the bar's
		// starting look comes from the layout.
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment existingHome = manager.findFragmentByTag("homeFragment");
		// On a first start the container is empty, so add is enough; when the manager has restored
		// a fragment tagged "homeFragment", it is reused instead of stacking a second one.
		if (existingHome == null) {
			HomeFragment homeFragment = new HomeFragment();
			transaction.add(R.id.fragment_layout, homeFragment, "homeFragment");
		} else {
			transaction.attach(existingHome);
		}
		transaction.commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Casting assumes the manifest's application class is JiaZhengApplication; if not, this
		// throws ClassCastException.
		application = (JiaZhengApplication) getApplication();
		userKey = application.getUser_key();
		sharedPreferences = getSharedPreferences("city", Context.MODE_PRIVATE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if the static field still points here, so destroying an older instance does
		// not wipe a newer one that has already registered itself in onCreate.
		if (mainActivity == this) {
			mainActivity = null;
		}
	}
	
	/**
	 * 我的订单
	 */
	@SuppressLint("NewApi")
	public void setMyIndentFragment(){
		// Switches to the indent tab with no login check, so callers are expected to know the user
		// is logged in; onActivityResult and onNewIntent "2" call it.
		mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
		mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
		mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
		mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
		mFour_Image.setImageResource(R.drawable.fragment_my_indent_yes_bg);
		mHome_text.setTextColor(Color.parseColor("#21861a"));
		mOne_text.setTextColor(Color.parseColor("#21861a"));
		mTwo_text.setTextColor(Color.parseColor("#21861a"));
		mThree_text.setTextColor(Color.parseColor("#21861a"));
		mFour_text.setTextColor(Color.parseColor("#b96400"));
		
		FragmentManager fourManager = getFragmentManager();
		FragmentTransaction fourTransaction = fourManager.beginTransaction();
		
		Fragment existingFour = fourManager.findFragmentByTag("fourFragment");
		if(existingFour == null){
			MyIndentFragment fourFragment = new MyIndentFragment();
			fourTransaction.replace(R.id.fragment_layout, fourFragment,"fourFragment");
		}else{
			fourTransaction.attach(existingFour);
		}
		fourTransaction.commit();
	}
	
	/**
	 * 我的仓库
	 */
	@SuppressLint("NewApi")
	public void setMyStoreFragment(){
		// Same switch as the store tab click minus the login check; reached from onActivityResult
		// for request code 2.
		mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
		mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
		mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
		mThree_Image.setImageResource(R.drawable.fragment_mystore_yes_bg);
		mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
		mHome_text.setTextColor(Color.parseColor("#21861a"));
		mOne_text.setTextColor(Color.parseColor("#21861a"));
		mTwo_text.setTextColor(Color.parseColor("#21861a"));
		mThree_text.setTextColor(Color.parseColor("#b96400"));
		mFour_text.setTextColor(Color.parseColor("#21861a"));
		FragmentManager threeManager = getFragmentManager();
		FragmentTransaction threeTransaction = threeManager.beginTransaction();
		
		Fragment existingThree = threeManager.findFragmentByTag("threeFragment");
		if(existingThree == null){
			MyStoreFragment threeFragment = new MyStoreFragment();
			threeTransaction.replace(R.id.fragment_layout, threeFragment,"threeFragment");
		}else{
			threeTransaction.attach(existingThree);
		}
		threeTransaction.commit();
	}
	
	/**
     *培训学院
     */
	@SuppressLint("NewApi")
	public void setTrainFragment(){
		// Same switch as the train tab click; nothing in this class calls it, but it is public for
		// other code.
		mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
		mOne_Image.setImageResource(R.drawable.fragment_train_yes_bg);
		mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
		mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
		mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
		mHome_text.setTextColor(Color.parseColor("#21861a"));
		mOne_text.setTextColor(Color.parseColor("#b96400"));
		mTwo_text.setTextColor(Color.parseColor("#21861a"));
		mThree_text.setTextColor(Color.parseColor("#21861a"));
		mFour_text.setTextColor(Color.parseColor("#21861a"));
		FragmentManager oneManager = getFragmentManager();
		FragmentTransaction oneTransaction = oneManager.beginTransaction();
		
		Fragment existingOne = oneManager.findFragmentByTag("oneFragment");
		if(existingOne == null){
			TrainFragment oneFragment = new TrainFragment();
			oneTransaction.replace(R.id.fragment_layout, oneFragment,"oneFragment");
		}else{
			oneTransaction.attach(existingOne);
		}
		oneTransaction.commit();
	}
	
	/**
	 * 首页
	 */
	@SuppressLint("NewApi")
	public void setHomeFragment(){
		// Reached from onNewIntent "3" and from a login result carrying "homeFragment" = "home";
		// uses replace, unlike onCreate's add, because the container may already hold another tab.
		mHome_Image.setImageResource(R.drawable.fragment_home_yes_bg);
		mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
        mTwo_Image.setImageResource(R.drawable.fragment_shopping_no_bg);
		mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
		mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
		mHome_text.setTextColor(Color.parseColor("#b96400"));
		mOne_text.setTextColor(Color.parseColor("#21861a"));
		mTwo_text.setTextColor(Color.parseColor("#21861a"));
		mThree_text.setTextColor(Color.parseColor("#21861a"));
		mFour_text.setTextColor(Color.parseColor("#21861a"));
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		
		Fragment existingHome = manager.findFragmentByTag("homeFragment");
		if(existingHome == null){
			HomeFragment homeFragment = new HomeFragment();
			transaction.replace(R.id.fragment_layout, homeFragment,"homeFragment");
		}else{
			transaction.attach(existingHome);
		}
		transaction.commit();
	}
	
	/**
	 * 购物车
	 */
	@SuppressLint("NewApi")
	public void setShopping(){
		// Switches to the shopping tab with no login check; reached from onNewIntent "1" and
		// request code 1.
		mHome_Image.setImageResource(R.drawable.fragment_home_no_bg);
		mOne_Image.setImageResource(R.drawable.fragment_train_no_bg);
		mTwo_Image.setImageResource(R.drawable.fragment_shopping_yes_bg);
		mThree_Image.setImageResource(R.drawable.fragment_mystore_no_bg);
		mFour_Image.setImageResource(R.drawable.fragment_my_indent_no_bg);
		mHome_text.setTextColor(Color.parseColor("#21861a"));
		mOne_text.setTextColor(Color.parseColor("#21861a"));
		mTwo_text.setTextColor(Color.parseColor("#b96400"));
		mThree_text.setTextColor(Color.parseColor("#21861a"));
		mFour_text.setTextColor(Color.parseColor("#21861a"));
		FragmentManager twoManager = getFragmentManager();
		FragmentTransaction twoTransaction = twoManager.beginTransaction();
		
		Fragment existingTwo = twoManager.findFragmentByTag("twoFragment");
		if(existingTwo == null){
			ShoppingFragment twoFragment = new ShoppingFragment();
			twoTransaction.replace(R.id.fragment_layout, twoFragment,"twoFragment");
		}else{
			twoTransaction.attach(existingTwo);
		}
		twoTransaction.commit();
	}
	
	@SuppressWarnings("deprecation")
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A local that shadows the field of the same name; true means the back key was
			// consumed here.
			boolean flag = true;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Double-press exit: pressed at t = 10000 with mExitTime = 0, the gap is 10000 >
				// 2000, so the toast shows and mExitTime becomes 10000; a second press at 11500
				// gives 1500, so the app exits.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					// finish runs first, but cleanup still follows because System.exit is what
					// ends the process.
					finish();
					
					// Both values are set in onResume, so this branch assumes the activity has
					// been resumed at least once, which holds for a key event.
					application.setUserKeyClear("");//程序退出后把登录用户清除  
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.remove("marking");
					// commit writes synchronously, so the removal of "marking" reaches storage
					// before System.exit ends the process.
					editor.commit();
					System.exit(0);
				}
			} else {
				// Keys other than back get the default handling, and its result is returned.
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Screens that restart this activity pass "1" for shopping, "2" for indent and "3" for
		// home; any other value, or none, leaves the current tab.
		String flag = intent.getStringExtra("flag");
		Log.v("111111", flag+"");
		// The equals checks alone decide each case, since a non-null string equal to "1" is never
		// empty; these switches skip the login check used by the tab clicks.
		if(flag != null && !flag.equals("") && flag.equals("1")){
			setShopping();
		}else if(flag != null && !flag.equals("") && flag.equals("2")){
			setMyIndentFragment();
		}else if(flag != null && !flag.equals("") && flag.equals("3")){
			setHomeFragment();
		}
	}
	
	/**
	 * 在登录后自动跳转到登录之前的Fragment
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login screen's result code is not read; only the request code and the extras decide
		// the tab.
		super.onActivityResult(requestCode, resultCode, data);
		// A "homeFragment" extra equal to "home" takes precedence over the request code. Otherwise
		// request codes 1, 2 and 3 reopen the tab that triggered the login in ButtonListener. A
		// login left with no result keeps the current tab.
		if (data == null) {
			return;
		}
		// When present and equal to "home", this extra wins over any request code, so a login
		// started from the shopping tab with code 1 can still land on home.
		String home = data.getStringExtra("homeFragment");
		if(home != null && !home.equals("") && home.equals("home")){
			setHomeFragment();
		}else if(requestCode == 1){
			setShopping();
		}else if(requestCode == 2){
			setMyStoreFragment();
		}else if(requestCode == 3){
			setMyIndentFragment();
		}
		
	}
}
