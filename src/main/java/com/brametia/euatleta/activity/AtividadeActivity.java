package com.brametia.euatleta.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.fragment.PesoFragment;
import com.brametia.euatleta.fragment.ProvaFragment;
import com.brametia.euatleta.fragment.TreinoFragment;

/**
 * Hosts the Prova, Treino and Peso fragments as action bar tabs, under a custom bar with a close
 * button.
 */
public class AtividadeActivity extends Activity {

	/**
	 * These fields are static so selecionaTreino can run without an instance. They refer to the
	 * most recently created activity.
	 */
	public static ActionBar actionbar;
	static ActionBar.Tab selectTabTreino;
	/**
	 * Stays 0 until selecionaTreino has switched tabs. It is reset in every onCreate, so the
	 * switch happens at most once per activity.
	 */
	static int validador = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionbar = getActionBar();
		
		// Customizando action bar
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		actionbar.setIcon(android.R.color.transparent);
		// Hides the parent of the home icon, leaving only the custom view visible.
		View homeIcon = findViewById(android.R.id.home);
		((View) homeIcon.getParent()).setVisibility(View.GONE);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.ab_atividade_custom, null);

		v.findViewById(R.id.ivFechar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		validador = 0;

		actionbar.setCustomView(v);

		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		//Tab Prova
		View tabProva = inflator.inflate(R.layout.tab_main, null);
		((TextView) tabProva.findViewById(R.id.tabTitle)).setText("PROVA");
		((TextView) tabProva.findViewById(R.id.tabTitle)).setTextColor(getApplication().getResources().getColor(R.color.tabUnselected));
		ActionBar.Tab tab = actionbar.newTab()
				.setCustomView(tabProva)
				.setTabListener(new TabListener<ProvaFragment>(this, "prova", ProvaFragment.class));
		// As the first tab added, Prova becomes selected and creates its fragment.
		actionbar.addTab(tab);
		
		//Tab Treino
		View tabTreino = inflator.inflate(R.layout.tab_main, null);
		((TextView) tabTreino.findViewById(R.id.tabTitle)).setText("TREINO");
		((TextView) tabTreino.findViewById(R.id.tabTitle)).setTextColor(getApplication().getResources().getColor(R.color.tabUnselected));
		// Kept in a static field so selecionaTreino can select it later.
		selectTabTreino = actionbar.newTab()
				.setCustomView(tabTreino)
				.setTabListener(new TabListener<TreinoFragment>(this, "treino", TreinoFragment.class));
		actionbar.addTab(selectTabTreino);
		
		//Tab peso
		View tabPeso = inflator.inflate(R.layout.tab_main, null);
		((TextView) tabPeso.findViewById(R.id.tabTitle)).setText("PESO");
		((TextView) tabPeso.findViewById(R.id.tabTitle)).setTextColor(getApplication().getResources().getColor(R.color.tabUnselected));
		tab = actionbar.newTab()
				.setCustomView(tabPeso)
				.setTabListener(new TabListener<PesoFragment>(this, "peso", PesoFragment.class));
		actionbar.addTab(tab);
	}
	
	/**
	 * Selects Treino only on the first call after onCreate. Later calls do nothing. onCreate must
	 * have run first, since actionbar is set there.
	 */
	public static void selecionaTreino(){
		if(validador == 0){
			actionbar.selectTab(selectTabTreino);
			validador = 1;
		}
	}

	//Tab Listener
	 static class TabListener<T extends Fragment> implements ActionBar.TabListener {
		/**
		 * The fragment is created on first selection and afterwards only attached or detached, so
		 * the same instance is reused across tab switches. One restored with the activity is reused
		 * too, detached until its tab is selected.
		 */
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		/** Constructor used each time a new tab is created.
		 * @param activity  The host Activity, used to instantiate the fragment
		 * @param tag  The identifier tag for the fragment
		 * @param clz  The fragment's Class, used to instantiate the fragment
		 */
		public TabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
			mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
			if (mFragment != null && !mFragment.isDetached()) {
				mActivity.getFragmentManager().beginTransaction().detach(mFragment).commit();
			}
		}

		/* The following are each of the ActionBar.TabListener callbacks */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			((TextView) tab.getCustomView().findViewById(R.id.tabTitle)).setTextColor(mActivity.getResources().getColor(R.color.tabYellow));
			// Check if the fragment is already initialized
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				// Added to the activity's content area under the tab's tag.
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				// If it exists, simply attach it in order to show it
				ft.attach(mFragment);
			}
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			((TextView) tab.getCustomView().findViewById(R.id.tabTitle)).setTextColor(mActivity.getResources().getColor(R.color.tabUnselected));
			if (mFragment != null) {
				// Detach the fragment, because another one is being attached
				ft.detach(mFragment);
			}
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
	}

	/**
	 * Reports the foreground state to comScore. This pairs with onExitForeground in onPause.
	 */
	protected void onResume() {
		comScore.onEnterForeground();
		super.onResume();
	}

	protected void onPause() {
		comScore.onExitForeground();
		super.onPause();
	}
}
