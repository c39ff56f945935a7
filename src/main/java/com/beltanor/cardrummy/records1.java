/*
 * Displays two panels of game statistics, one in TV_ views and one in OTV_ views, filled from
 * counters inherited from recordutils. It links every statistic to a Google Play Games leaderboard
 * and adds buttons for achievements and for the full leaderboard list. onCreate builds the
 * GoogleApiClient without connecting it, sizes all text from the screen's pixel dimensions and
 * installs the click handlers; onResume then refreshes both panels. Signing in runs from the
 * sign-in button through connect() to onConnected, or through onConnectionFailed and the
 * resolution result in onActivityResult, which reconnects on success. mSignInClicked and
 * mResolvingConnectionFailure carry that flow across callbacks, while mtoast and mT keep toasts
 * from appearing while the screen is paused.
 */
package com.beltanor.cardrummy;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.PlusOneButton;

/**
 * The view falls back to the signed-out layout through desconectabotones in three cases: the
 * client is not connected when a Games button is tapped, a Games call throws SecurityException, or
 * a Games screen returns RESULT_RECONNECT_REQUIRED.
 */
public class records1 extends recordutils implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Holds the return value of BaseGameUtils.resolveConnectionFailure, so a second failure that
	 * arrives while a resolution is already under way does not start another one; it is cleared
	 * when the RC_SIGN_IN result comes back.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * True only between a tap on the sign-in button and the RC_SIGN_IN result; it decides whether
	 * a connection failure is merely reported or actively resolved.
	 */
	private boolean mSignInClicked = false;
	/**
	 * Allows toasts only while the activity is resumed; onPause clears it and onResume sets it
	 * again.
	 */
	boolean mtoast = true;
	/**
	 * The last toast shown, kept so onPause can cancel it; null when none has been shown since the
	 * last resume.
	 */
	Toast mT = null;
	/**
	 * Request code that onActivityResult uses to recognise the result of the sign-in resolution
	 * screen; it must differ from 0, 1001 and 1002, which the Games screens use.
	 */
	private final static int RC_SIGN_IN = 9001;

	/**
	 * Returns the display width in pixels. getRealMetrics exists only from API 17 and reports the
	 * full physical display, while older devices fall back to getMetrics, which reports the app's
	 * usable area, so the value can differ between device levels.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Width(){
		DisplayMetrics metrics = new DisplayMetrics();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);}

		else
		{this.getWindowManager().getDefaultDisplay().getMetrics(metrics);}

		return metrics.widthPixels;
	}

	/**
	 * Same measurement as Width but for the height; onCreate compares the two to find the shorter
	 * side.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int Height(){
		DisplayMetrics metrics = new DisplayMetrics();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);}

		else
		{this.getWindowManager().getDefaultDisplay().getMetrics(metrics);}

		return metrics.heightPixels;
	}

	/**
	 * After the superclass's own update, reads the inherited counters and writes them into the TV_
	 * panel.
	 */
	@Override
	public void actualizacpu() {
		super.actualizacpu();
		// A percentage is appended only when the total is positive, which avoids dividing by zero.
		// With pargan 3 of npar 8, 3*100./8 is 37.5, Math.round gives 38, and the text becomes "3
		// (38%)"; Math.round on a double returns long, hence Long.toString.
		String epgan = "";
		String emgan = "";
		if (npar > 0){epgan = " (" + Long.toString(Math.round(pargan
				* 100. / npar)) + "%)";}
		if (nman > 0){emgan = " (" + Long.toString(Math.round(mangan
				* 100. / nman)) + "%)";}
		((TextView)findViewById(R.id.TV_JugadasP)).setText(Integer
				.toString(npar));
		((TextView)findViewById(R.id.TV_GanadasP)).setText(Integer
				.toString(pargan) + epgan);
		((TextView)findViewById(R.id.TV_PerdidasP)).setText(Integer
				.toString(parper));
		((TextView)findViewById(R.id.TV_JugadasM)).setText(Integer
				.toString(nman));
		((TextView)findViewById(R.id.TV_GanadasM)).setText(Integer
				.toString(mangan) + emgan);
		((TextView)findViewById(R.id.TV_PerdidasM)).setText(Integer
				.toString(manper));
		// The pairs -1/500 for the best game and 500/-1 for the worst game count as "no record
		// yet" and leave the field empty; any other pair is printed as "first-second".
		if (mejparjug == -1 && mejparord == 500) {((TextView)findViewById(R.id.TV_MejorP)).setText("");}
		else 
		{((TextView)findViewById(R.id.TV_MejorP)).setText(Integer
				.toString(mejparjug) + "-" + Integer.toString(mejparord));}
		if (perparjug == 500 && perparord == -1) {((TextView)findViewById(R.id.TV_PeorP)).setText(""); }
		else
		{((TextView)findViewById(R.id.TV_PeorP)).setText(Integer
				.toString(perparjug) + "-" + Integer.toString(perparord));}
		// Single hand values follow the same empty-field rule, keyed on -1000 alone.
		if (mejman != -1000){((TextView)findViewById(R.id.TV_MejorM)).setText(Integer.toString(mejman));}
		else{((TextView)findViewById(R.id.TV_MejorM)).setText("");}
		if (perman != -1000){((TextView)findViewById(R.id.TV_PeorM)).setText(Integer.toString(perman));}
		else{((TextView)findViewById(R.id.TV_PeorM)).setText("");}
	}

	/**
	 * Mirrors actualizacpu for the OTV_ panel, using the o-prefixed counters.
	 */
	@Override
	public void actualizaonl() {
		super.actualizaonl();

		// The panel is rewritten only when initonl is 0, 6 or 10; for any other value the OTV_
		// views keep whatever they showed before.
		if (initonl == 0 || initonl == 6 || initonl == 10) {
			String epgan = "";
			String emgan = "";
			// The same zero guard applies: percentages appear only when onpar or onman is above
			// zero.
			if (onpar > 0){epgan = " (" + Long.toString(Math.round(opargan
					* 100. / onpar)) + "%)";}
			if (onman > 0){emgan = " (" + Long.toString(Math.round(omangan
					* 100. / onman)) + "%)";}
			((TextView)findViewById(R.id.OTV_JugadasP)).setText(Integer.toString(onpar));
			((TextView)findViewById(R.id.OTV_GanadasP)).setText(Integer
					.toString(opargan) + epgan);
			((TextView)findViewById(R.id.OTV_PerdidasP)).setText(Integer.toString(oparper));
			((TextView)findViewById(R.id.OTV_JugadasM)).setText(Integer.toString(onman));
			((TextView)findViewById(R.id.OTV_GanadasM)).setText(Integer
					.toString(omangan) + emgan);
			((TextView)findViewById(R.id.OTV_PerdidasM)).setText(Integer.toString(omanper));
			// The same sentinels as the TV_ panel blank the best and worst game fields, and -1000
			// blanks the hand fields below.
			if (omejparjug == -1 && omejparord == 500) {((TextView)findViewById(R.id.OTV_MejorP)).setText("");}
			else 
			{((TextView)findViewById(R.id.OTV_MejorP)).setText(Integer
					.toString(omejparjug) + "-" + Integer.toString(omejparord));}
			if (operparjug == 500 && operparord == -1) {((TextView)findViewById(R.id.OTV_PeorP)).setText("");}
			else
			{((TextView)findViewById(R.id.OTV_PeorP)).setText(Integer
					.toString(operparjug) + "-" + Integer.toString(operparord));}
			if (omejman != -1000){((TextView)findViewById(R.id.OTV_MejorM)).setText(Integer.toString(omejman));}
			else{((TextView)findViewById(R.id.OTV_MejorM)).setText("");}
			if (operman != -1000){((TextView)findViewById(R.id.OTV_PeorM)).setText(Integer.toString(operman));}
			else{((TextView)findViewById(R.id.OTV_PeorM)).setText("");}
		}

	}

	/**
	 * Builds the screen once: layout, Games client, sizes, then one click handler per statistic
	 * and per Games button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.records);
		// mPlusOneButton and mGoogleApiClient are inherited fields. Within this class, connect()
		// is called only from the sign-in button, onConnectionSuspended and a successful
		// RC_SIGN_IN result.
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();

		// TSize and ancho come from the shorter screen side, so the buttons keep their size when
		// the screen rotates. On a 1080x1920 screen TSize is 1080/22 = 49, and ancho is 1080/2.2 =
		// 490 on Lollipop and later or 1080/2.5 = 432 before it; each button is 49*2.4 = 117
		// pixels high.
		int TSize;
		int ancho;
		if (Width() < Height()) 
		{TSize = Width() / 22;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{ancho = (int) (Width() / 2.2);}
		else
		{ancho = (int) (Width() / 2.5);}
		}
		else 
		{TSize = Height() / 22;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{ancho = (int) (Height() / 2.2);}
		else
		{ancho = (int) (Height() / 2.5);}
		}

		// Both buttons share one width and height. The margin calls below cast to
		// RelativeLayout.LayoutParams, so the buttons' parent must be a RelativeLayout; logros
		// gets TSize above and a quarter of it below, records the reverse.
		findViewById(R.id.records).getLayoutParams().width = ancho;
		findViewById(R.id.logros).getLayoutParams().width = ancho;

		findViewById(R.id.records).getLayoutParams().height = (int) (TSize * 2.4);
		findViewById(R.id.logros).getLayoutParams().height = (int) (TSize *2.4);

		((Button)findViewById(R.id.records)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((Button)findViewById(R.id.logros)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);

		((RelativeLayout.LayoutParams)findViewById(R.id.logros).getLayoutParams()).setMargins(0, TSize, 0, TSize / 4);

		((RelativeLayout.LayoutParams)findViewById(R.id.records).getLayoutParams()).setMargins(0,TSize / 4,0,TSize);

		// The statistics text is rescaled from the width alone, not from the shorter side, so it
		// grows in landscape. With a 1080-pixel width TSize is 30: TV_0 gets 60 px, TV_1 and TV_2
		// get 45 px, and TV_3 to TV_12 get 30 px with 20 px padding on each side.
		TSize=Width()/36;
		
		((TextView)findViewById(getResources().getIdentifier("TV_0","id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize * 2);
		((TextView)findViewById(getResources().getIdentifier("TV_1","id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*1.5));
		((TextView)findViewById(getResources().getIdentifier("TV_2","id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*1.5));
		// These views are found by name through getIdentifier, so the layout must contain TV_3
		// through TV_12; a missing name yields id 0, findViewById returns null, and the call on it
		// throws.
		for (int i=3;i<=12;i++){
	((TextView)findViewById(getResources().getIdentifier("TV_"+i,"id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
	findViewById(getResources().getIdentifier("TV_"+i,"id",getPackageName())).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);}
		
		((TextView)findViewById(R.id.TV_JugadasP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_GanadasP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_PerdidasP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_JugadasM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_GanadasM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_PerdidasM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_MejorP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_PeorP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_MejorM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.TV_PeorM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		
		((TextView)findViewById(getResources().getIdentifier("OTV_0","id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize * 2);
		((TextView)findViewById(getResources().getIdentifier("OTV_1","id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*1.5));
		((TextView)findViewById(getResources().getIdentifier("OTV_2","id",getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*1.5));
		// The OTV_ panel gets exactly the same sizes and padding as the TV_ panel, from the same
		// TSize.
		for (int i=3;i<=12;i++) {
	((TextView) findViewById(getResources().getIdentifier("OTV_" + i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX, TSize);
	findViewById(getResources().getIdentifier("OTV_"+i,"id",getPackageName())).setPadding((int)(TSize/1.5), 0, (int)(TSize/1.5), 0);}

		((TextView)findViewById(R.id.OTV_JugadasP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_GanadasP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_PerdidasP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_JugadasM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_GanadasM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_PerdidasM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_MejorP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_PeorP)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_MejorM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);
		((TextView)findViewById(R.id.OTV_PeorM)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, TSize);

		// Each TV_ statistic opens its own leaderboard, taken from the string resources with the
		// _cpu suffix, under request code 0. A disconnected client or a SecurityException from the
		// Games call hides the Games buttons and shows sign-in instead.
		findViewById(R.id.TV_JugadasP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});

		findViewById(R.id.TV_GanadasP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		findViewById(R.id.TV_PerdidasP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
				
			}
		});

		findViewById(R.id.TV_JugadasM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_manos_jugadas_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		findViewById(R.id.TV_GanadasM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_manos_ganadas_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		findViewById(R.id.TV_PerdidasM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_manos_perdidas_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});

		findViewById(R.id.TV_MejorP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_mejor_partida_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		findViewById(R.id.TV_PeorP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_peor_partida_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});

		findViewById(R.id.TV_MejorM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_mejor_mano_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		findViewById(R.id.TV_PeorM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_peor_mano_cpu)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		
		// The OTV_ statistics follow the same pattern with the leaderboard ids that lack the _cpu
		// suffix. They also use request code 0, so onActivityResult treats all of them alike.
		findViewById(R.id.OTV_JugadasP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_partidas_jugadas)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});

		findViewById(R.id.OTV_GanadasP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_partidas_ganadas)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		
		findViewById(R.id.OTV_PerdidasP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_partidas_perdidas)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});

		findViewById(R.id.OTV_JugadasM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_manos_jugadas)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		
		findViewById(R.id.OTV_GanadasM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_manos_ganadas)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		
		findViewById(R.id.OTV_PerdidasM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_manos_perdidas)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});

		findViewById(R.id.OTV_MejorP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_mejor_partida)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		findViewById(R.id.OTV_PeorP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_peor_partida)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});

		findViewById(R.id.OTV_MejorM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_mejor_mano)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		findViewById(R.id.OTV_PeorM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_peor_mano)),0);
				else desconectabotones();}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		
		//conexión con los juegos de google
		
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start the asynchronous sign in flow
				mSignInClicked = true;
				// connect() returns at once, and the outcome arrives later in onConnected or
				// onConnectionFailed. Because of the flag set just before, a failure goes to
				// resolution rather than to a plain message.
				mGoogleApiClient.connect();
			}
		});

		// Set up a click listener for the achievements display
		findViewById(R.id.logros).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//sacar logros
				try {
				if (mGoogleApiClient.isConnected()) {
					// Request code 1001 lets onActivityResult recognise a reconnect-required
					// result from the achievements screen.
					startActivityForResult(Games.Achievements
							.getAchievementsIntent(mGoogleApiClient), 1001);
				} else {desconectabotones();}}
				catch (SecurityException ex){desconectabotones();}
			}
		});
		// Set up a click listener for the records display
		findViewById(R.id.records).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//sacar records
				try {
				if (mGoogleApiClient.isConnected()) {
					// Request code 1002 does the same for the screen listing all leaderboards.
					startActivityForResult(Games.Leaderboards
							.getAllLeaderboardsIntent(mGoogleApiClient), 1002);
				} else {desconectabotones();}}
				catch (SecurityException ex){desconectabotones();}
			}
		});


	}

	/**
	 * Switches to the signed-out layout after the superclass's own handling. mPlusOneButton is
	 * checked for null because findViewById in onCreate returns null when the layout has no
	 * plus_one_button.
	 */
	@Override
	protected void desconectabotones(){
		super.desconectabotones();
		findViewById(R.id.logros).setVisibility(View.GONE);
		findViewById(R.id.records).setVisibility(View.GONE);
		if (mPlusOneButton != null) {mPlusOneButton.setVisibility(View.GONE);}
		findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
	}

	/**
	 * Runs once the client connects. It shows the hint toast only while resumed and swaps the
	 * sign-in button for the achievements and records buttons.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		super.onConnected(connectionHint);
		if (mtoast){mT = Toast.makeText(getApplicationContext(), getString(R.string.pulsa), Toast.LENGTH_SHORT);
		mT.show();}
		findViewById(R.id.sign_in_button).setVisibility(View.GONE);
		findViewById(R.id.logros).setVisibility(View.VISIBLE);
		findViewById(R.id.records).setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for a new connection at once; if that attempt fails, the result arrives in
	 * onConnectionFailed.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		// Attempt to reconnect
		mGoogleApiClient.connect();
	}

	/**
	 * Handles three cases. Without a user tap, the failure is only reported and sign-in is
	 * offered. After a tap, the first failure starts a resolution flow that reports back under
	 * RC_SIGN_IN. Further failures while that flow is pending are ignored.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (!mSignInClicked) {
			// not signed in by the user: show the sign-in button
			if (mtoast){mT = Toast.makeText(this, getString(R.string.conectate), Toast.LENGTH_SHORT);
			mT.show();}
			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			findViewById(R.id.plus_one_button).setVisibility(View.GONE);
		} else if (!mResolvingConnectionFailure && mSignInClicked) {
			// Attempt to resolve the connection failure using BaseGameUtils.
			mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this,
					mGoogleApiClient, connectionResult,
					RC_SIGN_IN, getString(R.string.signin_other_error));
		}
	}

	/**
	 * For RC_SIGN_IN, both sign-in flags are cleared whatever the outcome, so a later failure
	 * needs a fresh tap before it is resolved again; a success retries connect(). For the Games
	 * screens (codes 0, 1001, 1002), RESULT_RECONNECT_REQUIRED means the client must reconnect, so
	 * the signed-out layout returns; other results are left to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode,
						responseCode, R.string.signin_other_error);
			}
		} else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			// Show the sign-in button again
			if (requestCode == 1001 || requestCode == 1002 || requestCode == 0){desconectabotones();}
			}
	}
	/**
	 * Re-enables toasts and drops the reference to any old one, then refreshes both panels so
	 * counters changed while the screen was away appear on return.
	 */
	@Override
	public void onResume()
	{super.onResume();
	mtoast = true;mT=null;
	actualizacpu();
	actualizaonl();
	}

	/**
	 * Cancels the pending toast and blocks new ones, so connection messages do not appear over
	 * another screen after this one is left.
	 */
	@Override
	public void onPause()
	{super.onPause();
	mtoast = false;
	if (mT != null){mT.cancel();}
	}

}
