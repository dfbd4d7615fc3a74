/*
 * Splash screen that, after a two-second timer, checks Google Play services, opens the local
 * settings database and obtains runtime permissions. It then either looks the user up on the
 * server or goes straight to the location check. The lookup in MyAsyncTask runs on a background
 * thread and posts the first email-shaped device account. A client with a name is saved locally
 * and leads to activarGPS, and anything else opens Registro. activarGPS requires an enabled
 * location provider before onLocationChanged closes the database and starts MainActivity.
 */
package com.dorsaNo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Request code for the first permission batch; onRequestPermissionsResult switches on these
     * codes.
     */
    private static final int REQUEST_READ_PHONE_STATE = 0;
    private static final int PERMISSIONS_LOCATION = 1;
    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    private static final int ACTIVAR_GPS = 2;

    String v_url = "";

    Context mContext;

    /**
     * Static and assigned in splash_finish; Registro also writes to it after being started from
     * here.
     */
    public static DBDataSource datasource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);


        isTaskRoot();


        mContext = this;
        v_url = getResources().getString( R.string.url2 );
        // onFinish fires once after 2000 ms; the 1000 ms ticks do nothing.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                splash_finish();
            }
        }.start();
    }

    void splash_finish() {

        int val = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // 0 is the success result of the Play services check. Any other result opens the store
        // page for Google Play services, and the splash stays open.
        if (val == 0) {

            datasource = new DBDataSource(this);
            datasource.open();

            // Compared with the empty string below to choose between the server lookup and the
            // location check.
            String registrado = datasource.getConfiguracion("registrado");
            log("registrado: " + registrado);


            // Only READ_PHONE_STATE is tested here. When it is missing, the whole batch, location
            // included, is requested under one code, and the answer arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(SplashActivity.this,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {



                // No explanation needed, we can request the permission.


                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE

                                , Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.GET_ACCOUNTS
                                , Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_READ_PHONE_STATE);


            } else {


                if (ContextCompat.checkSelfPermission(SplashActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(SplashActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_LOCATION);
                } else {

                    // The stored value is used only on this branch, reached when every permission
                    // was already granted; after a permission prompt the lookup always runs.
                    if (registrado.equals("")) {

                        new MyAsyncTask().execute("");


                    } else {
                        activarGPS();
                    }
                }
            }
        } else {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
            // error: google play services no disponible
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {

        // Only grantResults[0] is checked, which is READ_PHONE_STATE for the first batch and
        // ACCESS_FINE_LOCATION for the second. On refusal nothing further happens and the splash
        // stays on screen.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Fine location can still be missing if it was refused within the batch, so it
                    // is asked for again on its own.
                    if (ContextCompat.checkSelfPermission(SplashActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(SplashActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSIONS_LOCATION);
                    } else {

                        new MyAsyncTask().execute("");

                    }


                } else {
                    return;
                }

            }

            break;

            case PERMISSIONS_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new MyAsyncTask().execute("");


                } else {

                    return;
                }

            default:

        }

    }


    public void onLocationChanged() {
        // Closes the database opened in splash_finish, then replaces the splash with MainActivity;
        // activarGPS calls this once a location provider is enabled.
        datasource.close();
        Intent i = new Intent(mContext, MainActivity.class);
        startActivity(i);
        finish();

    }


    private void activarGPS() {


        // Reads the comma-separated list of enabled location providers from secure settings; this
        // is the only location check made here.
        String provider = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // An empty provider list means location is off; the user can open settings or quit. After
        // choosing SI, the check runs again when the user comes back from the settings.
        if (provider.equals("")) {// no location provider enabled

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final String message = "Para detectar su ubicación, Desea Activar el GPS?";

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), ACTIVAR_GPS);

                        }


                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                            // NO closes the database and ends the splash without opening
                            // MainActivity.
                            datasource.close();
                            finish();

                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();

        } else {
            onLocationChanged();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVAR_GPS) activarGPS();
    }


    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Does blocking network I/O, so it is called from MyAsyncTask's background thread. It sends
     * the company code, the first device account whose name matches the email pattern (or an empty
     * email when none does) and the OS name as form fields. It returns the whole reply body,
     * trimmed.
     */
    public String postData() throws IOException {
        String email = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
        // Stops at the first match, so with several email accounts only the first one listed is
        // sent.
        for (Account account : AccountManager.get(this).getAccounts()) {
            if (emailPattern.matcher(account.name).matches() && !account.name.equals("")) {
                email = account.name;
                log(email);
                break;
            }
        }

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getResources().getString(R.string.url_sci) + "revisa_ingreso_usuarioapp");
        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("ca_empresa", getResources().getString(R.string.empresa)));
        nameValuePairs.add(new BasicNameValuePair("ca_email", email));

        nameValuePairs.add(new BasicNameValuePair("ca_os", "ANDROID"));




        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


        // Execute HTTP Post Request

        HttpResponse response = httpclient.execute(httppost);
        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        StringBuffer buffer = new StringBuffer("");

        // Lines are concatenated with their line breaks dropped before the result is trimmed.
        for (String line = rd.readLine(); line != null; line = rd.readLine()) {
            buffer.append(line);
        }
        rd.close();
        httpclient.getConnectionManager().shutdown();

        String result = buffer.toString().trim();


        log("postData " + result);

        return result;
    }

    /**
     * Runs the account lookup off the UI thread. The progress and result types are unused, so
     * doInBackground returns null and the callbacks are empty.
     */
    private class MyAsyncTask extends AsyncTask<String, Integer, Double> {
        @Override
        protected Double doInBackground(String... params) {
            String return_message = "null";
            try {
                return_message = postData();

                log(return_message);

                JSONObject respuesta_ = new JSONObject(return_message);
                // Throws JSONException when the reply is not a JSON object or has no 'comando',
                // and that leads to reintentar.
                String c_idComando = respuesta_.getString("comando");

                // Only a command of 72 reads the client list; any other value opens Registro.
                if (c_idComando.equals("72")) {

                    // isNull(0) is true both for an empty array and for a JSON null first entry,
                    // so either case opens Registro.
                    JSONArray clientes_array = respuesta_.getJSONArray("cliente_tc");
                    //si no hay cliente con ese email
                    if (clientes_array.isNull(0)) {

                        Intent i = new Intent(mContext,
                                Registro.class);
                        startActivity(i);
                        finish();

                    } else {
                        JSONObject c = clientes_array.getJSONObject(0);
                        log("cont_nombres: "+getString("cont_nombres", c));
                        // getString returns a JSON null name as the text 'null', which counts as
                        // unregistered and opens Registro.
                        if (!"null".equals(getString("cont_nombres", c))) {

                            // Saving cont_id under 'registrado' lets the next splash skip the
                            // lookup when all permissions are already granted.
                            datasource.createConfiguracion("registrado", getString("cont_id", c));

                            datasource.createConfiguracion("ca_nombre", getString("cont_nombres", c));
                            datasource.createConfiguracion("ca_celular", getString("cont_celular", c));


                            // the GPS dialog must be shown from the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activarGPS();
                                }
                            });

                        } else {

                            Intent i = new Intent(mContext,
                                    Registro.class);
                            startActivity(i);
                            finish();
                        }

                    }

                } else {

                    Intent i = new Intent(mContext,
                            Registro.class);
                    startActivity(i);
                    finish();
                }


            } catch (IOException e1) {
                e1.printStackTrace();
                // Network and parse errors both end in the retry dialog, after which the task
                // returns null.
                reintentar();
            } catch (JSONException e) {
                e.printStackTrace();
                reintentar();
            }


            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Double result) {


        }
    }


    /** The lookup failed (no network, or a reply that isn't the expected JSON): the user is told and can try again. */
    void reintentar() {
        // Called from doInBackground, so the dialog is posted to the UI thread. Reintentar starts
        // a new task because a finished AsyncTask cannot be executed again, and the dialog has no
        // other button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setMessage("Error en el envío")
                        .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                new MyAsyncTask().execute("");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * A missing key throws JSONException, which doInBackground catches.
     */
    private static String getString(String tagName, JSONObject jObj) throws JSONException {
        return jObj.getString(tagName);
    }

    void log(String text) {
        Log.w(this.getClass().getSimpleName(), "#########" + text + "#########");
    }


}
