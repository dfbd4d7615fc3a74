/*
 * Shows a list of services, one row for each entry of the 'servicios' array in a JSON reply passed
 * in the 'response' intent extra, displayed through LazyAdapter. While alive, the activity
 * registers itself with callAlertBox and in MainActivity's static field, and onDestroy clears the
 * latter. Tapping a row copies that row's plate and id into MainActivity's static fields and opens
 * a callAlertBox dialog for the plate.
 */
package com.dorsaNo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servicios_activos extends Activity {

	ListView list;
	LazyAdapter adapter;

	// Keys of each list item map

	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_THUMB_URL = "thumb_url";

	/**
	 * Row maps keyed by the KEY_ constants; a map's index here matches the position the click
	 * handler receives.
	 */
	ArrayList<HashMap<String, String>> serviciosList = new ArrayList<HashMap<String, String>>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		callAlertBox
				.setActivity(Servicios_activos.this);
		MainActivity.Servicios_activos=Servicios_activos.this;

		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and no click listener is set.
		if(bundle != null)
		{

			String response_ = bundle.getString("response");
			try {
				cargaLista(response_);

				// ListView Click event
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// cargaLista stored the title with a 'Placa: ' prefix, and it is stripped
						// off again here: 'Placa: ABC123' gives 'ABC123'.
						MainActivity.v_placa = serviciosList.get(position).get(KEY_TITLE).trim().replace("Placa: ", "");
						MainActivity.ids = serviciosList.get(position).get(KEY_ID);
						// The id must be integer text, or parseInt throws NumberFormatException.
						MainActivity.v_item_cancelado = Integer.parseInt( serviciosList.get(position).get(KEY_ID));
						callAlertBox.showMyAlertBoxWebDoble(MainActivity.v_placa, 17);
					}
				});


			} catch (JSONException e1) {

				e1.printStackTrace();
			}



		}
	}


	public void cargaLista(String response_) throws JSONException {

		JSONObject tsys_servicios = new JSONObject(response_);
		JSONArray tsys_servicios_array = tsys_servicios.getJSONArray( "servicios" );
		// Cleared first, so a reload replaces the rows instead of appending to them.
		serviciosList.clear();

		for (int i = 0; i < tsys_servicios_array.length(); i++) {

			JSONObject c = tsys_servicios_array
					.getJSONObject(i);

			HashMap<String, String> map = new HashMap<String, String>();


			map.put(KEY_ID, getString("id", c));

			map.put(KEY_TITLE, "Placa: "+getString("placa1", c));
			map.put(KEY_ARTIST, "Dist. "+ getString("distancia", c) +" Tiempo: "+getString("fecha_asignado", c) );
			// A 1-based row number, so the first entry gets '1'.
			map.put(KEY_DURATION, String.valueOf(i+1));
			map.put(KEY_THUMB_URL, "thumb_url");
			serviciosList.add(map);

		}

		list = (ListView) findViewById(R.id.list);

		// Getting adapter by passing the services list
		adapter = new LazyAdapter(this, serviciosList);
		list.setAdapter(adapter);
	}



	@Override
	protected void onDestroy() {

		super.onDestroy();
		MainActivity.Servicios_activos = null;
	}

	/**
	 * Throws JSONException when the key is missing, which aborts the whole list load in onCreate.
	 */
	private static String getString(String tagName, JSONObject jObj) throws JSONException {

		return jObj.getString(tagName);
	}

	void log(String text) {
		Log.w(this.getClass().getSimpleName(), "#########" + text + "#########");
	}

}
