package com.beltanor.cardrummy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Activity that owns every statistics field and the Play Games connection callback;
 * mGoogleApiClient must be assigned before onStart runs, since onStart calls connect on it, and
 * onConnected only runs once this object receives the client's connection callbacks.
 */
public class recordutils extends Activity implements
GoogleApiClient.ConnectionCallbacks {
	
	/**
	 * Request code passed to PlusOneButton.initialize when the client connects.
	 */
	@SuppressWarnings("unused")
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	
	/**
	 * Number of successful online steps after which initonl commits the six count statistics,
	 * matching the six count boards loaded first in the chain (games played, won, lost, then hands
	 * played, won, lost).
	 */
	static int onumrec = 6;
	/**
	 * Number of successful online steps after which initonl commits best and worst results; the
	 * online chain has exactly ten steps, so adding or removing a board means changing this too.
	 * actualizacpu compares initcpu with a literal 10 rather than with this field.
	 */
	static int numrec = 10;

	/**
	 * Fallback for counters absent from preferences, so a first run starts every count at zero.
	 */
	int defrec = 0;
	/**
	 * Cap on consecutive failed loads: a failing step retries while reintentos stays below this,
	 * unless online is true, in which case it retries for as long as the client is connected. With
	 * 50, one board gets 50 attempts in a row before the chain halts.
	 */
	public static int maxreint=50;
	/**
	 * Consecutive failure counter shared by all steps; each failure raises it and each success
	 * resets it through actualizaonl or actualizacpu, so failures separated by a success never add
	 * up.
	 */
	int reintentos;
	/* Records */
	int pnpar, npar, pnman, nman;
	/**
	 * Played counts read from the computer boards in the current pass; after a submission they are
	 * raised to the submitted total, and actualizacpu subtracts them to rebuild the pending
	 * counts.
	 */
	int anpar, anman;
	/**
	 * Totals against the computer: won and lost games and hands, the two point values of the best
	 * game (ranked by mejparjug minus mejparord), best hand, the two values of the worst game and
	 * worst hand. Sentinels meaning no record are -1000 for hands, -1/500 for best game and 500/-1
	 * for worst game.
	 */
	int pargan, parper, mangan, manper, mejparjug,mejparord,mejman,perparjug,perparord,perman;
	/**
	 * Pending counterparts of the fields above, gathered since the last submission; counts go back
	 * to 0 after being submitted, best and worst values back to their sentinels.
	 */
	int ppargan, pparper, pmangan, pmanper, pmejparjug,pmejparord,pmejman,pperparjug,pperparord,pperman;
	/**
	 * Online values read from the server during the current pass; initonl copies them into the o
	 * fields once a group of steps is done. Best and worst ones are reset to sentinels in
	 * onConnected, while counts keep their last value between passes.
	 */
	int aonpar, aopargan, aoparper, aonman, aomangan, aomanper, 
	aomejparjug,aomejparord,aomejman,aoperparjug,aoperparord,aoperman;
	/**
	 * Online statistics as stored in preferences; only initonl overwrites them, and only when they
	 * differ from the values just read from the server.
	 */
	int onpar, opargan, oparper, onman, omangan, omanper, 
	omejparjug,omejparord,omejman,operparjug,operparord,operman;
	/**
	 * Id of the signed-in player; a board result is used only when its first entry belongs to this
	 * id, otherwise the field it would fill keeps its current value.
	 */
	String cplayer="";
	/**
	 * Successful computer and online steps in the current pass; both reset in onConnected and
	 * compared with 10, onumrec and numrec.
	 */
	int initcpu=0,initonl=0;
	/**
	 * Sums of pending hand and game counters taken once at connection; a computer count step
	 * submits only when its sum is above zero, so a session with nothing pending sends no count
	 * scores.
	 */
	int pmcpu=0,ppcpu=0;
	/**
	 * When true, failing loads are retried with no maxreint limit.
	 */
	boolean online=false;
	/**
	 * Both flags feed the preference key prefix; onCreate sets them together for the it language
	 * resource.
	 */
	boolean setenta = false, scopa = false;
	/**
	 * onCreate lowers this to 11 when the idioma string is it; otherwise it stays 21.
	 */
	int pungana = 21;

	/* Client used to interact with Google APIs. */
	GoogleApiClient mGoogleApiClient;

	/**
	 * Optional; onConnected only touches it when it is not null.
	 */
	PlusOneButton mPlusOneButton=null;

	
	/**
	 * Writes all three groups under the prefix, so each combination of rule flags keeps its own
	 * statistics: with both flags set a key reads ScSetRecords_Npartidas. Called from onPause and
	 * right after any pending value is cleared, so a submitted value is not submitted again after
	 * a restart.
	 */
	public void guardrecords(){
		String aux="";
		// The prefix is empty, Sc, Set or ScSet depending on the two flags, and cargarecords must
		// build it the same way.
		if(scopa)aux="Sc";
		if(setenta)aux+="Set";
		SharedPreferences settings = getSharedPreferences("Escoba", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Computer totals, key prefix Records_.
		editor.putInt(aux+"Records_Npartidas", npar);
		editor.putInt(aux+"Records_Pganadas", pargan);
		editor.putInt(aux+"Records_Pperdidas", parper);
		editor.putInt(aux+"Records_Nmanos", nman);
		editor.putInt(aux+"Records_Mganadas", mangan);
		editor.putInt(aux+"Records_Mperdidas", manper);
		editor.putInt(aux+"Records_Mmano", mejman);
		editor.putInt(aux+"Records_Mpartidajug", mejparjug);
		editor.putInt(aux+"Records_Mpartidaord", mejparord);
		editor.putInt(aux+"Records_pmano", perman);
		editor.putInt(aux+"Records_ppartidajug", perparjug);
		editor.putInt(aux+"Records_ppartidaord", perparord);
		// Online totals, key prefix RecordsO_.
		editor.putInt(aux+"RecordsO_Npartidas", onpar);
		editor.putInt(aux+"RecordsO_Pganadas", opargan);
		editor.putInt(aux+"RecordsO_Pperdidas", oparper);
		editor.putInt(aux+"RecordsO_Nmanos", onman);
		editor.putInt(aux+"RecordsO_Mganadas", omangan);
		editor.putInt(aux+"RecordsO_Mperdidas", omanper);
		editor.putInt(aux+"RecordsO_Mmano", omejman);
		editor.putInt(aux+"RecordsO_Mpartidajug", omejparjug);
		editor.putInt(aux+"RecordsO_Mpartidaord", omejparord);
		editor.putInt(aux+"RecordsO_pmano", operman);
		editor.putInt(aux+"RecordsO_ppartidajug", operparjug);
		editor.putInt(aux+"RecordsO_ppartidaord", operparord);
		// Pending values, key prefix RecordsP_; the computer steps clear these once submitted and
		// then call this method again.
		editor.putInt(aux+"RecordsP_Npartidas", pnpar);
		editor.putInt(aux+"RecordsP_Pganadas", ppargan);
		editor.putInt(aux+"RecordsP_Pperdidas", pparper);
		editor.putInt(aux+"RecordsP_Nmanos", pnman);
		editor.putInt(aux+"RecordsP_Mganadas", pmangan);
		editor.putInt(aux+"RecordsP_Mperdidas", pmanper);
		editor.putInt(aux+"RecordsP_Mmano", pmejman);
		editor.putInt(aux+"RecordsP_Mpartidajug", pmejparjug);
		editor.putInt(aux+"RecordsP_Mpartidaord", pmejparord);
		editor.putInt(aux+"RecordsP_pmano", pperman);
		editor.putInt(aux+"RecordsP_ppartidajug", pperparjug);
		editor.putInt(aux+"RecordsP_ppartidaord", pperparord);
		
		// commit writes synchronously, so the values are stored by the time onPause returns.
		editor.commit();
		
	}
	
	/**
	 * Reads back what guardrecords wrote under the same prefix, so scopa and setenta must already
	 * hold their final values when this runs; absent keys fall back to zero for counts and to the
	 * no-record sentinels for best and worst values.
	 */
	public void cargarecords(SharedPreferences settings){
		String aux="";
		if(scopa)aux="Sc";
		if(setenta)aux+="Set";
		npar = settings.getInt(aux+"Records_Npartidas", defrec);
		nman = settings.getInt(aux+"Records_Nmanos", defrec);
		pargan = settings.getInt(aux+"Records_Pganadas",defrec);
		parper = settings.getInt(aux+"Records_Pperdidas",defrec);
		mangan = settings.getInt(aux+"Records_Mganadas",defrec);
		manper = settings.getInt(aux+"Records_Mperdidas",defrec);
		mejman = settings.getInt(aux+"Records_Mmano",-1000);
		mejparjug = settings.getInt(aux+"Records_Mpartidajug",-1);
		mejparord = settings.getInt(aux+"Records_Mpartidaord",500);
		perman = settings.getInt(aux+"Records_pmano",-1000);
		perparjug = settings.getInt(aux+"Records_ppartidajug",500);
		perparord = settings.getInt(aux+"Records_ppartidaord",-1);
		onpar = settings.getInt(aux+"RecordsO_Npartidas", defrec);
		onman = settings.getInt(aux+"RecordsO_Nmanos", defrec);
		opargan = settings.getInt(aux+"RecordsO_Pganadas",defrec);
		oparper = settings.getInt(aux+"RecordsO_Pperdidas",defrec);
		omangan = settings.getInt(aux+"RecordsO_Mganadas",defrec);
		omanper = settings.getInt(aux+"RecordsO_Mperdidas",defrec);
		omejman = settings.getInt(aux+"RecordsO_Mmano",-1000);
		omejparjug = settings.getInt(aux+"RecordsO_Mpartidajug",-1);
		omejparord = settings.getInt(aux+"RecordsO_Mpartidaord",500);
		operman = settings.getInt(aux+"RecordsO_pmano",-1000);
		operparjug = settings.getInt(aux+"RecordsO_ppartidajug",500);
		operparord = settings.getInt(aux+"RecordsO_ppartidaord",-1);
		// Pending values fall back to the totals just read rather than to zero or sentinels, so
		// the computer totals must be loaded before this group.
		pnpar = settings.getInt(aux+"RecordsP_Npartidas", npar);
		pnman = settings.getInt(aux+"RecordsP_Nmanos", nman);
		ppargan = settings.getInt(aux+"RecordsP_Pganadas",pargan);
		pparper = settings.getInt(aux+"RecordsP_Pperdidas",parper);
		pmangan = settings.getInt(aux+"RecordsP_Mganadas",mangan);
		pmanper = settings.getInt(aux+"RecordsP_Mperdidas",manper);
		pmejman = settings.getInt(aux+"RecordsP_Mmano",mejman);
		pmejparjug = settings.getInt(aux+"RecordsP_Mpartidajug",mejparjug);
		pmejparord = settings.getInt(aux+"RecordsP_Mpartidaord",mejparord);
		pperman = settings.getInt(aux+"RecordsP_pmano",perman);
		pperparjug = settings.getInt(aux+"RecordsP_ppartidajug",perparjug);
		pperparord = settings.getInt(aux+"RecordsP_ppartidaord",perparord);
	}

	/**
	 * Nothing is done on suspension; fields, counters and any queued callback are left as they
	 * are.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Starts a fresh synchronisation pass: reloads preferences, resets pass counters and online
	 * sentinels, records the player id and requests the first board; everything else follows from
	 * the callbacks.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		SharedPreferences settings = getSharedPreferences("Escoba", 0);
		// Reloaded here so values saved after onStart are seen before the pending sums below are
		// taken.
		cargarecords(settings);
		
		
		if(mPlusOneButton!=null){
			// One package hides the button; any other package gets it initialised with its own
			// store page address built from getPackageName.
			if(!getPackageName().equals("com.beltanor.gin_mllon")){
				mPlusOneButton.initialize(
						"https://play.google.com/store/apps/details?id="+getPackageName(), PLUS_ONE_REQUEST_CODE); // Dynamic URL
				mPlusOneButton.setVisibility(View.VISIBLE);
			}
			else mPlusOneButton.setVisibility(View.GONE);
		}

		// Both counters start over so that initonl and actualizacpu act at the right step of this
		// pass.
		initcpu=0;
		initonl=0;
		// Pending played games count only when positive: pnpar=-2, ppargan=1, pparper=0 gives
		// ppcpu=1, while pnpar=3 with the same values gives 4.
		if(pnpar>0) ppcpu=pnpar+ppargan+pparper; else ppcpu = ppargan+pparper;
		pmcpu = pnman+pmangan+pmanper;
		// Sentinels mean no online best or worst yet, so the achievement checks in
		// processResultMejP cannot fire on values from a previous pass: an opponent value of 500
		// fails the zero test and a margin of -1 minus 500 is below every threshold.
		aomejman = -1000;
		aomejparjug = -1;
		aomejparord = 500;
		aoperman = -1000;
		aoperparjug = 500;
		aoperparord = -1;
		// Fresh failure budget for this pass.
		reintentos=0;

		// we can now make calls to get the player and accounts
		cplayer = Games.Players.getCurrentPlayerId(mGoogleApiClient);
		try{
			// First link of the chain: one social, all-time, player-centred entry with a forced
			// reload, handled by processResultPJ.
			Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
					getString(R.string.leaderboard_partidas_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
					.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

				@Override
				public void onResult(final LoadScoresResult result) {
					processResultPJ(result);
				}
			});
		}
		catch(SecurityException e){
			// Disconnecting here stops the pass before any board is read.
			desconectabotones();
		}


	}

	/**
	 * Called after each successful online step; its only effect is to reset the failure counter.
	 */
	public void actualizaonl(){
		reintentos=0;
	}
	
	/**
	 * Called after each successful computer step; besides resetting the failure counter, on the
	 * tenth step it rebuilds the played counts from won plus lost.
	 */
	public void actualizacpu(){
		reintentos=0;
		// With pargan=12, parper=8 and anpar=18, pnpar becomes 2 and npar 20: played games are
		// taken as won plus lost, and whatever exceeds the server count stays pending. Hands
		// follow the same rule. The results are stored by the next guardrecords call, for example
		// from onPause.
		if(initcpu==10){
			pnpar=pargan+parper-anpar;
			npar=pargan+parper;
			pnman=mangan+manper-anman;
			nman=mangan+manper;
			// Unlocks when wins exceed losses over at least 100 games, and only while connected.
			if(pargan>parper && npar>=100 && mGoogleApiClient.isConnected())
				Games.Achievements.unlockImmediate(mGoogleApiClient,
						getString(R.string.achievement_ganar_cpu_en_partidas));
		}}
	
	/**
	 * Counts successful online steps: the sixth call takes over the server counts and the tenth
	 * the server best and worst results. Each group is saved only when some value differs, so an
	 * unchanged pass writes nothing.
	 */
	public void initonl(){
		initonl++;
		if(initonl==onumrec){
			
			// A difference in any one count copies all six, so the stored online counts always
			// come from one pass together.
			if(onpar!=aonpar||opargan!=aopargan||oparper!=aoparper||onman!=aonman||
					omangan!=aomangan||omanper!=aomanper){
				onpar=aonpar;
				opargan=aopargan;
				oparper=aoparper;
				onman=aonman;
				omangan=aomangan;
				omanper=aomanper;
				guardrecords();
			}
			// Checked on every sixth call, using the values just taken from the server: more wins
			// than losses and at least 100 games.
			if(opargan>oparper && onpar>=100 && mGoogleApiClient.isConnected())
				Games.Achievements.unlockImmediate(mGoogleApiClient,
						getString(R.string.achievement_ganar_online_en_partidas));
		}
		else{
			// Lives in the else branch, so it is reached only because onumrec and numrec differ.
			if(initonl==numrec){
				
				// Best and worst values are compared and copied as one group, so a change in any
				// one saves all six.
				if(omejparord!=aomejparord||operman!=aoperman||omejman!=aomejman||operparord!=aoperparord||
						omejparjug!=aomejparjug||operparjug!=aoperparjug){
					omejparord=aomejparord;
					operman=aoperman;
					operparord=aoperparord;
					omejparjug=aomejparjug;
					omejman=aomejman;
					operparjug=aoperparjug;
					guardrecords();
				}
			}		
		}	
	}

	/**
	 * Disconnects the client if it is connected; every step tests isConnected before sending
	 * anything, so this ends the chain at its next step.
	 */
	protected void desconectabotones() {
		if(mGoogleApiClient.isConnected()){
			mGoogleApiClient.disconnect();
		}
	}


	// *********** Records online *************
	
	
	
	private void processResultMJ(LoadScoresResult result) {
		// Online hands played, fourth online step: stores the player's value in aonman, counts the
		// step and chains to hands won. A non-OK status retries this same board instead of moving
		// on, so no step is ever skipped.
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					// Only the first entry is read, and only when it is this player's; otherwise
					// aonman keeps its previous value.
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aonman=(int) result.getScores().get(0).getRawScore();
				}				
				initonl();
				actualizaonl();

				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMG(result);
						}
					});

				// The buffer is closed after the next load has been queued and is not read again.
				result.getScores().close();
			}
			else{
				reintentos++;
				// After the increment, a value of 49 still sends a retry and 50 does not, unless
				// online is set.
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMJ(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Online hands won, fifth online step; a positive count also unlocks an achievement before the
	 * step is counted.
	 */
	private void processResultMG(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aomangan=(int) result.getScores().get(0).getRawScore();
				}				
				// Reached even when the entry was not this player's, in which case the value from
				// an earlier pass decides.
				if(aomangan>0 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_mano_online));

				initonl();
				actualizaonl();

				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMP(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMG(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Online hands lost, sixth online step: its initonl call is the one that commits the six
	 * counts, after which the chain moves to the best-game board.
	 */
	private void processResultMP(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aomanper=(int) result.getScores().get(0).getRawScore();
				}				
				initonl();
				actualizaonl();

				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejP(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMP(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Every processResult method has this shape: on STATUS_OK read the first entry if it is the
	 * player's, update fields, count the step, request the next board in the fixed order and close
	 * the score buffer; on any other status count a failure and request the same board again. This
	 * one reads online games played and leads to games won.
	 */
	private void processResultPJ(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aonpar=(int) result.getScores().get(0).getRawScore();
				}				
				initonl();
				actualizaonl();				
				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPG(result);
						}
					});

				result.getScores().close();
			}		
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPJ(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}
	/**
	 * Online games won, second online step; a positive count unlocks one achievement and sets the
	 * steps of an incremental one to the full count read here.
	 */
	private void processResultPG(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aopargan=(int) result.getScores().get(0).getRawScore();
				}				
				// Both achievement calls sit behind one check, so a count of zero sends neither.
				if(aopargan>0 && mGoogleApiClient.isConnected()){
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_online));
					Games.Achievements.setStepsImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_100_partidas_online),aopargan);
				}
				initonl();
				actualizaonl();
				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPP(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_ganadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPG(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}
	/**
	 * Online games lost, third online step, chaining to hands played.
	 */
	private void processResultPP(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aoparper=(int) result.getScores().get(0).getRawScore();
				}				
				initonl();
				actualizaonl();

				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_jugadas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMJ(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_perdidas), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPP(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}
	
	/**
	 * Online best game, seventh step; the raw score packs two point values as 1000 times their
	 * difference plus the first one, and this method splits it back into aomejparjug and
	 * aomejparord.
	 */
	private void processResultMejP(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						// Score packs (difference*1000 + player points)
						aomejparjug=(int) (result.getScores().get(0).getRawScore()-
								(result.getScores().get(0).getRawScore())/1000L*1000L);
						aomejparord=(int) (aomejparjug-
								(result.getScores().get(0).getRawScore()-aomejparjug)/1000L);
						// A negative raw score gives a negative remainder, since Java division
						// truncates toward zero: raw -19990 yields -990 and -971, and adding 1000
						// and 1001 restores 10 and 30.
						if(aomejparjug<0){
							aomejparjug+=1000;
							aomejparord+=1001;
						}
					}
				}
				initonl();
				actualizaonl();
				// The 500 sentinel set in onConnected keeps this from firing when the player has
				// no entry.
				if(aomejparord==0 && mGoogleApiClient.isConnected()){
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_dejar_oponente_online_a_0_en_una_partida));
				}
				// The thresholds 50, 75 and 100 are tested independently, so a margin of 80
				// unlocks the first two.
				if((aomejparjug-aomejparord)>=50 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_online_50_o_ms));

				if((aomejparjug-aomejparord)>=75 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_online_75_o_ms));

				if((aomejparjug-aomejparord)>=100 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_online_100_o_ms));
				
				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejM(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejP(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}
	/**
	 * Online best hand, eighth step; the raw score is taken as is.
	 */
	private void processResultMejM(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						aomejman=(int) result.getScores().get(0).getRawScore();
					}
				}				
				initonl();
				actualizaonl();

				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerP(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejM(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Online worst game, ninth step; same packing with the roles swapped: raw is 1000 times
	 * (aoperparord minus aoperparjug) plus aoperparord, so 16021 splits into 21 and 5.
	 */
	private void processResultPerP(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						aoperparord=(int) (result.getScores().get(0).getRawScore()-
								(result.getScores().get(0).getRawScore())/1000L*1000L);
						aoperparjug=(int) (aoperparord-
								(result.getScores().get(0).getRawScore()-aoperparord)/1000L);
						// Same negative-remainder correction as in processResultMejP.
						if(aoperparord<0){
							aoperparord+=1000;
							aoperparjug+=1001;
						}
					}
				}
				initonl();
				actualizaonl();

				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerM(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_partida), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerP(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Online worst hand, tenth online step: its initonl call commits best and worst values, and it
	 * hands over to the first computer board.
	 */
	private void processResultPerM(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						aoperman=(int) result.getScores().get(0).getRawScore();
				}				
				initonl();
				actualizaonl();

				if(mGoogleApiClient.isConnected())
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPJ_CPU(result);
						}
					});

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_mano), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerM(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Computer hands played, fourth computer step: the server count plus pending hands becomes
	 * nman and is submitted when any hand counter was pending at connection; pending hands are
	 * then cleared and saved.
	 */
	private void processResultMJ_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				// Reset before reading so an absent or foreign entry counts as zero instead of a
				// value from an earlier pass.
				anman=0;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						anman=(int)result.getScores().get(0).getRawScore();
				}

				// anman=40 and pnman=3 give nman=43, the total submitted.
				nman=anman+pnman;

				if(pmcpu>0 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_manos_jugadas_cpu), nman);

					// Raising anman to the submitted total keeps the later subtraction in
					// actualizacpu from treating these hands as pending again.
					if(nman > anman){
						anman=nman;
					}
					// Only a positive pending value is cleared and saved; zero or negative values
					// stay as they are.
					if(pnman>0){									
						pnman=0;
						guardrecords();
					}
				}
				initcpu++;
				actualizacpu();

				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMG_CPU(result);
						}
					});
				}

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMJ_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Computer hands won: mangan starts from the pending wins and the server value is added, so
	 * pmangan=2 with a server count of 30 submits 32 before pmangan is cleared.
	 */
	private void processResultMG_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				// If the entry is not this player's, mangan ends up equal to the pending wins
				// alone.
				mangan=pmangan;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						mangan+=(int)result.getScores().get(0).getRawScore();
				}				

				// Submission depends on pmcpu, fixed at connection, not on pmangan itself, so a
				// zero pmangan still resubmits the server total when other hand counters were
				// pending.
				if(pmcpu>0 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_manos_ganadas_cpu), mangan);

					if(pmangan>0){
						pmangan=0;
						guardrecords();
					}
				}
				initcpu++;
				actualizacpu();
				
				// Uses the merged total, so pending wins alone can unlock it.
				if(mangan>0 && mGoogleApiClient.isConnected()){ 
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_mano_cpu));
				}
				
				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMP_CPU(result);
						}
					});
				}

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMG_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Computer hands lost, merged from pending and server in the same way as hands won; then the
	 * chain goes to the best-game board.
	 */
	private void processResultMP_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				manper=pmanper;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						manper+=(int)result.getScores().get(0).getRawScore();
				}				


				if(pmcpu>0 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_manos_perdidas_cpu), manper);

					if(pmanper > 0){

						pmanper=0;
						guardrecords();
					}
				}
				initcpu++;
				actualizacpu();

				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejP_CPU(result);
						}
					});
				}


				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMP_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Computer games played, first computer step: npar becomes the server count plus pending games
	 * and is submitted when ppcpu is positive.
	 */
	private void processResultPJ_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				anpar=0;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						anpar+=(int)result.getScores().get(0).getRawScore();
				}

				// anpar=18 and pnpar=2 give npar=20.
				npar=anpar+pnpar;

				if(ppcpu>0 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_jugadas_cpu), npar);

					// As with hands, raising anpar to the submitted total keeps actualizacpu from
					// counting these games as pending again.
					if(npar > anpar){
						anpar=npar;
					}
					if(pnpar>0){
						pnpar=0;
						guardrecords();
					}
				}
				initcpu++;
				actualizacpu();
				
				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPG_CPU(result);
						}
					});
				}
				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPJ_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Computer games won, merged from pending and server like the hand counts before being
	 * submitted and cleared.
	 */
	private void processResultPG_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				pargan=ppargan;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						pargan+=(int)result.getScores().get(0).getRawScore();
					}
				}				

				if(ppcpu>0 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_ganadas_cpu), pargan);

					if(ppargan>0){
						ppargan=0;
						guardrecords();
					}
				}
				initcpu++;
				actualizacpu();
				
				// A positive merged total unlocks one achievement and sets the steps of the
				// incremental one to that total.
				if(pargan>0 && mGoogleApiClient.isConnected()){ 
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_contra_cpu));
					Games.Achievements.setStepsImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_100_partidas_cpu),pargan);
				}
				
				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPP_CPU(result);
						}
					});
				}

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_ganadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPG_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Computer games lost, third computer step; after this the chain moves on to the hand boards.
	 */
	private void processResultPP_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				parper=pparper;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer))
						parper+=(int)result.getScores().get(0).getRawScore();
				}

				if(ppcpu>0 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_perdidas_cpu), parper);

					if(pparper > 0){
						pparper=0;
						guardrecords();
					}
				}
				initcpu++;
				actualizacpu();
				
				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_manos_jugadas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMJ_CPU(result);
						}
					});
				}

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_partidas_perdidas_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPP_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}
	
	/**
	 * Computer best game: keeps the better of the server's packed result and the pending one,
	 * submits the pending one if present, then tests the margin achievements against the kept
	 * pair.
	 */
	private void processResultMejP_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				// 500 is the no-record value, so the zero test below ignores a server entry that
				// was not read.
				int amejparord=500;
				mejparjug=pmejparjug;
				mejparord=pmejparord;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						int amejparjug=(int) (result.getScores().get(0).getRawScore()-
								(result.getScores().get(0).getRawScore())/1000L*1000L);
						amejparord=(int) (amejparjug-
								(result.getScores().get(0).getRawScore()-amejparjug)/1000L);
						if(amejparjug<0){
							amejparjug+=1000;
							amejparord+=1001;
						}
						int adif=(amejparjug-amejparord);
						int pdif=(pmejparjug-pmejparord);
						// Ranked by margin first, then by the first value: server 121 and 21
						// (margin 100) beats pending 90 and 0 (margin 90). Pending sentinels -1
						// and 500 give -501, so any server entry beats them.
						if(adif>pdif || (adif==pdif && amejparjug>pmejparjug)){
							mejparjug=amejparjug;
							mejparord=amejparord;
						}
					}
				}
				// Either the pending or the server second value at zero counts; the server one is
				// only set when the entry belongs to this player.
				if((pmejparord==0 || amejparord==0) && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_dejar_cpu_a_0_en_una_partida));
				// Submitted in the packing the decoder reverses: 121 and 21 become 1000 times 100
				// plus 121, 100121. Resetting to sentinels and saving keeps it from being sent
				// twice.
				if((pmejparjug!=-1 && pmejparord!=500) && mGoogleApiClient.isConnected()){
					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_partida_cpu),
							1000*(pmejparjug-pmejparord)+pmejparjug);
					pmejparjug=-1;
					pmejparord=500;
					guardrecords();
				}

				// Thresholds use the kept pair, so either a server or a pending result can unlock
				// them.
				if((mejparjug-mejparord)>=50 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_cpu_50_o_ms));

				if((mejparjug-mejparord)>=75 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_cpu_75_o_ms));

				if((mejparjug-mejparord)>=100 && mGoogleApiClient.isConnected())
					Games.Achievements.unlockImmediate(mGoogleApiClient,
							getString(R.string.achievement_ganar_partida_cpu_100_o_ms));
				
				initcpu++;
				actualizacpu();

				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejM_CPU(result);
						}
					});
				}

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejP_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}
	
	/**
	 * Computer best hand: keeps the larger of server and pending values in mejman, then submits a
	 * pending value that is not the -1000 sentinel and resets and saves it.
	 */
	private void processResultMejM_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				mejman=pmejman;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						int amejman=(int) result.getScores().get(0).getRawScore();
						if(amejman>pmejman)
							mejman=amejman;
					}
				}

				if(pmejman!=-1000 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_mano_cpu), pmejman);

					// Back to the sentinel so the next pass sees nothing pending.
					pmejman=-1000;
					guardrecords();
				}
				initcpu++;
				actualizacpu();
				
				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerP_CPU(result);
						}
					});
				}

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_mejor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultMejM_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}


	/**
	 * Computer worst game: the server pair is decoded as in processResultPerP and replaces the
	 * pending pair when aperparord minus aperparjug is larger, or equal with a larger aperparord;
	 * pending sentinels 500 and -1 give -501, so any server entry wins over them.
	 */
	private void processResultPerP_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				perparjug=pperparjug;
				perparord=pperparord;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						int aperparord=(int) (result.getScores().get(0).getRawScore()-
								(result.getScores().get(0).getRawScore())/1000L*1000L);
						int aperparjug=(int) (aperparord-
								(result.getScores().get(0).getRawScore()-aperparord)/1000L);
						if(aperparord<0){
							aperparord+=1000;
							aperparjug+=1001;
						}
						int adif=(aperparord-aperparjug);
						int pdif=(pperparord-pperparjug);
						if(adif>pdif || (adif==pdif && aperparord>pperparord)){
							perparjug=aperparjug;
							perparord=aperparord;
						}
					}
				}
				// Submitted as 1000 times (pperparord minus pperparjug) plus pperparord, which the
				// decoder above splits back; 21 and 5 give 16021.
				if((pperparjug!=500 && pperparord!=-1) && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_peor_partida_cpu),
							1000*(pperparord-pperparjug)+pperparord);

					pperparjug=500;
					pperparord=-1;
					guardrecords();
				}
				initcpu++;
				actualizacpu();
				
				if(mGoogleApiClient.isConnected()){

					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerM_CPU(result);
						}
					});
				}

				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_partida_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerP_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}

	/**
	 * Computer worst hand, the last step: keeps the larger of server and pending values and
	 * submits a pending one; its actualizacpu call is the tenth, which rebuilds the played counts,
	 * and no further board is requested.
	 */
	private void processResultPerM_CPU(LoadScoresResult result) {
		try{
			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				perman=pperman;
				if(result.getScores().getCount()>0){
					if(result.getScores().get(0).getScoreHolder().getPlayerId().equals(cplayer)){
						int aperman=(int) result.getScores().get(0).getRawScore();
						if(aperman>pperman)
							perman=aperman;
					}
				}

				if(pperman!=-1000 && mGoogleApiClient.isConnected()){

					Games.Leaderboards.submitScoreImmediate(mGoogleApiClient,
							getString(R.string.leaderboard_peor_mano_cpu), pperman);

					// Reset and saved so the same value is not submitted on the next connection.
					pperman=-1000;
					guardrecords();
				}
				initcpu++;
				actualizacpu();
				
				result.getScores().close();
			}
			else{
				reintentos++;
				if(mGoogleApiClient.isConnected() && ((reintentos<maxreint)||(online)))
					Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient,
							getString(R.string.leaderboard_peor_mano_cpu), LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL, 1, true)
							.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(final LoadScoresResult result) {
							processResultPerM_CPU(result);
						}
					});					
			}
		}
		catch(SecurityException e){
			desconectabotones();
		}
	}


	/**
	 * Runs before onStart, so the rule flags and thus the key prefix are settled before any
	 * preference is read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Italian build plays Scopa rules
		if(this.getString(R.string.idioma).equals("it")){
			// With both flags set, records are read and written under the ScSet prefix.
			pungana = 11;
			scopa = true;
			setenta = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Saves every group on each pause, so pending values outlive the activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		guardrecords();
	}

	/**
	 * Loads records, then connects; a successful connection calls onConnected, which reloads them
	 * and starts the chain.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences settings = getSharedPreferences("Escoba", 0);
		cargarecords(settings);

		// Throws NullPointerException if mGoogleApiClient was never assigned; the connection
		// result arrives later through the callbacks.
		mGoogleApiClient.connect();
	}

	/**
	 * After this disconnect every isConnected check fails, so a chain still running stops at its
	 * next step.
	 */
	@Override
	public void onStop() {
		super.onStop();


		if(mGoogleApiClient.isConnected()){
			mGoogleApiClient.disconnect();
		}		
	}

	/**
	 * Logs msg at debug level and, unless sololog is true, also shows it as a short toast; sololog
	 * is unboxed, so passing null throws NullPointerException.
	 */
	protected void Depuracion(String msg, Boolean sololog) {
		if(!sololog)
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		Log.d("beltanor",msg);
	}

}
