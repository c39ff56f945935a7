/*
 * Runs the main menu: it sizes the menu rows to the screen, shows one randomly chosen promotion
 * banner, and opens the game, online, options, help and records screens. Game launches go through
 * carga, which shows an interstitial ad first when one is loaded, or waits up to 5 s for one. The
 * shared intent field, the waiting flag, the timer and the anuncio flag coordinate the ad
 * listener, MyTimerTask, onPause and onActivityResult. Games started this way use request code
 * 100, and their return clears the overlay layers and may show an ad afterwards. Startup also runs
 * once-only preference prompts, a resume prompt and a launch counter for a rating prompt, all kept
 * in the "Gin" preferences, while a games-client connection either opens a hinted match or fills
 * turn and invitation labels.
 */
package com.beltanor.cardrummy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitations.LoadInvitationsResult;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mGoogleApiClient, initonl and the base onConnected used below are inherited from recordutils.
 */
public class MainActivity extends recordutils {

	/**
	 * Target of the next game launch. Each menu path sets it just before calling carga, and it is
	 * read later by onAdClosed (after 500 ms) or by MyTimerTask, so it must not be replaced
	 * between carga and the launch.
	 */
	Intent intent;
	/**
	 * At most one of the ad flags is set, by the random banner pick in onCreate, and the ad1 and
	 * ad2 click handlers map it to a store page. waiting is true only while carga waits for an ad;
	 * onAdLoaded, MyTimerTask or onPause clears it, whichever comes first.
	 */
	boolean waiting=false,adbrisca=false,adchinchon=false,adtute=false,adcorazones=false,adguinote=false,adpocha=false,adcinquillo=false,
			adsolitario=false,adsevens=false,adohhell=false,adsolitarioesp=false,adocholoco=false,adpiramide=false,adpiramideesp=false,adtripeaks=false,adtripeaksesp=false;
	/**
	 * Non-null only while waiting is set; every path that clears waiting also cancels the timer
	 * and nulls it.
	 */
	Timer timer;
	MyTimerTask myTimerTask;
	InterstitialAd interstitial;
	/**
	 * Launch counter for the rating prompt, mirrored in the "Count" preference; -1 means never ask
	 * again.
	 */
	int count;
	/**
	 * True when the interstitial replaced a direct launch, so that onAdClosed starts the game;
	 * onActivityResult resets it when the game returns.
	 */
	boolean anuncio=false;

	/**
	 * Right edge of the window's visible display frame, used as the screen width in pixels for
	 * layout and sent to games as "Width". Each call measures again, so the value follows the
	 * current window.
	 */
	int Width(){
		Rect rect= new Rect();
		Window win= this.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.right;
	}
	
	/**
	 * Bottom edge of the visible display frame, used as the screen height in pixels and sent to
	 * games as "Height".
	 */
	int Height(){
		Rect rect=new Rect();
		Window win= this.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.bottom;
	}

	/**
	 * Top edge of the visible display frame, the space taken above it, sent to games as
	 * "StatusBar".
	 */
	int StatusBar(){
		Rect rect=new Rect();
		Window win= this.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	/**
	 * Starts loading the next interstitial. It is called at startup and again after each failed
	 * load and each close, so a new load is always underway after either event.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build(); 

		interstitial.loadAd(adRequest);
	}

	/**
	 * Saves the black overlay's visibility so that a recreation during the post-ad delay restores
	 * it in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Black", findViewById(R.id.blackLayout).getVisibility());
	}

	/**
	 * Shows the interstitial when one is ready. Otherwise it shows the progress layer and waits:
	 * onAdLoaded shows the ad and cancels the timer if it arrives first, and otherwise the timer
	 * starts the activity after 5 s. The "intent" field must be set before this is called, because
	 * both paths launch it.
	 */
	public void carga(){
		// Setting anuncio tells onAdClosed to launch intent once the ad is dismissed, so the game
		// starts only after the ad.
		if(interstitial.isLoaded()){
			anuncio=true;
			interstitial.show();
		}else{
			findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
			waiting=true;
			timer=new Timer();
			myTimerTask=new MyTimerTask();
			// The repeating period does not matter in practice, because the task cancels the timer
			// on its first run while "waiting" is set, and onAdLoaded cancels it otherwise.
			timer.schedule(myTimerTask, 5000, 5000); 
		}
	}

	/**
	 * Sets the ad listener before any button handler can call carga. It then runs the preference
	 * prompts, sizes the menu, picks the promotion banner and wires every button.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuprincipal);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {               
				// Only an ad that arrives while carga is waiting is shown here. A load that
				// finishes at any other time simply stays ready for the next isLoaded check.
				if(waiting){
					waiting=false;
					timer.cancel();
					timer=null;
					anuncio=true;
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Retries the load at once after a failure.
				requestNewInterstitial();
			}

			@TargetApi(11)
			@Override
			public void onAdClosed() {
				// Loads the next ad first, so one may be ready for the next launch or for
				// onActivityResult.
				requestNewInterstitial();
				// anuncio is false for the ad shown from onActivityResult after a game, so closing
				// that ad launches nothing.
				if(anuncio){
					// The black layer covers the menu during the 500 ms before the game starts;
					// onActivityResult hides it again on return.
					findViewById(R.id.blackLayout).setVisibility(View.VISIBLE);

					Handler HandlerOrd = new Handler();
					// getActionBar exists only from API 11, hence the version check.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						ActionBar actionBar = getActionBar();
						if(actionBar != null) {
							actionBar.hide();
						}
					}
					// Request code 100 lets onActivityResult recognise a returning game.
					HandlerOrd.postDelayed(new Runnable() {

						@Override
						public void run() {
							startActivityForResult(intent,100);
						}
					}, 500);


				}
			}          

		});

		requestNewInterstitial();

		// "Gin" is the preference file shared by every prompt, counter and saved-game check in
		// this class.
		SharedPreferences settings = getSharedPreferences("Gin", 0);
		// getBoolean with opposite defaults gives different results only when the key is absent,
		// and "vel" differs from -1 only when it is stored. So the prompt appears for users who
		// have stored settings but no baraja4C choice. Either button stores the key, so it is
		// asked only once.
		if(settings.getBoolean("baraja4C",false)!=settings.getBoolean("baraja4C",true) && settings.getInt("vel", -1)!=-1 ){	
			AlertDialog dlgsi= new AlertDialog.Builder(MainActivity.this).setCancelable(false).setMessage(getString(R.string.actbaraja4c))
					.setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener (){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
							Editor editor= settings.edit();
							editor.putBoolean("baraja4C",true );

							editor.commit();
							Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
									Toast.LENGTH_LONG).show();
						}

					})
					.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener (){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
							Editor editor= settings.edit();
							editor.putBoolean("baraja4C",false );

							editor.commit();
							Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
									Toast.LENGTH_LONG).show();
						}
					}).create();
			dlgsi.show();
		}

		// Same once-only check as for baraja4C, applied to the animacion choice.
		if(settings.getBoolean("animacion",false)!=settings.getBoolean("animacion",true) && settings.getInt("vel", -1)!=-1 ){	
			AlertDialog dlgsi= new AlertDialog.Builder(MainActivity.this).setCancelable(false).setMessage(getString(R.string.actanimacion))
					.setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener (){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
							Editor editor= settings.edit();
							editor.putBoolean("animacion",true );

							editor.commit();
							Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
									Toast.LENGTH_LONG).show();
						}

					})
					.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener (){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
							Editor editor= settings.edit();
							editor.putBoolean("animacion",false );

							editor.commit();
							Toast.makeText(getApplicationContext(), getString(R.string.actopciones),
									Toast.LENGTH_LONG).show();
						}
					}).create();
			dlgsi.show();
		}


		// This activity is the connection callback, so onConnected and onConnectionSuspended below
		// receive the client's events.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES)
		.build();

		// aux shrinks the text on screens closer to square. When the long side divided by the
		// short side is under 1.45, aux is that ratio divided by 1.778; otherwise it stays 1. For
		// a 1536x2048 portrait screen the ratio is 1.333, so aux is 0.75.
		double aux=1;
		if(Width()<Height()){
			if(Height()*1.0/Width()<1.45)
				aux=Height()*1.0/Width()/1.778;
		}else{
			if(Width()*1.0/Height()<1.45)
				aux=Width()*1.0/Height()/1.778;
		}
		// TSize is the base text size in pixels: the short side over 15 in portrait, or the height
		// over 18 in landscape, times aux. Continuing the 1536x2048 example, TSize is
		// round(102.4*0.75) = 77.
		int TSize;
		if(Width()<Height())
			TSize=(int) Math.round(Width()/15.*aux);
		else
			TSize=(int) Math.round(Height()/18.*aux);
		// Rows 1 to 6 are looked up by name (TextViewN, LinearLayoutN, RLN, imageViewN), so the
		// layout must define these ids. In portrait each row stacks vertically; in landscape it
		// runs horizontally with margins scaled from TSize.
		for(int i=1;i<=6;i++){
			((TextView)findViewById(getResources().getIdentifier("TextView"+i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
			if(Width()<Height()){
				((LinearLayout)findViewById(getResources().getIdentifier("LinearLayout"+i, "id", getPackageName()))).setOrientation(LinearLayout.VERTICAL);
			}else{
				((LinearLayout)findViewById(getResources().getIdentifier("LinearLayout"+i, "id", getPackageName()))).setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp;
				// Rows 1 and 4 replace the RL container's parameters with centred wrap-content
				// ones and a right margin of TSize. The other rows set the text's right margin
				// instead, doubled for row 5 when the idioma string is "es".
				if(i==1 || i==4){
					lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
					lp.rightMargin=TSize;
					findViewById(getResources().getIdentifier("RL"+i, "id", getPackageName())).setLayoutParams(lp);
					findViewById(getResources().getIdentifier("RL"+i, "id", getPackageName())).requestLayout();
				}else{
					lp=(LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("TextView"+i, "id", getPackageName())).getLayoutParams();
					if(i==5 && getString(R.string.idioma).equals("es"))
						lp.setMargins(0, 0, TSize*2, 0);
					else
						lp.setMargins(0, 0, TSize, 0);
				}

				// Icon margins in landscape: row 5 in "es" gets a left margin of 3.15 TSize and no
				// right margin, and the other rows get TSize on both sides.
				lp=(LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams();
				if(i==5  && getString(R.string.idioma).equals("es"))
					lp.setMargins((int)(TSize*3.15), 0, 0, 0);
				else
					lp.setMargins(TSize, 0, TSize, 0);

			}
			// Icons are square at twice the text size, so TSize 77 gives 154 px.
			findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams().width=TSize*2;
			findViewById(getResources().getIdentifier("imageView"+i, "id", getPackageName())).getLayoutParams().height=TSize*2;
		}

		((TextView)findViewById(R.id.TVGrab)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize/2);
		((TextView)findViewById(R.id.TVTurno)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize/2);
		((TextView)findViewById(R.id.TVInv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize/2);

		RelativeLayout button1 = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		RelativeLayout button2 = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		RelativeLayout button3 = (RelativeLayout)findViewById(R.id.RelativeLayout3);
		RelativeLayout button4 = (RelativeLayout)findViewById(R.id.RelativeLayout4);
		RelativeLayout button5 = (RelativeLayout)findViewById(R.id.RelativeLayout5);
		RelativeLayout ldemo = (RelativeLayout)findViewById(R.id.RelativeLayout6);


		// Restores the black layer saved by onSaveInstanceState. A fresh start, or a bundle
		// without the key, hides it.
		if(savedInstanceState!=null)
			findViewById(R.id.blackLayout).setVisibility(savedInstanceState.getInt("Black", View.GONE));
		else
			findViewById(R.id.blackLayout).setVisibility(View.GONE);


		// The empty listener makes the layer consume taps, so menu buttons under it do not react
		// while it is shown. progressLayout gets the same treatment below.
		findViewById(R.id.blackLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// A nonzero Rootncartas with Rootonline false offers to resume through Activity1 with
		// Cargar false, and declining clears Rootncartas. When Rootonline is true the value is
		// cleared without asking.
		if(settings.getInt("Rootncartas", 0)!=0)
			if(settings.getBoolean("Rootonline", false)==false){
				// Creando el Dialog
				AlertDialog dlgsi= new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.recuperar)).setCancelable(false).setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener (){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						intent = new Intent(MainActivity.this,Activity1.class);
						intent.putExtra("Cargar", false);
						intent.putExtra("Demo", false);
						intent.putExtra("Height", Height());
						intent.putExtra("Width", Width());
						intent.putExtra("StatusBar", StatusBar());
						carga();
					}

				}).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener (){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
						Editor editor= settings.edit();
						editor.putInt("Rootncartas", 0);

						editor.commit();
					}

				}).create();

				// Mostrar el Dialog 
				dlgsi.show();
			}else{
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Rootncartas", 0);
				editor.commit();
			}
		// The rating prompt is skipped for one package name. Otherwise each launch adds one to
		// Count until it reaches 10, and the launch that reads 10 asks for a rating.
		if (getPackageName().equals("com.beltanor.gin_mllon")==false){
			count=settings.getInt("Count",0);

			if(count==10){
				AlertDialog dlgsi= new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.votar)).setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener (){

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Uri uri = Uri.parse("market://details?id=" + getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), getString(R.string.nogoogle),
									Toast.LENGTH_SHORT).show();
							// When no store app handles the link, this decrement cancels the
							// increment below, so Count stays 10 and the prompt returns on the
							// next launch. After a successful open Count becomes 11 and keeps
							// growing without asking again.
							count--;
						}

						count++;
						SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
						Editor editor= settings.edit();
						editor.putInt("Count", count);

						editor.commit();
					}

				}).setNeutralButton(getString(R.string.mastarde),new DialogInterface.OnClickListener (){

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// After a reset to 1, nine later launches climb the counter back to 10,
						// and the tenth later launch asks again.
						count = 1;
						SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
						Editor editor= settings.edit();
						editor.putInt("Count", count);

						editor.commit();
					}

				}).setNegativeButton(getString(R.string.nunca),new DialogInterface.OnClickListener (){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 stops both the prompt and the counting, because the else-if below
						// skips that value.
						count=-1;
						SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
						Editor editor= settings.edit();
						editor.putInt("Count", count);

						editor.commit();
					}

				}).create();

				dlgsi.show();
			}else if (count!=-1){
				count++;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Count", count);
				editor.commit();
			}
		}

		// For one package name both banners are hidden. Otherwise one promotion is drawn at
		// random, from the Spanish or the English image set depending on the idioma string.
		if(getPackageName().equals("com.beltanor.gin_pr")){
			findViewById(R.id.ad1).setVisibility(View.GONE);
			findViewById(R.id.ad2).setVisibility(View.GONE);
		}else{
			if(getString(R.string.idioma).equals("es")){

				// por is the chance for the first branch: 1 before validDate, 0.6 before
				// validDate2, else 1/17. Each else-if draws a fresh random number against 1/16,
				// 1/15 and so on, so after the last date every outcome gets about 1/17. For
				// example, the second gets (16/17)(1/16) = 1/17.
				double por=1./17.;
				Calendar validDate2 = Calendar.getInstance();
				Calendar validDate = Calendar.getInstance();
				Calendar currentDate = Calendar.getInstance();
				validDate.set(2017, 10, 15);
				validDate2.set(2017, 11, 31);
				if(currentDate.before(validDate)){
					por=1.;
				}else if(currentDate.before(validDate2))
					por=0.6;

				// bmp2 is the same second image in every case; only bmp1 depends on the draw.
				Bitmap bmp1,bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.ad2l);
				if(Math.random()<por){ //compro partida esp tripeak pack esp
					adtripeaksesp=true;
					if(currentDate.before(validDate2))
						bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adtripeaksesp);
					else
						bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adtripeaksesp1);
				}else if(Math.random()<1./16.){	 //compro tripeaks pack 	
					adtripeaks=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adtripeaks1);
				}else if(Math.random()<1./15.){	//compro partida esp pirámide pack esp	
					adpiramideesp=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adpiramideesp1);
				}else if(Math.random()<1./14.){	//compro partida pirámide pack	
					adpiramide=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adpiramide1);
				}else if(Math.random()<1./13.){	//compro partida esp solitario esp pack esp	
					adsolitarioesp=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adsolitarioesp1);
				}else if(Math.random()<1./12.){	//compro partida ocholoco	
					adocholoco=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adocholoco1);
				}else if(Math.random()<1./11.){	//compro partida ohhell	
					adohhell=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adohhell1);
				}else if(Math.random()<1./10.){	//compro partida sevens
					adsevens=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adsevens1);
				}else if(Math.random()<1./9.){	//compro partida solitario
					adsolitario=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adsolitario1);
				}else if(Math.random()<1./8.){	//compro partida cinquillo	
					adcinquillo=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adcinquillo1);
				}else if(Math.random()<1./7.){	//compro partida chinchon	
					adchinchon=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adchinchon1);
				}else if(Math.random()<1./6.){	//compro partida pocha
					adpocha=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adpocha1);
				}else if(Math.random()<1./5.){	//compro partida guinote	
					adguinote=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adguinote1);
				}else if(Math.random()<1./4.){	//compro partida tute	
					adtute=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adtute1);
				}else if(Math.random()<0.33){	//compro partida brisca	
					adbrisca=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adbrisca1);
				}else if(Math.random()<1./2.){	//compro partida corazones	
					adcorazones=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adcorazones1);
				}else{	//compro escoba pack
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adescoba1);
				}
				Bitmap dbmp1,dbmp2;
				// Images taller than 75 px are scaled on screens under 1600 px high: to 75 px high
				// below 1000 px, else to 125 px, keeping the aspect ratio. A 300 px image on a 900
				// px screen gets a factor of 0.25. bmp2 gets its own factor from its own height.
				if (bmp1.getHeight()>75 && Height()<1600){
					Matrix matrix = new Matrix();
					Matrix matrix2 = new Matrix();
					if(Height()<1000){
						matrix.postScale(75.f/bmp1.getHeight(),75.f/bmp1.getHeight()) ;
						matrix2.postScale(75.f/bmp2.getHeight(),75.f/bmp2.getHeight()) ;
					}else{
						matrix.postScale(125.f/bmp1.getHeight(),125.f/bmp1.getHeight()) ;
						matrix2.postScale(125.f/bmp2.getHeight(),125.f/bmp2.getHeight()) ;
					}
					dbmp1 = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(), bmp1.getHeight(), matrix, true);
					dbmp2 = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), matrix2, true);
				}else{
					dbmp1=bmp1;
					dbmp2=bmp2;
					// Unscaled case: in portrait, a bmp1 taller than 75 px (here only on screens
					// at least 1600 px high) hides the second banner.
					if(Width()<Height() && bmp1.getHeight()>75)
						findViewById(R.id.ad2).setVisibility(View.GONE);
				}

				((ImageView)findViewById(R.id.ad1)).setImageBitmap(dbmp1);
				((ImageView)findViewById(R.id.ad2)).setImageBitmap(dbmp2);

			}else{

				// English set: after the last date por is 1/10, and with thresholds from 1/9 down
				// to 1/2 each of the ten outcomes gets exactly 1/10. For example, the second gets
				// (9/10)(1/9) = 1/10. The date rules match the Spanish set.
				double por=1./10.;
				Calendar validDate2 = Calendar.getInstance();
				Calendar validDate = Calendar.getInstance();
				Calendar currentDate = Calendar.getInstance();
				validDate.set(2017, 10, 15);
				validDate2.set(2017, 11, 31);
				if(currentDate.before(validDate)){
					por=1.;
				}else if(currentDate.before(validDate2))
					por=0.6;

				Bitmap bmp1,bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.ad2l);
				if(Math.random()<por){ 
					adtripeaksesp=true;
					if(currentDate.before(validDate2))
						bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adtripeaksespen);
					else
						bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adtripeaksespen1);
				}else if(Math.random()<1./9.){	 	
					adtripeaks=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adtripeaks1en);
				}else if(Math.random()<1./8.){		
					adpiramideesp=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adpiramideesp1en);
				}else if(Math.random()<1./7.){		
					adpiramide=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adpiramide1en);
				}else if(Math.random()<1./6.){		
					adsolitarioesp=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adsolitarioesp1en);
				}else if(Math.random()<1./5.){		
					adocholoco=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adocholoco1en);
				}else if(Math.random()<1./4.){		
					adohhell=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adohhell1en);
				}else if(Math.random()<1./3.){		
					adsevens=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adsevensen1);
				}else if(Math.random()<1./2.){		
					adsolitario=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adsolitario1en);
				}else{ 	
					adcorazones=true;
					bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.adcorazones1en);
				}
				Bitmap dbmp1,dbmp2;
				// Same scaling rule as the Spanish set.
				if (bmp1.getHeight()>75 && Height()<1600){
					Matrix matrix = new Matrix();
					Matrix matrix2 = new Matrix();
					if(Height()<1000){
						matrix.postScale(75.f/bmp1.getHeight(),75.f/bmp1.getHeight()) ;
						matrix2.postScale(75.f/bmp2.getHeight(),75.f/bmp2.getHeight()) ;
					}else{
						matrix.postScale(125.f/bmp1.getHeight(),125.f/bmp1.getHeight()) ;
						matrix2.postScale(125.f/bmp2.getHeight(),125.f/bmp2.getHeight()) ;
					}
					dbmp1 = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(), bmp1.getHeight(), matrix, true);
					dbmp2 = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), matrix2, true);
				}else{
					dbmp1=bmp1;
					dbmp2=bmp2;
					if(Width()<Height() && bmp1.getHeight()>75)
						findViewById(R.id.ad2).setVisibility(View.GONE);
				}

				((ImageView)findViewById(R.id.ad1)).setImageBitmap(dbmp1);
				((ImageView)findViewById(R.id.ad2)).setImageBitmap(dbmp2);
			}
		}

		// Blocks taps through the progress layer while carga waits.
		findViewById(R.id.progressLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Turns the flag chosen in onCreate into a store link; when no flag is set, the final else
		// is used.
		findViewById(R.id.ad1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri;
				if(adchinchon)
					uri = Uri.parse("market://details?id=com.beltanor.wordbuilder");
				else if(adbrisca)
					uri = Uri.parse("market://details?id=com.beltanor.boardgame");
				else if(adtute)
					uri = Uri.parse("market://details?id=com.beltanor.boardgame");
				else if(adguinote)
					uri = Uri.parse("market://details?id=com.beltanor.checkers");
				else if(adcorazones)
					uri = Uri.parse("market://details?id=com.beltanor.memorygame");
				else if(adpocha)
					uri = Uri.parse("market://details?id=com.beltanor.vocabenglish");
				else if(adcinquillo)
					uri = Uri.parse("market://details?id=tts.edukasi");
				else if(adsolitario)
					uri = Uri.parse("market://details?id=com.beltanor.sevenspade");
				else if(adsevens)
					uri = Uri.parse("market://details?id=com.beltanor.checkers");
				else if(adohhell)
					uri = Uri.parse("market://details?id=com.beltanor.vocabenglish");
				else if(adocholoco)
					uri = Uri.parse("market://details?id=com.beltanor.halma");
				else if(adsolitarioesp)
					uri = Uri.parse("market://details?id=com.beltanor.crossword");
				else if(adpiramide)
					uri = Uri.parse("market://details?id=com.beltanor.rajagombal");
				else if(adpiramideesp)
					uri = Uri.parse("market://details?id=com.beltanor.olahkata");
				else if(adtripeaks)
					uri = Uri.parse("market://details?id=com.beltanor.dominoes");
				else if(adtripeaksesp)
					uri = Uri.parse("market://details?id=com.beltanor.dominoes");
				else
					uri = Uri.parse("market://details?id=com.beltanor.ttsvocab");
				// Without an app to open the link, the exception is caught and a short toast is
				// shown.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.nogoogle),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same mapping as ad1, so both banners open the same page.
		findViewById(R.id.ad2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri;
				if(adchinchon)
					uri = Uri.parse("market://details?id=com.beltanor.wordbuilder");
				else if(adbrisca)
					uri = Uri.parse("market://details?id=com.beltanor.boardgame");
				else if(adtute)
					uri = Uri.parse("market://details?id=com.beltanor.boardgame");
				else if(adguinote)
					uri = Uri.parse("market://details?id=com.beltanor.checkers");
				else if(adcorazones)
					uri = Uri.parse("market://details?id=com.beltanor.memorygame");
				else if(adpocha)
					uri = Uri.parse("market://details?id=com.beltanor.vocabenglish");
				else if(adcinquillo)
					uri = Uri.parse("market://details?id=tts.edukasi");
				else if(adsolitario)
					uri = Uri.parse("market://details?id=com.beltanor.sevenspade");
				else if(adsevens)
					uri = Uri.parse("market://details?id=com.beltanor.checkers");
				else if(adohhell)
					uri = Uri.parse("market://details?id=com.beltanor.vocabenglish");
				else if(adocholoco)
					uri = Uri.parse("market://details?id=com.beltanor.halma");
				else if(adsolitarioesp)
					uri = Uri.parse("market://details?id=com.beltanor.crossword");
				else if(adpiramide)
					uri = Uri.parse("market://details?id=com.beltanor.rajagombal");
				else if(adpiramideesp)
					uri = Uri.parse("market://details?id=com.beltanor.olahkata");
				else if(adtripeaks)
					uri = Uri.parse("market://details?id=com.beltanor.dominoes");
				else if(adtripeaksesp)
					uri = Uri.parse("market://details?id=com.beltanor.dominoes");
				else
					uri = Uri.parse("market://details?id=com.beltanor.ttsvocab");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.nogoogle),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Online play also goes through carga, so it gets the ad step and returns with request
		// code 100.
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this,OnlineActivity.class);
				intent.putExtra("Cargar", false);
				intent.putExtra("Demo", false);
				intent.putExtra("Height", Height());
				intent.putExtra("Width", Width());
				intent.putExtra("StatusBar", StatusBar());
				intent.putExtra("Initonl", initonl);
				carga();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Options open directly, with no ad step and no result.
				Intent intent = new Intent(MainActivity.this,opciones1.class);
				startActivity(intent);
			}
		});

		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a saved game (ncartas nonzero), the user chooses between loading it and
				// starting a new game; without one a new game starts at once. New games pass fixed
				// extras: Njugs 2, Nbars 1, Descu true and Reeng false.
				SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
				if(settings.getInt("ncartas", 0)!=0){
					// Creando el Dialog
					AlertDialog dlgsi= new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.partidagrabada))
							.setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener (){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									intent = new Intent(MainActivity.this,Activity1.class);
									intent.putExtra("Cargar", true);
									intent.putExtra("Demo", false);
									intent.putExtra("Height", Height());
									intent.putExtra("Width", Width());
									intent.putExtra("StatusBar", StatusBar());
									carga();
								}

							}).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener (){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									intent = new Intent(MainActivity.this,Activity1.class);
									intent.putExtra("Cargar", false);
									intent.putExtra("Demo", false);
									intent.putExtra("Njugs", 2);
									intent.putExtra("Nbars", 1);
									intent.putExtra("Descu", true);
									intent.putExtra("Reeng", false);
									intent.putExtra("Height", Height());
									intent.putExtra("Width", Width());
									intent.putExtra("StatusBar", StatusBar());
									carga();
								}

							}).create();

					// Mostrar el Dialog 
					dlgsi.show();
				}else{
					intent = new Intent(MainActivity.this,Activity1.class);
					intent.putExtra("Cargar", false);
					intent.putExtra("Demo", false);
					intent.putExtra("Njugs", 2);
					intent.putExtra("Nbars", 1);
					intent.putExtra("Descu", true);
					intent.putExtra("Reeng", false);
					intent.putExtra("Height", Height());
					intent.putExtra("Width", Width());
					intent.putExtra("StatusBar", StatusBar());
					carga();
				}
			}
		});

		ldemo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Help opens for result 101, and onActivityResult may start a demo from its reply.
				Intent intent = new Intent(MainActivity.this,Ayuda.class);
				startActivityForResult(intent,101);
			}
		});

		button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences settings = MainActivity.this.getSharedPreferences("Gin", 0);
				// Loading needs a saved game; ncartas 0 means there is none, and only a toast is
				// shown.
				if (settings.getInt("ncartas", 0)==0)
					Toast.makeText(getApplicationContext(), getString(R.string.nograbada),
							Toast.LENGTH_SHORT).show();
				else {
					intent = new Intent(MainActivity.this,Activity1.class);
					intent.putExtra("Cargar", true);
					intent.putExtra("Demo", false);
					intent.putExtra("Height", Height());
					intent.putExtra("Width", Width());
					intent.putExtra("StatusBar", StatusBar());
					carga();
				}
			}
		});

		button5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records open directly, with no ad step.
				Intent intent = new Intent(MainActivity.this,records1.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Code 100 is a game launched through carga; code 101 is the help screen.
	 */
	@TargetApi(11)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if(requestCode==100){
			// Clears both overlays and brings back the action bar that onAdClosed hid.
			findViewById(R.id.progressLayout).setVisibility(View.GONE);
			findViewById(R.id.blackLayout).setVisibility(View.GONE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ActionBar actionBar = getActionBar();
				if(actionBar != null) {
					actionBar.show();
				}
			}
			// When no ad came before the game and one is ready now, it is shown afterwards.
			// anuncio is false at that point, so closing it launches nothing. Resetting anuncio
			// prepares for the next carga.
			if(anuncio==false && interstitial.isLoaded())
				interstitial.show();
			anuncio=false;
		}else if(requestCode==101){
			// A reply with demo true starts Activity1 in demo mode through startActivity, so
			// neither the ad step nor request code 100 follows.
			if(data!=null)
				if(data.getBooleanExtra("demo", false)){
					Intent intent = new Intent(MainActivity.this,Activity1.class);
					intent.putExtra("Cargar", false);
					intent.putExtra("Demo", true);
					intent.putExtra("Height", Height());
					intent.putExtra("Width", Width());
					intent.putExtra("StatusBar", StatusBar());
					startActivity(intent);
				}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// actionsalir closes this activity; any other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.actionsalir: {
			finish();
			result=true;
			break;
		}

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onStart(){
		// Runs on each return to the menu, so the saved-game label follows the current ncartas
		// value every time.
		super.onStart();
		SharedPreferences settings = getSharedPreferences("Gin", 0);
		if(settings.getInt("ncartas", 0)!=0){
			((TextView)findViewById(R.id.TVGrab)).setText(getString(R.string.tpartidagrabada));
			findViewById(R.id.TVGrab).setVisibility(View.VISIBLE);
		}else
			findViewById(R.id.TVGrab).setVisibility(View.GONE);
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects immediately after a suspension.
		mGoogleApiClient.connect();
	}

	/**
	 * Only STATUS_OK results update the label and are released. One match shows the single-match
	 * text, more show the count between two strings, and zero leaves msg empty and hides the
	 * label. For 3 matches the text is turnopartidai, 3 and turnopartidaf joined by spaces.
	 */
	private void processResult(LoadMatchesResult result){
		String msg="";
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){

			if (result.getMatches().getMyTurnMatches() != null) {
				if(result.getMatches().getMyTurnMatches().getCount()==1)
					msg=getString(R.string.turno1partida);
				else if(result.getMatches().getMyTurnMatches().getCount()>1)
					msg=getString(R.string.turnopartidai)+" "+result.getMatches().getMyTurnMatches().getCount()+" "+getString(R.string.turnopartidaf);
			}
			((TextView)findViewById(R.id.TVTurno)).setText(msg);
			if(msg.equals(""))
				findViewById(R.id.TVTurno).setVisibility(View.GONE);
			else
				findViewById(R.id.TVTurno).setVisibility(View.VISIBLE);

			result.release();
		}
	}

	/**
	 * Same handling for pending invitations, shown on the TVInv label.
	 */
	private void processResult(LoadInvitationsResult result){
		String msg="";
		if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){

			if (result.getInvitations() != null) {
				if(result.getInvitations().getCount()==1)
					msg=getString(R.string.turno1invitacion);
				else if(result.getInvitations().getCount()>1)
					msg=getString(R.string.turnoinvitacioni)+" "+result.getInvitations().getCount()+" "+getString(R.string.turnoinvitacionf);
			}
			((TextView)findViewById(R.id.TVInv)).setText(msg);
			if(msg.equals(""))
				findViewById(R.id.TVInv).setVisibility(View.GONE);
			else
				findViewById(R.id.TVInv).setVisibility(View.VISIBLE);

			result.release();
		}
	}


	@Override
	public void onConnected(Bundle connectionHint) {
		// A connection hint with a match means the app was opened from a turn-based match
		// notification, so that match opens directly. Without a match in the hint, the counts of
		// pending turns and invitations are loaded for the menu labels.
		TurnBasedMatch mTurnBasedMatch = (connectionHint != null) ? connectionHint.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH) : null;
		if (mTurnBasedMatch != null) {
			Intent intent=new Intent(MainActivity.this,OnlineActivity.class);
			intent.putExtra("Cargar", false);
			intent.putExtra("Demo", false);
			intent.putExtra("Height", Height());
			intent.putExtra("Width", Width());
			// Takes the larger of the platform's status_bar_height dimension and the visible
			// frame's top, so a frame top of 0 still yields the platform height.
			intent.putExtra("StatusBar",Math.max(getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android")),StatusBar()));
			intent.putExtra("Id", mTurnBasedMatch.getMatchId());
			intent.putExtra("Initonl", initonl);
			startActivity(intent);
		}else{
			// The superclass handling runs only when no match is hinted.
			super.onConnected(connectionHint);
			// Both loads are asynchronous, and each callback fills its own label through the
			// matching processResult overload.
			Games.TurnBasedMultiplayer.loadMatchesByStatus(mGoogleApiClient, new int[] {	TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN }).setResultCallback(new ResultCallback<LoadMatchesResult>() {
				@Override
				public void onResult(LoadMatchesResult result) {
					processResult(result);
				}
			});
			Games.Invitations.loadInvitations(mGoogleApiClient).setResultCallback(new ResultCallback<LoadInvitationsResult>() {
				@Override
				public void onResult(LoadInvitationsResult result) {
					processResult(result);
				}
			});
		}
	}


	/**
	 * Leaving the menu while carga waits cancels the wait: the timer stops and the progress layer
	 * hides, so the game does not launch later, and onAdLoaded ignores a late ad.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onPause(){
		super.onPause();
		if(waiting){
			waiting=false;
			findViewById(R.id.progressLayout).setVisibility(View.GONE);
			timer.cancel();
			timer=null;
		}
	}


	/**
	 * Runs on the Timer's thread after 5 s and posts the launch to the UI thread. It acts only if
	 * waiting is still set, so an ad that loaded first or an onPause takes precedence. It also
	 * cancels the timer, so the task never runs again.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if(waiting){
				waiting=false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						startActivityForResult(intent,100);
					}
				});
				timer.cancel();
				timer=null;
			}
		}
	}


}
