/*
 * Runs an estimated taximeter in a dialog that cannot be cancelled. start() creates the Timer and
 * the task, plus a thread whose only job is to hand setup to the UI thread, where the
 * "|"-separated tariff string is parsed and the task is scheduled. Each tick adds the distance
 * since the last MainActivity position, turns distance and waiting time into units, prices them
 * and rewrites the dialog text. setActivity must be called first, because the dialog is built on
 * that static activity.
 */
package com.dorsaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class TemporizadorTaximetro extends Activity implements Runnable{

	private Thread t;
	AlertDialog.Builder ad;
	String v_transcurrido;
	NumberFormat format;
	double v_distancia = 0;
	double v_distanciaTotal = 0;
	double v_intervaloDistancia = 0;
	Double v_tLatitud=0.0;
	Double v_tLongitud=0.0;
	int minutos=0,segundos=0;
	int total=0;
	String min,seg;
	Timer myTimer;
	MyTimerTask myTask;
	private String result;
	AlertDialog alert;
	private String strCharacters;
	private static Activity activity;
	
	//Datos de tarifa recibidos en result
	int tpreciounidad, tmetrounidad, trecargonocturno, tespera, tminima;
	int tminimatermina;
	String tempieza;
	
	int v_intervaloTiempo=0;
	int countUnidades=0;
	int tespera2;
	
	public TemporizadorTaximetro(String taxiTarifa) 
	{
		result = taxiTarifa;
	}
	
	
	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		TemporizadorTaximetro.activity = activity;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public void start() 
	{
		myTask = new MyTimerTask();
		myTimer = new Timer();
		t = new Thread(this);
		t.start();
	}
	
	@Override
	public void run() 
	{
		runOnUiThread(new Runnable() 
		{ 
		public void run() 
		{
			ad = new AlertDialog.Builder(activity);
			ad.create();
		 	ad.setCancelable(false);
			// Cerrar is the only way to close the dialog, and it also stops the timer.
			ad.setNegativeButton("Cerrar",new DialogInterface.OnClickListener()  
		      { public void onClick(DialogInterface dialog, int which) 
		    	  { myTimer.cancel();} } );
			alert = ad.create();     
			alert.setMessage("Iniciando...");
			alert.show();
         // After the skipped first token come: price per unit, metres per unit, night surcharge,
         // waiting ticks per unit, minimum fare, starting units, and the unit count the minimum
         // covers. Fewer than eight tokens, or a non-integer, throws here.
         StringTokenizer temp1 = new StringTokenizer(result, "|");
         temp1.nextToken();
         tpreciounidad = Integer.parseInt(temp1.nextToken());
         tmetrounidad = Integer.parseInt(temp1.nextToken());
         trecargonocturno = Integer.parseInt(temp1.nextToken());
         tespera = Integer.parseInt(temp1.nextToken());
         tminima = Integer.parseInt(temp1.nextToken());
         tempieza = temp1.nextToken();
         tminimatermina = Integer.parseInt(temp1.nextToken());
         countUnidades = Integer.parseInt(tempieza);
         total = tminima;
         format = NumberFormat.getNumberInstance();
         // Scheduling comes last, so the task never sees the tariff, format or alert unset. The
         // first tick comes after 500 ms and then one every 1000 ms, so segundos counts seconds.
         myTimer.schedule(myTask, 500, 1000);
		}
		});
	}

	class MyTimerTask extends TimerTask 
	{
	  public void run() 
	  {
		// For example, 65 ticks give minutos 1, segundos 5 and "Tiempo: 01:05".
		segundos++;
		if (segundos>=60) {minutos++;segundos=0;}
		if (segundos<10) seg="0"+segundos;
		else seg=segundos+"";
		if (minutos<10) min="0"+minutos;
		else min=minutos+"";
		
		v_transcurrido="Tiempo: "+min+":"+seg;
		
		// The first tick adds no distance, because the previous position starts at 0.0 and is only
		// set below.
		if (v_tLongitud != 0) v_distancia = distance(MainActivity.v_latitud,MainActivity.v_longitud,v_tLatitud,v_tLongitud);
   		v_tLatitud = MainActivity.v_latitud;
   		v_tLongitud = MainActivity.v_longitud;
   		v_distanciaTotal += v_distancia;
   		v_intervaloDistancia += v_distancia;
   		
   		// Si la persona permanece quieta por el tiempo de espera
   		// se toma como unidad nueva
   	    v_intervaloTiempo++;
   	    
		// With 100 metres per unit, moves of 40, 40 and 30 m reach 110 on the third tick. That
		// adds one unit and restarts the interval at 0.
		if (v_intervaloDistancia>=tmetrounidad)
		{
			// Se completa una unidad por distancia recorrida
			countUnidades++;
			v_intervaloDistancia = 0;
		}
		 // The waiting count grows every tick and restarts once the current distance interval
		 // reaches 30 m. If it reaches tespera first, one unit is charged for the wait.
		 if (v_intervaloDistancia>=30) v_intervaloTiempo=0;
		if (v_intervaloTiempo>=tespera) {countUnidades++;v_intervaloTiempo=0;}
		
		
		// Example: with a minimum of 5000, 100 per unit and 30 units covered, 35 units give
		// 100*(35-30)+5000 = 5500, and any count under 30 gives 5000.
		if (countUnidades<tminimatermina) total = tminima;
		else total = (tpreciounidad*(countUnidades-tminimatermina))+tminima;
		
		strCharacters="Unidades: "+countUnidades+"\n";
		strCharacters+=v_transcurrido+ ", Distancia: "+((int) v_distanciaTotal)+" mts.";
		strCharacters+="\n\nRecargo Nocturno, Dominical y Festivo: $"+format.format(trecargonocturno)+".";
		strCharacters+="\n\n*Las Unidades son estimaciones. Taxímetro de referencia.";
		// The text is built on the timer thread, and only setMessage runs on the UI thread.
		runOnUiThread(new Runnable() 
		{ 
		public void run() 
		{
			alert.setMessage(strCharacters);
		}
		}); 
	  }
	}
	
	/**
	 * Returns the distance in metres between two degree pairs using the haversine form, with
	 * radius 6371000. A 0.001° step in latitude is about 111 m.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
	    int R = 6371000; // metres
	    double _lat1 = lat1 * (Math.PI/180.0);
	    double _lat2 = lat2 * (Math.PI/180.0);
	    double _lon1 = lon1 * (Math.PI/180.0);
	    double _lon2 = lon2 * (Math.PI/180.0);
	    double a = Float11.pow(Math.sin((_lat2-_lat1)/2), 2) + 
                Math.cos(_lat1)*Math.cos(_lat2)*Float11.pow(Math.sin((_lon2-_lon1)/2), 2);
	    double c = 2*Float11.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    return R * c;		
	}
}
