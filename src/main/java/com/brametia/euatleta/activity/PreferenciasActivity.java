/*
 * Shows a preferences screen as three action-bar tabs, each backed by a fragment that a
 * TabListener creates the first time its tab is selected and then detaches and reattaches. Each
 * tab's custom view holds a title that turns orange when the tab is selected and gray when it is
 * not. The custom back icon sets the static flag MainActivity.toAssitent to true before finishing.
 * onResume and onPause report foreground changes to comScore.
 */
package com.brametia.euatleta.activity;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.fragment.EsportesFragment;
import com.brametia.euatleta.fragment.MateriasFragment;
import com.brametia.euatleta.fragment.MeusDadosFragment;

public class PreferenciasActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setIcon(android.R.color.transparent);
		View homeIcon = findViewById(android.R.id.home);
	
		((View) homeIcon.getParent()).setVisibility(View.GONE);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflator.inflate(
				R.layout.ab_prefes_custom, null);

		v.findViewById(R.id.ivIcone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.toAssitent = true;
						finish();
					}
				});
		actionbar.setCustomView(v);
		
		// Tabs must be in this mode to appear, and adding the first tab selects it, so its
		// listener adds the materias fragment straight away.
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		View tabMat = inflator.inflate(R.layout.tab_main, null);
		((TextView) tabMat.findViewById(R.id.tabTitle)).setText("MATÉRIAS");
		ActionBar.Tab tab = actionbar.newTab().setCustomView(tabMat)
				.setTabListener(new TabListener<>(this, "materias", MateriasFragment.class));
		actionbar.addTab(tab);
		
		View tabSpo = inflator.inflate(R.layout.tab_main, null);
		((TextView) tabSpo.findViewById(R.id.tabTitle)).setText("ESPORTES");
		tab = actionbar.newTab().setCustomView(tabSpo)
				.setTabListener(new TabListener<>(this, "esportes", EsportesFragment.class));
		actionbar.addTab(tab);
		
		View tabMeu = inflator.inflate(R.layout.tab_main, null);
		((TextView) tabMeu.findViewById(R.id.tabTitle)).setText("MEUS DADOS");
		tab = actionbar.newTab().setCustomView(tabMeu)
				.setTabListener(new TabListener<>(this, "meus_dados", MeusDadosFragment.class));
		actionbar.addTab(tab);
	}
	@Override
	protected void onResume() { 
	 comScore.onEnterForeground(); 
	 super.onResume(); 
	}
	
	@Override
	protected void onPause() { 
	 comScore.onExitForeground(); 
	 super.onPause(); 
	}
	
	/**
	 * Links one tab to one fragment class. The fragment is created on first selection, detached
	 * when the tab is unselected and reattached when it is chosen again, all inside the
	 * transaction that the action bar passes in and commits.
	 */
	static class TabListener<T extends Fragment> implements
	ActionBar.TabListener {
/**
 * This stays null until the tab is first selected, unless the FragmentManager restored the tab's
 * fragment when the activity was recreated.
 */
private Fragment mFragment;
private final Activity mActivity;
private final String mTag;
private final Class<T> mClass;

public TabListener(Activity activity, String tag, Class<T> clz) {
mActivity = activity;
mTag = tag;
mClass = clz;
// A fragment restored after a rotation starts detached, as a tab that is not selected.
mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
if (mFragment != null && !mFragment.isDetached()) {
mActivity.getFragmentManager().beginTransaction().detach(mFragment).commit();
}
}

/**
 * The title view comes from the tab's custom view, so every tab has to be created with a layout
 * that contains tabTitle.
 */
public void onTabSelected(Tab tab, FragmentTransaction ft) {
	((TextView) tab.getCustomView().findViewById(R.id.tabTitle)).setTextColor(mActivity.getResources().getColor(R.color.basicOrange));
// Check if the fragment is already initialized
if (mFragment == null) {
// If not, instantiate and add it to the activity
mFragment = Fragment.instantiate(mActivity, mClass.getName());
// The fragment goes into the activity's root content container under mTag, so a later lookup by
// that tag finds it.
ft.add(android.R.id.content, mFragment, mTag);
} else {
// If it exists, simply attach it in order to show it
ft.attach(mFragment);
}
}

public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	((TextView) tab.getCustomView().findViewById(R.id.tabTitle)).setTextColor(mActivity.getResources().getColor(R.color.tabGray));
// Detaching removes the fragment's view but keeps the instance in the FragmentManager, so
// selecting the tab again only has to attach it.
if (mFragment != null) {
// Detach the fragment
ft.detach(mFragment);
}
}

/**
 * Reselecting the current tab changes nothing, neither the fragment nor the title color.
 */
public void onTabReselected(Tab tab, FragmentTransaction ft) {
// User selected the already selected tab.
}
}

}
