/*
 * Builds each help page on demand from its index through AyudaFragment, and returns the demo
 * request to the caller as a RESULT_OK result whose intent carries the boolean extra "demo".
 */
package com.beltanor.cardrummy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Help screen: six pages swiped in a ViewPager, and a button that ends it asking MainActivity
 * for the demo game.
 */
public class Ayuda extends FragmentActivity {
	/**
	 * Page count the adapter reports, so getItem receives positions 0 through 5 and AyudaFragment
	 * must build a page for each of them.
	 */
	static final int NUM_PAGES = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		((ViewPager)findViewById(R.id.pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return AyudaFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return NUM_PAGES;
			}
		});
		findViewById(R.id.bdemo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("demo", true);
				// setResult must come before finish, or the caller gets no RESULT_OK and no extra;
				// the intent names no component because it only carries data back.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
