package com.beltanor.cardrummy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gin rummy game: two players, ten cards each, against the CPU (or, in a demo, the CPU in both
 * seats). OnlineActivity extends it and sends each finished move to the other player, so the moves
 * end in pulsa, finechar and finechar2 with a code: 0 nothing ended, 1 discarded (turn over), 2
 * drew from the discard pile (still my turn), 3 passed the up-card, 4 the stock ran out.
 */
public class Activity1 extends recordutils implements View.OnClickListener {

	/** pulsa ids beside the hand slots 0..10; COMB + c is meld button c. */
	static final int MONTON = 11, DESCU = 12, PASAR = 13, CERRAR = 14, OK = 15, COMB = 16;

	public class tcarta {
		int valor, palo;

		public tcarta(int val, int pal) {
			valor = val;
			palo = pal;
		}

		/** Drawable of the face: "carta" for the two-colour deck, "cartac" for four colours. */
		public String getbitmapname() {
			return (baraja4c ? "cartac" : "carta") + palo + "_" + valor;
		}
	}

	public class tpunt {
		/**
		 * One total per hand, so a game can record at most 51 hands.
		 */
		int[] punts = new int[51];
	}

	public class tpuesta {
		/**
		 * bol: the card was laid off; jugpues: on whose meld; comb: that meld, 1..3.
		 */
		boolean bol;
		int jugpues, comb;
	}

	tcarta cartacero = new tcarta(0, 0);
	tcarta[] carta;
	tcarta[][] cartasjug;
	tcarta cardes, antcardes, pcardes;
	int njugs = 2, nbars = 1, ncarta, ncarq, hjug, jugemp, jugact, jugcerr = -1, ojug, npunts;
	int jugpuso = -1, combpuso, minpuso, maxpuso, palpuso, palmm, minmm, maxmm;
	/** Hand slot of the card a knocking player discards face down. */
	int cartacerr;
	/** Hands already counted in this screen's records (online, the other player may score one). */
	int contadas;
	boolean echar, comon, jugpaso, paso, cerrado, cerrfin, poniendo, jugando, finmano, finmonton, sumo;
	boolean redib, ddorso, descu, dvuel, reeng, pusohjug, escpuso, demostracion, pausado, cargar, animando, abandonada;
	int[][] ligada;
	boolean[][] esc, puscomb;
	boolean[] menos;
	tpuesta[][] puesta;
	tpunt[] puntuacion;
	boolean[][] sels = new boolean[11][3];
	int bcomb;
	boolean pcerrar;
	String[] nombres;
	int[][] coljug = { { 0xFFE53935, 0xFFFB8C00, 0xFFFDD835 }, { 0xFF1E88E5, 0xFF00ACC1, 0xFF8E24AA } };
	int[][] bcoljug = coljug;

	int vel, cdorso, mosncartas, ctapete, pgin, pundercut;
	String tcartaop;
	boolean baraja4c, mospar, mossel, tapete, advertencia, ordenar, sonido, solapar, animacion, nofiligrana, pganador, p11cartas;

	ImageView[] Bcartas;
	ImageView[][] Icartas;
	ImageView Imonton, Imontonsup, Idescu, Idescusup, Ianim2;
	Bitmap rback;
	int anchoc, altoc, cpad;
	int[] posivx = new int[11];
	double ordposy, jugposy, montony;
	boolean oland;
	Menu omenu;
	Handler HandlerOrd = new Handler();

	int Width() {
		int w = getIntent().getIntExtra("Width", 0);
		return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
	}

	int Height() {
		int h = getIntent().getIntExtra("Height", 0);
		return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
	}

	double getmontony() {
		return montony;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego);
		Bundle ex = getIntent().getExtras();
		if (ex == null) ex = new Bundle();
		cargar = ex.getBoolean("Cargar", false);
		demostracion = ex.getBoolean("Demo", false);
		njugs = ex.getInt("Njugs", 2);
		nbars = ex.getInt("Nbars", 1);
		descu = ex.getBoolean("Descu", true);
		reeng = ex.getBoolean("Reeng", false);

		SharedPreferences settings = getSharedPreferences("Gin", 0);
		vel = settings.getInt("vel", 1000);
		tcartaop = settings.getString("TCarta", "Auto");
		baraja4c = settings.getBoolean("baraja4C", true);
		mosncartas = settings.getInt("mosncartas", 1);
		mospar = settings.getBoolean("mospar", true);
		mossel = settings.getBoolean("mossel", true);
		tapete = settings.getBoolean("tapete", false);
		advertencia = settings.getBoolean("advertencia", true);
		ordenar = settings.getBoolean("ordenar", false);
		sonido = settings.getBoolean("sonido", true);
		solapar = settings.getBoolean("solapar", false);
		animacion = settings.getBoolean("animacion", true);
		ctapete = settings.getInt("ctapete", 0);
		cdorso = settings.getInt("cdorso", 0);
		nofiligrana = settings.getBoolean("nofiligrana", false);
		pgin = settings.getInt("Pgin", 20);
		pundercut = settings.getInt("Pundercut", 10);
		pganador = settings.getBoolean("Pganador", true);
		p11cartas = settings.getBoolean("P11cartas", false);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES)
		.build();

		carta = new tcarta[nbars * 52];
		// Card i has rank i % 13 + 1 and suit i / 13 % 4 + 1, e.g. i = 27 is rank 2 of suit 3.
		// With nbars decks the same 52 cards repeat.
		for (int i = 0; i < nbars * 52; i++) carta[i] = new tcarta(i % 13 + 1, i / 13 % 4 + 1);
		cartasjug = new tcarta[njugs][11];
		ligada = new int[njugs][11];
		puesta = new tpuesta[njugs][11];
		esc = new boolean[njugs][3];
		puscomb = new boolean[njugs][3];
		menos = new boolean[njugs];
		puntuacion = new tpunt[njugs];
		for (int j = 0; j < njugs; j++) {
			puntuacion[j] = new tpunt();
			for (int i = 0; i < 11; i++) {
				cartasjug[j][i] = cartacero;
				puesta[j][i] = new tpuesta();
			}
		}
		cardes = antcardes = pcardes = cartacero;
		medidas();

		int[] tapetes = { 0xFF1B5E20, 0xFF0D47A1, 0xFF8E1B1B, 0xFF424242, 0xFF5D4037, 0xFF4A148C };
		// Out-of-range felt and back options fall back to the nearest one in the table.
		findViewById(R.id.juego).setBackgroundColor(tapete ? tapetes[Math.min(Math.max(ctapete, 0), 5)] : tapetes[0]);
		int[] botones = { R.id.buttonPasar, R.id.buttonCerrar, R.id.buttonOK, R.id.buttonComb0, R.id.buttonComb1,
				R.id.buttonComb2, R.id.imenu, R.id.imenu2 };
		for (int b : botones) findViewById(b).setOnClickListener(this);

		if (online) {
			nuevo(false);
		} else if (cargar) {
			cargapartida("");
		} else if (!demostracion && settings.getInt("Rootncartas", 0) != 0 && !settings.getBoolean("Rootonline", false)) {
			cargapartida("Root");
		} else {
			nuevo(true);
		}
	}

	/** Sizes the cards from the screen and the card-size option, and places every card view. */
	void medidas() {
		int W = Width();
		TypedValue tv = new TypedValue();
		int barra = getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
				? TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) : 0;
		int H = Height() - getIntent().getIntExtra("StatusBar", 0) - barra;
		oland = W > H;
		// Card width fits eleven cards across, or seven when cards overlap, and a height of 1.4
		// widths in the rows. E.g. 1080 x 1800 portrait gives min(93, 214) = 93 px, so altoc is
		// 130.
		int auto = (int) Math.min(solapar ? W / 7.0 : W / 11.5, H / (oland ? 4.2 : 6.0) / 1.4);
		anchoc = auto;
		if (tcartaop.equals("Original")) {
			anchoc = BitmapFactory.decodeResource(getResources(), R.drawable.dorso0).getWidth();
		} else if (!tcartaop.equals("Auto")) {
			try {
				anchoc = auto * Integer.parseInt(tcartaop) / 100;
			} catch (NumberFormatException e) {
				anchoc = auto;
			}
		}
		// Any size option still gives at least 8 px.
		anchoc = Math.max(anchoc, 8);
		altoc = anchoc * 7 / 5;
		cpad = Math.max(2, anchoc / 10);
		// When overlapping, the ten steps stop one card short of the right edge, so the last card
		// fits whole.
		int paso = solapar ? (W - 2 * cpad - anchoc) / 10 : (W - 2 * cpad) / 11;
		for (int i = 0; i < 11; i++) posivx[i] = cpad + i * paso;
		int boton = Math.max(altoc / 2, 36);
		ordposy = cpad;
		jugposy = H - altoc - cpad;
		// The piles sit midway between the top row and the buttons.
		montony = (ordposy + altoc + jugposy - boton) / 2 - altoc / 2.0;
		rback = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("dorso" + Math.min(Math.max(cdorso, 0), 6), "drawable", getPackageName())), anchoc, altoc, true);

		RelativeLayout lp = (RelativeLayout) findViewById(R.id.LayoutP);
		int x0 = (int) ((W - (anchoc * 2 + cpad * 0.25)) / 2.0);
		Idescusup = carview(lp, x0 - cpad, montony - cpad, anchoc + 2 * cpad, altoc + 2 * cpad);
		Imontonsup = carview(lp, x0 + anchoc + cpad * 0.25 - cpad, montony - cpad, anchoc + 2 * cpad, altoc + 2 * cpad);
		Idescu = carview(lp, x0, montony, anchoc, altoc);
		Imonton = carview(lp, x0 + anchoc + cpad * 0.25, montony, anchoc, altoc);
		Icartas = new ImageView[njugs][11];
		Bcartas = new ImageView[11];
		for (int i = 0; i < 11; i++) {
			// Only row 1 of Icartas is created. Every hand but the player's is drawn there.
			Icartas[1][i] = carview(lp, posivx[i], ordposy, anchoc, altoc);
			Bcartas[i] = carview(lp, posivx[i], jugposy, anchoc, altoc);
		}
		Ianim2 = carview(lp, 0, 0, anchoc, altoc);
		Ianim2.setVisibility(View.GONE);
		margen(findViewById(R.id.botones), 0, jugposy - boton - cpad);
		margen(findViewById(R.id.Mens), 0, montony + altoc + cpad);
		margen(findViewById(R.id.TVncartas), x0 + 2 * anchoc + cpad, montony);
		margen(findViewById(R.id.textViewPartida), cpad, ordposy + altoc + cpad);
		margen(findViewById(R.id.tablas), 0, ordposy + altoc + cpad);
		margen(findViewById(R.id.imenu), 0, montony);
	}

	private ImageView carview(RelativeLayout padre, double x, double y, int w, int h) {
		ImageView v = new ImageView(this);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
		p.setMargins((int) x, (int) y, 0, 0);
		padre.addView(v, p);
		v.setOnClickListener(this);
		return v;
	}

	private void margen(View v, double x, double y) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		p.leftMargin = (int) x;
		p.topMargin = (int) y;
		v.setLayoutParams(p);
	}

	// ******************** Rules ********************

	static int valorp(tcarta c) {
		return Math.min(c.valor, 10);
	}

	/** A set of three or four of a rank, or a run of three or more of a suit. */
	static boolean esliga(List<tcarta> l) {
		if (l.size() < 3) return false;
		boolean set = true, run = true;
		List<Integer> v = new ArrayList<Integer>();
		for (tcarta c : l) {
			// A set needs one rank, and a run one suit with consecutive ranks once sorted. E.g. 5,
			// 6 and 7 of a suit make a run, and 7, 7 and 7 make a set.
			set &= c.valor == l.get(0).valor;
			run &= c.palo == l.get(0).palo;
			v.add(c.valor);
		}
		Collections.sort(v);
		// Any duplicate rank breaks the run. The ace is rank 1, so it only starts a run.
		for (int i = 1; i < v.size(); i++) run &= v.get(i) == v.get(i - 1) + 1;
		// More than four of a rank can occur with two decks, and is not a set.
		return (set && l.size() <= 4) || run;
	}

	static boolean esescalera(List<tcarta> l) {
		// Expects a valid meld: two different ranks at its start mean a run. An empty or one-card
		// meld gives false.
		return l.size() > 1 && l.get(0).valor != l.get(1).valor;
	}

	/**
	 * Best melds (at most three) of the first n cards: asig[i] is the meld 1..3 of card i, 0 for
	 * deadwood, chosen to leave the least deadwood (mejor holds the chosen melds, their count and
	 * the value they cover).
	 */
	static int[] mejoresligas(tcarta[] mano, int n) {
		List<Integer> validas = new ArrayList<Integer>();
		// Tries every subset of the n cards: 2^11 = 2048 masks for eleven cards. Each valid meld
		// is kept as a bit mask of slots.
		for (int m = 0; m < (1 << n); m++) {
			if (Integer.bitCount(m) < 3) continue;
			List<tcarta> l = new ArrayList<tcarta>();
			for (int i = 0; i < n; i++) if ((m & (1 << i)) != 0) l.add(mano[i]);
			if (esliga(l)) validas.add(m);
		}
		// mejor holds chosen masks [0..2], their count [3] and the value they cover [4]. It starts
		// at -1, so the empty choice (value 0) is recorded first and a hand with no melds gets all
		// zeros.
		int[] mejor = { 0, 0, 0, 0, -1 };
		busca(mano, n, validas, 0, new int[3], 0, mejor);
		int[] asig = new int[n];
		for (int k = 0; k < mejor[3]; k++)
			for (int i = 0; i < n; i++) if ((mejor[k] & (1 << i)) != 0) asig[i] = k + 1;
		return asig;
	}

	private static void busca(tcarta[] mano, int n, List<Integer> validas, int desde, int[] elegidas, int k, int[] mejor) {
		int val = 0;
		for (int e = 0; e < k; e++)
			for (int i = 0; i < n; i++) if ((elegidas[e] & (1 << i)) != 0) val += valorp(mano[i]);
		// Strictly greater, so among choices that cover the same value the first one found is
		// kept.
		if (val > mejor[4]) {
			mejor[4] = val;
			for (int e = 0; e < 3; e++) mejor[e] = e < k ? elegidas[e] : 0;
			mejor[3] = k;
		}
		if (k == 3) return;
		int usadas = 0;
		for (int e = 0; e < k; e++) usadas |= elegidas[e];
		// Starts at desde so each set of up to three disjoint melds is tried once, in increasing
		// order. A mask sharing a card with one already chosen is skipped.
		for (int v = desde; v < validas.size(); v++) {
			if ((validas.get(v) & usadas) != 0) continue;
			elegidas[k] = validas.get(v);
			busca(mano, n, validas, v + 1, elegidas, k + 1, mejor);
		}
	}

	static int deadwood(tcarta[] mano, int[] asig, int n) {
		int d = 0;
		for (int i = 0; i < n; i++) if (asig[i] == 0) d += valorp(mano[i]);
		return d;
	}

	/** Best melds of jug's eleven cards without slot d, which is left out of them. */
	int[] ligassin(int jug, int d) {
		tcarta[] mano = new tcarta[10];
		for (int i = 0, k = 0; i < 11; i++) if (i != d) mano[k++] = cartasjug[jug][i];
		int[] asig10 = mejoresligas(mano, 10), asig = new int[11];
		for (int i = 0, k = 0; i < 11; i++) if (i != d) asig[i] = asig10[k++];
		return asig;
	}

	/** Least deadwood of jug's eleven cards once slot d is discarded. */
	int deadwoodsin(int jug, int d) {
		// deadwood over all eleven slots also counts slot d, which ligassin leaves unmelded, so
		// its value is taken off again.
		return deadwood(cartasjug[jug], ligassin(jug, d), 11) - valorp(cartasjug[jug][d]);
	}

	/** Which of jug's melds are runs. */
	void fijaesc(int jug) {
		for (int c = 0; c < 3; c++) esc[jug][c] = esescalera(cartasliga(jug, c));
	}

	/** Hand slot whose discard leaves the least deadwood; ties discard the higher card. */
	int mejordescarte(int jug) {
		int mejor = -1, dmin = 1000;
		for (int d = 0; d < 11; d++) {
			int dw = deadwoodsin(jug, d);
			// mejor is -1 only before the first slot. Any deadwood is below 1000, so the first
			// test is true and cartasjug[jug][-1] is never read.
			if (dw < dmin || (dw == dmin && valorp(cartasjug[jug][d]) > valorp(cartasjug[jug][mejor]))) {
				dmin = dw;
				mejor = d;
			}
		}
		return mejor;
	}

	/** Whether taking c (the up-card or the pile's top) lowers jug's best deadwood. */
	boolean conviene(int jug, tcarta c) {
		tcarta[] mano = new tcarta[11];
		for (int i = 0; i < 10; i++) mano[i] = cartasjug[jug][i];
		int ahora = deadwood(mano, mejoresligas(mano, 10), 10);
		mano[10] = c;
		int[] asig = mejoresligas(mano, 11);
		// When c would be left as deadwood, taking it cannot help.
		if (asig[10] == 0) return false;
		int dw = deadwood(mano, asig, 11);
		int peor = 0;
		// Only the original ten cards count here, since c is melded. peor is the deadwood card
		// that would be discarded for it.
		for (int i = 0; i < 10; i++) if (asig[i] == 0) peor = Math.max(peor, valorp(mano[i]));
		// E.g. ahora 25, dw 18 with peor 9: after discarding the 9, 9 < 25, so c is taken.
		return dw - peor < ahora;
	}

	/** Cards of meld c of jug, with the cards the others laid off on it. */
	List<tcarta> cartasliga(int jug, int c) {
		List<tcarta> l = new ArrayList<tcarta>();
		// Leaves out jug's own cards laid off elsewhere, and adds the others' cards laid off on
		// this meld.
		for (int i = 0; i < 11; i++) if (ligada[jug][i] == c + 1 && !puesta[jug][i].bol) l.add(cartasjug[jug][i]);
		for (int j = 0; j < njugs; j++)
			for (int i = 0; i < 11; i++)
				if (puesta[j][i].bol && puesta[j][i].jugpues == jug && puesta[j][i].comb == c + 1) l.add(cartasjug[j][i]);
		return l;
	}

	/** Suit and ends of run c of jug, into palmm, minmm and maxmm. */
	void minmaxesc(int jug, int c) {
		// Starts outside the ranks 1..13 so the first card sets both ends.
		minmm = 14;
		maxmm = 0;
		for (tcarta t : cartasliga(jug, c)) {
			palmm = t.palo;
			minmm = Math.min(minmm, t.valor);
			maxmm = Math.max(maxmm, t.valor);
		}
	}

	/** Meld of jug (0..2) that card t extends, or -1. */
	int cabe(tcarta t, int jug) {
		for (int c = 0; c < 3; c++) {
			List<tcarta> l = cartasliga(jug, c);
			// Only melds already on the table take cards, and a set takes a card only while it has
			// fewer than four.
			if (!puscomb[jug][c] || l.isEmpty()) continue;
			if (esc[jug][c]) {
				minmaxesc(jug, c);
				if (t.palo == palmm && (t.valor == minmm - 1 || t.valor == maxmm + 1)) return c;
			} else if (t.valor == l.get(0).valor && l.size() < 4) return c;
		}
		return -1;
	}

	int deadwoodjug(int jug) {
		int d = 0;
		for (int i = 0; i < 11; i++)
			if (cartasjug[jug][i] != cartacero && ligada[jug][i] == 0 && !puesta[jug][i].bol) d += valorp(cartasjug[jug][i]);
		return d;
	}

	/** Meld of each of jug's cards from the selection; null when a chosen meld is not valid. */
	int[] asignacion(int jug) {
		int[] asig = new int[11];
		// A later meld overwrites an earlier one for a card marked in both. An empty meld is
		// allowed.
		for (int c = 0; c < 3; c++) {
			List<tcarta> l = new ArrayList<tcarta>();
			for (int i = 0; i < 11; i++)
				if (sels[i][c] && cartasjug[jug][i] != cartacero) {
					l.add(cartasjug[jug][i]);
					asig[i] = c + 1;
				}
			if (!l.isEmpty() && !esliga(l)) return null;
		}
		return asig;
	}

	void selecciona(int[] asig) {
		for (int i = 0; i < 11; i++)
			for (int c = 0; c < 3; c++) sels[i][c] = i < asig.length && asig[i] == c + 1;
	}

	// ******************** Game flow ********************

	void nuevo(boolean dib) {
		npunts = contadas = 0;
		jugemp = (int) (Math.random() * njugs);
		hjug = 0;
		ojug = 1;
		asignombres();
		nuevamano(true, dib, 0);
	}

	/**
	 * Starts a hand: with repartir the other player starts, the deck is shuffled and dealt (ten
	 * cards each and the up-card); with dib it is drawn and played after retardo ms.
	 */
	void nuevamano(boolean repartir, boolean dib, int retardo) {
		cerrado = cerrfin = poniendo = finmano = finmonton = sumo = echar = comon = false;
		jugpaso = paso = ddorso = dvuel = pcerrar = pusohjug = false;
		jugcerr = jugpuso = -1;
		bcomb = 0;
		for (int j = 0; j < njugs; j++) {
			menos[j] = false;
			for (int c = 0; c < 3; c++) esc[j][c] = puscomb[j][c] = false;
			for (int i = 0; i < 11; i++) {
				ligada[j][i] = 0;
				puesta[j][i].bol = false;
			}
		}
		selecciona(new int[0]);
		if (repartir) {
			// Moves on before the deal, so the random player chosen in nuevo is advanced once too.
			jugemp = (jugemp + 1) % njugs;
			List<tcarta> l = new ArrayList<tcarta>();
			for (tcarta c : carta) l.add(c);
			Collections.shuffle(l);
			int k = 0;
			for (tcarta c : l) carta[k++] = c;
			k = 0;
			// Deals one card to each player in turn, ten rounds. Slot 10 stays empty until a draw.
			for (int i = 0; i < 10; i++)
				for (int j = 0; j < njugs; j++) cartasjug[j][i] = carta[k++];
			for (int j = 0; j < njugs; j++) cartasjug[j][10] = cartacero;
			cardes = carta[k++];
			antcardes = pcardes = cartacero;
			// After dealing ten cards to each of two players and the up-card, ncarta is 21 = njugs
			// * 10 + 1. Elsewhere that value means no one has drawn yet this hand.
			ncarta = k;
			ncarq = 1;
			if (ordenar) ordena(hjug);
		}
		jugact = jugemp;
		jugando = true;
		redib = true;
		if (dib) HandlerOrd.postDelayed(new Runnable() {
			@Override
			public void run() {
				dibuja();
				empiezaturno();
			}
		}, retardo);
	}

	/** Sorts jug's hand by suit and rank (outside the knock, when no card is in a meld). */
	void ordena(int jug) {
		List<tcarta> l = new ArrayList<tcarta>();
		for (int i = 0; i < 10; i++) l.add(cartasjug[jug][i]);
		Collections.sort(l, new java.util.Comparator<tcarta>() {
			@Override
			public int compare(tcarta a, tcarta b) {
				// Suit weighs 20 and ranks go up to 13, so all cards of a suit sort together, by
				// rank.
				return (a.palo * 20 + a.valor) - (b.palo * 20 + b.valor);
			}
		});
		for (int i = 0; i < 10; i++) cartasjug[jug][i] = l.get(i);
	}

	boolean esordenador(int jug) {
		return demostracion || jug != hjug;
	}

	boolean miturno() {
		// Online, only pause and a running animation hold back taps.
		return online ? !pausado && !animando : !demostracion && !animando && !sumo && jugact == hjug;
	}

	void pasaturno() {
		jugact = (jugact + 1) % njugs;
		empiezaturno();
	}

	/** Prompts the player whose turn it is, or lets the CPU play it. */
	void empiezaturno() {
		if (online) return;
		if (sumo) {
			// A game saved after its last hand was scored stays put when someone has 100 or more.
			// Otherwise the next hand is dealt.
			if (npunts > 0 && !finmonton && maxpuntos() >= 100) return;
			nuevamano(true, true, vel);
			return;
		}
		if (esordenador(jugact)) {
			mensaje("");
			ordenador(jugact, vel);
		} else if (cerrado && !poniendo) {
			selecciona(mejoresligas(cartasjug[hjug], 10));
			bcomb = 0;
			mensaje(getString(R.string.poncartas));
		} else if (cerrado) {
			mensaje(getString(R.string.ponsuscartas));
		} else if (echar) {
			mensaje(getString(R.string.echacarta));
		} else if (!jugpaso && ncarta == njugs * 10 + 1) {
			mensaje(getString(R.string.primeracarta));
		} else {
			mensaje(getString(R.string.cogecarta));
		}
		dibuja();
	}

	void mensaje(String m) {
		((TextView) findViewById(R.id.Mens)).setText(m);
	}

	/** A refusal: shown only with the warnings option on. */
	void aviso(int res) {
		if (advertencia) {
			mensaje(getString(res));
			Toast.makeText(getApplicationContext(), getString(res), Toast.LENGTH_SHORT).show();
		}
	}

	/** A tap on a hand slot (0..10), the stock, the discard pile or a button. */
	protected int pulsa(int id) {
		int jug = hjug;
		if (!miturno()) return 0;
		if (id == CERRAR) pulsacerrar();
		else if (id == OK) pulsaok();
		else if (id >= COMB) {
			bcomb = id - COMB;
			dibuja();
		}
		if (id >= CERRAR) return 0;
		if (cerrado) {
			// The knocker waits while the other player lays down and lays off. Buttons and the
			// piles do nothing here.
			if (jug == jugcerr || id > 10 || cartasjug[jug][id] == cartacero) return 0;
			if (!poniendo) {
				marca(id);
			} else if (ligada[jug][id] == 0 && !puesta[jug][id].bol) {
				int c = cabe(cartasjug[jug][id], jugcerr);
				if (c < 0) {
					aviso(R.string.nocabe);
					return 0;
				}
				puesta[jug][id].bol = true;
				puesta[jug][id].jugpues = jugcerr;
				puesta[jug][id].comb = c + 1;
				psonido(R.raw.comb);
				dibuja();
			}
			return 0;
		}
		if (pcerrar) {
			if (id <= 10 && cartasjug[jug][id] != cartacero) marca(id);
			return 0;
		}
		if (!echar) {
			// Only the starting player may pass, once, and only before any card is drawn.
			if (id == PASAR && !jugpaso && jug == jugemp && ncarta == njugs * 10 + 1) {
				jugpaso = true;
				paso = true;
				psonido(R.raw.pasar);
				mensaje(getString(R.string.pasa));
				if (!online) pasaturno();
				return 3;
			}
			// The stock must still have a card.
			if (id == MONTON && ncarta < nbars * 52) return coge(jug, true);
			if (id == DESCU && ncarq > 0) return coge(jug, false);
			return 0;
		}
		if (id > 10 || cartasjug[jug][id] == cartacero) return 0;
		// The discard ends in finechar once vuela's animation is over.
		if (animacion) {
			vuela(cartasjug[jug][id], posivx[id], jugposy, id, false);
			return 0;
		}
		return finechar(id, true);
	}

	/** Puts hand slot i in the meld being chosen, or (without the meld buttons) in the next meld. */
	void marca(int i) {
		int c = bcomb;
		// Without meld buttons each tap cycles the card through melds 1, 2, 3 and back to none.
		// E.g. a card in meld 3 (k = 2) gives c = 3 and ends unselected.
		if (!mossel) {
			c = -1;
			for (int k = 0; k < 3; k++) if (sels[i][k]) c = k;
			c = c + 1;
			for (int k = 0; k < 3; k++) sels[i][k] = false;
			if (c < 3) sels[i][c] = true;
		} else {
			boolean estaba = sels[i][c];
			for (int k = 0; k < 3; k++) sels[i][k] = false;
			sels[i][c] = !estaba;
		}
		dibuja();
	}

	/** jug draws from the stock (monton) or takes the pile's top card into slot 10. */
	int coge(int jug, boolean monton) {
		if (monton) {
			cartasjug[jug][10] = carta[ncarta++];
			pcardes = cartacero;
			psonido(R.raw.monton);
		} else {
			cartasjug[jug][10] = cardes;
			pcardes = cardes;
			// Only the card beneath the top is remembered. After one take from the pile, a second
			// take needs another discard first.
			cardes = antcardes;
			antcardes = cartacero;
			ncarq--;
		}
		comon = monton;
		echar = true;
		jugpaso = true;
		paso = false;
		dibuja();
		if (jug == hjug && !demostracion) mensaje(getString(R.string.echacarta));
		return monton ? 0 : 2;
	}

	/** Moves card t from (x, y) to the discard pile, then ends the move in finechar or finechar2. */
	void vuela(tcarta t, double x, double y, final int id, boolean tapada) {
		animando = true;
		if (tapada) Ianim2.setImageBitmap(rback);
		else Ianim2.setImageResource(getResources().getIdentifier(t.getbitmapname(), "drawable", getPackageName()));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Ianim2.getLayoutParams();
		lp.setMargins((int) x, (int) y, 0, 0);
		Ianim2.setLayoutParams(lp);
		Ianim2.setVisibility(View.VISIBLE);
		int[] dest = { ((RelativeLayout.LayoutParams) Idescu.getLayoutParams()).leftMargin, (int) montony };
		TranslateAnimation anim = new TranslateAnimation(0, dest[0] - (int) x, 0, dest[1] - (int) y);
		// With vel 1000 the flight takes about 555 ms. The callback below waits the same time
		// before it ends the move.
		anim.setDuration((long) (vel / 1.8));
		anim.setFillAfter(true);
		Ianim2.startAnimation(anim);
		HandlerOrd.postDelayed(new Runnable() {
			@Override
			public void run() {
				Ianim2.clearAnimation();
				Ianim2.setVisibility(View.GONE);
				animando = false;
				if (id >= 0) finechar(id, true);
				else finechar2();
			}
		}, (long) (vel / 1.8));
	}

	/** Ends a discard of hand slot id: 1 when the turn is over, 4 when the stock ran out. */
	protected int finechar(int id, boolean dibcarta) {
		int jug = online ? hjug : jugact;
		descarta(jug, id, false);
		psonido(R.raw.echar);
		int r = 1;
		// Checked after the discard. With one deck, ncarta 50 leaves two cards in the stock and
		// the hand ends with no score.
		if (ncarta >= nbars * 52 - 2) {
			r = 4;
			finmonton = true;
			finmano = true;
			jugando = false;
			sumo = true;
			dvuel = true;
			// The hand with no winner repeats every player's last total, so each hand still takes
			// one score row.
			for (int j = 0; j < njugs; j++) puntuacion[j].punts[npunts] = npunts > 0 ? puntuacion[j].punts[npunts - 1] : 0;
			npunts++;
			mensaje(getString(R.string.finmonton));
		}
		if (dibcarta) dibuja();
		if (!online) {
			if (r == 4) nuevamano(true, true, 3 * vel);
			else pasaturno();
		}
		return r;
	}

	/** Ends a knock: slot cartacerr goes face down on the pile and the other player lays down. */
	protected int finechar2() {
		int jug = jugcerr;
		descarta(jug, cartacerr, true);
		// Gin when the knocker's remaining cards are all melded.
		menos[jug] = deadwoodjug(jug) == 0;
		cerrfin = !menos[jug];
		dibuja();
		if (!online) pasaturno();
		return 1;
	}

	private void descarta(int jug, int id, boolean tapada) {
		antcardes = cardes;
		cardes = cartasjug[jug][id];
		ncarq++;
		// The drawn card in slot 10 moves into the freed slot, so between turns a hand always
		// fills 0..9 and leaves 10 empty.
		cartasjug[jug][id] = cartasjug[jug][10];
		ligada[jug][id] = ligada[jug][10];
		cartasjug[jug][10] = cartacero;
		ligada[jug][10] = 0;
		echar = false;
		ddorso = tapada;
		if (ordenar && jug == hjug && !cerrado) ordena(jug);
	}

	/** The knock button: after drawing, asks for the melds; pressed again, goes back. */
	void pulsacerrar() {
		if (!miturno() || !echar || cerrado) return;
		if (pcerrar) {
			pcerrar = false;
			selecciona(new int[0]);
			mensaje(getString(R.string.echacarta));
			dibuja();
			return;
		}
		int d = mejordescarte(hjug);
		// Refuses at once when even the best discard leaves more than 10 deadwood, before any
		// melds are asked for.
		if (deadwoodsin(hjug, d) > 10) {
			aviso(R.string.nocerrar);
			return;
		}
		selecciona(ligassin(hjug, d));
		pcerrar = true;
		bcomb = 0;
		mensaje(getString(R.string.eligedescarte));
		dibuja();
	}

	/** OK: confirms the melds of a knock, of the other player's lay down, or ends laying off. */
	void pulsaok() {
		if (!miturno()) return;
		if (pcerrar) {
			int[] asig = asignacion(hjug);
			if (asig == null) {
				aviso(R.string.combmal);
				return;
			}
			int d = -1, dw = 0;
			for (int i = 0; i < 11; i++)
				if (asig[i] == 0) {
					dw += valorp(cartasjug[hjug][i]);
					// The discard is the highest unmelded card, the first one on ties.
					if (d < 0 || valorp(cartasjug[hjug][i]) > valorp(cartasjug[hjug][d])) d = i;
				}
			// All eleven cards are melded, so there is no card left to discard.
			if (d < 0) {
				aviso(R.string.combmal);
				return;
			}
			// The knock needs deadwood of 10 or less after that discard.
			if (dw - valorp(cartasjug[hjug][d]) > 10) {
				aviso(R.string.nocerrar);
				return;
			}
			ligada[hjug] = asig;
			cartacerr = d;
			cerrar(hjug, !animacion);
		} else if (cerrado && hjug != jugcerr && !poniendo) {
			int[] asig = asignacion(hjug);
			if (asig == null) {
				aviso(R.string.combmal);
				return;
			}
			ligada[hjug] = asig;
			fijaesc(hjug);
			selecciona(new int[0]);
			poncar(hjug);
		} else if (cerrado && hjug != jugcerr) {
			poncar(jugcerr);
		}
	}

	/** jug knocks with the melds in ligada; the discard of slot cartacerr ends in finechar2. */
	public void cerrar(int jug, boolean fin) {
		jugcerr = jug;
		cerrado = true;
		jugando = false;
		pcerrar = false;
		fijaesc(jug);
		selecciona(new int[0]);
		psonido(R.raw.cerrar);
		mensaje(getString(R.string.cerrar) + ": " + nombres[jug]);
		if (fin) finechar2();
		else vuela(cartasjug[jug][cartacerr], posivx[cartacerr], jug == hjug ? jugposy : ordposy, -1, true);
	}

	/** Lays jug's melds on the table; the knocker's melds with no deadwood are gin. */
	private void ponligas(int jug) {
		boolean puso = false;
		for (int c = 0; c < 3; c++) {
			if (puscomb[jug][c] || cartasliga(jug, c).isEmpty()) continue;
			puscomb[jug][c] = true;
			puso = true;
			jugpuso = jug;
			combpuso = c;
			escpuso = esc[jug][c];
			if (escpuso) {
				minmaxesc(jug, c);
				palpuso = palmm;
				minpuso = minmm;
				maxpuso = maxmm;
			}
			dcarpone(jug, c);
		}
		if (jug == hjug) pusohjug = true;
		if (puso) psonido(R.raw.comb);
		// Only the knocker can have gin.
		menos[jug] = jug == jugcerr && deadwoodjug(jug) == 0;
	}

	/**
	 * Player jug's melds are final. For the other player, both players' melds go on the table and,
	 * unless the knocker has gin, it lays off (pone); for the knocker, the hand is scored.
	 */
	protected boolean poncar(int jug) {
		if (jug == jugcerr) {
			terminamano();
			return false;
		}
		ponligas(jug);
		// The other player's melds go down first, then the knocker's. With gin there is no laying
		// off.
		ponligas(jugcerr);
		atenuar();
		if (menos[jugcerr]) {
			terminamano();
			return false;
		}
		poniendo = true;
		pone(jugcerr, jug, combpuso, palpuso, escpuso, false);
		return true;
	}

	/**
	 * Next step after jugpus laid its melds (the last one comb, a run of suit palp when escal):
	 * jug lays off, the CPU at once and then the hand is scored, the player by tapping cards.
	 */
	protected void pone(int jugpus, int jug, int comb, int palp, boolean escal, boolean recom) {
		if (esordenador(jug)) {
			boolean otra = true;
			// Passes repeat until no card fits, since one card laid off can make room for the
			// next, e.g. an 8 then a 9 on a run ending in 7.
			while (otra) {
				otra = false;
				for (int i = 0; i < 11; i++) {
					if (cartasjug[jug][i] == cartacero || ligada[jug][i] != 0 || puesta[jug][i].bol) continue;
					int c = cabe(cartasjug[jug][i], jugpus);
					if (c >= 0) {
						puesta[jug][i].bol = true;
						puesta[jug][i].jugpues = jugpus;
						puesta[jug][i].comb = c + 1;
						otra = true;
					}
				}
			}
			dibuja();
			final int k = jugpus;
			// After vel ms, poncar with the knocker scores the hand.
			HandlerOrd.postDelayed(new Runnable() {
				@Override
				public void run() {
					poncar(k);
				}
			}, vel);
		} else {
			mensaje(getString(R.string.ponsuscartas));
			dibuja();
		}
	}

	/** Scores the hand and, offline, deals the next one unless the game is over. */
	void terminamano() {
		sumpuns(100);
		if (!online && maxpuntos() < 100) nuevamano(true, true, 3 * vel);
	}

	int maxpuntos() {
		int m = 0;
		for (int j = 0; j < njugs; j++) m = Math.max(m, puntuacion[j].punts[npunts - 1]);
		return m;
	}

	/**
	 * Scores the knocked hand: the knocker gets the deadwood difference; gin gets the gin bonus
	 * plus the other's deadwood (and 6 more for big gin when the discard also melds); an undercut
	 * gives the other player the difference plus the undercut bonus. Reaching ll ends the game,
	 * with the game bonus when that rule is on.
	 */
	protected void sumpuns(int ll) {
		int otro = (jugcerr + 1) % njugs;
		int dk = deadwoodjug(jugcerr), dd = deadwoodjug(otro);
		int gan, pts;
		if (menos[jugcerr]) {
			gan = jugcerr;
			pts = pgin + dd;
			// cardes is the knocker's face-down discard. When it also fits one of the knocker's
			// melds, 6 more are added.
			if (p11cartas && cabe(cardes, jugcerr) >= 0) pts += 6;
		} else if (dd > dk) {
			gan = jugcerr;
			pts = dd - dk;
		} else {
			gan = otro;
			pts = dk - dd + pundercut;
		}
		for (int j = 0; j < njugs; j++)
			puntuacion[j].punts[npunts] = (npunts > 0 ? puntuacion[j].punts[npunts - 1] : 0) + (j == gan ? pts : 0);
		// The game bonus is added both to the total and to the points shown for the hand.
		if (puntuacion[gan].punts[npunts] >= ll && pganador) {
			puntuacion[gan].punts[npunts] += 100;
			pts += 100;
		}
		npunts++;
		sumo = true;
		finmano = true;
		jugando = false;
		dvuel = true;
		cerrfin = true;
		mensaje(nombres[gan] + " " + getString(R.string.ganamano) + " " + pts);
		dibuja();
		ganmano(gan, pts);
		if (puntuacion[gan].punts[npunts - 1] >= ll) gana(gan, true);
	}

	/** A hand's result into the records of the player at the bottom seat. */
	public void ganmano(int ganaman, int puntos) {
		// Marks hands up to this one as counted, so gana does not record it again.
		contadas = npunts;
		if (demostracion || ganaman < 0) return;
		if (online) {
			onman++;
			if (ganaman == hjug) {
				omangan++;
				omejman = Math.max(omejman, puntos);
			} else {
				omanper++;
				operman = Math.max(operman, puntos);
			}
		} else {
			nman++;
			pnman++;
			if (ganaman == hjug) {
				mangan++;
				pmangan++;
				mejman = Math.max(mejman, puntos);
				pmejman = Math.max(pmejman, puntos);
			} else {
				manper++;
				pmanper++;
				perman = Math.max(perman, puntos);
				pperman = Math.max(pperman, puntos);
			}
		}
		guardrecords();
	}

	/** Best game is the widest winning margin (ties: more points); worst, the widest loss. */
	static boolean mejora(int a, int b, int ra, int rb) {
		// Widest margin first: (120, 80) beats (130, 100), since 40 > 30. With equal margins, more
		// points wins.
		return a - b > ra - rb || (a - b == ra - rb && a > ra);
	}

	/** The game is over: with suma, its result goes into the records; offline, asks what next. */
	protected void gana(int jug, boolean suma) {
		int mio = puntuacion[hjug].punts[npunts - 1], suyo = puntuacion[(hjug + 1) % njugs].punts[npunts - 1];
		// When contadas < npunts, the last hand is not yet in the records. Its points are the last
		// two totals' difference, e.g. 112 - 87 = 25.
		if (suma && contadas < npunts)
			ganmano(jug, puntuacion[jug].punts[npunts - 1] - (npunts > 1 ? puntuacion[jug].punts[npunts - 2] : 0));
		if (suma && !demostracion) {
			if (online) {
				onpar++;
				if (jug == hjug) {
					opargan++;
					if (mejora(mio, suyo, omejparjug, omejparord)) { omejparjug = mio; omejparord = suyo; }
				} else {
					oparper++;
					if (mejora(suyo, mio, operparord, operparjug)) { operparord = suyo; operparjug = mio; }
				}
			} else {
				npar++;
				pnpar++;
				if (jug == hjug) {
					pargan++;
					ppargan++;
					if (mejora(mio, suyo, mejparjug, mejparord)) { mejparjug = mio; mejparord = suyo; }
					if (mejora(mio, suyo, pmejparjug, pmejparord)) { pmejparjug = mio; pmejparord = suyo; }
				} else {
					parper++;
					pparper++;
					if (mejora(suyo, mio, perparord, perparjug)) { perparord = suyo; perparjug = mio; }
					if (mejora(suyo, mio, pperparord, pperparjug)) { pperparord = suyo; pperparjug = mio; }
				}
			}
			guardrecords();
		}
		jugando = false;
		mensaje(nombres[jug] + " " + getString(R.string.ganapartida));
		if (online) return;
		if (!demostracion)
			getSharedPreferences("Gin", 0).edit().putInt("ncartas", 0).putInt("Rootncartas", 0).commit();
		if (demostracion) {
			HandlerOrd.postDelayed(new Runnable() {
				@Override
				public void run() {
					nuevo(true);
				}
			}, 3 * vel);
			return;
		}
		new AlertDialog.Builder(this).setCancelable(false)
		.setMessage(nombres[jug] + " " + getString(R.string.ganapartida))
		.setPositiveButton(getString(R.string.nuevapartida), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				nuevo(true);
			}
		}).setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	/** The CPU's turn for jug, after vvel ms. */
	public void ordenador(final int jug, int vvel) {
		HandlerOrd.postDelayed(new Runnable() {
			@Override
			public void run() {
				juegaordenador(jug);
			}
		}, vvel);
	}

	/**
	 * One CPU move: lays down its melds after a knock; takes the up-card or the pile's card when it
	 * improves its melds, else passes the up-card or draws from the stock; then knocks when its
	 * deadwood allows, or discards the card that leaves the least deadwood.
	 */
	void juegaordenador(int jug) {
		// Drops a posted CPU move that is no longer current: the turn moved on, the hand was
		// scored, a card is flying, or the screen is closing.
		if (isFinishing() || jugact != jug || sumo || animando) return;
		if (cerrado) {
			if (!poniendo) {
				// After the knock discard, slot 10 is empty, so the CPU melds its ten remaining
				// cards.
				ligada[jug] = mejoresligas(cartasjug[jug], 11);
				fijaesc(jug);
				poncar(jug);
			}
			return;
		}
		if (!echar) {
			boolean tomar = ncarq > 0 && conviene(jug, cardes);
			if (!tomar && !jugpaso && jug == jugemp && ncarta == njugs * 10 + 1) {
				jugpaso = true;
				paso = true;
				psonido(R.raw.pasar);
				pasaturno();
				return;
			}
			coge(jug, !tomar);
			// Comes back after vel / 2 to discard the card just drawn.
			ordenador(jug, vel / 2);
			return;
		}
		int d = mejordescarte(jug);
		// Same rule as for the player: the CPU knocks whenever its best discard leaves 10 or less.
		if (deadwoodsin(jug, d) <= 10) {
			ligada[jug] = ligassin(jug, d);
			cartacerr = d;
			cerrar(jug, !animacion);
		} else if (animacion) {
			vuela(cartasjug[jug][d], posivx[d], jug == hjug ? jugposy : ordposy, d, false);
		} else {
			finechar(d, true);
		}
	}

	// ******************** Drawing ********************

	void asignombres() {
		nombres = new String[njugs];
		for (int j = 0; j < njugs; j++)
			nombres[j] = demostracion ? getString(R.string.cpu) + " " + (j + 1)
					: j == hjug ? getString(R.string.tu) : getString(online ? R.string.rival : R.string.cpu);
	}

	void ponimagen(ImageView v, tcarta c, boolean tapada) {
		if (c == cartacero) {
			v.setImageDrawable(null);
			v.setVisibility(View.INVISIBLE);
			return;
		}
		v.setVisibility(View.VISIBLE);
		if (tapada) v.setImageBitmap(rback);
		else v.setImageResource(getResources().getIdentifier(c.getbitmapname(), "drawable", getPackageName()));
	}

	/** The player's hand at the bottom; online, a drawn card missing from slot 10 is put back. */
	void dcarjug() {
		if (online && echar && cartasjug[hjug][10] == cartacero)
			cartasjug[hjug][10] = comon ? carta[ncarta - 1] : pcardes;
		for (int i = 0; i < 11; i++) ponimagen(Bcartas[i], cartasjug[hjug][i], false);
	}

	/** Another player's hand at the top, face down while tapada. */
	void dcarord(int jug, boolean tapada) {
		for (int i = 0; i < 11; i++) ponimagen(Icartas[1][i], cartasjug[jug][i], tapada);
	}

	void dcardes() {
		ponimagen(Idescu, ncarq > 0 ? cardes : cartacero, ddorso || !descu);
	}

	void dcarmon() {
		ponimagen(Imonton, ncarta < nbars * 52 ? carta[ncarta] : cartacero, true);
	}

	/** Cards left: none, the stock, or the stock and the discard pile (mosncartas 0, 1, 2). */
	void dncartas() {
		String t = "";
		if (mosncartas >= 1) t = Integer.toString(nbars * 52 - ncarta);
		if (mosncartas >= 2) t += " / " + ncarq;
		((TextView) findViewById(R.id.TVncartas)).setText(t);
	}

	/** Frames card i of jug in colour color, dimmed when atenuado. */
	void dsel2(int jug, int i, int a, int b, int color, boolean atenuado) {
		ImageView v = jug == hjug ? Bcartas[i] : Icartas[1][i];
		// With a = 5 and b = 2, cpad 10 gives a frame of 12 px, never less than 2.
		int pad = Math.max(2, cpad * a / (2 * b));
		// Dimmed frames keep the colour at half opacity.
		v.setBackgroundColor(atenuado ? (color & 0x00FFFFFF) | 0x80000000 : color);
		v.setPadding(pad, pad, pad, pad);
		if (jug != hjug) ponimagen(v, cartasjug[jug][i], false);
	}

	void setBackgroundEmpty(View v) {
		if (nofiligrana) {
			v.setBackgroundColor(Color.TRANSPARENT);
			v.setPadding(0, 0, 0, 0);
		} else {
			v.setBackgroundColor(0x60FFFFFF);
			v.setPadding(1, 1, 1, 1);
		}
	}

	/** Meld c of jug laid on the table: its cards face up in the meld's colour. */
	void dcarpone(int jug, int c) {
		for (int i = 0; i < 11; i++)
			if (ligada[jug][i] == c + 1 && cartasjug[jug][i] != cartacero) dsel2(jug, i, 5, 2, coljug[jug][c], false);
	}

	/** Clears the marks of the last draw on the stock and the pile. */
	void atenuar() {
		setBackgroundEmpty(Imontonsup);
		setBackgroundEmpty(Idescusup);
	}

	/** The score: a line per player in portrait, a column of the last twelve hands in landscape. */
	void dmarcador() {
		StringBuilder t = new StringBuilder();
		for (int j = 0; j < njugs; j++) {
			t.append(nombres[j]).append(": ").append(npunts > 0 ? puntuacion[j].punts[npunts - 1] : 0);
			if (j < njugs - 1) t.append("\n");
			((TextView) findViewById(getResources().getIdentifier("TM_Jug" + j, "id", getPackageName()))).setText(nombres[j]);
			for (int k = 0; k < 12; k++) {
				// Shows the last twelve hands. E.g. npunts 15 shows hands 3..14.
				int h = npunts > 12 ? npunts - 12 + k : k;
				((TextView) findViewById(getResources().getIdentifier("TM_" + j + "_" + k, "id", getPackageName())))
				.setText(h < npunts ? Integer.toString(puntuacion[j].punts[h]) : "");
			}
			findViewById(getResources().getIdentifier("tableMarc" + j, "id", getPackageName()))
			.setVisibility(mospar && oland ? View.VISIBLE : View.GONE);
		}
		((TextView) findViewById(R.id.textPartida)).setText(t);
		findViewById(R.id.textPartida).setVisibility(mospar && !oland ? View.VISIBLE : View.GONE);
		findViewById(R.id.textViewPartida).setVisibility(mospar && !oland ? View.VISIBLE : View.GONE);
	}

	/** Redraws the table from the state and shows the controls the player may use now. */
	void dibuja() {
		dcarjug();
		int otro = (hjug + 1) % njugs;
		// The other hand is face down until a hand ends with dvuel, or always face up in the demo.
		dcarord(otro, !(demostracion || dvuel));
		dcardes();
		dcarmon();
		dncartas();
		dmarcador();
		for (int j = 0; j < njugs; j++)
			for (int i = 0; i < 11; i++) {
				View v = j == hjug ? Bcartas[i] : Icartas[1][i];
				if (puesta[j][i].bol) dsel2(j, i, 5, 2, coljug[puesta[j][i].jugpues][puesta[j][i].comb - 1], true);
				else if (ligada[j][i] != 0 && puscomb[j][ligada[j][i] - 1]) dsel2(j, i, 5, 2, coljug[j][ligada[j][i] - 1], false);
				else if (j == hjug && selmarcada(i) >= 0) dsel2(j, i, 5, 2, coljug[j][selmarcada(i)], false);
				else setBackgroundEmpty(v);
			}
		boolean yo = miturno();
		boolean eligiendo = yo && (pcerrar || (cerrado && hjug != jugcerr && !poniendo));
		visible(R.id.buttonPasar, yo && !cerrado && !echar && !jugpaso && hjug == jugemp && ncarta == njugs * 10 + 1);
		visible(R.id.buttonCerrar, yo && jugando && !cerrado);
		visible(R.id.buttonOK, eligiendo || (yo && cerrado && poniendo && hjug != jugcerr && !sumo));
		for (int c = 0; c < 3; c++) {
			int b = getResources().getIdentifier("buttonComb" + c, "id", getPackageName());
			visible(b, eligiendo && mossel);
			((TextView) findViewById(b)).setTextColor(c == bcomb ? bcoljug[hjug][c] : getResources().getColor(R.color.boton));
		}
	}

	private int selmarcada(int i) {
		for (int c = 0; c < 3; c++) if (sels[i][c]) return c;
		return -1;
	}

	private void visible(int id, boolean v) {
		findViewById(id).setVisibility(v ? View.VISIBLE : View.GONE);
	}

	void psonido(int res) {
		if (!sonido) return;
		MediaPlayer mp = MediaPlayer.create(this, res);
		if (mp == null) return;
		// Each sound gets its own player, released when it ends. create gives null when the sound
		// can't be played.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				m.release();
			}
		});
		mp.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonPasar) pulsa(PASAR);
		else if (id == R.id.buttonCerrar) pulsa(CERRAR);
		else if (id == R.id.buttonOK) pulsa(OK);
		else if (id == R.id.buttonComb0 || id == R.id.buttonComb1 || id == R.id.buttonComb2)
			pulsa(COMB + (id == R.id.buttonComb0 ? 0 : id == R.id.buttonComb1 ? 1 : 2));
		else if (id == R.id.imenu || id == R.id.imenu2) openOptionsMenu();
		else if (v == Imonton || v == Imontonsup) pulsa(MONTON);
		else if (v == Idescu || v == Idescusup) pulsa(DESCU);
		else for (int i = 0; i < 11; i++) if (v == Bcartas[i]) pulsa(i);
	}

	// ******************** Menu, save and load ********************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.juego, menu);
		omenu = menu;
		menu.findItem(R.id.grabar).setVisible(!online && !demostracion);
		menu.findItem(R.id.cancelar).setVisible(!online);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.grabar) {
			guardapartida("");
			Toast.makeText(getApplicationContext(), getString(R.string.grabada), Toast.LENGTH_SHORT).show();
			return true;
		}
		if (item.getItemId() == R.id.cancelar) {
			onCancelar();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Abandons the game, after asking: nothing is saved and the menu comes back. */
	public void onCancelar() {
		new AlertDialog.Builder(this).setMessage(getString(R.string.abandonar) + "?")
		.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				abandonada = true;
				finish();
			}
		}).setNegativeButton(getString(R.string.no), null).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (demostracion) return;
		// Finished, abandoned or won games clear the autosave instead of writing it.
		if (isFinishing() || abandonada || (npunts > 0 && maxpuntos() >= 100)) {
			getSharedPreferences("Gin", 0).edit().putInt("Rootncartas", 0).commit();
		} else {
			guardapartida("Root");
		}
	}

	static int codigo(tcarta c) {
		// Card code: rank times ten plus suit, e.g. king (13) of suit 4 gives 134. Ranks are 1..13
		// and suits 1..4, so every real card codes to 11 or more, and only cartacero (0, 0) codes
		// to 0.
		return c.valor * 10 + c.palo;
	}

	tcarta decodifica(int k) {
		// Returns the first card in carta with code k, and cartacero for 0 or any unknown code, so
		// a saved empty slot reloads as cartacero.
		for (tcarta c : carta) if (codigo(c) == k) return c;
		return cartacero;
	}

	/** Writes the whole game under keys with the prefix pre ("" for the menu's save, "Root" on pause). */
	void guardapartida(String pre) {
		SharedPreferences.Editor e = getSharedPreferences("Gin", 0).edit();
		// The index of each value in these two arrays is its save key ("i0", "b0", ...).
		// cargapartida reads them back by the same index, so any reorder or insertion must be made
		// in both places.
		int[] enteros = { ncarta, ncarq, jugemp, hjug, jugact, jugcerr, npunts, nbars, njugs, ojug, jugpuso, combpuso,
				minpuso, palpuso, maxpuso, cartacerr, codigo(cardes), codigo(antcardes), codigo(pcardes) };
		boolean[] logicos = { echar, comon, descu, dvuel, reeng, escpuso, pusohjug, cerrfin, jugando, poniendo, cerrado,
				redib, ddorso, sumo, jugpaso, paso, finmano, finmonton };
		for (int i = 0; i < enteros.length; i++) e.putInt(pre + "i" + i, enteros[i]);
		for (int i = 0; i < logicos.length; i++) e.putBoolean(pre + "b" + i, logicos[i]);
		for (int i = 0; i < nbars * 52; i++) e.putInt(pre + "carta" + i, codigo(carta[i]));
		for (int j = 0; j < njugs; j++) {
			e.putBoolean(pre + "menos" + j, menos[j]);
			for (int k = 0; k < npunts; k++) e.putInt(pre + "punts" + j + "_" + k, puntuacion[j].punts[k]);
			for (int c = 0; c < 3; c++) {
				e.putBoolean(pre + "esc" + j + "_" + c, esc[j][c]);
				e.putBoolean(pre + "puscomb" + j + "_" + c, puscomb[j][c]);
			}
			for (int i = 0; i < 11; i++) {
				e.putInt(pre + "mano" + j + "_" + i, codigo(cartasjug[j][i]));
				e.putInt(pre + "ligada" + j + "_" + i, ligada[j][i]);
				e.putBoolean(pre + "puesta" + j + "_" + i, puesta[j][i].bol);
				e.putInt(pre + "jugpues" + j + "_" + i, puesta[j][i].jugpues);
				e.putInt(pre + "comb" + j + "_" + i, puesta[j][i].comb);
			}
		}
		// "ncartas" and "Rootncartas" are zero only when no game is stored. After a deal ncarta is
		// at least 21, so a nonzero value means there is a game to resume.
		e.putInt(pre + "ncartas", ncarta);
		if (pre.equals("Root")) e.putBoolean("Rootonline", online);
		e.commit();
	}

	/** Reads a game written by guardapartida and goes on from where it stood. */
	void cargapartida(String pre) {
		SharedPreferences s = getSharedPreferences("Gin", 0);
		// Sizes must equal the lengths of enteros and logicos in guardapartida.
		int[] en = new int[19];
		boolean[] lo = new boolean[18];
		for (int i = 0; i < en.length; i++) en[i] = s.getInt(pre + "i" + i, 0);
		for (int i = 0; i < lo.length; i++) lo[i] = s.getBoolean(pre + "b" + i, false);
		// Undoes codigo: 134 / 10 = rank 13, 134 % 10 = suit 4.
		for (int i = 0; i < nbars * 52; i++) carta[i] = new tcarta(s.getInt(pre + "carta" + i, 0) / 10, s.getInt(pre + "carta" + i, 0) % 10);
		ncarta = en[0]; ncarq = en[1]; jugemp = en[2]; hjug = en[3]; jugact = en[4]; jugcerr = en[5]; npunts = en[6];
		// i7 and i8 (nbars, njugs) are not read back here. The arrays keep the sizes onCreate gave
		// them from the intent.
		ojug = en[9]; jugpuso = en[10]; combpuso = en[11]; minpuso = en[12]; palpuso = en[13]; maxpuso = en[14];
		cartacerr = en[15];
		cardes = decodifica(en[16]); antcardes = decodifica(en[17]); pcardes = decodifica(en[18]);
		echar = lo[0]; comon = lo[1]; descu = lo[2]; dvuel = lo[3]; reeng = lo[4]; escpuso = lo[5]; pusohjug = lo[6];
		cerrfin = lo[7]; jugando = lo[8]; poniendo = lo[9]; cerrado = lo[10]; redib = lo[11]; ddorso = lo[12];
		sumo = lo[13]; jugpaso = lo[14]; paso = lo[15]; finmano = lo[16]; finmonton = lo[17];
		for (int j = 0; j < njugs; j++) {
			menos[j] = s.getBoolean(pre + "menos" + j, false);
			for (int k = 0; k < npunts; k++) puntuacion[j].punts[k] = s.getInt(pre + "punts" + j + "_" + k, 0);
			for (int c = 0; c < 3; c++) {
				esc[j][c] = s.getBoolean(pre + "esc" + j + "_" + c, false);
				puscomb[j][c] = s.getBoolean(pre + "puscomb" + j + "_" + c, false);
			}
			for (int i = 0; i < 11; i++) {
				cartasjug[j][i] = decodifica(s.getInt(pre + "mano" + j + "_" + i, 0));
				ligada[j][i] = s.getInt(pre + "ligada" + j + "_" + i, 0);
				puesta[j][i].bol = s.getBoolean(pre + "puesta" + j + "_" + i, false);
				puesta[j][i].jugpues = s.getInt(pre + "jugpues" + j + "_" + i, 0);
				puesta[j][i].comb = s.getInt(pre + "comb" + j + "_" + i, 0);
			}
		}
		asignombres();
		// Posted, so the first redraw and turn start run after onCreate returns.
		HandlerOrd.post(new Runnable() {
			@Override
			public void run() {
				dibuja();
				empiezaturno();
			}
		});
	}
}
