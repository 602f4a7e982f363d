/*
 * Hosts a drawer layout whose menu frame holds a LeftAcivityFragment and whose content frame
 * starts with a PickActivityFragment, both built with the application and this activity. showMenu
 * slides the drawer open from the start edge, and switchContent puts a new fragment in the content
 * frame and then closes the drawer.
 */
package com.eldafen.yicheng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.eldafen.yicheng.fragment.LeftAcivityFragment;
import com.eldafen.yicheng.fragment.PickActivityFragment;

/**
 * 主界面：左侧抽屉菜单与内容区
 */
public class MainActivity extends FragmentActivity {

	private DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built with this activity and the application, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_main_frame);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		BaseApplication application = (BaseApplication) getApplication();
		// One transaction fills both frames, so the menu and the first content appear together.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftAcivityFragment(application, this, this))
				.replace(R.id.content_frame, new PickActivityFragment(application, this, this))
				.commit();
	}

	/** 打开左侧菜单 */
	public void showMenu() {
		drawer.openDrawer(GravityCompat.START);
	}

	/** 切换内容区并关闭菜单 */
	public void switchContent(Fragment fragment) {
		// commitAllowingStateLoss lets the swap go through even after the activity's state has
		// been saved, where commit would throw.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commitAllowingStateLoss();
		drawer.closeDrawers();
	}
}
