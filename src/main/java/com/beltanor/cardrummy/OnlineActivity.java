/*
 * Plays the card game online as a two-player Play Games turn-based match, on top of the game held
 * in Activity1. Once the GoogleApiClient connects, a match comes from the inbox, from opponent
 * selection, or from an id passed in or saved; each of these may be deferred until initonl()
 * reaches onumrec. Each finished local move ends in a sender that copies the live state into a
 * DataTurn with inicializa, persists it as UTF-16 JSON and calls takeTurn, either to the opponent
 * or back to the local player. Incoming data passes through updateMatch, unpersist and
 * setGameplayUI, which replays the recorded move and ends in finsetGameplayUI. While the opponent
 * holds the turn, a Timer reloads the match every ovel ms, and the loading flag keeps loads from
 * overlapping.
 */
package com.beltanor.cardrummy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult;
import com.google.android.gms.plus.PlusOneButton;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds online play to Activity1. It implements the Play Games connection, invitation and
 * match-update callbacks and the sign-in click handling. It also overrides several superclass move
 * hooks so that each completed move ends in a takeTurn call.
 */
public class OnlineActivity extends Activity1 implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnInvitationReceivedListener, OnTurnBasedMatchUpdateReceivedListener, View.OnClickListener
		 {

    /** The current match */ 
    public TurnBasedMatch mMatch;

    /** Data related to the current state of the game. */
    public DataTurn mTurnData;

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    // Set to true to automatically start the sign in flow when the Activity starts.
    // Set to false to require the user to click the button in order to sign in.
    private boolean mAutoStartSignInFlow = true;


    // Request code to use when launching the inbox UI
    static final int RC_LOOK_AT_MATCHES = 10001;
    
    // Request code to use when selecting players
    static final int RC_SELECT_PLAYERS = 10000;

    /**
     * Match id to load once connected, taken from saved state on recreation or from the intent's
     * Id extra otherwise. processResult(LoadMatchResult) sets it back to null, so only the first
     * load result is treated as the initial one.
     */
    String bID;
    /**
     * True when bID came from the intent rather than saved state. It decides whether onConnected
     * may defer the load, and it is passed to updateMatch as cargada for that first load.
     */
    boolean bcarga;

    /**
     * One flag per player index. A set flag means that player has already run the finmano
     * handling, which guards the toast in setGameplayUI and the ganmano block in finsetGameplayUI.
     * Two entries, matching the njugs limit that checkBound enforces on received data.
     */
    boolean[] vmarc = new boolean[2];
    /**
     * Set by siguientepulsa on result 4 and by siguiente when it finishes a cerrado round. It
     * travels in the turn data and is cleared in finsetGameplayUI once the local player has
     * handled it.
     */
    boolean finmano = false;
    /**
     * Stays true unless the Initonl extra already reached onumrec. While it is true, a fresh load,
     * viewing a chosen match and creating a match are parked in the waiting flags until initonl()
     * reports completion.
     */
    boolean wait = true;
    /**
     * Text chosen by setGameplayUI and written to the Mens view by finsetGameplayUI, so it appears
     * only after any animation has finished.
     */
    String mens = "";
    
    /**
     * The match id is stored only when a match is open and no deferred action is pending. A
     * recreated activity then reloads that match with bcarga false, which skips the deferral in
     * onConnected.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
 	  if ((mMatch!=null) && (!waitingload) && (!waitingver) && (!waitingcrear)) 
 	  { 
 		   outState.putString("Id", mMatch.getMatchId());
 	  }

    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Handle incoming intents
    	Bundle receivedParams = getIntent().getExtras();

        // With the Initonl extra (default 0) at or above onumrec, wait is cleared and later steps
        // run at once instead of being deferred.
        int initonlmenu = receivedParams.getInt("Initonl", 0);
        if (initonlmenu>=onumrec)
        {
        	wait=false;
        }

    	// These superclass fields are assigned before super.onCreate, so code run inside it
    	// already sees the online values: paused, prevcardes cartacero, and both pre-move counts
    	// at -1.
    	online=true;
    	pausado=true;
        prevcardes=cartacero;
        pncarta=-1;
    	pncarq=-1;
    	
		super.onCreate(savedInstanceState);
        
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		int TSize;
		int ancho;
        // Sizes come from the shorter screen side. On 1080x1920, TSize is 1080/22 = 49 px and
        // ancho is 540 px. That gives buttons of 540 x 117 px (2.4*49) with 12 px top and bottom
        // margins, and a name label of 39 px (49/1.25).
        if (Width()<Height())
        {
        	TSize=Width()/22;
        	ancho=Width()/2;
        }
        else
        {
        	TSize=Height()/22;
        	ancho=Height()/2;
        }
	    LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(ancho,(int)(2.4*TSize));
        buttonparam.setMargins(0, TSize/4, 0, TSize/4);
        findViewById(R.id.sign_out_button).setLayoutParams(buttonparam);
        findViewById(R.id.startMatchButton).setLayoutParams(buttonparam);
        findViewById(R.id.checkGamesButton).setLayoutParams(buttonparam);
        ((Button)findViewById(R.id.sign_out_button)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((Button)findViewById(R.id.startMatchButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((Button)findViewById(R.id.checkGamesButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,TSize);
        ((TextView)findViewById(R.id.name_field)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize/1.25));
        
		// No pending cargar and ncarta 0; the board layout LayoutP stays hidden until a match is
		// shown.
		cargar=false;
        ncarta=0;
        findViewById(R.id.LayoutP).setVisibility(View.GONE);
	    // The client requests the Games API with its games scope, and this activity receives both
	    // its connection callbacks and its failures.
	    mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build(); 
	    // Clicks on these views reach onClick below, which passes every click to the superclass
	    // before handling the sign-in and sign-out ids.
	    findViewById(R.id.sign_in_button).setOnClickListener(this);
	    findViewById(R.id.sign_out_button).setOnClickListener(this);
	    findViewById(R.id.progressLayout).setOnClickListener(this);
	    findViewById(R.id.LayoutNoturno).setOnClickListener(this);
		registerForContextMenu(findViewById(R.id.LayoutNoturno));
	    // A recreated activity loads the saved id without deferral (bcarga false). A fresh one
	    // uses the intent's Id and may defer it until initonl completes.
	    if (savedInstanceState != null) {
	    	bID =savedInstanceState.getString("Id");
	    	
	    	bcarga=false;
	      } else

	  {	
	    	bID =receivedParams.getString("Id");
	      bcarga=true;	    
	  }	      
	}

	@Override
	public void onStart() {
		// The spinner is shown before the superclass start and stays up until a connection outcome
		// or a load result dismisses it.
		showSpinner();
	    super.onStart();
	}
    /**
     * True only while the local player holds the turn. It is set from the match's turn status in
     * the processResult methods and by finsetGameplayUI, and cleared when a sender passes the turn
     * away. pulsa, pone and poncar act only while it is true.
     */
    public boolean isDoingTurn=false;
	
	/**
	 * After the superclass call, the three online leaderboard scores onpar, oparper and opargan
	 * are submitted only when suma is true. finsetGameplayUI passes !pausar, so only the side
	 * holding the turn submits.
	 */
	@Override
	protected void gana(int jug,boolean suma)
	{
		 super.gana(jug,suma);
		 if (suma)
		 {
	 	     Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
	 	                                                 getString(R.string.leaderboard_partidas_jugadas), onpar);
	 	     Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
	                getString(R.string.leaderboard_partidas_perdidas), oparper);
	 	     Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
	                getString(R.string.leaderboard_partidas_ganadas), opargan); 
		 }

	}
	/**
	 * Submits onman, omanper and omangan after every call, with no flag to skip it.
	 * finsetGameplayUI calls it at most once per local player per finmano, guarded by vmarc.
	 */
	@Override
	public void ganmano(int ganaman,int puntos)
	{
		 super.ganmano(ganaman,puntos);
	 	 Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
                    getString(R.string.leaderboard_manos_jugadas), onman);
	 	 Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
                    getString(R.string.leaderboard_manos_perdidas), omanper);
	 	 Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
                    getString(R.string.leaderboard_manos_ganadas), omangan); 
	}
	
	/**
	 * Marks the local player's vmarc entry after the superclass call, so the finmano block in
	 * finsetGameplayUI does not run again for that player.
	 */
	@Override
	protected void sumpuns(int ll)
	{
		super.sumpuns(ll);
		vmarc[hjug]=true;
	}
	
	/**
	 * The empty body keeps the superclass version from running in online play.
	 */
	@Override
	public void ordenador(int jug,int vvel)
	{


	}
	
	/**
	 * True while a loadMatch is in flight or a cancel is pending. While it is set, MyTimerTask
	 * starts no load, and onTurnBasedMatchReceived and processResult(UpdateMatchResult) skip
	 * updateMatch. processResult(LoadMatchResult) acts only while it is set.
	 */
	boolean loading=false;
	
	/**
	 * Every vmarc is cleared before the superclass runs, so the finmano handling can fire again
	 * for each player afterwards.
	 */
	@Override
	public void cerrar(int jug,boolean fin)
	{
       for (int i=0;i<njugs;i++)
       {
       		vmarc[i]=false;
       }
		super.cerrar(jug,fin);
	}
	
	
	/**
	 * Whether polling is wanted. It can stay true while timer is null, which is how onPause hands
	 * the schedule to onResume. Every start site checks it, so only one MyTimerTask is scheduled
	 * at a time.
	 */
	boolean tscheduled=false;
	/**
	 * Sends the move finished by super.pulsa, finechar or finechar2; aux is the superclass result
	 * code. Results 1 and 3, and 4 when jugemp differs from hjug, pass the turn to the opponent;
	 * any other code sends the data back to the local player. inicializa records paso for 3,
	 * finmonton for 4, and id as car2.
	 */
	private void siguientepulsa(int aux,int id)
	{
		 showSpinner();
		// On result 4 every vmarc is reset, the local one is marked, finmano is set and nuevamano
		// runs, all before inicializa, so the state sent is the one after nuevamano.
		if (aux==4)
		  {
				for (int i=0;i<njugs;i++)
				{
					vmarc[i]=false;
				}
				finmano=true;
				vmarc[hjug]=true;
				nuevamano(true, false,0);
				((TextView)findViewById(R.id.Mens)).setText(getString(R.string.finmonton));
		  }
		String ParticipantId;
        
		// Example: aux 2 keeps the turn. The local index is stepped back one (0 wraps to njugs-1)
		// because setGameplayUI adds one to the received hjug, so reloading this turn lands on the
		// same player. pncarta -1 tells the reload there is no move to replay.
		if ((aux==1) || (aux==3) || ((aux==4) && (jugemp!=hjug)))
        {
        	ParticipantId=getNextParticipantId();
        }
        else
        {
        	ParticipantId=mMatch.getParticipantId(Games.Players
                .getCurrentPlayerId(mGoogleApiClient));
        	hjug--;
            if (hjug<0) hjug=njugs-1;
            pncarta=-1;
        }
		// Must run after hjug is adjusted, since inicializa copies hjug into the turn data.
		inicializa(((aux==3)),((aux==4)),id);
		showSpinner();
		pausado=true;
        // The result arrives later in processResult(UpdateMatchResult), which reloads the board
        // only if the turn has come back to this player.
        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient,
                 mMatch.getMatchId(), mTurnData.persist(), ParticipantId)
                .setResultCallback(new ResultCallback<UpdateMatchResult>() {
                    @Override
                    public void onResult(UpdateMatchResult result) {
                    	processResult(result);
                    }
                });
        // Polling starts only when the turn leaves this player, using the same condition as the
        // participant choice. A new Timer is built because a cancelled java.util.Timer cannot be
        // scheduled again. The first check runs after ovel ms.
        if ((!tscheduled) && ((aux==1) || (aux==3) || ((aux==4) && (jugemp!=hjug))))
        {
         timer = new Timer();
  	     myTimerTask= new MyTimerTask();
  	     timer.schedule(myTimerTask, ovel, ovel);
  	     tscheduled=true;
  	     loading=false;
        }
        // The persisted bytes were already taken, so the object is dropped; the next move needs
        // updateMatch to supply a fresh one.
        mTurnData=null;
	}
	
	/**
	 * Sends whatever the superclass produced and always returns 0, so the caller never sees the
	 * superclass result.
	 */
	@Override
	protected int finechar(int id,boolean dibcarta)
	 {
			siguientepulsa(super.finechar(id,dibcarta),id);

		return 0   ;
	 }
	 
	/**
	 * Same as finechar but with no card id, so car2 is sent as -1.
	 */
	@Override
	protected int finechar2()
	 {
			siguientepulsa(super.finechar2(),-1);

		return 0   ;
	 }
	 
	
	/**
	 * ncarta as it was before the move being sent, or -1 when there is no move to replay. The
	 * receiver compares it with ncarta to choose the source slot of the animation.
	 */
	int pncarta;
	/**
	 * ncarq before the move. The receiver uses it as its ncarq while the move is replayed and then
	 * switches to the final value.
	 */
	int pncarq;

	/**
	 * cardes as it was before the move. setGameplayUI matches its valor and palo to point cardes
	 * at a carta entry.
	 */
	Activity1.tcarta prevcardes;
	@Override
	protected int pulsa(int id)
	 {
		// The snapshot is taken before super.pulsa, which may change these fields, so the sent
		// turn carries the state from before the tap.
		pncarq=ncarq;
		pncarta=ncarta;
		prevcardes=cardes;

		 

		 // A tap counts only during the local turn. A positive superclass result is sent and 1 is
		 // returned; otherwise 0 is returned.
		 if  (isDoingTurn)
		{
			int aux=super.pulsa(id);
			if (aux>0)
			{
				
				siguientepulsa(aux,id);

				
			return 1;
			}
		}
		return 0   ;
	 }

	 @Override
	 protected void pone(int jugpus, int jug,int comb,int palp,boolean escal,boolean recom)
   	 {
   		 // Any call clears pncarta, so the data sent from here carries no move to replay.
   		 pncarta=-1;
   		 // Acts only in an unpaused local turn, when jugpuso equals jugcerr and differs from jug.
   		 // With menos[jug] set, siguiente decides whether the cerrado round ends; otherwise the
   		 // turn goes to the opponent with isDoingTurn cleared and polling started.
   		 if ((isDoingTurn) && (!pausado) && (jugpuso==jugcerr) && (jugpuso!=jug))
   		 { 
   			if (menos[jug])
   			{
   				siguiente(jugpus);
   			}
   			else
   			{
   				showSpinner();
   				String ParticipantId = getNextParticipantId();
   				inicializa(false,false,-1);
  	   		    showSpinner();
  	   		    pausado=true;
			    isDoingTurn=false;
  	   			 Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient,
  	   	                 mMatch.getMatchId(), mTurnData.persist(), ParticipantId)
  	   	                .setResultCallback(new ResultCallback<UpdateMatchResult>() {
  	   	                    @Override
  	   	                    public void onResult(UpdateMatchResult result) {
  	   	                    	processResult(result);
  	   	                    }
  	   	                });
  	   			if (!tscheduled)
  	   	        {
  	   	         timer = new Timer();
  	   	         myTimerTask= new MyTimerTask();
  	   	         timer.schedule(myTimerTask, ovel, ovel);
  	   	         tscheduled=true;
  	   	         loading=false;
  	   	        }
   			}
   		 }
   	 }


	
	/**
	 * Acts only when cerrado is set and jug is the player just before jugcerr: jugcerr-1, or
	 * njugs-1 when jugcerr is 0. Example with two players and jugcerr 0: only jug 1 qualifies. It
	 * then calls sumpuns(100), sets finmano and passes the turn to the opponent.
	 */
	private void siguiente(int jug)
	{
		if (cerrado)
		{
			if (((jug==jugcerr-1)) || ((jug==njugs-1) && (jugcerr==0)))
			{
					sumpuns(100);
					finmano=true;
					String ParticipantId=getNextParticipantId();
					if (!tscheduled)
			        {
			         timer = new Timer();
			  	     myTimerTask= new MyTimerTask();
			  	     timer.schedule(myTimerTask, ovel, ovel);
			  	     tscheduled=true;
			  	     loading=false;
			        }
					inicializa(false,false,-1);
					showSpinner();
					pausado=true;
					    Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient,
   	   	                 mMatch.getMatchId(), mTurnData.persist(), ParticipantId)
   	   	                .setResultCallback(new ResultCallback<UpdateMatchResult>() {
   	   	                    @Override
   	   	                    public void onResult(UpdateMatchResult result) {
   	   	                    	processResult(result);
   	   	                    }
   	   	                });
			}
		}
	}
	
	/**
	 * Recomputes menos for jug and records each combination of jug that has linked cards but no
	 * puscomb mark yet. menos starts true only for jugcerr while cerrfin is false, and any ligada
	 * slot equal to 0 clears it.
	 */
	private void  pcar(int jug)
	{
		 int i,ii;
		 boolean puso=false;
		 boolean cpuesta=false;
		 if ((jugcerr==jug) && (!cerrfin))
		 {
				menos[jug]=true;
		 }
		 else
				menos[jug]=false;
		 for (i=0;i<10;i++) if (ligada[jug][i]==0) menos[jug]=false;
		 
		 for  (ii=0;ii<3;ii++)
		  {
		    if (!puscomb[jug][ii])
		    {
		      for (i=0;i<10;i++) if (ligada[jug][i]==ii+1) puso=true;
		      if (puso)
		      {
		  	    // psonido plays at most once per call, and never for the local player's own
		  	    // combinations.
		  	    if ((!cpuesta) && (jug!=hjug))
		  	    {
		  	    	psonido(R.raw.comb);
		  	    }
				cpuesta=true;
		        puscomb[jug][ii]=true;
		        // Each newly recorded combination is drawn by dcarpone and becomes the latest
		        // placement in jugpuso, combpuso and escpuso. When escpuso is set, palpuso,
		        // minpuso and maxpuso are taken from minmaxesc.
		        dcarpone(jug,ii);
		        poniendo=true;
		        atenuar();
		        jugpuso=jug;
				combpuso=ii;
				escpuso=esc[jug][ii];
				if (escpuso) {
					minmaxesc(jug,ii);

					palpuso=palmm;
							minpuso=minmm;
							maxpuso=maxmm;}
		      }
		      } 
		  }
		 
	}	
	
	@Override
	protected boolean poncar(int jug)
	{
		 pncarta=-1;
		 // Only an unpaused local turn does anything; false is returned only when control goes to
		 // siguiente.
		 if ((isDoingTurn) && (!pausado))
	     {
			String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
			// When jug is jugcerr but not the local player, siguiente(hjug) decides the round
			// instead of a normal send.
			if  (((jug==jugcerr)) & (jug!=hjug)) {
				siguiente(hjug);
				return false;}
            // When the local player is not jugcerr, both players' combinations are recorded first,
            // and a menos set for jugcerr also goes to siguiente.
            if (hjug!=jugcerr)
            {
            	pcar(hjug);
            	pcar(jugcerr);
            	if (menos[jugcerr])
            	{
            		siguiente(hjug);
            		return false;
            	}
            }
            String ParticipantId ;
            // A self-send steps hjug back so setGameplayUI's +1 restores it on reload. Otherwise
            // the turn goes to the opponent and polling starts.
            if (hjug!=jugcerr) 
            {
            	ParticipantId=mMatch.getParticipantId(playerId);
            	hjug--;
                if (hjug<0) hjug=njugs-1;
            }
            else
            {
			    isDoingTurn=false;
            	ParticipantId=getNextParticipantId();
            	if (!tscheduled)
    	        {
    	         timer = new Timer();
    	         myTimerTask= new MyTimerTask();
    	         timer.schedule(myTimerTask, ovel, ovel);
    	         tscheduled=true;
					loading=false;
    	        }
            }
  		    inicializa(false,false,-1);
    	    showSpinner();
    	    pausado=true;
            Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient,
             mMatch.getMatchId(), mTurnData.persist(), ParticipantId)
            .setResultCallback(new ResultCallback<UpdateMatchResult>() {
                @Override
                public void onResult(UpdateMatchResult result) {
                	processResult(result);
                }
            });
          }
		 return true;
	}
    
    @Override
    public void onConnected(Bundle connectionHint) {
    	super.onConnected(connectionHint);
    	 // Either loads the requested match or shows the match buttons. A fresh launch whose
    	 // initonl has not reached onumrec only sets waitingload, and initonl() calls loadpartida
    	 // when counting completes.
    	 if (bID!=null)
    	        {
    	        	if ((bcarga) && (wait) && (initonl < onumrec))
    				{
    					waitingload=true;
    				}
    	        	else  loadpartida();
    	        	
    	        }
    	 else
    	 { 
    		 dismissSpinner();
    		 findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE);
          	 setViewVisibility();
    	 }
        // Register this activity as the handler for invitation and match events.
        Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(mGoogleApiClient, this);
    }
    
	 @Override
	 public void onConnectionSuspended(int i) {
	        // Reconnects at once; setViewVisibility then runs while the client is not yet
	        // connected, so it shows the sign-in layout until onConnected redraws.
	        mGoogleApiClient.connect();
	        setViewVisibility();
	    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Attempt to resolve the connection failure using BaseGameUtils.
    	if (!mResolvingConnectionFailure) {
	        if (mSignInClicked || mAutoStartSignInFlow) {
	            mAutoStartSignInFlow = false;
	            mSignInClicked = false;
	            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this,
	                    mGoogleApiClient, connectionResult,
	                    RC_SIGN_IN, getString(R.string.signin_other_error));
	        }
            dismissSpinner();
            setViewVisibility();                        
        }
    }
    	    
	@Override
	public void initonl()
	{
	 super.initonl();
	 // Example: initonl 3 of onumrec 8 gives 1.0*3/8*100 = 37.5, rounded to " 38%". The text is
	 // shown only while an action is deferred.
	 String srec=" "+Math.round(1.0*initonl/onumrec*100)+"%";
	 if ((waitingver) || (waitingcrear) || (waitingload)) ((TextView)findViewById(R.id.esperarecords)).setText(getString(R.string.actrecords)+srec);
	  if (initonl >= onumrec)
	  {
		 // Each deferred action runs once counting completes, and its flag is cleared afterwards.
		 // setViewVisibility runs while the flag is still set, so it hides the match buttons, and
		 // the spinner is then dismissed before the action starts.
		 if (waitingver)
		 {
			 	setViewVisibility();    		 
			    dismissSpinner();
			 	verpartida();
			 	waitingver=false;
		 }
		 if (waitingcrear)
		 {
			 	setViewVisibility();    		 
			    dismissSpinner();
			 	crearpartida();
			 	waitingcrear=false;
		 }
		 if (waitingload)
		 {
			 	setViewVisibility();    		 
			    dismissSpinner();
			    loadpartida();
			 	waitingload=false;
		 }
	  }

	}
	
    static final int TOAST_DELAY = 0;
	/**
	 * Set when an action had to wait for initonl to reach onumrec: viewing a chosen match,
	 * creating a match, or loading bID. While any of them is set, setViewVisibility shows only the
	 * spinner and onSaveInstanceState saves no id.
	 */
	boolean waitingver=false;
	boolean waitingcrear=false;
	boolean waitingload=false;
	
    public void onCheckGamesClicked(View view) {
		// Clears the score table views, found by the names TM_Jug<i> and TM_<i>_<ii> for 12
		// columns, and resets with nuevo(false). It then opens the Play Games inbox, whose choice
		// returns in onActivityResult.
		for (int i=0;i<njugs;i++)
		{
			((TextView)findViewById(getResources().getIdentifier("TM_Jug"+i, "id", getPackageName()))).setText(nombres[i]);
			for (int ii=0;ii<12;ii++)((TextView)findViewById(getResources().getIdentifier("TM_"+i+"_"+ii, "id", getPackageName()))).setText("");		   
		}
		nuevo(false);
        Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(mGoogleApiClient);
        startActivityForResult(intent, RC_LOOK_AT_MATCHES);
    }

    public void onStartMatchClicked(View view) {
		// Like onCheckGamesClicked but also clears vmarc. It then opens opponent selection for
		// exactly one opponent (minimum and maximum 1) with auto-match allowed.
		for (int i=0;i<njugs;i++)
		{
		  vmarc[i]=false;
		  ((TextView)findViewById(getResources().getIdentifier("TM_Jug"+i, "id", getPackageName()))).setText(nombres[i]);
		  for (int ii=0;ii<12;ii++)((TextView)findViewById(getResources().getIdentifier("TM_"+i+"_"+ii, "id", getPackageName()))).setText("");		   
		}
		nuevo(false);
        Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 1, true);
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    } 

    @Override
    public void onCancelar() {
        new AlertDialog.Builder(this).setMessage(
                getString(R.string.ocancelar)).setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// After confirmation, polling stops and loading is set, so no timer load
						// or match update runs while the cancel is pending; a successful result
						// clears loading again. The views are refreshed at once with isDoingTurn
						// false.
						showSpinner();
						if (tscheduled)
				        {
				            timer.cancel();
				            timer=null;
				            tscheduled=false;
				            loading=true;
				        }
                    	Games.TurnBasedMultiplayer.cancelMatch(mGoogleApiClient,
                    			mMatch.getMatchId()).setResultCallback(new ResultCallback<CancelMatchResult>() {
                            @Override
                            public void onResult(CancelMatchResult result) {
                            	processResult(result);
                            }
                        });
		                isDoingTurn=false;
		                setViewVisibility();
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Copies the live game state into mTurnData before persist; paso, finmonton and car2 come from
     * the caller. Cards are copied by valor and palo, so later changes to the live cards do not
     * alter the data being sent. The loops run to nbars*52 and njugs, which mTurnData's arrays
     * must be able to hold.
     */
    void inicializa(boolean paso,boolean finmonton,int car2)
    {
        mTurnData.finmonton=finmonton;
        mTurnData.paso=paso;
        mTurnData.jugpaso=jugpaso;
        mTurnData.pausado=pausado;
        mTurnData.demostracion=demostracion;
        mTurnData.ojug=ojug;
        mTurnData.finmano=finmano;
        mTurnData.ncarta=ncarta;
        mTurnData.ncarq=ncarq;
        mTurnData.pncarta=pncarta;
        mTurnData.pncarq=pncarq;
        mTurnData.jugemp=jugemp;
        mTurnData.hjug=hjug;
        mTurnData.nbars=nbars;
        mTurnData.njugs=njugs;
        mTurnData.car2=car2;
        mTurnData.jugcerr=jugcerr;
        mTurnData.npunts=npunts;
        mTurnData.jugpuso=jugpuso;
        mTurnData.combpuso=combpuso;
        mTurnData.minpuso=minpuso;
        mTurnData.palpuso=palpuso;
        mTurnData.maxpuso=maxpuso;
        mTurnData.echar=echar;
        mTurnData.comon=comon;
        mTurnData.descu=descu;
        mTurnData.dvuel=dvuel;
        mTurnData.escpuso=escpuso;
        mTurnData.pusohjug=pusohjug;
        mTurnData.cerrfin=cerrfin;
        mTurnData.jugando=jugando;
        mTurnData.poniendo=poniendo;
        mTurnData.cerrado=cerrado;
        mTurnData.redib=redib;
        mTurnData.ddorso=ddorso;
        mTurnData.sumo=sumo;
        mTurnData.cardes.valor=cardes.valor;
        mTurnData.cardes.palo=cardes.palo;
        mTurnData.antcardes.valor=antcardes.valor;
        mTurnData.antcardes.palo=antcardes.palo;
        mTurnData.pcardes.valor=pcardes.valor;
        mTurnData.pcardes.palo=pcardes.palo;
        mTurnData.prevcardes.valor=prevcardes.valor;
        mTurnData.prevcardes.palo=prevcardes.palo;
        int i,ii;
        for(i=0;i<nbars*52;i++)
        {
            mTurnData.carta[i].valor=carta[i].valor;
            mTurnData.carta[i].palo=carta[i].palo;
        }
        for(i=0;i<njugs;i++)
        {
            mTurnData.vmarc[i]=vmarc[i];
            for(ii=0;ii<npunts;ii++)
            {
                mTurnData.puntuacion[i].punts[ii]=puntuacion[i].punts[ii];
            }
            mTurnData.menos[i]=menos[i];
            for(ii=0;ii<10;ii++)
            {
                mTurnData.cartasjug[i][ii].valor=cartasjug[i][ii].valor;
                mTurnData.cartasjug[i][ii].palo=cartasjug[i][ii].palo;
                mTurnData.ligada[i][ii]=ligada[i][ii];
                mTurnData.puesta[i][ii].bol=puesta[i][ii].bol;
                mTurnData.puesta[i][ii].jugpues=puesta[i][ii].jugpues;
                mTurnData.puesta[i][ii].comb=puesta[i][ii].comb;
            }
            for(ii=0;ii<3;ii++)
            {
                mTurnData.esc[i][ii]=esc[i][ii];
                mTurnData.puscomb[i][ii]=puscomb[i][ii];
            }
        }
        // getText is cast to String, so the Mens view must hold plain text here. Its current text
        // reaches the receiver as mesg.
        mTurnData.mens=(String)((TextView)findViewById(R.id.Mens)).getText();
    }
   
    /**
     * Snapshot of one turn. persist writes every field into a JSON object sent as UTF-16 bytes
     * through takeTurn, and unpersist rebuilds the object from match data. The constructor's array
     * sizes bound what can be stored: two players, 80 card slots of which nbars may use 52, and 51
     * punts entries per player.
     */
    public static class DataTurn
    {
    	/**
    	 * Card pair stored by value inside the turn data, separate from Activity1.tcarta.
    	 */
    	public class tcarta
        {
           int valor,palo;
           public tcarta(int val,int pal)
           {
        	   valor=val;
        	   palo=pal;
           }
           public String getbitmapname() 
		   {
		        // Builds a drawable name from a prefix and a number. palo 1, 2 and 3 give oro, cop
		        // and esp, and anything else gives bas; values above 7 are raised by 2. Example:
		        // palo 2, valor 8 gives cop10; palo 4, valor 5 gives bas5.
		        String r;
		        if (palo==1) 
		        {
			          r="oro";
			     } 
		        else 
    	        if (palo==2) 
		        {
			          r="cop";
			     } 
		        else 
		            if (palo==3) 
		            {
		                r="esp";
		            } 
			        else 
			            {
			               r="bas";
			            }
     	         int v;
		         if (valor>7)
		         {
		    	   v=valor+2;
		         }
		         else
		         {
		         v=valor;
		         }
		         return r+Integer.toString(v);
		   }
        } 
    	
    	public class tpunt
        {
           /**
            * Per-player history with room for 51 entries. npunts of them are in use, and the
            * latest is punts[npunts-1].
            */
           int[] punts = new int[51];
	       boolean [] regan = new boolean[51];
	       boolean [] chinchon = new boolean[51];
        }
    	
    	public class tpuesta
        {
           /**
            * bol marks a placed card, jugpues is the player index whose colour setGameplayUI uses
            * for it, and comb is compared with 1 to 3 when highlighting.
            */
           boolean bol;
	       int jugpues,comb;
        }
    	
    	/**
    	 * Used only when vonline is above 6003, as setGameplayUI checks.
    	 */
    	String msgonline;
    	
    	/**
    	 * persist always writes 6003, so data produced here takes neither branch of
    	 * setGameplayUI's vonline checks. Received values above 6003 show msgonline, and values
    	 * above 7000 show the actonline warning with exit, or finish the activity when msgonline
    	 * is empty.
    	 */
    	int vonline;
    	
    	public byte[] persist() {
            // Every field goes into one JSON object whose keys embed the indices, such as
            // 0puntuacionpunts3 or carta1valor4. Only njugs players, npunts entries and nbars*52
            // cards are written, the same ranges unpersist reads back. A JSONException is printed
            // and the partly filled object is still returned.
            JSONObject retVal = new JSONObject();

            try {
                retVal.put("finmonton", finmonton);
                retVal.put("paso", paso);
                retVal.put("jugpaso", jugpaso);
                retVal.put("pausado", pausado);
                retVal.put("demostracion", demostracion);
                retVal.put("ojug", ojug);
                retVal.put("finmano", finmano);
                retVal.put("ncarta", ncarta);
                retVal.put("ncarq", ncarq);
                retVal.put("pncarta", pncarta);
                retVal.put("pncarq", pncarq);
                retVal.put("jugemp", jugemp);
                retVal.put("hjug", hjug);
                retVal.put("nbars", nbars);
                retVal.put("njugs", njugs);
                retVal.put("jugcerr", jugcerr);
                retVal.put("npunts", npunts);
                retVal.put("jugpuso", jugpuso);
                retVal.put("combpuso", combpuso);
                retVal.put("minpuso", minpuso);
                retVal.put("palpuso", palpuso);
                retVal.put("maxpuso", maxpuso);
                retVal.put("echar", echar);
                retVal.put("comon", comon);
                retVal.put("reeng", reeng);
                retVal.put("descu", descu);
                retVal.put("dvuel", dvuel);
                retVal.put("escpuso", escpuso);
                retVal.put("pusohjug", pusohjug);
                retVal.put("cerrfin", cerrfin);
                retVal.put("jugando", jugando);
                retVal.put("poniendo", poniendo);
                retVal.put("cerrado", cerrado);
                retVal.put("redib", redib);
                retVal.put("ddorso", ddorso);
                retVal.put("sumo", sumo);
                retVal.put("cardesvalor", cardes.valor);
                retVal.put("cardespalo", cardes.palo);
                retVal.put("prevcardesvalor", prevcardes.valor);
                retVal.put("prevcardespalo", prevcardes.palo);
                for(int i=0;i<njugs;i++)
                  {
                      retVal.put("vmarc"+i, vmarc[i]);
                      for(int ii=0;ii<npunts;ii++)
                      {
    	                  retVal.put(i+"puntuacionpunts"+ii, puntuacion[i].punts[ii]);
    	                  retVal.put(i+"puntuacionregan"+ii, puntuacion[i].regan[ii]);
    	                  retVal.put(i+"puntuacionchinchon"+ii, puntuacion[i].chinchon[ii]);
                       }
                  }
                for(int i=0;i<nbars*52;i++)
                  {
                      retVal.put("cartavalor"+i, carta[i].valor);
                      retVal.put("cartapalo"+i, carta[i].palo);
                  }
                for(int i=0;i<njugs;i++)
                {
                    retVal.put("menos"+i, menos[i]);
                    for(int ii=0;ii<10;ii++)
                    {
    	                  retVal.put("carta"+i+"valor"+ii, cartasjug[i][ii].valor);
    	                  retVal.put("carta"+i+"palo"+ii, cartasjug[i][ii].palo);
    	                  retVal.put(i+"ligada"+ii, ligada[i][ii]);
    	                  retVal.put(i+"puesta"+ii+"bol", puesta[i][ii].bol);
    	                  retVal.put(i+"puesta"+ii+"jugpues", puesta[i][ii].jugpues);
    	                  retVal.put(i+"puesta"+ii+"comb", puesta[i][ii].comb);
                    }
    	            for(int ii=0;ii<3;ii++)
    	            {
    	                retVal.put(i+"esc"+ii, esc[i][ii]);
    	                retVal.put(i+"puscomb"+ii, puscomb[i][ii]);
    	            }
                  } 
                retVal.put("mesg", mens);
                retVal.put("vonline", 6003);
                retVal.put("msgonline", "ACTUALIZA ESTA APP/UPDATE THIS APP");
                retVal.put("antcardesvalor", antcardes.valor);
                retVal.put("antcardespalo", antcardes.palo);
                retVal.put("pcardesvalor", pcardes.valor);
                retVal.put("pcardespalo", pcardes.palo);
                
                retVal.put("car2", car2);
                
            } catch (JSONException e) {
                    e.printStackTrace();
            }
            // The UTF-16 encoder writes a byte-order mark, which new String(bytes, "UTF-16") in
            // unpersist reads back.
            return retVal.toString().getBytes(Charset.forName("UTF-16"));
            
     }

     private static int checkBound(int value, int max) throws JSONException {
    	// Counts outside 0..max throw JSONException, which sends unpersist into its second parse.
    	// Example: njugs 3 against a vmarc length of 2 throws, while 0 passes.
    	if ((value<0) || (value>max))
    	{
    		throw new JSONException("Value out of range: "+value);
    	}
    	return value;
     }

     static public DataTurn unpersist(byte[] byteArray) {
    	DataTurn retVal;
    	
    	String st;
    	
      	// Null data yields a default DataTurn with zeroed fields. An unsupported charset returns
      	// null, and that is the only way this method returns null.
      	if (byteArray==null)
      	{
      		retVal= new DataTurn();
      	}
      	else
      	{
    			try {
					st = new String(byteArray, "UTF-16");
      			}
      			catch (UnsupportedEncodingException e1)
      			{
      					e1.printStackTrace();
      					return null;
      			}
                retVal = new DataTurn();
    		    try {
    		    	JSONObject obj = new JSONObject(st);
    		        retVal.finmonton=obj.getBoolean("finmonton");
    		    	retVal.paso =obj.getBoolean("paso");
    		    	retVal.jugpaso=obj.getBoolean("jugpaso");
    		    	retVal.finmano=obj.getBoolean("finmano");
    		    	retVal.pausado=obj.getBoolean("pausado");
    		        retVal.demostracion=obj.getBoolean("demostracion"); 
    		        retVal.ojug=obj.getInt("ojug");
    		        retVal.ncarta=obj.getInt("ncarta");
    		        retVal.ncarq=obj.getInt("ncarq");
    		        retVal.pncarta=obj.getInt("pncarta");
    		        retVal.pncarq=obj.getInt("pncarq");
    		        retVal.jugemp=obj.getInt("jugemp");
    		        retVal.hjug=obj.getInt("hjug");
                    // The counts are checked before the loops below use them as bounds. nbars is
                    // limited to 80/52 = 1, njugs to 2 and npunts to 51, so every index stays
                    // inside the constructor's arrays.
                    retVal.nbars=checkBound(obj.getInt("nbars"), retVal.carta.length/52);
                    retVal.njugs=checkBound(obj.getInt("njugs"), retVal.vmarc.length);
                    retVal.jugcerr=obj.getInt("jugcerr");
                    retVal.npunts=checkBound(obj.getInt("npunts"), retVal.puntuacion[0].punts.length);
                    retVal.jugpuso=obj.getInt("jugpuso");
                    retVal.combpuso=obj.getInt("combpuso");
                    retVal.minpuso=obj.getInt("minpuso");
                    retVal.palpuso=obj.getInt("palpuso");
                    retVal.maxpuso=obj.getInt("maxpuso");
                    retVal.echar=obj.getBoolean("echar");
                    retVal.comon=obj.getBoolean("comon");
                    retVal.reeng=obj.getBoolean("reeng");
                    retVal.descu=obj.getBoolean("descu");
                    retVal.dvuel=obj.getBoolean("dvuel");
                    retVal.escpuso=obj.getBoolean("escpuso");
                    retVal.pusohjug=obj.getBoolean("pusohjug");
                    retVal.cerrfin=obj.getBoolean("cerrfin");
                    retVal.jugando=obj.getBoolean("jugando");
                    retVal.poniendo=obj.getBoolean("poniendo");
                    retVal.cerrado=obj.getBoolean("cerrado");
                    retVal.redib=obj.getBoolean("redib");
                    retVal.ddorso=obj.getBoolean("ddorso");
                    retVal.sumo=obj.getBoolean("sumo");
                    retVal.cardes.valor=obj.getInt("cardesvalor");
                    retVal.cardes.palo=obj.getInt("cardespalo");
                    retVal.prevcardes.valor=obj.getInt("prevcardesvalor");
                    retVal.prevcardes.palo=obj.getInt("prevcardespalo");
    		        
                    for(int i=0;i<retVal.njugs;i++)
                      {
                          retVal.vmarc[i]=obj.getBoolean("vmarc"+i);
                          for(int ii=0;ii<retVal.npunts;ii++)
                          {
        	                  retVal.puntuacion[i].punts[ii]= obj.getInt(i+"puntuacionpunts"+ii);
        	                  retVal.puntuacion[i].regan[ii]= obj.getBoolean(i+"puntuacionregan"+ii);
        	                  retVal.puntuacion[i].chinchon[ii]= obj.getBoolean(i+"puntuacionchinchon"+ii);
                           }
                      }
                    for(int i=0;i<retVal.nbars*52;i++)
                      {
                          retVal.carta[i].valor=obj.getInt("cartavalor"+i);
                          retVal.carta[i].palo=obj.getInt("cartapalo"+i);
                      }
                    for(int i=0;i<retVal.njugs;i++)
                    {
                        retVal.menos[i]=obj.getBoolean("menos"+i);
                        for(int ii=0;ii<10;ii++)
                        {
        	                  retVal.cartasjug[i][ii].valor= obj.getInt("carta"+i+"valor"+ii);
        	                  retVal.cartasjug[i][ii].palo= obj.getInt("carta"+i+"palo"+ii);
        	                  retVal.ligada[i][ii]= obj.getInt(i+"ligada"+ii);
        	                  retVal.puesta[i][ii].bol= obj.getBoolean(i+"puesta"+ii+"bol");
        	                  retVal.puesta[i][ii].jugpues= obj.getInt(i+"puesta"+ii+"jugpues");
        	                  retVal.puesta[i][ii].comb= obj.getInt(i+"puesta"+ii+"comb");
        	                  
                        }
        	            for(int ii=0;ii<3;ii++)
        	            {
        	                retVal.esc[i][ii]=obj.getBoolean(i+"esc"+ii);
                            retVal.puscomb[i][ii]=obj.getBoolean(i+"puscomb"+ii);
        	            }
                      }

                    retVal.mens=obj.getString("mesg");
                    
                    retVal.vonline=0;
                    retVal.msgonline="";
                    retVal.vonline=obj.getInt("vonline");
                    retVal.msgonline=obj.getString("msgonline");
                    retVal.antcardes.valor=retVal.cardes.valor;
                    retVal.antcardes.palo=retVal.cardes.palo;
                    retVal.antcardes.valor=obj.getInt("antcardesvalor");
                    retVal.antcardes.palo=obj.getInt("antcardespalo");
                    retVal.pcardes.valor=obj.getInt("pcardesvalor");
                    retVal.pcardes.palo=obj.getInt("pcardespalo");
                    
                    retVal.car2= obj.getInt("car2"); 

    		     } catch (JSONException e) {
    		          e.printStackTrace();
    		          // Older data was stored as UTF-8 with booleans written as numbers
    	                try {
    						// The second attempt decodes the same bytes as UTF-8 and reads each
    						// boolean as a number, nonzero meaning true, into a fresh DataTurn. If
    						// this also throws, that DataTurn is returned holding the fields read
    						// before the failing key and constructor defaults for the rest.
    						st = new String(byteArray, "UTF-8");
    	      			}
    	      			catch (UnsupportedEncodingException e1)
    	      			{
    	      					e1.printStackTrace();
    	      					return null;
    	      			}
    		      		  	retVal = new DataTurn();
    		                try {
    		    		    	JSONObject obj = new JSONObject(st);
    		    		    	retVal.finmonton=!(obj.getInt("finmonton")==0);
    		    		    	retVal.paso =!(obj.getInt("paso")==0);
    		    		    	retVal.jugpaso=!(obj.getInt("jugpaso")==0);
    		    		    	retVal.finmano=!(obj.getInt("finmano")==0);
    		    		    	retVal.pausado=!(obj.getInt("pausado")==0);
    		    		        retVal.demostracion=!(obj.getInt("demostracion")==0);
    		    		        retVal.ojug=obj.getInt("ojug");
    		    		        retVal.ncarta=obj.getInt("ncarta");
    		    		        retVal.ncarq=obj.getInt("ncarq");
    		    		        retVal.pncarta=obj.getInt("pncarta");
    		    		        retVal.pncarq=obj.getInt("pncarq");
    		    		        retVal.jugemp=obj.getInt("jugemp");
    		    		        retVal.hjug=obj.getInt("hjug");
    		                    retVal.nbars=checkBound(obj.getInt("nbars"), retVal.carta.length/52);
    		                    retVal.njugs=checkBound(obj.getInt("njugs"), retVal.vmarc.length);
    		                    retVal.jugcerr=obj.getInt("jugcerr");
    		                    retVal.npunts=checkBound(obj.getInt("npunts"), retVal.puntuacion[0].punts.length);
    		                    retVal.jugpuso=obj.getInt("jugpuso");
    		                    retVal.combpuso=obj.getInt("combpuso");
    		                    retVal.minpuso=obj.getInt("minpuso");
    		                    retVal.palpuso=obj.getInt("palpuso");
    		                    retVal.maxpuso=obj.getInt("maxpuso");
    		                    retVal.echar=!(obj.getInt("echar")==0);
    		                    retVal.comon=!(obj.getInt("comon")==0);
    		                    retVal.reeng=!(obj.getInt("reeng")==0);
    		                    retVal.descu=!(obj.getInt("descu")==0);
    		                    retVal.dvuel=!(obj.getInt("dvuel")==0);
    		                    retVal.escpuso=!(obj.getInt("escpuso")==0);
    		                    retVal.pusohjug=!(obj.getInt("pusohjug")==0);
    		                    retVal.cerrfin=!(obj.getInt("cerrfin")==0);
    		                    retVal.jugando=!(obj.getInt("jugando")==0);
    		                    retVal.poniendo=!(obj.getInt("poniendo")==0);
    		                    retVal.cerrado=!(obj.getInt("cerrado")==0);
    		                    retVal.redib=!(obj.getInt("redib")==0);
    		                    retVal.ddorso=!(obj.getInt("ddorso")==0);
    		                    retVal.sumo=!(obj.getInt("sumo")==0);
    		                    retVal.cardes.valor=obj.getInt("cardesvalor");
    		                    retVal.cardes.palo=obj.getInt("cardespalo");
    		                    retVal.prevcardes.valor=obj.getInt("prevcardesvalor");
    		                    retVal.prevcardes.palo=obj.getInt("prevcardespalo");
    		    		        
    		                    for(int i=0;i<retVal.njugs;i++)
    		                      {
    		                          retVal.vmarc[i]=(obj.getInt("vmarc"+i)!=0);
    		                          for(int ii=0;ii<retVal.npunts;ii++)
    		                          {
    		        	                  retVal.puntuacion[i].punts[ii]= obj.getInt(i+"puntuacionpunts"+ii);
    		        	                  retVal.puntuacion[i].regan[ii]= obj.getInt(i+"puntuacionregan"+ii)!=0;
    		        	                  retVal.puntuacion[i].chinchon[ii]= obj.getInt(i+"puntuacionchinchon"+ii)!=0;
    		                           }
    		                      }
    		                    for(int i=0;i<retVal.nbars*52;i++)
    		                      {
    		                          retVal.carta[i].valor=obj.getInt("cartavalor"+i);
    		                          retVal.carta[i].palo=obj.getInt("cartapalo"+i);
    		                      }
    		                    for(int i=0;i<retVal.njugs;i++)
    		                    {
    		                        retVal.menos[i]=(obj.getInt("menos"+i)!=0);
    		                        for(int ii=0;ii<10;ii++)
    		                        {
    		        	                  retVal.cartasjug[i][ii].valor= obj.getInt("carta"+i+"valor"+ii);
    		        	                  retVal.cartasjug[i][ii].palo= obj.getInt("carta"+i+"palo"+ii);
    		        	                  retVal.ligada[i][ii]= obj.getInt(i+"ligada"+ii);
    		        	                  retVal.puesta[i][ii].bol= obj.getInt(i+"puesta"+ii+"bol")!=0;
    		        	                  retVal.puesta[i][ii].jugpues= obj.getInt(i+"puesta"+ii+"jugpues");
    		        	                  retVal.puesta[i][ii].comb= obj.getInt(i+"puesta"+ii+"comb");
    		        	                  
    		                        }
    		        	            for(int ii=0;ii<3;ii++)
    		        	            {
    		        				    retVal.esc[i][ii]=obj.getInt(i+"esc"+ii)!=0;
    		        				    retVal.puscomb[i][ii]=obj.getInt(i+"puscomb"+ii)!=0;
    		        	            }
    		                      }

    		                    retVal.mens=obj.getString("mesg");
    		                    
    		                    retVal.vonline=0;
    		                    retVal.msgonline="";
    		                    retVal.vonline=obj.getInt("vonline");
    		                    retVal.msgonline=obj.getString("msgonline");
    		                    retVal.antcardes.valor=retVal.cardes.valor;
    		                    retVal.antcardes.palo=retVal.cardes.palo;
    		                    retVal.antcardes.valor=obj.getInt("antcardesvalor");
    		                    retVal.antcardes.palo=obj.getInt("antcardespalo");
    		                    retVal.pcardes.valor=obj.getInt("pcardesvalor");
    		                    retVal.pcardes.palo=obj.getInt("pcardespalo");
    		                    retVal.car2= obj.getInt("car2"); 
    		    		    	
    		    		     } catch (JSONException e2) {
    		    		    	 	e2.printStackTrace();
    		    		     }
    		     }
        
      	}
        return retVal;
     }

        
        /**
         * 80 slots, of which the constructor fills indices 0..51; nbars limited to 1 keeps every
         * loop inside those.
         */
        tcarta[] carta;
        /**
         * Two players by 11 slots. Only the first 10 are copied and persisted, and the live side
         * sets slot 10 to cartacero in setGameplayUI.
         */
        tcarta[][] cartasjug;

        String mens;
    	
        tcarta cardes;
        tcarta pcardes;
        tcarta antcardes;
        boolean[] menos;
        boolean vmarc[];
        int[][] ligada; 
        tcarta prevcardes;
        tpunt[] puntuacion;
        boolean demostracion,pausado;
        int ojug;
        int ncarta,ncarq;
        int pncarta,pncarq;
        int nbars,njugs,npunts;
        int jugcerr;
        boolean cerrfin;
        boolean pusohjug,escpuso;
        boolean jugando,poniendo,cerrado,redib,ddorso,sumo,echar,comon,descu,dvuel,reeng;
        int car2;
        boolean jugpaso,paso;
        int jugemp;
        boolean finmano;
        int hjug;
        tpuesta[][] puesta;
        boolean finmonton;
        boolean [][] puscomb;
        int jugpuso,combpuso,minpuso,palpuso,maxpuso;
        boolean [][] esc;
        public DataTurn()
        {
        	// All card pairs start at (0,0) and every boolean and int is zero, so an empty
        	// DataTurn persists zeros.
        	carta= new tcarta[80];
        	cartasjug=new tcarta[2][11];
        	cardes=new tcarta(0,0);
        	pcardes=new tcarta(0,0);
        	antcardes=new tcarta(0,0);
        	menos=new boolean[2];
        	ligada=new int[2][10]; 
        	prevcardes=new tcarta(0,0);
        	puntuacion= new tpunt[2];
        	puesta=new tpuesta[2][10];
        	puscomb=new boolean[2][3];
        	esc=new boolean[10][3];
        	vmarc=new boolean[2];
        	msgonline="";
        	int i,ii;
        	for(i=0; i<52; i++)
        	{
        	  carta[i]=new tcarta(0,0);
        	}
        	for(i=0; i<2; i++)
        	{
        	  puntuacion[i]=new tpunt();
        	}
        	for(i=0; i<2; i++)
        	{
        		// ii runs to 10 inclusive so all 11 cartasjug slots get a card, while puesta gets
        		// only 10.
        		for(ii=0; ii<=10; ii++)
            	{
        		   cartasjug[i][ii]=new tcarta(0,0);
        		   if (ii<10)
        		   {
     		          puesta[i][ii]=new tpuesta();
        		   }
            	}
        	}
        }
    } // DataTurn class

    // Starts a new match using the specified data.
    public void startMatch(TurnBasedMatch match) {
        // Sends the first turn of a newly created match. The new DataTurn is filled from the
        // current local state, then the turn goes to the opponent with polling when jugemp differs
        // from hjug, or back to the local player otherwise.
        mTurnData = new DataTurn();
        inicializa(false,false,-1);
        mMatch = match;
        String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
 	    String ParticipantId;
	    if (jugemp!=hjug)
   		{
	        ParticipantId = getNextParticipantId();
	        if (!tscheduled)
            {
             timer = new Timer();
      	     myTimerTask= new MyTimerTask();
      	     timer.schedule(myTimerTask, ovel, ovel);
      	     tscheduled=true;
				loading=false;
            }
   		}
	    else
   		{
        	// Set after inicializa, which would otherwise copy the unadjusted hjug. One less (0
        	// wraps to njugs-1), so setGameplayUI's +1 restores the same local player.
        	mTurnData.hjug=hjug-1;
            if (mTurnData.hjug<0) mTurnData.hjug=njugs-1;
            ParticipantId=mMatch.getParticipantId(playerId);
   		}
        showSpinner();
 	 
 	    Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient,
                match.getMatchId(), mTurnData.persist(), ParticipantId)
                .setResultCallback(new ResultCallback<UpdateMatchResult>() {
                    @Override
                    public void onResult(UpdateMatchResult result) {
                    	processResult(result);
                    }
                });
    }

    public String getNextParticipantId() {

        // Returns the participant after the local one in getParticipantIds order. Example with [A,
        // B]: from A it returns B; from B the index is 2, equal to the size, so the slot check
        // below decides. The loop keeps the last matching index.
        String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);

        ArrayList<String> participantIds = mMatch.getParticipantIds();

        int desiredIndex = -1;

        for (int i = 0; i < participantIds.size(); i++) {
            if (participantIds.get(i).equals(myParticipantId)) {
                desiredIndex = i + 1;
            }
        }

        if (desiredIndex < participantIds.size()) {
            return participantIds.get(desiredIndex);
        }

        if (mMatch.getAvailableAutoMatchSlots() <= 0) {
            // You've run out of automatch slots, so we start over.
            return participantIds.get(0);
        } else {
            // You have not yet fully automatched, so null will find a new
            // person to play against.
            return null;
        }
    }

    
    public void setGameplayUI(final boolean pausar,final boolean cargada){
    	// Delay before finsetGameplayUI. It is 0 by default and vel when a move is replayed
    	// outside cerrado or finmano is set. It is halved when there is no animation outside a
    	// load, and -1 when the animation listener calls finsetGameplayUI itself.
    	int pvel=0;
        cargar=false;
    	pausado=true;
        // Applies the received turn data to the live game. When pausar is true, only the state,
        // the names and the finmano toast are updated. Otherwise the recorded move is replayed
        // when pncarta is not -1, and the method ends in finsetGameplayUI. cargada marks the first
        // display after a load, which switches to the board layout and skips some psonido calls.
        jugpaso=mTurnData.jugpaso;
		demostracion=mTurnData.demostracion;
		ojug=mTurnData.ojug;
		pncarta=mTurnData.pncarta;
		pncarq=mTurnData.pncarq;
		jugemp=mTurnData.jugemp;
		hjug=mTurnData.hjug;
		nbars=mTurnData.nbars;
		njugs=mTurnData.njugs;
		finmano=mTurnData.finmano;
		jugcerr=mTurnData.jugcerr;
		npunts=mTurnData.npunts;
		jugpuso=mTurnData.jugpuso;
		combpuso=mTurnData.combpuso;
		minpuso=mTurnData.minpuso;
		palpuso=mTurnData.palpuso;
		maxpuso=mTurnData.maxpuso;
		echar=mTurnData.echar;
		comon=mTurnData.comon;
		descu=mTurnData.descu;
		dvuel=mTurnData.dvuel;
        escpuso=mTurnData.escpuso;
        pusohjug=mTurnData.pusohjug;
		cerrfin=mTurnData.cerrfin;
		jugando=mTurnData.jugando;
        
        // Every selection mark and the combination state are cleared, so nothing from an earlier
        // local turn stays selected.
        for(int i=0;i<10;i++)
        {
            sels[i][0]=false;
            sels[i][1]=false;
            sels[i][2]=false;
        } 
        bcomb=0;
        pcerrar=false;
    	((Button)findViewById(R.id.buttonCerrar)).setTextColor(getResources().getColor(R.color.boton));
    	((TextView)findViewById(R.id.buttonCerrar)).setText(getString(R.string.cerrar));
        ((Button)findViewById(R.id.buttonComb0)).setTextColor(bcoljug[0][0]);
        ((Button)findViewById(R.id.buttonComb1)).setTextColor(getResources().getColor(R.color.boton));
        ((Button)findViewById(R.id.buttonComb2)).setTextColor(getResources().getColor(R.color.boton));
        if (mTurnData.vonline>6003)
        {
         	   if (mTurnData.vonline>7000) 
              	{
         		 if (!mTurnData.msgonline.equals(""))
         		 {
             	     showWarning(getString(R.string.actonline),true);        
                 }
         		 else
         		 {
           		   finish();
         		 }
              	} 
         	   else
         	   {
         		   if (!mTurnData.msgonline.equals("")) 
         		   {
              	    showWarning(mTurnData.msgonline, false);        
         		   }
              	}
        }
        poniendo=mTurnData.poniendo;
        
		// The cerrado value from before the data was applied, so finsetGameplayUI runs
		// psonido(R.raw.cerrar) only when cerrado turns true.
		final boolean pcerrado=cerrado; 
		cerrado=mTurnData.cerrado;
		redib=mTurnData.redib;
		ddorso=mTurnData.ddorso;
		sumo=mTurnData.sumo;        
        int i,ii;
		// Card values are copied into the existing carta objects. cardes and the hand slots are
		// then pointed at the carta entry with the same valor and palo; when several entries
		// match, the last one wins.
		for(i=0;i<nbars*52;i++)
		{
		      carta[i].valor=mTurnData.carta[i].valor;
		      carta[i].palo=mTurnData.carta[i].palo;
		}
		for(i=0;i<nbars*52;i++)
		{
            if ((mTurnData.prevcardes.palo==carta[i].palo) && (mTurnData.prevcardes.valor==carta[i].valor)) 
            {
    			cardes=carta[i];
            }
     	}
        for(i=0;i<njugs;i++)
                {
        	    vmarc[i]=mTurnData.vmarc[i];
                  for(ii=0;ii<npunts;ii++)
                  {
                	  	puntuacion[i].punts[ii]=mTurnData.puntuacion[i].punts[ii];
                        
                  }
                  menos[i]=mTurnData.menos[i];
                  
                  for(ii=0;ii<10;ii++)
                  {
                	  for(int iii=0;iii<nbars*52;iii++)
                		{
                	      if ((mTurnData.cartasjug[i][ii].palo==carta[iii].palo) && (mTurnData.cartasjug[i][ii].valor==carta[iii].valor)) 
                	      {
                				  cartasjug[i][ii]=carta[iii];
                	      }
                	  }
                	  ligada[i][ii]=mTurnData.ligada[i][ii];
                	  puesta[i][ii].bol=mTurnData.puesta[i][ii].bol;
                	  puesta[i][ii].jugpues=mTurnData.puesta[i][ii].jugpues;
                	  puesta[i][ii].comb=mTurnData.puesta[i][ii].comb;
                  }
                  // Slot 10 of every player's cards is reset to cartacero after the 10 received
                  // ones.
                  cartasjug[i][10]=cartacero;
                	
                	for(ii=0;ii<3;ii++)
            		  {
                		    esc[i][ii]=mTurnData.esc[i][ii];
                            puscomb[i][ii]=mTurnData.puscomb[i][ii];
            		  }
                }
          
        // The received hjug is the sender's index, and adding one with wrap gives the local index.
        // Example with two players: received 1 gives 2, wrapped to 0.
        if (!pausar)
        {
        	hjug=mTurnData.hjug+1;
            if (hjug==njugs) hjug=0;
        }

        asignombres();
        
        if ((!pausar) && (((!cerrado) && (pncarta!=-1)) || (finmano)))
        {
        	pvel=vel;
        }         
        

        if (finmano)
        {
     	   // A player whose vmarc is not yet set gets, after pvel ms, a toast listing each name
     	   // with its latest punts entry, one per line. The combination and OK buttons are hidden
     	   // either way.
     	   if (!vmarc[hjug])
      	   { 
                 HandlerOrd.postDelayed(
         		         new Runnable() { 
           		         	 @Override
           		         	 public void run() {
                         		String msgonline="";
                         		for  (int i=0;i<njugs;i++) 
                         		{
                         			msgonline=msgonline+nombres[i]+":"+puntuacion[i].punts[npunts-1];
                         			if (i<njugs-1) msgonline=msgonline+"\n";
                         		}
                         		Toast.makeText(getApplicationContext(), msgonline, Toast.LENGTH_SHORT).show();     
           		         	 }
                 	     }, pvel);  
           	}
        		 bcomb=0;
                 findViewById(R.id.buttonComb0).setVisibility(View.GONE);
				 findViewById(R.id.buttonComb1).setVisibility(View.GONE);
				 findViewById(R.id.buttonComb2).setVisibility(View.GONE);
				 findViewById(R.id.buttonOK).setVisibility(View.GONE);
				 pcerrar=false; 
				
                ((Button)findViewById(R.id.buttonCerrar)).setTextColor(Color.WHITE);
				
                if (mossel)
        		  {
					findViewById(R.id.buttonCerrar).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonPasar).setVisibility(View.VISIBLE);
        		  }
        }
        
	    if (!pausar){
	       // From here on only the local turn runs. pncarta not -1 means the data carries a move
	       // to replay.
	       if (pncarta!=-1)
	       {
	    	if (cargada)
	    	{
			findViewById(R.id.tableMarc0).setVisibility(View.GONE);
			findViewById(R.id.tableMarc1).setVisibility(View.GONE);
			findViewById(R.id.tableMarc2).setVisibility(View.GONE);
			findViewById(R.id.tableMarc3).setVisibility(View.GONE);
		    findViewById(R.id.matchup_layout).setVisibility(View.GONE);
			findViewById(R.id.textViewPartida).setVisibility(View.GONE);
			findViewById(R.id.textPartida).setVisibility(View.GONE);
 		    findViewById(R.id.LayoutP).setVisibility(View.VISIBLE);
 			findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
			findViewById(R.id.buttonPasar).setVisibility(View.GONE);
	    	}
 		    findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
	    	// The counts are rolled back to their pre-move values, so ncarta and ncarq are drawn
	    	// as they were before the move; the final values are applied further down.
	    	ncarta=mTurnData.pncarta;
            ncarq=mTurnData.pncarq;
            for(i=0;i<nbars*40;i++)
    		{
                if ((mTurnData.antcardes.palo==carta[i].palo) && (mTurnData.antcardes.valor==carta[i].valor)) 
                {
        			antcardes=carta[i];
                }
         	}     
	    	
 		    dcardes();
		    dcarmon();
            dncartas();
            
            if (findViewById(R.id.LayoutP).getVisibility()==View.VISIBLE) 
            {
				// With animacion on and no paso, the card image flies from its source slot, and
				// pvel -1 leaves the finish to the animation listener.
				if  ((animacion) && (!mTurnData.paso))
            	{
        	        pvel=-1;
			    
        	        AnimationSet animset2 = new AnimationSet( true);            
	   		        TranslateAnimation anim2;
	   		        int l=0;
	   		        int l2;
	   		        double y;
	   		        Activity1.tcarta newcar=cartacero;
	   		
		            // Equal pre- and post-move counts start the flight at the right-hand slot,
		            // different counts at the left one. Both slots are Imonton's width w, centred
		            // with cpad/4 between them, each shifted by round((nbars*52-20)/3)*step minus
		            // round(count/3-1)*step, where step = round(anchoc*6/225). Example: Width
		            // 1080, w 150, cpad 40, anchoc 225, nbars 1, njugs 2, ncarta 30 gives
		            // 545+66-18 = 593.
		            if (mTurnData.pncarta==mTurnData.ncarta)
		            {
	     	           l=(int)((int)((Width()-(Imonton.getLayoutParams().width*2+cpad*0.25))/2.0+Imonton.getLayoutParams().width+cpad*0.25)+Math.round((nbars*52-20)/3.0)*Math.round(anchoc*6/225.0)-Math.round((ncarta-njugs*10+2)/3.0-1)*Math.round(anchoc*6/225.0));            	                
		     	       Idescusup.setVisibility(View.GONE);
		     	       
                    }
		            else
		            {
	     	           l=(int)((int)((Width()-(Imonton.getLayoutParams().width*2+cpad*0.25))/2.0)+Math.round((nbars*52-20)/3.0)*Math.round(anchoc*6/225.0)-Math.round(ncarq/3.0-1)*Math.round(anchoc*6/225.0));            	                
		     	       Imontonsup.setVisibility(View.GONE);
                       if (mTurnData.pncarta==mTurnData.ncarta)
                       {
 	                      newcar=cardes;
                       }
                       else
                       {
  	                      newcar=carta[ncarta];
                       }
		            }
		            
		       	    // With car2 -1 the target is the right-hand slot at getmontony(). Otherwise
		       	    // the card first goes to posivx[car2]-cpad at ordposy, and the listener then
		       	    // flies it on to the right-hand slot.
		       	    if (mTurnData.car2==-1)
		       	    {
       		           y=getmontony();
		               l2=(int)((int)((Width()-(Imonton.getLayoutParams().width*2+cpad*0.25))/2.0+Imonton.getLayoutParams().width+cpad*0.25)+Math.round((nbars*52-20)/3.0)*Math.round(anchoc*6/225.0)-Math.round((ncarta-njugs*10+2)/3.0-1)*Math.round(anchoc*6/225.0));            	                
		             
		       	    }
		       	    else
		       	    {
		       		  y=ordposy;
		       		  l2=posivx[mTurnData.car2]-cpad;
		       	    }
		       	    
            	    // When cerrado is set, the image is rback with a 0 to 90 degree turn.
            	    // Otherwise it is cardes for equal counts, newcar when car2 is -1, and rback
            	    // when the card goes to slot car2 first.
            	    if (cerrado)
        	        {
        	         RotateAnimation anim4=new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
    	         	     	 Animation.RELATIVE_TO_SELF, 0.5f);       	         
    	         	          anim4.setRepeatCount(0);                  	         
    	         	     	 anim4.setDuration((long) (vel/1.8));
    	         	     	 animset2.addAnimation(anim4);
     	                 Ianim2.setImageBitmap(rback);
        	        }
        	        else
        	        {
        	          if (mTurnData.pncarta==mTurnData.ncarta)
    		          {
         	             Ianim2.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName())); 
    		          }
        	          else
        		      {
        	        	     if (mTurnData.car2==-1)
        	             {
             	             Ianim2.setImageResource(getResources().getIdentifier(newcar.getbitmapname(), "drawable", getPackageName()));        	        	     }
        	        	     else Ianim2.setImageBitmap(rback);
       		           }
        	        }
        	       
        	        // The image is first placed at the source, and the translation is relative to
        	        // that spot: dx l2-l, dy y-getmontony(). Each leg lasts vel/1.8, e.g. 500 ms
        	        // for vel 900.
        	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
      	    	    lp.setMargins(l,(int)getmontony(),0,0);
      	    	    Ianim2.setLayoutParams(lp);

 	    	        Ianim2.invalidate();
     	            Ianim2.setVisibility(View.VISIBLE);
      	            anim2=new TranslateAnimation(0, l2-l,  0, (float) (y-getmontony())); 
    		        anim2.setInterpolator(new LinearInterpolator());
    		        anim2.setRepeatCount(0); 
    		    	anim2.setDuration((long) (vel/1.8));
    		        animset2.addAnimation(anim2);
    		        anim2.setAnimationListener(new Animation.AnimationListener() 
    		    		{
    		    		   @Override
    		    		   public void onAnimationRepeat(Animation animation) {
    		    		   }

    		    		   @Override
    		    		   public void onAnimationStart(Animation animation) {
    		    		   }

    		    		   @Override
    		    		   public void onAnimationEnd(Animation animation) {
    		    			   if (mTurnData.car2!=-1)
    		    		       {
    		    				   AnimationSet animset = new AnimationSet( true);
    		    		   		   TranslateAnimation anim;
    		    				   int l,aum=0;
    		    				   // Second leg: the view is moved to slot car2 and flies to the
    		    				   // right-hand slot. Its offset counts one card more (aum 1) when
    		    				   // the counts differed.
    		    				   if (mTurnData.pncarta!=mTurnData.ncarta)aum=1;
    		    				   RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
    		  		    	       lp.setMargins(posivx[mTurnData.car2]-cpad,(int)ordposy,0,0);
    		  		    	       Ianim2.setLayoutParams(lp);
    		    		           l=(int)((int)((Width()-(Imonton.getLayoutParams().width*2+cpad*0.25))/2.0+Imonton.getLayoutParams().width+cpad*0.25)+Math.round((nbars*52-20)/3.0)*Math.round(anchoc*6/225.0)-Math.round((ncarta-njugs*10+1+aum)/3.0-1)*Math.round(anchoc*6/225.0));            	                
    		    		       	   if (cerrado)
  		    	                {
  		    	     	           RotateAnimation anim3=new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
  		    	     	   	                Animation.RELATIVE_TO_SELF, 0.5f);
    		    	         	  
  		    	     	           anim3.setRepeatCount(0);                  	     			
  		    	     	           anim3.setDuration((long) (vel/1.8));
  		    	     	           animset.addAnimation(anim3);
  		    	     	           Ianim2.setImageBitmap(rback);
  		    		       	   }
  		    		       	   else
  		    		    	      Ianim2.setImageResource(getResources().getIdentifier(cardes.getbitmapname(), "drawable", getPackageName()));     
  		    		       	   Ianim2.invalidate();
  	    		    	       Ianim2.setVisibility(View.VISIBLE);
  		                       anim=new TranslateAnimation(0, l-posivx[mTurnData.car2]+cpad,  0, (float) (getmontony()-ordposy)); 
  		  		    		   anim.setInterpolator(new LinearInterpolator());
  		  		    		   anim.setRepeatCount(0); 
  		  		    		   anim.setDuration((long) (vel/1.8));
  		  		    		   animset.addAnimation(anim);
  		  		    		   anim.setAnimationListener(new Animation.AnimationListener() 
  		    				   {
  		    		    		   @Override
  		    		    		   public void onAnimationRepeat(Animation animation) {
  		    		    		   }

  		    		    		   @Override
  		    		    		   public void onAnimationStart(Animation animation) {
  		    		    		   }

  		    		    		   @Override
  		    		    		   public void onAnimationEnd(Animation animation) {
    		  		       	              // Both paths hide the flying image before finishing, so
    		  		       	              // it does not stay on the board.
    		  		       	              Ianim2.setVisibility(View.GONE);
    		      	                      finsetGameplayUI(pausar,cargada,pcerrado);
  		    		    		   }
  		    				    });
  		                      Ianim2.startAnimation(animset);
  		                     
    		    		   }
    		    		   else
    		      	       {
      		    	          Ianim2.setVisibility(View.GONE);
    		    		      finsetGameplayUI(pausar,cargada,pcerrado);        
    		      	       }
    		      	   }
    		    });
        	    Ianim2.startAnimation(animset2);
            	}
            	else
            	{
            	 	// Without animation, the source slot is tinted with the colour of the sender,
            	 	// the received hjug, instead. Outside a load, the finish then waits only half
            	 	// of pvel.
            	 	if (mTurnData.pncarta!=mTurnData.ncarta)
            	 	{
                		Imontonsup.setBackgroundColor(coljug[mTurnData.hjug][0]);
                		if (!cargada)pvel=(int)(pvel*0.5);
            	 	}
	        		else if (!mTurnData.paso)
	        		{
	        		  Idescusup.setBackgroundColor(coljug[mTurnData.hjug][0]);
                	}
      	        } 
            }
            	      
        	    if (!mTurnData.paso)
        	    {
        	    	if (!mTurnData.finmonton) 
        	    	{
        	    		((TextView)findViewById(R.id.Mens)).setText("");
        	    	}
        	    	else 
        	    	{
                        ((TextView)findViewById(R.id.Mens)).setText(R.string.finmonton);
        	    	}
        	    } 
        	    else 
        	    { 
        		    ((TextView)findViewById(R.id.Mens)).setText(R.string.pasa);
        		    if (findViewById(R.id.LayoutP).getVisibility()==View.VISIBLE) psonido(R.raw.pasar);
        	    }       
            
	    	// With echar set, the slot chosen by comon is tinted with the local player's colour.
	    	if (echar)
	    	{
                if (comon) 
                {
                  Imontonsup.setBackgroundColor(coljug[hjug][0]);
                }
                else 
                {
                    Idescusup.setBackgroundColor(coljug[hjug][0]);
                }
            }
	    	if (!finmano)
	    	{
          	    // Message order while jugando and not cerrado: finmonton when jugemp is not the
          	    // local player, then echacarta, cogecarta, primeracarta. Pasar shows only when
          	    // ncarta - njugs*10 is 1 and jugpaso is false, e.g. ncarta 21 with two players.
          	    if ((jugando) && (!cerrado))
          	    {
      		    	 if (mossel)
            		  {
          		        findViewById(R.id.buttonCerrar).setVisibility(View.VISIBLE);
       		    		if ((mTurnData.ncarta-njugs*10==1) && (jugpaso==false))
       		    	    {
       		    		    findViewById(R.id.buttonPasar).setVisibility(View.VISIBLE);    		    		
       		    	    }
       		    		else
       		    		{
       		    			findViewById(R.id.buttonPasar).setVisibility(View.GONE);
       		    		}
            		   }
      		    	   findViewById(R.id.buttonComb0).setVisibility(View.GONE);
      	        	   findViewById(R.id.buttonComb2).setVisibility(View.GONE);
          	           findViewById(R.id.buttonOK).setVisibility(View.GONE);
          	           if  ((mTurnData.finmonton) && (jugemp!=hjug)) mens=getString(R.string.finmonton);
          	           else if (echar) 
              			{ 
        	            		   mens=getString(R.string.echacarta);  
              			 }
     		             else if (jugpaso)
     		             {
	                            mens=getString(R.string.cogecarta);
     		             }
                         else mens=getString(R.string.primeracarta);
          	    }
                else if (cerrado)
                {
                	  // With cerrado set: ponsuscartas while poniendo, else poncartas plus the
                	  // three combination buttons if mossel is set.
                	  findViewById(R.id.buttonCerrar).setVisibility(View.GONE);
					  findViewById(R.id.buttonPasar).setVisibility(View.GONE);
                	  if (poniendo)
                	  {
               		   mens=	getString(R.string.ponsuscartas);
                	  }
                	  else
                	  {
               		   mens=	getString(R.string.poncartas);
      		    	   if (mossel)
                       {
          		         findViewById(R.id.buttonComb0).setVisibility(View.VISIBLE);
       		    		 findViewById(R.id.buttonComb1).setVisibility(View.VISIBLE);
       		    	 	 findViewById(R.id.buttonComb2).setVisibility(View.VISIBLE);
       		    	   }
                 	   
                	  }
                   if (mossel) findViewById(R.id.buttonOK).setVisibility(View.VISIBLE); 
                }	
	    	}
		
	        ncarq=mTurnData.ncarq;
	       }
	       else
	       { 
	    	// No move to replay: mens is cleared. If comon and echar are both set, they are
	    	// cleared and the left slot is tinted with the next player's colour, with psonido only
	    	// outside a load.
	    	mens="";
	       	ncarq=mTurnData.ncarq;
            findViewById(R.id.buttonPasar).setVisibility(View.GONE);
            if ((comon) && (echar)) 
            {
          		    int ajug=hjug+1;
          		    if (ajug==njugs) ajug=0;
          		    echar=false;
          		    comon=false;
	      		    dcarmon();
          		    dncartas();
                    Imontonsup.setBackgroundColor(coljug[ajug][0]);
        	              if (!cargada) psonido(R.raw.monton);
            } 
            else
            {
  		       dcarmon();
               dncartas(); 	   
            }
	       }
               
       		// The final counts apply, and pcardes, cardes and antcardes are linked by value to
       		// carta entries. An antcardes valor of 0 maps to cartacero.
       		ncarta=mTurnData.ncarta;
            for(i=0;i<nbars*52;i++)
            {
                if ((mTurnData.pcardes.palo==carta[i].palo) && (mTurnData.pcardes.valor==carta[i].valor)) 
                {
        			pcardes=carta[i];
                }
                if ((mTurnData.cardes.palo==carta[i].palo) && (mTurnData.cardes.valor==carta[i].valor)) 
                {
		            cardes=carta[i];
                }
                if ((mTurnData.antcardes.palo==carta[i].palo) && (mTurnData.antcardes.valor==carta[i].valor)) 
                {
        			antcardes=carta[i];
                }
        	}     
            if (mTurnData.antcardes.valor==0) antcardes=cartacero;
          	dcarjug();
        		
      	    // For combination k (1 to 3), a placed card is drawn in its jugpues colour for k when
      	    // the owner's combination k is marked or jugpues is another player. The last argument
      	    // is false only for the combination just placed (jugpuso and combpuso). Otherwise a
      	    // linked card uses the owner's colours once combination 1 is marked or finmano is set;
      	    // anything else is cleared.
      	    for(i=0;i<njugs;i++)
            {
                for(ii=0;ii<10;ii++)
                {
                	boolean dsel=false;
                    if (((puscomb[i][0]) || (puesta[i][ii].jugpues!=i)) && puesta[i][ii].bol &&(puesta[i][ii].comb==1))
                    {
                    	dsel2(i,ii,5,2,coljug[puesta[i][ii].jugpues][0],(!((puesta[i][ii].jugpues==jugpuso) && (puesta[i][ii].comb==1+combpuso))));
    	            	dsel=true;
                    }
                    if (((puscomb[i][1]) || (puesta[i][ii].jugpues!=i)) && puesta[i][ii].bol &&(puesta[i][ii].comb==2))
                    {
                    	dsel2(i,ii,5,2,coljug[puesta[i][ii].jugpues][1],(!((puesta[i][ii].jugpues==jugpuso) && (puesta[i][ii].comb==1+combpuso))));
      	            	dsel=true;
                    }
                    if (((puscomb[i][2]) || (puesta[i][ii].jugpues!=i)) && puesta[i][ii].bol &&(puesta[i][ii].comb==3))
                    {
                    	dsel2(i,ii,5,2,coljug[puesta[i][ii].jugpues][2],(!((puesta[i][ii].jugpues==jugpuso) && (puesta[i][ii].comb==1+combpuso))));
      	            	dsel=true;
                    }
                    if (!dsel)
                    {
                        if ((ligada[i][ii]!=0) && ((puscomb[i][0]) || (finmano)))
                        {
                    	   dsel2(i,ii,5,2,coljug[i][ligada[i][ii]-1],true);
	    	             dsel=true;
	                    }
                    }
                    if (!dsel) 
                    {
        		    int ijug;
		            // Views of the other players skip the local index. With hjug 1, player 0 uses
		            // Icartas[1]; with hjug 0, player 1 also uses Icartas[1].
		            if (i<hjug) ijug=i+1; else ijug=i;
        		    if (hjug==i) 
        		    {
        			
        			  setBackgroundEmpty(Bcartas[ii]);
        			}
                      else 
                      {    
        			
        			  setBackgroundEmpty(Icartas[ijug][ii]);
        			}
                      
                    }
            	}
                if  (i!=hjug) 
                {
                    // The second argument is false once finmano is set.
                    dcarord(i,(!finmano));
                }
            }    
            
            // Skipped when the animation listener will call finsetGameplayUI itself (pvel -1).
            if (pvel>=0)
            {
           HandlerOrd.postDelayed(
                new Runnable() {
               @Override
               public void run() {
                   finsetGameplayUI(pausar,cargada,pcerrado);
                    }
             	    }, pvel); 
            }

	    }
	    
    }

    /**
     * Polling period in ms for MyTimerTask, which is also the delay before its first run.
     */
    int ovel=12000;
    public void updateMatch(TurnBasedMatch match, boolean cargada) {
        mMatch = match;

        // Dispatches on match status first and on turn status only for other match states.
        // Auto-matching, cancelled and unfinished completed matches stop polling.
        int status = match.getStatus();
        int turnStatus = match.getTurnStatus();
        switch (status) {
            case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
                showWarning(getString(R.string.oenespera), false);
                if (tscheduled)
                {
                    if (timer!=null) timer.cancel();
                    timer=null;
                    tscheduled=false;
                }                
                break;
            case TurnBasedMatch.MATCH_STATUS_COMPLETE:
                // A completed match whose turn status is not yet complete is acknowledged with
                // finishMatch after its data is unpersisted.
                if (turnStatus != TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE)
                {
 	    	       mTurnData = DataTurn.unpersist(mMatch.getData());
 	    	       if (tscheduled)
 	    	        {
 	    	            if (timer!=null) timer.cancel();
 	    	            timer=null;
 	    	            tscheduled=false;
 	    	        }
 	    	       Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient,
                       match.getMatchId()).setResultCallback(
                   	    		   new ResultCallback<UpdateMatchResult>() {
                  	           		  @Override
 	                   	    		  public void onResult(UpdateMatchResult result) {
                                           processResult(result);
                                       }
 	                                });
                }
                findViewById(R.id.LayoutP).setVisibility(View.GONE);
                findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE); 
                Toast.makeText(this, getString(R.string.ofinalizado),Toast.LENGTH_SHORT).show();
                break;
            case TurnBasedMatch.MATCH_STATUS_EXPIRED:
                showWarning(getString(R.string.oexpirado), false);
                break;
            case TurnBasedMatch.MATCH_STATUS_CANCELED:
                Toast.makeText(this, getString(R.string.ocancelada),Toast.LENGTH_SHORT).show();
                mMatch=null;
                if (tscheduled)
                {
                    if (timer!=null) timer.cancel();
                    timer=null;
                    tscheduled=false;
                }
                setViewVisibility();
                break;
            default:
                switch (turnStatus) {
                case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
                    showWarning(getString(R.string.oinvitaciones), false);
                    break;
                case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:  
                    // Local turn: polling stops and the data is replayed as a live turn.
                    mTurnData = DataTurn.unpersist(mMatch.getData());
                    if (tscheduled)
   	    	        {
   		    	        if (timer!=null) timer.cancel();
   		    	        timer=null;
   		    	        tscheduled=false;
   	    	        }
                    setGameplayUI(false,cargada);
                    return;
                case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
                    // Opponent's turn: the state is shown paused and polling starts, so the
                    // opponent's move is picked up by the periodic loads.
                    mTurnData = DataTurn.unpersist(mMatch.getData());
                    setGameplayUI(true,cargada);
                    if (!tscheduled)
                    {
                     timer = new Timer();
    	             myTimerTask= new MyTimerTask();
    	             timer.schedule(myTimerTask, ovel, ovel);
    	             tscheduled=true;
    	             loading=false;
                    } 
                    return;
                default:
                    break;
                }
                // Reached only for invited and other turn states, since the two turn cases return
                // earlier.
                mTurnData=null;
                setViewVisibility();
                break;
        }
    }
    
    private void processResult(InitiateMatchResult result) {
        // Handles createMatch results. A match that already has data is shown through updateMatch
        // as a load, and a new one gets its first turn from startMatch.
        final TurnBasedMatch match = result.getMatch();
        dismissSpinner();
        
        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
            return;
        }

        if (match.getData() != null) {
            // This is a game that has already started, so I'll just start
            updateMatch(match, true);
            return;
        }

        startMatch(match);
    }

    public void showErrorMessage(TurnBasedMatch match, int statusCode,
            String string) {
            // Only the message is shown; match and statusCode are not used.
            showWarning(string, false);
        
    }
    
    private void processResult(CancelMatchResult result) {
        // After a successful cancel the match is forgotten, loads are allowed again and
        // setViewVisibility shows the match buttons.
        dismissSpinner();

        if (!checkStatusCode(null, result.getStatus().getStatusCode())) {
            return;
        }
        
        isDoingTurn = false;
        
        mMatch=null;
        Toast.makeText(this, getString(R.string.osecancelada), Toast.LENGTH_SHORT).show();
        loading=false;
        setViewVisibility();
    }

    public void showSpinner() {
    	((TextView)findViewById(R.id.esperarecords)).setText("");
    	findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
    }
    
    public void dismissSpinner() {
    	findViewById(R.id.progressLayout).setVisibility(View.GONE);
    }
    
    public void showWarning(String message,final boolean exit) {
        // Shows a dialog that cannot be cancelled; exit true closes the activity when OK is
        // pressed. The dialog is kept so setViewVisibility can dismiss it when signed out.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OnlineActivity.this);
      	alertDialogBuilder.setMessage(message);

  			alertDialogBuilder.setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
    				@Override
  				public void onClick(DialogInterface dialog,int id) {
                      if (exit)
                      {
    					//Exit the program
  		    			  finish();
                      }
  		    		  
  					}
  				});
 		  mAlertDialog = alertDialogBuilder.create();
 		  mAlertDialog.show();
    }

    public void loadpartida()
    {
        // loading is set before the request, so polling and match updates wait, and
        // processResult(LoadMatchResult) acts on this result.
        loading=true;
        Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient, bID)
                .setResultCallback(new ResultCallback<LoadMatchResult>() {
                    @Override
                    public void onResult(LoadMatchResult result) {
                        processResult(result);
                    }
                });
    }
    
    private AlertDialog mAlertDialog;


          /**
    * Check the match status for an error
    *
    * @param statusCode the statusCode
    * @return success or failure.
    **/

 private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
     // Only STATUS_OK and code 5 return true. Every other code shows a message and returns false,
     // so callers stop. The 6501 case also drops the match, stops polling and refreshes the views.
     switch (statusCode) {
         case GamesStatusCodes.STATUS_OK:
             return true;
         case 5:
            // The action is stored by Google Play Services and will be dealt with later.
             return true;
         case 6505:
             showErrorMessage(match, statusCode,
            "Error: STATUS_MATCH_ERROR_ALREADY_REMATCHED");
             break;
         case 6:
              showErrorMessage(match, statusCode,
                    "Error: STATUS_NETWORK_ERROR_OPERATION_FAILED");
              break;
         case 1:
             showErrorMessage(match, statusCode, "Error: STATUS_INTERNAL_ERROR");
             break;
         case 6501:
               showWarning(getString(R.string.oinactiva), false);
               mMatch=null;
		      if (tscheduled)
		      {
		        if (timer!=null) timer.cancel();
		        timer=null;
		        tscheduled=false;
		      } 
               setViewVisibility();
               break;
         case 6507:
            showErrorMessage(match, statusCode,
                    "Error: STATUS_MATCH_ERROR_LOCALLY_MODIFIED");
            break;
         case 2:
             showErrorMessage(match, statusCode,
                     "Error: STATUS_CLIENT_RECONNECT_REQUIRED");
             break;
         case 6001:
             showErrorMessage(match, statusCode,
                    "Error: MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER");
             break;
         default:
             showErrorMessage(match, statusCode, "Error: Estado no esperado");
             break;
     }

     return false;
 }

    @Override
    public void onInvitationReceived(Invitation invitation) {
            // Only a toast with the inviter's display name is shown; nothing else is done with the
            // invitation.
            Toast.makeText(this, getString(R.string.oinvitacionrec)+invitation.getInviter().getDisplayName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        Toast.makeText(this, getString(R.string.oinvitacionret), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        // Only updates for the open match that arrive outside a load are applied, as non-load
        // updates (cargada false). Anything else just shows a toast.
        if (mMatch!=null)
        {
            if (match.getMatchId().equals(mMatch.getMatchId())) 
            {
            	if (!loading)
            	{
              	    updateMatch(match,false);
            	}
            }
            else
            {
             Toast.makeText(this, getString(R.string.oactualizadaot), Toast.LENGTH_SHORT).show();
            }
         }
        else
        {
          Toast.makeText(this, getString(R.string.oactualizada), Toast.LENGTH_SHORT).show();  
        }
    }

    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
        Toast.makeText(this, getString(R.string.oeliminada), Toast.LENGTH_SHORT).show();
    }
    
    private void processResult(LoadMatchResult result) {
        // Ignored unless a load is pending. On success, isDoingTurn follows the turn status, and
        // the match is applied when it is the local turn or this is the first load for bID, whose
        // cargada comes from bcarga. A polling load on the opponent's turn changes nothing.
        if (loading)
        {
            TurnBasedMatch match = result.getMatch();

            if (checkStatusCode(match, result.getStatus().getStatusCode()))
            {
                isDoingTurn = (match.getTurnStatus()==TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
                if ((isDoingTurn) || (bID!=null))
                {
                    boolean carga=false;
                    if (bID!=null)
                    {
                      carga=bcarga;
                    }             
                    dismissSpinner();
                    bID=null;	
                    updateMatch(match,carga);
                }
            }
            // Cleared whenever this runs with loading set, whatever the status, so polling can
            // start the next load.
            loading=false;
        }
    }
    
    public void processResult(UpdateMatchResult result) {
        // Handles takeTurn and finishMatch results. If the turn came back to this player, the
        // board is reloaded from the returned match unless a load is in flight; otherwise the
        // views change to the waiting layout.
        TurnBasedMatch match = result.getMatch();
        dismissSpinner();
        if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
            return;
        }
        isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
        if (isDoingTurn) {
            if (!loading) updateMatch(match,false);
            return;
        }
        setViewVisibility();
    }
    
    /**
     * Show the current status of the match.
     */
	public void setViewVisibility() {
	    // Three states. Signed out shows only sign-in and dismisses any warning. Waiting on
	    // initonl shows only the spinner. Otherwise an active match shows the board, adding
	    // LayoutNoturno and imenu2 when it is not the local turn, and any other case shows the
	    // match buttons and stops polling.
	    boolean isSignedIn = (mGoogleApiClient != null) && (mGoogleApiClient.isConnected());
	    if (!isSignedIn) {
	        findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
	        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
	        findViewById(R.id.matchup_layout).setVisibility(View.GONE);
	        findViewById(R.id.LayoutP).setVisibility(View.GONE);
	        if (omenu!=null) omenu.findItem(R.id.cancelar).setVisible(false);
		    findViewById(R.id.imenu).setVisibility(View.GONE);
		    findViewById(R.id.imenu2).setVisibility(View.GONE);
	        if (mAlertDialog!=null) mAlertDialog.dismiss();
	        return;
	    }

	    if (!((waitingver) || (waitingcrear) || (waitingload)))
	    {
	    	((TextView) findViewById(R.id.name_field)).setText(Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName());
		    findViewById(R.id.login_layout).setVisibility(View.GONE);

		    boolean vis= (mMatch != null)?(mMatch.getStatus()==TurnBasedMatch.MATCH_STATUS_ACTIVE) : false;
		    if (vis) 
		    {
		        findViewById(R.id.LayoutP).setVisibility(View.VISIBLE);
    		        findViewById(R.id.imenu).setVisibility(View.VISIBLE);
    	    	    if (omenu!=null) omenu.findItem(R.id.cancelar).setVisible(true);
    		   
		       if  (isDoingTurn)
		       {

					 findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
 	    	         findViewById(R.id.imenu2).setVisibility(View.GONE);
      		   }
		       else
		       {
     			    dismissSpinner();
 	    	        findViewById(R.id.LayoutNoturno).setVisibility(View.VISIBLE);
 	    	        findViewById(R.id.imenu2).setVisibility(View.VISIBLE);
		       }
		        findViewById(R.id.matchup_layout).setVisibility(View.GONE);
		    }
		    else 
		    {
		    	findViewById(R.id.LayoutP).setVisibility(View.GONE);
			    findViewById(R.id.imenu).setVisibility(View.GONE);
		        findViewById(R.id.imenu2).setVisibility(View.GONE);
			    if (omenu!=null) omenu.findItem(R.id.cancelar).setVisible(false);
		        findViewById(R.id.LayoutNoturno).setVisibility(View.GONE);
	            findViewById(R.id.matchup_layout).setVisibility(View.VISIBLE); 
		        if (tscheduled)
			    {
		            if (timer!=null) timer.cancel();
		            timer=null;
		            tscheduled=false;
		        }
		    }
	    }
	    else
	    {
	    	findViewById(R.id.matchup_layout).setVisibility(View.GONE);
            showSpinner();	    }
	}
	
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // The intent is kept in wdata before dispatch because verpartida and crearpartida may run
        // later from initonl().
        wdata=intent;
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (responseCode == RESULT_OK) {

                mGoogleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this,requestCode,responseCode, R.string.signin_other_error);
            }
        } else
        if (requestCode == RC_LOOK_AT_MATCHES) {
            // Returning from the 'Select Match' dialog

            if (responseCode != RESULT_OK) {
                // user canceled
                return;
            }
            // Inbox and player-selection results are deferred while initonl is below onumrec and
            // wait is set; a cancelled result returns without change.
            if (initonl < onumrec && wait)
			{
				waitingver=true;
				setViewVisibility();
			}
            else verpartida();
        } else if (requestCode == RC_SELECT_PLAYERS) {
            // Returning from 'Select players to Invite' dialog

            if (responseCode != RESULT_OK) {
                // user canceled
                return;
            }
            if (initonl < onumrec && wait)
			{
				waitingcrear=true;
				setViewVisibility();
			}
            else crearpartida();
        }
    }
    Intent wdata;
    
    public void verpartida()
    {
        // Reads the chosen match from wdata. A match with data is shown as a load, and one without
        // data gets its first turn; a missing match does nothing.
        TurnBasedMatch match = wdata
                .getParcelableExtra("turn_based_match");

            if (match != null) {
                if (match.getData() != null) {
                    updateMatch(match,true);
                } else {
                	startMatch(match);
                }
            }
                		
    }
    
    public void crearpartida()
    {
        // get the invitee list
        final ArrayList<String> invitees = wdata
                .getStringArrayListExtra("players");

        final int minAutoMatchPlayers = wdata.getIntExtra(
                "min_automatch_players", 0);
        
        final int maxAutoMatchPlayers = wdata.getIntExtra(
                "max_automatch_players", 0);
    
        Bundle autoMatchCriteria = null;
        if (minAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
        } else {
            autoMatchCriteria = null;
        }

        TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
                .addInvitedPlayers(invitees)
                .setAutoMatchCriteria(autoMatchCriteria)
                .build();

        // Start the match
        Games.TurnBasedMultiplayer.createMatch(mGoogleApiClient,tbmc)	
                .setResultCallback(new ResultCallback<InitiateMatchResult>() {
                    @Override
                    public void onResult(InitiateMatchResult result) {
                    	processResult(result);
                    }
                });
        showSpinner();                    		 

    }
	
	 
    /**
     * Finishes a replay after any animation. It shows mens and the score tables, redraws, and runs
     * the move and cerrado sounds. It then checks for a winner and, failing that, handles finmano
     * once per player and may send the next turn at once.
     */
    private void finsetGameplayUI(boolean pausar,boolean cargada,boolean pcerrado) {
 	    ((TextView)findViewById(R.id.Mens)).setText(mens);
    
	    
 	   // Score tables: with mospar set, one tableMarc view per player when oland is set, otherwise
 	   // the textViewPartida pair.
 	   if (mospar)
	   {
		if (oland) 
		{
			for (int i=0;i<njugs;i++)
			{
				findViewById(getResources().getIdentifier("tableMarc"+i, "id", getPackageName())).setVisibility(View.VISIBLE);
			}		
		}
		else
		{
 		   findViewById(R.id.textViewPartida).setVisibility(View.VISIBLE);
		   findViewById(R.id.textPartida).setVisibility(View.VISIBLE);
		}
	   }
		dmarcador();
	    if (!pausar){ 
 		    dcarmon();
            dncartas();  
        }
 	    
 	    dcardes();
        // psonido(R.raw.echar) runs when a move is being replayed on the visible board and either
        // the counts differ or paso is false.
        if ((findViewById(R.id.LayoutP).getVisibility()==View.VISIBLE)&&(((mTurnData.pncarta!=mTurnData.ncarta) || (!mTurnData.paso)) && (mTurnData.pncarta!=-1)))
        {
    	   psonido(R.raw.echar);
        }
        // psonido(R.raw.cerrar) runs only on a transition of cerrado to true outside a load, using
        // pcerrado saved before the data was applied.
        if (((findViewById(R.id.LayoutP).getVisibility()==View.VISIBLE) && (!cargada) && (cerrado!=pcerrado)) && (cerrado))
        {
        	psonido(R.raw.cerrar);	 
        } 
        pausado=pausar;
      if (mTurnData.pncarta!=-1)
       {
          setBackgroundEmpty( Imontonsup);
          setBackgroundEmpty(Idescusup);
       }
      
      // The winner is a player whose latest punts entry is 100 or more. Example: latest entries
      // 104 and 120 give juggan 1, since the loop keeps the last match. On the local turn gana
      // submits, and finishMatch ends the match.
      int juggan=-1; 
      if (npunts>0)
      for(int i=0;i<njugs;i++) if (puntuacion[i].punts[npunts-1]>=100) juggan=i;               
       
    if (juggan!=-1) 
       {
    	   gana(juggan,(!pausar));
    	   if (!pausar) 
    	   {
 	      		   Games.TurnBasedMultiplayer.finishMatch(mGoogleApiClient,
		                       mMatch.getMatchId()).setResultCallback(
		               new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
		                   @Override
		                   public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
		                       processResult(result);
		                   }
		               });
    	   }
       }
       else 
       {
    	   // No winner: the local turn becomes active unless pausar, and vmarc makes the finmano
    	   // block below run once per player.
    	   isDoingTurn=!pausar;
           setViewVisibility(); 
           if (finmano)
       	   if (!vmarc[hjug])
       	   {
           	    finmano=false; 
           	    vmarc[hjug]=true;
           	    if (!pausar)
                {
   	 	          int puntos=0;
                  int ganaman=-1;
                  // ganaman is the player with the largest positive gain of the latest entry over
                  // the one before, or of the entry itself when npunts is 1. Example with npunts
                  // 3: entries 0,10,25 and 0,5,40 give gains 15 and 35, so player 1 with 35. Ties
                  // keep the lower index; no positive gain leaves -1 and 0.
                  for(int i=0;i<njugs;i++)
    		      {
                	int dif;
       			  	if (npunts>1) 
                	{
                	 dif=puntuacion[i].punts[npunts-1]-puntuacion[i].punts[npunts-2];
                	}
                	else
                	{
                	 dif=puntuacion[i].punts[npunts-1];
                	}
                	if (dif>puntos) 
                	{
                		puntos=dif;
                		ganaman=i;
                	}
    		      }
   	 	          ganmano(ganaman, puntos);
                }
	            // With cerrado set and no finmonton, nuevamano runs here. finmonton data comes
	            // from siguientepulsa's result 4, which already called nuevamano. The state is
	            // then sent at once: to the opponent with polling when jugemp differs from hjug,
	            // otherwise to self with hjug stepped back.
	            if ((cerrado) || (mTurnData.finmonton)) 
	            {
	        	   if (!mTurnData.finmonton) 
	        	   {
	                   nuevamano(true,false,0);
	        	   }
	                    
	                    inicializa(false,false,-1);
                        showSpinner();
                        pausado=true;
					    isDoingTurn=false;
                        if (jugemp!=hjug)
			        	{
 			        		if (!tscheduled)
					        {
					         timer = new Timer();
				      	     myTimerTask= new MyTimerTask();
				      	     timer.schedule(myTimerTask, ovel, ovel);
				      	     tscheduled=true;
								loading=false;
					        }    	
                   	        Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient,
   	   	                          mMatch.getMatchId(), mTurnData.persist(), getNextParticipantId())
  	   	                         .setResultCallback(new ResultCallback<UpdateMatchResult>() {
   	   	                             @Override
   	   	                             public void onResult(UpdateMatchResult result) {
   	   	                            	 processResult(result);
   	   	                             }
   	   	                          });
			        	}
			        	else
			        	{ 
       		    		    // Set after inicializa, for the same reason as in startMatch.
       		    		    mTurnData.hjug=hjug-1;
	   		        		if (mTurnData.hjug<0) mTurnData.hjug=njugs-1;   
				           	Games.TurnBasedMultiplayer.takeTurn(mGoogleApiClient,
		   	                    mMatch.getMatchId(), mTurnData.persist(), mMatch.getParticipantId(Games.Players
		   	                            .getCurrentPlayerId(mGoogleApiClient)))
		   	                    .setResultCallback(new ResultCallback<UpdateMatchResult>() {
		   	                            @Override
		   	                            public void onResult(UpdateMatchResult result) {
   		   	                           processResult(result);
		   	                            }
		   	                    });
			        	}
	            }
           } 
       	  
 	  } 

    }
    
    @Override
    protected void desconectabotones()
	{
		// Clears mSignInClicked so a later connection failure does not count as a button request,
		// then refreshes the views.
		super.desconectabotones();
		mSignInClicked = false;
        setViewVisibility();
	}
    
	  @Override
	    public void onClick(View v) {
		  // The superclass sees every click first. Sign-in hides its button and connects with
		  // mSignInClicked set, so a failure gets resolved. Sign-out leaves Games and disconnects
		  // if connected, after which setViewVisibility shows the sign-in layout.
		  super.onClick(v);
	        switch (v.getId()) {
            case R.id.sign_in_button:
            	mSignInClicked = true;
                findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        		mGoogleApiClient.connect();
                break;
            case R.id.sign_out_button:
            	mSignInClicked = false;
                Games.signOut(mGoogleApiClient);
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                } 
        	    setViewVisibility();
                break;
            default:
                break;
	        }
	    }

	    @Override
	    public void onPause() {
	    	super.onPause();
             // The timer is cancelled but tscheduled stays set, so onResume knows to start polling
             // again. loading is cleared so the next poll can start.
             if (tscheduled)
             {
                 timer.cancel();
                 timer=null;
                 loading=false;
             }
	    }

	    @Override
	    public void onResume() {
	    	super.onResume();
            // Polling restarts only when it was wanted and the timer was stopped; other start
            // sites see tscheduled true and add no second timer.
            if ((tscheduled) && (timer==null))
            {
             timer = new Timer();
             myTimerTask= new MyTimerTask();
      	     timer.schedule(myTimerTask, ovel, ovel);
            }
	    }
	    
	    /**
	     * Replaced on each start because a cancelled Timer cannot be scheduled again; null while
	     * polling is paused or stopped.
	     */
	    Timer timer;
	    MyTimerTask myTimerTask;
	    
	    // Periodically reloads the current match while waiting for the other player.
	    class MyTimerTask extends TimerTask 
	    {
	        @Override
	        public void run() {
	            // Runs on the Timer's own thread every ovel ms. It starts one loadMatch for the
	            // open match unless a load is already in flight, and the result goes to
	            // processResult(LoadMatchResult).
	            if ((mMatch!=null) && (!loading)) 
	            {
	            	loading=true;
	            	Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient,
	            			mMatch.getMatchId()).setResultCallback(
	                    	    new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
	                           @Override
	                           public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
		                           processResult(result);
	                           }
	                    });
	            }
	        }
	    }
	
	  }
