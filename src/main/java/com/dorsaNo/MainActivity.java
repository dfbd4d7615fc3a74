/*
 * Runs the main screen and publishes its widgets, database, map and request settings as public
 * static fields, so other screens and the pollers read and change them directly. onCreate sets
 * these up in order: preferences and resource strings, then the database and the stored user id,
 * then the views and their listeners, then the map, which arrives asynchronously. GPS updates keep
 * v_latitud and v_longitud current. Every POST goes through http_request on a one-off Volley
 * queue. pedir2 sends a taxi request and hands the reply to a Temporizador. onResume sends a
 * pending cancellation, and the menu loads the history strings before opening their screens.
 */
package com.dorsaNo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The main screen: the map, the address field and the taxi buttons. Its static fields are the
 * state that the other screens and the service poller share.
 */
public class MainActivity extends Activity implements LocationListener {

    public static Context mContext;
    public static SharedPreferences prefs;
    public static DBDataSource datasource;
    /**
     * v_1clienteappid holds the stored "registrado" id, or "" when the user has none.
     */
    public static String v_empresa = "", v_url = "", v_1clienteappid = "";
    /**
     * v_indicacion starts as "0", and pedir2 stores it with every address. v_clave is replaced by
     * each request.
     */
    public static String ids = "", TaxiDatos = "", v_placa = "", v_clave = "", v_indicacion = "0";
    public static String direcciones = "", servicios = "";
    public static int v_instancias = 0, v_item_cancelado = 0;
    /**
     * Both stay 0 until the first GPS fix, so a request sent earlier carries 0.0 coordinates.
     */
    public static double v_latitud = 0, v_longitud = 0;
    /**
     * cancelado is set outside this class, and onResume consumes it.
     */
    public static boolean escogido = false, cancelado = false;
    public static EditText txtDireccion;
    public static Button btnLlega, btnConductor;
    public static MapView mapView;
    public static MapboxMap mapboxMap;
    public static IconFactory iconFactory;
    public static Drawable iconDrawable;
    /**
     * This field has the same name as the class, so the menu's intent has to spell out
     * com.dorsaNo.Servicios_activos to reach the class.
     */
    public static Servicios_activos Servicios_activos;

    /**
     * Each id is also the item's order in the menu.
     */
    static final int MENU_PERFIL = 1, MENU_DIRECCIONES = 2, MENU_SERVICIOS = 3, MENU_TAXIMETRO = 4, MENU_ACTIVOS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These statics point at this activity. Each new MainActivity overwrites them.
        mContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        v_empresa = getResources().getString(R.string.empresa);
        v_url = getResources().getString(R.string.url2);

        datasource = new DBDataSource(this);
        datasource.open();
        // The value is read once here; a later change in configuracion is not seen until the
        // activity is created again.
        v_1clienteappid = datasource.getConfiguracion("registrado");

        iconFactory = IconFactory.getInstance(this);
        iconDrawable = getResources().getDrawable(R.drawable.taxi);

        txtDireccion = (EditText) findViewById(R.id.txtDireccion);
        btnLlega = (Button) findViewById(R.id.btnLlega);
        btnConductor = (Button) findViewById(R.id.btnConductor);
        findViewById(R.id.btnPedir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pedir2(MainActivity.this);
            }
        });
        btnConductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaincallAlertBox.showMyAlertBoxWeb(v_placa);
            }
        });
        mapView = (MapView) findViewById(R.id.mapView);
        // mapboxMap stays null until this callback runs. pedir2's reply handler uses it.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                mapboxMap = map;
            }
        });

        // SplashActivity asked for the location permission before opening this screen.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 deliver every fix to onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both dialog helpers are pointed at the resumed activity, so their dialogs attach to the
        // visible screen.
        MaincallAlertBox.setActivity(this);
        callAlertBox.setActivity(this);
        // Set by the "Cancelar Servicio" button of Servicios_activos, which closes that screen.
        if (cancelado) {
            // The flag is cleared before the request, so each cancellation is sent only once, even
            // if the activity resumes again.
            cancelado = false;
            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("empresa", v_empresa);
            postParam.put("ca_id", v_1clienteappid);
            postParam.put("idsrv", String.valueOf(v_item_cancelado));
            http_request(this, getResources().getString(R.string.url_sci) + "cancela_servicio", postParam, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The server's reply text becomes the dialog message, for example "Servicio
                    // 4821 cancelado".
                    MaincallAlertBox.showMyAlertBoxOK(response);
                }
            });
        }
    }

    /**
     * Asks for a taxi from static state only, since callAlertBox calls it on a new MainActivity.
     * The reply, a service id or "1|x" for none, goes to a new Temporizador that follows it.
     */
    public void pedir2(Activity activity) {
        String direccion = txtDireccion.getText().toString();
        // 1000 + nextInt(9000) gives a four-digit number from 1000 to 9999, drawn anew for each
        // request.
        v_clave = String.valueOf(1000 + new Random().nextInt(9000));
        // The address is stored as "direccion|indicacion|", for example "Calle 26 # 13-19|0|",
        // with estado 0. An empty address is sent but not recorded.
        if (!direccion.isEmpty()) datasource.createRegistro(direccion + "|" + v_indicacion + "|", "Direccion", 0);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("oculto", "1");
        postParam.put("empresa", v_empresa);
        postParam.put("ca_id", v_1clienteappid);
        postParam.put("direccion", direccion);
        postParam.put("indicacion", v_indicacion);
        postParam.put("placa", v_placa);
        postParam.put("latitud", String.valueOf(v_latitud));
        postParam.put("longitud", String.valueOf(v_longitud));
        postParam.put("clave", v_clave);
        // The activity is used only as the Volley context; every parameter comes from static
        // fields.
        http_request(activity, v_url, postParam, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // trim removes surrounding whitespace, so the Temporizador receives a reply such
                // as "1|x" as the bare text.
                Temporizador temporizador = new Temporizador(response.trim(), mapboxMap);
                // Marker taps on the map go to the newest Temporizador, replacing the listener of
                // any earlier request.
                mapboxMap.setOnMarkerClickListener(temporizador);
                temporizador.start();
            }
        });
    }

    /**
     * Sends the map as form fields through getParams and passes the reply text to the listener.
     * Any failure shows the same "Error en el envío" dialog, and the listener is not called.
     */
    static void http_request(Context context, String url, final Map<String, String> parametros_post, Response.Listener<String> listener) {
        StringRequest postRequest = new StringRequest(StringRequest.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MaincallAlertBox.showMyAlertBoxOK("Error en el envío");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return parametros_post;
            }
        };
        // Each call makes a new queue, which newRequestQueue starts. The finished-listener stops
        // it after this one request, whether it succeeded or failed.
        final RequestQueue cola = Volley.newRequestQueue(context);
        cola.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                cola.stop();
            }
        });
        cola.add(postRequest);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the previous one, and pedir2 reads whatever was stored last.
        v_latitud = location.getLatitude();
        v_longitud = location.getLongitude();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PERFIL, MENU_PERFIL, "Perfil");
        menu.add(Menu.NONE, MENU_DIRECCIONES, MENU_DIRECCIONES, "Histórico de Direcciones");
        menu.add(Menu.NONE, MENU_SERVICIOS, MENU_SERVICIOS, "Histórico de Servicios");
        menu.add(Menu.NONE, MENU_TAXIMETRO, MENU_TAXIMETRO, "Taxímetro");
        menu.add(Menu.NONE, MENU_ACTIVOS, MENU_ACTIVOS, "Servicios Activos");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_PERFIL:
                startActivity(new Intent(this, Perfil.class));
                return true;
            case MENU_DIRECCIONES:
                // The screen reads the static string, so it has to be loaded before startActivity.
                direcciones = datasource.getAllRegs("Direccion");
                startActivity(new Intent(this, HistoricoDirecciones.class));
                return true;
            case MENU_SERVICIOS:
                servicios = datasource.getAllRegs("Servicio");
                startActivity(new Intent(this, HistoricoServicios.class));
                return true;
            case MENU_TAXIMETRO:
                TemporizadorTaximetro.setActivity(this);
                // A new taximeter starts on every selection from the tarifa resource string.
                new TemporizadorTaximetro(getResources().getString(R.string.tarifa)).start();
                return true;
            case MENU_ACTIVOS:
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("empresa", v_empresa);
                postParam.put("ca_id", v_1clienteappid);
                http_request(this, getResources().getString(R.string.url_sci) + "servicios_activos", postParam, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The whole reply travels to the active-services screen as the "response"
                        // extra.
                        startActivity(new Intent(MainActivity.this, com.dorsaNo.Servicios_activos.class).putExtra("response", response));
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
