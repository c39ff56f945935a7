/*
 * Builds one page of a paged help screen: newInstance stores the page position in the fragment's
 * argument bundle, and onCreateView later reads it back to choose which layout to inflate.
 */
package com.beltanor.cardrummy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AyudaFragment extends Fragment {
	/**
	 * Keeping the position in the arguments rather than in a field lets it survive the framework
	 * recreating the fragment, since onCreateView reads only getArguments().
	 */
	public static AyudaFragment newInstance(int position) {
		AyudaFragment pageFragment = new AyudaFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Cada posicion tiene su propia pagina; cualquier otra usa la pagina por defecto
		ViewGroup rootView;
		// Positions 1 to 5 each get their own layout; 0, negatives and anything above 5 fall to
		// the default page, so position 7 inflates fragment_screen_slide_page. getArguments() must
		// be non-null, so create the fragment through newInstance.
		if (getArguments().getInt("position")==1) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment2_screen_slide_page, container, false);}
		else if (getArguments().getInt("position")==2) {
			rootView = (ViewGroup) inflater.inflate(
			       R.layout.fragment3_screen_slide_page, container, false);}
		else if (getArguments().getInt("position")==3) {
			rootView = (ViewGroup) inflater.inflate(
				       R.layout.fragment4_screen_slide_page, container, false);}
		else if (getArguments().getInt("position")==4) {
			rootView = (ViewGroup) inflater.inflate(
				       R.layout.fragment5_screen_slide_page, container, false);}
		else if (getArguments().getInt("position")==5) {
			rootView = (ViewGroup) inflater.inflate(
				       R.layout.fragment6_screen_slide_page, container, false);}
		else {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_screen_slide_page, container, false);}
		return rootView;
	}
}
