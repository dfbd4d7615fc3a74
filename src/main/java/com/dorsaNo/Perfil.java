/*
 * Preference screen for the user's profile (name, email, phone), kept in the default
 * SharedPreferences and synced with a backend over Volley. onCreate registers this screen as a
 * change listener and then calls get_perfil, which shows the wait dialog, POSTs empresa and the
 * client id, and writes the first object of the reply's perfil array into the three preference
 * keys. Every later preference change calls modifica_perfil, which POSTs the stored values back.
 * The static wait dialog is shared between espere and termine, and each reply to either request
 * dismisses it.
 */
package com.dorsaNo;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Perfil extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

 /**
  * Static so that the static termine can reach it; it holds the last dialog espere opened and is
  * cleared in onDestroy.
  */
 static ProgressDialog espere;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Perfil");
		addPreferencesFromResource(R.layout.perfil);

		// Registered before get_perfil runs, so the values get_perfil stores fire
		// onSharedPreferenceChanged once per key whose value changed, and each call sends
		// modifica_perfil.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);

		callAlertBox.setActivity(this);
		get_perfil();
	}

	 @Override
	 public void onConfigurationChanged(final Configuration newConfig) {
	 super.onConfigurationChanged(newConfig);

	 }

	

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen in any way ends it, so onDestroy soon follows and unregisters the
		// listener.
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes after the screen is gone neither closes a dialog whose window is gone
		// nor sends the profile back from this screen.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		termine();
		espere = null;
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		modifica_perfil();

	}


	private void get_perfil() {
		  espere();
		  final String empresa = getResources().getString(R.string.empresa);

		  // A new queue is made for each request; stopping it in both callbacks ends its
		  // dispatcher threads once the single reply is in.
		  final RequestQueue queue = Volley.newRequestQueue(this);
   		  StringRequest postString = new StringRequest(Request.Method.POST,"https://www.backend.example/pagosApp/App_usuario/get_perfil",
				  new Response.Listener<String>() {
					  @Override
					  public void onResponse(String response) {
						termine();
						queue.stop();
						  log("get_perfil Response "+response);

						  try {
							  JSONObject obj = new JSONObject(response);

							  JSONArray perfil_array = obj.getJSONArray("perfil");
							  // Only the first profile object is read; an empty array, a missing
							  // key or malformed JSON throws JSONException and shows the error
							  // dialog.
							  JSONObject perfil = perfil_array.getJSONObject(0);

							  log("ca_nombre: " +getString("ca_nombre", perfil));
                            String v_nombre=getString("ca_nombre", perfil);
                            String v_email=getString("ca_email", perfil);
                            String v_celular=getString("ca_celular", perfil);

                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Perfil.this).edit();
                            editor.putString("ca_nombre", v_nombre);
                            editor.putString("ca_email", v_email);
                            editor.putString("ca_celular", v_celular);

                            editor.apply();

						  } catch (final JSONException e) {
							  e.printStackTrace();
							  MaincallAlertBox.showMyAlertBoxOK("Error en el envío");
						  }
					  }
				  }, new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
				  //This code is executed if there is an error.
				  termine();
				  queue.stop();
				  log("get_perfil Error.Response "+error.toString());
				  MaincallAlertBox.showMyAlertBoxOK("Error en el envío");
			  }
		  }
		  ) {
			  @Override
			  protected Map<String, String> getParams() {
				  Map<String, String> MyData = new HashMap<String, String>();
				  MyData.put("empresa", empresa);
				  MyData.put("ca_os", "ANDROID");
				  // The client id is read when Volley builds the request body, not when the
				  // request is created.
				  MyData.put("ca_id", MainActivity.v_1clienteappid);
				  return MyData;
			  }
		  };


		  int DEFAULT_TIME_MS=50000, DEFAULT_ATTEMPTS=1;
		  float BACKOFF_MULT=	1.0f;
		  // One retry with multiplier 1.0: the first attempt waits 50 000 ms and the retry 100 000
		  // ms, since Volley adds timeout × multiplier to the timeout before retrying.
		  RetryPolicy policy = new DefaultRetryPolicy(DEFAULT_TIME_MS, DEFAULT_ATTEMPTS, BACKOFF_MULT);
		  postString.setRetryPolicy(policy);
		  queue.add(postString);


	}



	private void modifica_perfil() {
		final String empresa = getResources().getString(R.string.empresa);

		final RequestQueue queue = Volley.newRequestQueue(this);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Perfil.this);
		StringRequest postString = new StringRequest(Request.Method.POST,"https://www.backend.example/pagosApp/App_usuario/modifica_perfil",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						termine();
						queue.stop();
						log("modifica_perfil Response "+response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//This code is executed if there is an error.
				termine();
				queue.stop();
				log("Error.Response "+error.toString());
				MaincallAlertBox.showMyAlertBoxOK("Error en el envío");
			}
		}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> MyData = new HashMap<String, String>();
				MyData.put("empresa", empresa);
				// Values are read when the body is built; a missing phone is sent as "0", a
				// missing name or email as an empty string.
				MyData.put("ca_nombre", pref.getString("ca_nombre", ""));
				MyData.put("ca_email", pref.getString("ca_email", ""));
				MyData.put("ca_celular", pref.getString("ca_celular", "0"));
				MyData.put("ca_id", MainActivity.v_1clienteappid);
				return MyData;
			}
		};


		int DEFAULT_TIME_MS=50000, DEFAULT_ATTEMPTS=1;
		float BACKOFF_MULT=	1.0f;
		RetryPolicy policy = new DefaultRetryPolicy(DEFAULT_TIME_MS, DEFAULT_ATTEMPTS, BACKOFF_MULT);
		postString.setRetryPolicy(policy);
		queue.add(postString);

	}


	void espere() {
		// Indeterminate dialog; termine dismisses it, and termine is called from each response and
		// error callback and from onDestroy.
		espere = ProgressDialog.show(this, "Enviando solicitud", "Un momento por favor...", true);
	}

	static void termine() {

		// The null check covers a reply that arrives before espere has run or after onDestroy has
		// cleared the field.
		if(espere!=null) {
			espere.dismiss();
		}
	}

	private static String getString(final String property, final JSONObject item)
			throws JSONException {
		// JSONObject.getString throws JSONException when the key is absent, and get_perfil's catch
		// turns that into the error dialog.
		return item.getString(property);
	}
	void log(final String msg) {
		Log.w(getClass().getSimpleName(), "#########" + msg + "#########");
	}

}
