/*
 * Reads network details from an NFC tag and shows them, and keeps the screen in step with whether
 * NFC is present and on. Tag intents, at launch or through foreground dispatch, reach process,
 * which parses the first record into IP, mask, gateway, MAC, hardware and firmware and fills
 * TextViews. A Timer posts a check every two seconds through the main-thread Handler. The check
 * updates the status text and switch, stops the background effect while NFC is off and restores it
 * once NFC returns. The chosen effect lives in the efecto preference, and ChangeEffect maps
 * numbers to image animations or a WebView page. Gestures scale the zoom layout.
 */
package com.example.nfcalcad1;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActionBarActivity {

	/**
	 * Null when the device has no NFC hardware. Every use in this class checks for null first and
	 * tells that case apart from NFC being switched off.
	 */
	NfcAdapter mAdapter;

	/**
	 * Set only by process from the last accepted tag. IP, MASK and GATEWAY hold the padded form,
	 * with every part three digits long.
	 */
	public String IP,MASK,GATEWAY,MAC,HWv,FWv; // Cadenas que nos informan de la IP, MASCARA, GATEWAY, MAC Address, hardware y firmware del módulo

	public Boolean NFCPress = false;

	public ImageButton interruptorButton;

	/**
	 * Set by each timer tick that finds NFC off or missing, and cleared once a later tick has
	 * restored the saved effect. This way the effect is reapplied only on the first tick after NFC
	 * comes back, not every two seconds.
	 */
	public Boolean flaganimacion = false;

	/**
	 * Built while the activity is constructed on the main thread, so it is bound to that thread's
	 * looper. Runnables posted from the Timer thread therefore run where views may be touched.
	 */
	final Handler handler = new Handler();

	/**
	 * Toggled by each double tap. True means the zoom layout is currently enlarged by the
	 * double-tap factor.
	 */
	boolean tapped;

	GestureDetector gestureDetector;

	private LinearLayout linearlayoutzoom;

	private ScaleGestureDetector SGD;

	/**
	 * Running pinch factor kept by onScale. Double tap sets the layout scale directly and leaves
	 * this value as it was, so the next pinch continues from here.
	 */
	private float scale = 1.f;

	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// getDefaultAdapter returns null on devices without NFC, which the status checks below
		// depend on.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		linearlayoutzoom=(LinearLayout)findViewById(R.id.zoomlayout);
		SGD = new ScaleGestureDetector(this, new ScaleListener());


		// Gesture detection
		gestureDetector = new GestureDetector(this, new GestureListener());




		// The same preference file is read again in onOptionsItemSelected and in the timer task,
		// all under the efecto key.
		SharedPreferences pref = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

		ActionBar ab = getActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#f5f5f5"));
		ab.setBackgroundDrawable(colorDrawable);

		// get a reference to the button
		// check event occurred
		addListenerOnButton();

		// interruptorButton is assigned inside addListenerOnButton just above, so that call must
		// stay before this block.
		if (mAdapter != null && mAdapter.isEnabled()) {
			Toast.makeText(getApplicationContext(), R.string.nfc_active, Toast.LENGTH_SHORT).show();
			TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
			t.setTextColor(Color.parseColor("#12c3fb"));
			t.setText("");
			interruptorButton.setPressed(true);

		} else{
			if (mAdapter == null){
				TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
				t.setTextColor(Color.parseColor("#fc6e51"));
				t.setText(R.string.nfc_nosupport);
			}
			else{
				TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
				t.setTextColor(Color.parseColor("#fc6e51"));
				t.setText(R.string.nfc_noenable);
			}

			interruptorButton.setPressed(false);

		}

		// An activity started by a tag receives the NDEF intent here. Tags read later while it is
		// in front arrive through onNewIntent instead.
		Intent intent = getIntent();
		String action = intent.getAction();

		// Procesar la etiqueta si la actividad se abrió desde NFC
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			process(intent);
		}


		// On first run the preference is missing, so carrusel is stored. The later read of efecto
		// in this method therefore never returns null.
		String valueeffectSHPinit = pref.getString("efecto", null);
		if (valueeffectSHPinit==null){
			SharedPreferences.Editor editor=pref.edit();
			editor.putString("efecto", "carrusel");
			editor.commit();
		}

		NFCDetectionTimerTask NFCdetectTask = new NFCDetectionTimerTask();
		timer = new Timer();
		// The task runs on the Timer's own thread every 2 s, after a first 2 s delay, until
		// onDestroy cancels the Timer.
		timer.schedule(NFCdetectTask,2000,2000); // 2000 = delay & 2000 = 2 segundos
		//------- inicio de graficos ------------------------------------

		// Animacion.
		animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animationonda0);
		// The wave views and their animations must be loaded before the ChangeEffect call at the
		// end of onCreate, which uses all of them.
		imagenonda=(ImageView)findViewById(R.id.onda);
		animMove1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animationonda1);
		imagenonda1=(ImageView)findViewById(R.id.onda1);
		animMove2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animationonda2);
		imagenonda2=(ImageView)findViewById(R.id.onda2);
		imagenonda5=(ImageView)findViewById(R.id.onda5);



		WebView myWebView = (WebView) findViewById(R.id.mywebView);

		WebSettings webSettings = myWebView.getSettings();
		// JavaScript is enabled for the local effect pages that ChangeEffect loads into this
		// WebView.
		webSettings.setJavaScriptEnabled(true);

		// A transparent background lets the layout behind show through the WebView.
		myWebView.setBackgroundColor(Color.TRANSPARENT);



		//-------- fin de graficos -----------------------------------------

		String SHPvalueeffect = pref.getString("efecto", null);
		// The stored name is matched with contains, not equals, and any unknown value falls back
		// to effect 2. The timer task repeats this same mapping.
		if (SHPvalueeffect.contains("onda"))
			ChangeEffect(1);
		else if(SHPvalueeffect.contains("carrusel"))
			ChangeEffect(2);
		else if(SHPvalueeffect.contains("puntitos"))
			ChangeEffect(3);
		else if(SHPvalueeffect.contains("barras"))
			ChangeEffect(4);
		else
			ChangeEffect(2);

	}


	/**
	 * Foreground dispatch in onResume targets this same activity with SINGLE_TOP, so tags seen
	 * while it is in front arrive here. Actions other than NDEF_DISCOVERED are ignored.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		String action = intent.getAction();

		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			process(intent);
		}
	}

	// Recoger la informacion recibida por el dispositivo y procesarla
	private void process(Intent intent) {
		// The extra is absent when the intent carries no NDEF messages; a null array makes the
		// method do nothing.
		Parcelable[] parcelabled = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

		if (parcelabled != null) {

			System.out.println("MENSAJE ");

			NdefMessage[] ndefmsg = new NdefMessage[parcelabled.length];

			for (int i = 0; i < parcelabled.length; i++) {
				ndefmsg[i] = (NdefMessage) parcelabled[i];
				System.out.println(ndefmsg[i] + " ");
			}

			// Only the first record of the first message is parsed. Other records are only logged.
			for (int i = 0; i < ndefmsg[0].getRecords().length; i++)
				Log.d("NDEF Intent process", ndefmsg[0].getRecords()[i].toString());

			byte [] payload=ndefmsg[0].getRecords()[0].getPayload();
			// The first payload byte is skipped. Math.min keeps the start index in range, so an
			// empty payload gives an empty string instead of an exception.
			byte[] record = Arrays.copyOfRange(payload,Math.min(1,payload.length),payload.length);
			Charset charset=Charset.forName("UTF-8");
			String recordtostring = new String(record, charset);

			System.out.println(" MENSAJE STRING ");
			System.out.println(recordtostring);
			int inicio;// donde comienza la IP
			int fin; // donde acaba

			// A payload is accepted only if all four labels appear somewhere in it. Each one is
			// expected to be followed by one separator character and a value that ends at a
			// newline.
			if(recordtostring.indexOf("IP")!=-1 && recordtostring.indexOf("MASK")!=-1 && recordtostring.indexOf("GTWY")!=-1 && recordtostring.indexOf("MAC")!=-1){
				System.out.println(" MENSAJE CORRECTO");

				//SENTENCIA PARA SACAR LA IP
				inicio=recordtostring.indexOf("IP");//Guardamos la primera aparicion de IP
				fin=recordtostring.indexOf('\n',inicio+1);//desde inicio+1 busco que hay un \n (final de resultado)
				IP=recordtostring.substring(inicio+3,fin);//desde inicio+3 +1 se indica que comienza la IP y fin indica el fin de la misma
				System.out.println(IP);

				String IPrehecha1, IPrehecha2, IPrehecha3, IPrehecha4;

				//primera parte de la IP///////////
				IPrehecha1=IP.substring(0, IP.indexOf('.')); // ......... desde el inicio de IP hasta el primer punto

				//variable de control ///////////
				int numero = Integer.parseInt(IPrehecha1);

					// Pads each part to three digits: 7 becomes 007, 45 becomes 045, and 192 stays
					// as it is. A part that is not a decimal number makes parseInt throw
					// NumberFormatException, which is not caught in this method.
					if(numero<10){
						IPrehecha1="00"+IPrehecha1;
					}else if(numero<100){
						IPrehecha1="0"+IPrehecha1;
					}

				//segunda parte de la IP///////////
				inicio = IP.indexOf('.',1);
				fin = IP.indexOf('.',inicio+1);						// ..........desde el inicio hasta el segundo punto
				IPrehecha2=IP.substring(inicio+1, fin);

				//variable de control ///////////
				numero = Integer.parseInt(IPrehecha2);

				if(numero<10){
					IPrehecha2="00"+IPrehecha2;
				}else if(numero<100){
					IPrehecha2="0"+IPrehecha2;
				}

				//tercera parte de la IP///////////
				inicio = IP.indexOf('.',inicio+1);
				// Continuing the example, inicio is 4 and fin is 6, so the third part is 5 and
				// becomes 005.
				fin = IP.indexOf('.',inicio+1);						// ..........desde el inicio hasta el último punto
				IPrehecha3=IP.substring(inicio+1, fin);

				//variable de control ///////////
				numero = Integer.parseInt(IPrehecha3);

				if(numero<10){
					IPrehecha3="00"+IPrehecha3;
				}else if(numero<100){
					IPrehecha3="0"+IPrehecha3;
				}

				//cuarta parte de la IP///////////

				inicio = IP.indexOf('.',inicio+1);
				// The last part runs to the end of the string. Here inicio is 6, so the part is 1
				// and becomes 001.
				fin = IP.length();										// ..........desde el inicio al final
				IPrehecha4=IP.substring(inicio+1, fin);

				//variable de control ///////////
				numero = Integer.parseInt(IPrehecha4);

					if(numero<10){
						IPrehecha4="00"+IPrehecha4;
					}else if(numero<100){
						IPrehecha4="0"+IPrehecha4;
					}
					
				// All four parts were cut from the unpadded IP, which is replaced only here. The
				// example gives 010.000.005.001.
				IP=IPrehecha1 + "." + IPrehecha2 + "." + IPrehecha3 + "." + IPrehecha4;
				System.out.println("IP: "+IP);


				//SENTENCIA PARA SACAR LA MASK
				inicio=recordtostring.indexOf("MASK");
				fin=recordtostring.indexOf('\n',inicio+1);
				MASK=recordtostring.substring(inicio+5,fin);
				System.out.println(MASK);

				//primera parte de la MASK///////////
				IPrehecha1=MASK.substring(0, MASK.indexOf('.'));

				//variable de control ///////////
				numero = Integer.parseInt(IPrehecha1);

					if(numero<10){
						IPrehecha1="00"+IPrehecha1;
					}else if(numero<100){
						IPrehecha1="0"+IPrehecha1;
					}

				//segunda parte de la MASK///////////
				inicio = MASK.indexOf('.',1);
				fin = MASK.indexOf('.',inicio+1);
				IPrehecha2=MASK.substring(inicio+1, fin);

				//variable de control///////////
				numero = Integer.parseInt(IPrehecha2);

				if(numero<10){
					IPrehecha2="00"+IPrehecha2;
				}else if(numero<100){
					IPrehecha2="0"+IPrehecha2;
				}

				//tercera parte de la MASK///////////
				inicio = MASK.indexOf('.',inicio+1);
				fin = MASK.indexOf('.',inicio+1);
				IPrehecha3=MASK.substring(inicio+1, fin);

				//variable de control///////////
				numero = Integer.parseInt(IPrehecha3);

				if(numero<10){
					IPrehecha3="00"+IPrehecha3;
				}else if(numero<100){
					IPrehecha3="0"+IPrehecha3;
				}

				//cuarta parte de la MASK///////////

				inicio = MASK.indexOf('.',inicio+1);
				fin = MASK.length();
				IPrehecha4=MASK.substring(inicio+1, fin);

				//variable de control///////////
				numero = Integer.parseInt(IPrehecha4);

					if(numero<10){
						IPrehecha4="00"+IPrehecha4;
					}else if(numero<100){
						IPrehecha4="0"+IPrehecha4;
					}

				MASK=IPrehecha1 + "." + IPrehecha2 + "." + IPrehecha3 + "." + IPrehecha4;
				System.out.println("MASK: "+MASK);


				//SENTENCIA PARA SACAR LA GATEWAY
				inicio=recordtostring.indexOf("GTWY");
				fin=recordtostring.indexOf('\n',inicio+1);
				// GTWY is also four letters, hence inicio+5, and it is split and padded like the
				// IP.
				GATEWAY=recordtostring.substring(inicio+5,fin);
				System.out.println(GATEWAY);

				//primera parte de la GATEWAY///////////
				IPrehecha1=GATEWAY.substring(0, GATEWAY.indexOf('.'));

				//variable de control///////////
				numero = Integer.parseInt(IPrehecha1);

					if(numero<10){
						IPrehecha1="00"+IPrehecha1;
					}else if(numero<100){
						IPrehecha1="0"+IPrehecha1;
					}


				//segunda parte de la GATEWAY///////////
				inicio = GATEWAY.indexOf('.',1);
				fin = GATEWAY.indexOf('.',inicio+1);
				IPrehecha2=GATEWAY.substring(inicio+1, fin);

				//variable de control///////////
				numero = Integer.parseInt(IPrehecha2);

				if(numero<10){
					IPrehecha2="00"+IPrehecha2;
				}else if(numero<100){
					IPrehecha2="0"+IPrehecha2;
				}

				//tercera parte de la GATEWAY///////////
				inicio = GATEWAY.indexOf('.',inicio+1);
				fin = GATEWAY.indexOf('.',inicio+1);
				IPrehecha3=GATEWAY.substring(inicio+1, fin);

				//variable de control///////////
				numero = Integer.parseInt(IPrehecha3);

				if(numero<10){
					IPrehecha3="00"+IPrehecha3;
				}else if(numero<100){
					IPrehecha3="0"+IPrehecha3;
				}



				//cuarta parte de la GATEWAY///////////

				inicio = GATEWAY.indexOf('.',inicio+1);
				fin = GATEWAY.length();
				IPrehecha4=GATEWAY.substring(inicio+1, fin);

				//variable de control///////////
				numero = Integer.parseInt(IPrehecha4);

					if(numero<10){
						IPrehecha4="00"+IPrehecha4;
					}else if(numero<100){
						IPrehecha4="0"+IPrehecha4;
					}

				// rearmamos la GATEWAY
				GATEWAY=IPrehecha1 + "." + IPrehecha2 + "." + IPrehecha3 + "." + IPrehecha4;
				System.out.println("GATEWAY: "+GATEWAY);


				//SENTENCIA PARA SACAR LA MAC
				inicio=recordtostring.indexOf("MAC");
				fin=recordtostring.indexOf('\n',inicio+1);
				// MAC is three letters, hence inicio+4. The MAC is kept exactly as read, with no
				// padding or splitting.
				MAC=recordtostring.substring(inicio+4,fin);
				System.out.println(MAC);
				
				//SENTENCIA PARA SACAR LA FW y lo de la HW
				inicio=recordtostring.indexOf("HW:");
				fin=recordtostring.indexOf("FW:",inicio+1);
				// HW runs from just after HW: up to the next FW:, and FW takes everything after
				// FW: to the end of the text. Because no newline search is made here, any newline
				// or trailing text between them stays in HWv or FWv.
				HWv=recordtostring.substring(inicio+3,fin);
				System.out.println(HWv);
				FWv=recordtostring.substring(recordtostring.indexOf("FW:")+3,recordtostring.length());
				System.out.println(FWv);


				// The views are written only after every field has parsed. If a step above throws,
				// the screen keeps the previous tag's values.
				TextView t = (TextView)findViewById(R.id.textIP2);
				t.setTextColor(Color.parseColor("#3bafda"));
				t.setText(IP);
				TextView t1 = (TextView)findViewById(R.id.textMASK2);
				t1.setTextColor(Color.parseColor("#3bafda"));
				t1.setText(MASK);
				TextView t2 = (TextView)findViewById(R.id.textGTWY2);
				t2.setTextColor(Color.parseColor("#3bafda"));
				t2.setText(GATEWAY);
				TextView t3 = (TextView)findViewById(R.id.textMAC2);
				t3.setTextColor(Color.parseColor("#3bafda"));
				t3.setText(MAC);
				TextView t4 = (TextView)findViewById(R.id.textHW2);
				t4.setTextColor(Color.parseColor("#3bafda"));
				t4.setText(HWv);
				TextView t5 = (TextView)findViewById(R.id.textFW2);
				t5.setTextColor(Color.parseColor("#3bafda"));
				t5.setText(FWv);
				Toast.makeText(getApplicationContext(), R.string.nfc_tagdetect, Toast.LENGTH_SHORT).show();


			}
			else{
				// A rejected payload changes no field and no view; only the long toast is shown.
				System.out.println("ERROR!!! MENSAJE INCORRECTO");
				Toast.makeText(getApplicationContext(), R.string.nfc_noalcadmodule , Toast.LENGTH_LONG).show();												
				}
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Foreground dispatch is enabled on every resume and disabled in onPause, because the
		// platform only allows it while the activity is in front.
		PendingIntent intent = PendingIntent.getActivity(this,
				0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		if (NfcAdapter.getDefaultAdapter(this)!=null)
			NfcAdapter.getDefaultAdapter(this).enableForegroundDispatch(this, intent, null, null);

		// Repeats the status check from onCreate, because the user may have switched NFC on or off
		// in the settings screen opened by the switch.
		if (mAdapter != null && mAdapter.isEnabled()) {
			TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
			t.setTextColor(Color.parseColor("#12c3fb"));
			t.setText("");
			interruptorButton.setPressed(true);

		} else{
			if (mAdapter == null){
				TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
				t.setTextColor(Color.parseColor("#fc6e51"));
				t.setText(R.string.nfc_nosupport);
			}
			else{
				TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
				t.setTextColor(Color.parseColor("#fc6e51"));
				t.setText(R.string.nfc_noenable);
			}

			interruptorButton.setPressed(false);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the dispatch before the activity leaves the foreground, pairing the enable in
		// onResume.
		if (NfcAdapter.getDefaultAdapter(this)!=null)
			NfcAdapter.getDefaultAdapter(this).disableForegroundDispatch(this);

	}

	@Override
	protected void onDestroy() {
		// A recreated or finished activity stops its Timer, so no old thread keeps posting.
		timer.cancel();
		super.onDestroy();
	}


	/**
	 * Binds interruptorButton, which onCreate, onResume and the timer task then drive with
	 * setPressed to mirror the adapter state. It must run before any of them touch the button.
	 */
	public void addListenerOnButton() {



		interruptorButton = (ImageButton) findViewById(R.id.interruptor1);

		interruptorButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {



				// The pressed state flips on touch down, and only touch down opens the NFC
				// settings, once per tap. Every touch event is consumed. The next timer tick sets
				// the state back to the adapter's real state.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					interruptorButton.setPressed(!interruptorButton.isPressed());

				} else return true;

				// en ambos estados se abren los ajustes de NFC
				if (interruptorButton.isPressed()==true) {
					Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}else if(interruptorButton.isPressed()==false){
					Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}

				return true;
			}


		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		// Effect choices below are saved in this file, so onCreate and the timer task restore the
		// same effect later.
		SharedPreferences pref = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

		imagenonda5 = (ImageView) findViewById(R.id.onda5);
		imagenonda=(ImageView)findViewById(R.id.onda);
		imagenonda1=(ImageView)findViewById(R.id.onda1);
		imagenonda2=(ImageView)findViewById(R.id.onda2);

		switch(item.getItemId()){

		case R.id.lang_english: // idioma 1
			// The default locale and the resources' configuration are changed in place. Views
			// already on screen keep their current text, and the choice is not stored in
			// preferences.
			Locale mLocale = new Locale("en"); // Switch to English
			Locale.setDefault(mLocale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			// Skips the configuration update when that language is already set.
			if (!config.locale.equals(mLocale)) {
				config.locale = mLocale;
				getBaseContext().getResources().updateConfiguration(config, null);
			}
			Toast.makeText(getApplicationContext(), R.string.lang_english, Toast.LENGTH_SHORT).show();
			return true;

		case R.id.lang_espanol:  // idioma 2
			Locale mLocale2 = new Locale("es"); // Switch to SPANISH
			Locale.setDefault(mLocale2);
			Configuration config2 = getBaseContext().getResources().getConfiguration();
			if (!config2.locale.equals(mLocale2)) {
				config2.locale = mLocale2;
				getBaseContext().getResources().updateConfiguration(config2, null);
			}
			Toast.makeText(getApplicationContext(), R.string.lang_espanol, Toast.LENGTH_SHORT).show();
			return true;

		case R.id.efectoonda:
			SharedPreferences.Editor editor=pref.edit();
			editor.putString("efecto", "onda");
			// commit writes the choice synchronously before ChangeEffect runs, so a timer tick
			// reading efecto right afterwards sees the new value.
			editor.commit();
			ChangeEffect(1);
			return true;

		case R.id.efectocarrusel:
			editor=pref.edit();
			editor.putString("efecto", "carrusel");
			editor.commit();
			ChangeEffect(2);
			return true;

		case R.id.efectopuntitos:
			editor=pref.edit();
			editor.putString("efecto", "puntitos");
			editor.commit();
			ChangeEffect(3);
			return true;

		case R.id.efectobarra:
			editor=pref.edit();
			editor.putString("efecto", "barras");
			editor.commit();
			ChangeEffect(4);
			return true;



		case R.id.about:	// Opcion about, mensaje de informacion
			// Shows the about text as a short toast; nothing else changes.
			Toast.makeText(getApplicationContext(),R.string.toastabout,Toast.LENGTH_SHORT).show();
			return true;

		case R.id.exit:  // salir de la aplicacion
			finish();
			// finish alone stops the Timer in onDestroy; exiting also ends the process.
			System.exit(0);
			return true;

		default:
			// Items not handled here go to the superclass, which returns false for items it does
			// not know.
			return super.onOptionsItemSelected(item);
		}
	}

	Animation animMove;
	Animation animMove1;
	Animation animMove2;
	Animation animMove3;

	ImageView imagenonda;
	ImageView imagenonda1;
	ImageView imagenonda2;
	ImageView imagenonda3;
	ImageView imagenonda5;




	/**
	 * Effect 0 stops the waves and shows only the static imagenonda5; the timer uses it while NFC
	 * is off. Effect 1 runs the three wave animations with the WebView hidden. Effects 2 to 4 load
	 * a local HTML page into the WebView and hide every image view. Any other number changes
	 * nothing. Every call for 2 to 4 reloads the page, which is why the timer restores them only
	 * once through flaganimacion.
	 */
	private void ChangeEffect(int NumeroEfecto){



		WebView myWebView = (WebView) findViewById(R.id.mywebView);

		if(NumeroEfecto==0){
			imagenonda.clearAnimation();
			imagenonda.setVisibility(View.INVISIBLE);
			imagenonda1.clearAnimation();
			imagenonda1.setVisibility(View.INVISIBLE);
			imagenonda2.clearAnimation();
			imagenonda2.setVisibility(View.INVISIBLE);
			imagenonda5.setVisibility(View.VISIBLE);
			myWebView.setVisibility(View.INVISIBLE);

		}else if (NumeroEfecto==1){

			myWebView.setVisibility(View.INVISIBLE);
			imagenonda.startAnimation(animMove);
			imagenonda.setVisibility(View.VISIBLE);
			imagenonda1.startAnimation(animMove1);
			imagenonda1.setVisibility(View.VISIBLE);
			imagenonda2.startAnimation(animMove2);
			imagenonda2.setVisibility(View.VISIBLE);
			imagenonda5.setVisibility(View.INVISIBLE);

		}else if (NumeroEfecto==2){
			myWebView.loadUrl("file:///android_asset/ejemplo.html");
			imagenonda.clearAnimation();
			imagenonda.setVisibility(View.INVISIBLE);
			imagenonda1.clearAnimation();
			imagenonda1.setVisibility(View.INVISIBLE);
			imagenonda2.clearAnimation();
			imagenonda2.setVisibility(View.INVISIBLE);
			imagenonda5.clearAnimation();
			imagenonda5.setVisibility(View.INVISIBLE);

			myWebView.setVisibility(View.VISIBLE);
		}else if (NumeroEfecto==3){
			myWebView.loadUrl("file:///android_asset/efecto3.html");
			imagenonda.clearAnimation();
			imagenonda.setVisibility(View.INVISIBLE);
			imagenonda1.clearAnimation();
			imagenonda1.setVisibility(View.INVISIBLE);
			imagenonda2.clearAnimation();
			imagenonda2.setVisibility(View.INVISIBLE);
			imagenonda5.clearAnimation();
			imagenonda5.setVisibility(View.INVISIBLE);

			myWebView.setVisibility(View.VISIBLE);
		}else if (NumeroEfecto==4){
			myWebView.loadUrl("file:///android_asset/efecto4.html");
			imagenonda.clearAnimation();
			imagenonda.setVisibility(View.INVISIBLE);
			imagenonda1.clearAnimation();
			imagenonda1.setVisibility(View.INVISIBLE);
			imagenonda2.clearAnimation();
			imagenonda2.setVisibility(View.INVISIBLE);
			imagenonda5.clearAnimation();
			imagenonda5.setVisibility(View.INVISIBLE);

			myWebView.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * run is called on the Timer thread, so it only posts a Runnable, and all view work happens on
	 * the main thread through handler.
	 */
	class NFCDetectionTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {

					// While NFC is enabled, each tick clears the status text and presses the
					// switch. Example sequence: an off tick calls ChangeEffect(0) and sets the
					// flag, the next on tick restores the saved effect and clears it, and later on
					// ticks leave the effect alone.
					if (mAdapter != null && mAdapter.isEnabled()) {
						SharedPreferences pref = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
						TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
						t.setTextColor(Color.parseColor("#12c3fb"));
						t.setText("");
						interruptorButton.setPressed(true);
						if(flaganimacion==true){
							String SHPvalueeffect = pref.getString("efecto", null);
							if (SHPvalueeffect.contains("onda"))
								ChangeEffect(1);
							else if(SHPvalueeffect.contains("carrusel"))
								ChangeEffect(2);
							else if(SHPvalueeffect.contains("puntitos"))
								ChangeEffect(3);
							else if(SHPvalueeffect.contains("barras"))
								ChangeEffect(4);
							else
								ChangeEffect(2);
							flaganimacion=false;
						}

					} else{
						if (mAdapter == null){
							TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
							t.setTextColor(Color.parseColor("#fc6e51"));
							t.setText(R.string.nfc_nosupport);
						}
						else{
							TextView t = (TextView)findViewById(R.id.textNFCActiveOrNot);
							t.setTextColor(Color.parseColor("#fc6e51"));
							t.setText(R.string.nfc_noenable);
						}

						interruptorButton.setPressed(false);
						// This runs on every tick while NFC is off, not just once, so the waves
						// stay stopped and the static view stays shown.
						ChangeEffect(0);
						flaganimacion=true;
					}
				}
			});
		}

	}



	// GESTURE DETECTION CLASS
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * The zoom factor is the marker's distance from the bottom of the screen, divided by one
		 * and a half times the mask's distance from the bottom. The result is clamped to the range
		 * 1.0 to 1.5.
		 */
		public boolean onDoubleTap(MotionEvent e)	{

			LinearLayout lymarca = (LinearLayout) findViewById(R.id.marcapazoom);
			int[] posicionmarca = new int[2];
			lymarca.getLocationInWindow(posicionmarca); // gives and int[2] resulting array that contains the x,y location

			ImageView imageview = (ImageView) findViewById(R.id.mask);
			int[] posicionbarragris = new int[2];
			imageview.getLocationInWindow(posicionbarragris); // gives and int[2] resulting array that contains the x,y location


			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int alturapantalla = metrics.heightPixels;
			int alturamaskdesdebottom=alturapantalla-posicionbarragris[1]; //esto es la altura de la mask
			int alturatotaldesdebottom=alturamaskdesdebottom+alturamaskdesdebottom/2; // esto es la altura de mask + boton
			int alturamarcadesdebottom=alturapantalla-posicionmarca[1];
			// Example: a screen of 1920 px with the mask top at 1620 gives 300, and a total of
			// 450. A marker top at 1200 gives 720, and 720 / 450 = 1.6, which is clamped to 1.5.
			float factordeescala = (float) alturamarcadesdebottom/alturatotaldesdebottom; // calculamos el factor de escala

			if(factordeescala>1.5) factordeescala=1.5f;
			else if(factordeescala<1.0f) factordeescala=1.0f;

			// The factor is computed on every double tap but applied only when tapped turns true.
			// The next double tap resets both axes to 1.0.
			tapped=!tapped;
			if (tapped) {
				linearlayoutzoom.setScaleX(factordeescala);
				linearlayoutzoom.setScaleY(factordeescala);
			} else {
				linearlayoutzoom.setScaleX(1.0f);
				linearlayoutzoom.setScaleY(1.0f);
			}

			return true;
		}


	}

	// CLASE que se utiliza para hacer el Pinch to Zoom
	private class ScaleListener
    	extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Each event multiplies the running scale, so factors compound. For example, 1.0 × 1.2 ×
		// 1.4 = 1.68, which the next line clamps.
		scale *= detector.getScaleFactor();

		// Don't let the object get too small or too large.
		scale = Math.max(0.8f, Math.min(scale, 1.5f));

		linearlayoutzoom.setScaleX(scale);
	    linearlayoutzoom.setScaleY(scale);

		return true;
	}
}



	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Both detectors see every touch that reaches the activity, and the result comes from the
		// gesture detector alone. Touches consumed by a child view, such as the switch's listener,
		// never reach this method.
		SGD.onTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }



}
