/*
 * Shows a swipeable walkthrough of four image, title and description pages above two text links,
 * and leaves for one of two account screens. onCreate fills a list of WalktroughItem resource ids,
 * hands it to WalktroughAdapter for the ViewPager and binds the circle indicator to that pager.
 * Each link starts its activity and finishes this one. onResume and onPause report foreground
 * changes to comScore.
 */
package com.brametia.euatleta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.adapter.WalktroughAdapter;
import com.brametia.euatleta.model.WalktroughItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		ViewPager pager = (ViewPager) findViewById(R.id.pagerCircle);
	    CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicatorCircle);
	    
	    // List order is page order: the w_slackline item becomes page 0 and w_corrida page 3, so
	    // inserting or moving an entry shifts every later page and its indicator dot.
	    List<WalktroughItem> listaData = new ArrayList<WalktroughItem>();

	    listaData.add(new WalktroughItem(R.drawable.w_slackline, R.string.w_title_1, R.string.w_desc_1));
	    listaData.add(new WalktroughItem(R.drawable.w_altinha, R.string.w_title_2, R.string.w_desc_2));
	    listaData.add(new WalktroughItem(R.drawable.w_ciclismo, R.string.w_title_3, R.string.w_desc_3));
	    listaData.add(new WalktroughItem(R.drawable.w_corrida, R.string.w_title_4, R.string.w_desc_4));
	    
	    WalktroughAdapter adapter = new WalktroughAdapter(getApplicationContext(), listaData);
	    pager.setAdapter(adapter);
	 
	    // The indicator is bound only after the pager has its adapter, because CirclePageIndicator
	    // reads the page count from that adapter and rejects a pager without one;
	    // setCurrentItem(0) then marks the first dot.
	    indicator.setViewPager(pager);
	    indicator.setCurrentItem(0);
	    
	    TextView tvCadastro = (TextView) findViewById(R.id.cadastro);
	    TextView tvLogin = (TextView) findViewById(R.id.login);
	    
	    tvCadastro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i  =new Intent(LoginActivity.this, GloboCadastroActivity.class);
				startActivity(i);
				// finish() removes this screen from the back stack, so back from the next screen
				// does not return to the walkthrough; the login link below does the same.
				finish();
			}
		});
	    
	    tvLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i  =new Intent(LoginActivity.this, GloboLoginActivity.class);
				startActivity(i);
				finish();
			}
		});
	    
	}
	
	@Override
    protected void onResume() {
      // Each visible period is reported to comScore here and closed by the matching
      // onExitForeground call in onPause.
      comScore.onEnterForeground();
      super.onResume();
    }

	@Override
	protected void onPause() {
		comScore.onExitForeground();
		super.onPause();
	}
	
}
