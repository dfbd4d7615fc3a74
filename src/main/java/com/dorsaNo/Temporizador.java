/*
 * Polls the server every 5 seconds on a worker thread for the state of one taxi service and
 * mirrors that state in the UI. The constructor records the service id and the "SOLICITADO" state
 * in shared preferences and bumps MainActivity.v_instancias. start() then runs run() on a new
 * thread, whose loop posts the id and branches on the trimmed reply. Every map and view change is
 * handed to runOnUiThread or to a Handler on the main looper, and marcador keeps the taxi marker
 * between polls. When the loop ends, the instance count is decremented again.
 */
package com.dorsaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Temporizador extends Activity implements Runnable,MapboxMap.OnMarkerClickListener{

		/**
		 * Loop flag for run(). It is cleared when the service ends or when the id is "1|x".
		 */
		private boolean consulta = true; 
		String respuesta;
		private Thread t;
		private MarkerView marcador = null;
		int tiempo_de_espera=3;
		AlertDialog alert;
		boolean ontick=false;
		boolean v_buscando=false;
		CountDownTimer count_espera=null;
		int contador_tiempo_espera = 0;
		int temporizador_espera = 15;
		AlertDialog.Builder esperar;
		String _servicio;
		
		private MapboxMap _myMap;
		
		/**
		 * Must run before start(). The increment is taken under the MainActivity.class lock, as is
		 * the decrement at the end of run(), so v_instancias counts pollers that have been built
		 * and have not finished. Storing SERVICIO_ESTADO here gives the prefs read in the "2|x"
		 * branch a value.
		 */
		public Temporizador(String idservicio, MapboxMap mapboxMap) 
		{
			MainActivity.ids = idservicio;
			synchronized (MainActivity.class) { MainActivity.v_instancias++; }
			MainActivity.prefs.edit().putString("SERVICIO_ID", idservicio).apply();
			MainActivity.prefs.edit().putString("SERVICIO_ESTADO", "SOLICITADO").apply();
			log("ID DE SERVICIO: " + idservicio);
			_servicio = idservicio; 
			_myMap = mapboxMap;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// callAlertBox builds every dialog on whichever activity set it last, so this points
			// it back at this one each time it resumes.
			callAlertBox.setActivity(this);
		}
		
		/**
		 * Each call starts another thread on run(), so two calls give two loops sharing the same
		 * fields.
		 */
		public void start() 
		{
				t = new Thread(this);
				t.start();
		}
		
		@Override
		public void run() 
		{
			TextView txt1 = new TextView(MainActivity.mContext);
			ScrollView scrollView = new ScrollView(MainActivity.mContext);
			txt1.setPadding(30, 5, 20, 10);
			txt1.setBackgroundColor(Color.WHITE);
			txt1.setTextColor(Color.BLACK);
			txt1.setTextSize(18);
			scrollView.addView(txt1);
			// Loops until the server reports the service finished or the id is "1|x". An
			// IOException, a reply without the expected fields, or an interrupt only prints the
			// trace and retries after the same 5 second sleep.
			while(consulta)
			{
				try 
				{					
					// Si hay servicio activo
					if (! _servicio.equals("1|x")) 
					{
						// Creamos lista de datos a enviar al servidor
					List<NameValuePair> nameValuePairs = 
								new ArrayList<NameValuePair>(3);					
					// The form body is oculto=2, the company and the service id. It is sent on
					// every pass with a new client, which is shut down once the body is read.
					nameValuePairs.add(new BasicNameValuePair("oculto", "2"));
					nameValuePairs.add(
							new BasicNameValuePair("empresa", MainActivity.v_empresa));	
					nameValuePairs.add(
							new BasicNameValuePair("idsrv", _servicio));
					MainActivity.ids = _servicio;
					HttpClient httpclient = 
										new DefaultHttpClient(); // Creamos el cliente para conectar al Servidor						
		            HttpPost httppost = new HttpPost(MainActivity.v_url); // creamos la peticion
					httppost.setEntity(new UrlEncodedFormEntity(
															nameValuePairs)); // Agregamos los datos para enviar
					HttpResponse response = 
							httpclient.execute(httppost);	// El httppost se queda a la espera
					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent()));					    	
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// Lines are joined without separators, so a multi-line reply is compared as
					// one string after trim().
					while ((line = in.readLine()) != null) 
					{
					    sb.append(line);
					}
					in.close();
					httpclient.getConnectionManager().shutdown();
					respuesta = sb.toString().trim();
					// An exact "2|z" ends the service. Timers and globals are reset, both buttons
					// are hidden and consulta is cleared, so the loop exits after this pass's
					// sleep. Marker removal and the closing message run later on the main thread.
					if(respuesta.equals("2|z"))
					{// Servicio finalizado, Limpiamos los datos y el marcador
						if (count_espera != null)
							count_espera.cancel();
						contador_tiempo_espera = 0;
						ontick=false;
						MainActivity.TaxiDatos="";
						MainActivity.ids="";
						runOnUiThread(new Runnable() 
						{ public void run() 
						{ MainActivity.btnLlega.setVisibility(View.GONE);
							MainActivity.btnConductor.setVisibility(View.GONE);}}); 
						consulta = false; 
						
						Handler mainHandler = new Handler(Looper.getMainLooper());

						mainHandler.post(new Runnable()
						{
						    @Override
						    public void run()
						    {
								if (marcador != null) {
									marcador.remove();
									marcador = null;
								}
								MaincallAlertBox.showMyAlertBoxOK("Estimado Usuario, Gracias por Preferirnos y Confiar en Nosotros.");
						    }
						});
						// Si hay una alerta se cierra
						if (alert != null) alert.dismiss();
						if (count_espera != null) count_espera.cancel();
					} 
					else if(respuesta.equals("2|x"))
					{// Aun buscando taxi
						v_buscando=true;
						// A stored "ASIGNADO" means a taxi had been shown. The state becomes
						// "RECHAZADO" and the marker is removed and nulled, so a later assignment
						// creates a fresh one.
						if (MainActivity.prefs.getString("SERVICIO_ESTADO", null).equals("ASIGNADO"))
						{// El servicio asignado fue rechazado, se quita el marcador
							MainActivity.prefs.edit().putString("SERVICIO_ESTADO", "RECHAZADO").apply();
							Handler mainHandler = new Handler(Looper.getMainLooper());

							mainHandler.post(new Runnable()
							{
							    @Override
							    public void run()
							    {
									if (marcador != null) {
										marcador.remove();
										marcador = null;
									}
							    }
							});
						}
						// Each poll moves the label one step, from Buscando through three dots and
						// back to Buscando. Any other text is left as it is.
						runOnUiThread(new Runnable() 
						{ public void run() 
						{
							if (marcador != null) marcador.remove();
							// The searching button is shown only when this is the sole poller
							// counted.
							if (MainActivity.v_instancias == 1)
							{
								MainActivity.btnLlega.setVisibility(View.VISIBLE);
								MainActivity.btnConductor.setVisibility(View.GONE);
							}
							// Animacion del texto de busqueda
							if (MainActivity.btnLlega.getText().toString().equals("Buscando")) MainActivity.btnLlega.setText("Buscando.");
							else if (MainActivity.btnLlega.getText().toString().equals("Buscando.")) MainActivity.btnLlega.setText("Buscando..");
							else if (MainActivity.btnLlega.getText().toString().equals("Buscando..")) MainActivity.btnLlega.setText("Buscando...");
							else if (MainActivity.btnLlega.getText().toString().equals("Buscando...")) MainActivity.btnLlega.setText("Buscando");
						}
						});
					}
					else if(! respuesta.equals("")) 
					{ 
						// Servicio asignado a un taxi
						if (alert != null) alert.dismiss();
						// Any other non-empty reply is treated as an assignment. An empty reply
						// matches no branch, and the loop just sleeps and polls again.
						if (count_espera != null) count_espera.cancel();
						contador_tiempo_espera = 0;
						ontick=false;
						v_buscando=false;
						MainActivity.prefs.edit().putString("SERVICIO_ESTADO", "ASIGNADO").apply();
						runOnUiThread(new Runnable() 
						{ public void run() 
						{ MainActivity.btnLlega.setVisibility(View.GONE);MainActivity.btnConductor.setVisibility(View.VISIBLE);}
						});
						
						// Obtenemos los datos del taxi enviados por el servidor
						final StringTokenizer temp1 = new StringTokenizer(respuesta,"|");
						// Split on "|": token 0 is skipped, token 1 holds "lat,lon", token 2 the
						// placa and token 3 the taxi data. For example, "A|4.6,-74.1|ABC123|info"
						// gives latitude 4.6, longitude -74.1, placa ABC123 and TaxiDatos info. A
						// missing or non-numeric coordinate throws into the loop's catch.
						temp1.nextToken();
						StringTokenizer temp = new StringTokenizer(temp1.nextToken(),",");
						final Double latitud = Double.parseDouble(temp.nextToken());
						final Double longitud = Double.parseDouble(temp.nextToken());
						final LatLng ll =new LatLng(latitud, longitud);
						
						Handler mainHandler = new Handler(Looper.getMainLooper());

						mainHandler.post(new Runnable()
						{
						    public void run()
						    {
								// This continues the same tokenizer on the main thread, after the
								// worker has taken tokens 0 and 1. A missing token here throws
								// outside the loop's catch.
								String placa = temp1.nextToken();
								MainActivity.v_placa = placa;
								// On the first assignment the code creates the marker, logs a
								// clave|placa|time|TaxiDatos| row using ahora() and opens the
								// plate dialog. Token 3 is read only here, so later polls just
								// move and retitle the marker.
								if (marcador == null)
								{ 
									Icon icon = MainActivity.iconFactory.fromDrawable(MainActivity.iconDrawable);
									MarkerViewOptions mopt = new MarkerViewOptions()
									.position(new com.mapbox.mapboxsdk.geometry.LatLng(ll.latitude, ll.longitude))
									.title("Placa: " + placa)
									.snippet("Soy Su Taxi! Clave: " + MainActivity.v_clave);
									marcador = _myMap.addMarker(mopt.icon(icon));
									MainActivity.TaxiDatos = temp1.nextToken();
									String hora = ahora();
									MainActivity.datasource.createRegistro(MainActivity.v_clave +"|"+ placa +"|"+ hora +"|"+ MainActivity.TaxiDatos +"|", "Servicio", -1);
									marcador.showInfoWindow(_myMap, MainActivity.mapView);
									MaincallAlertBox.showMyAlertBoxWebUnico(placa);
								}
								else
								{ 
									marcador.setPosition(new com.mapbox.mapboxsdk.geometry.LatLng(ll.latitude, ll.longitude));
									marcador.setTitle("Placa: " + placa);
									marcador.showInfoWindow(_myMap, MainActivity.mapView);
								}
						    }
						});
					}
				} 
				else {consulta = false;} 
					// Esperar 5 segundos
					Thread.sleep(5000);
				} catch (InterruptedException e) {e.printStackTrace();} catch (IOException | NoSuchElementException | NumberFormatException e) {e.printStackTrace(); try {Thread.sleep(5000);} catch (InterruptedException ie) {ie.printStackTrace();}}
			}
			MainActivity.ids = "";
			synchronized (MainActivity.class) { MainActivity.v_instancias--; }
		}
		
	    /**
	     * Builds "year-MM-DD H:MM:SS" in local time. Time.month is 0-based, so index 2 becomes
	     * "03", and day 7 becomes "07". %k pads the hour with a space, giving " 9:05:03".
	     */
	    public String ahora()
		{
	    	Time today = new Time( Time.getCurrentTimezone() );
	    	today.setToNow();
			String mes = "";
			if ((1 + today.month)<10) mes = "0"+ (1 + today.month);
			else mes = (1+today.month)+"";
			String dia = "";
			if (today.monthDay<10) dia = "0"+today.monthDay;
			else dia = today.monthDay+"";
			String Anio = today.year+"";
			String h = today.format("%k:%M:%S");
			return (Anio+"-"+mes+"-"+dia+" "+h);
		}

	    @Override
	    public boolean onMarkerClick(Marker marker) 
	    {
		// Reads the title's first space-separated word. "Placa:", the form used for this class's
		// own marker, only stores the plate. "Placa" also opens the dialog with oculto 16. A title
		// without a second word throws NoSuchElementException, and returning false leaves the
		// click unconsumed.
		StringTokenizer tempx = new StringTokenizer(marker.getTitle(), " ");
		String valor = tempx.nextToken();
		if (valor.equals("Placa:"))
		{
			MainActivity.v_placa = tempx.nextToken();
		}
		else if (valor.equals("Placa"))
		{
			MainActivity.v_placa = tempx.nextToken();
			callAlertBox.showMyAlertBoxWebDoble(MainActivity.v_placa, 16);
		}
		return false;
	    }

		void log(String msg) { Log.w(getClass().getSimpleName(), "#########" + msg 
				+ "#########"); }
		
}
