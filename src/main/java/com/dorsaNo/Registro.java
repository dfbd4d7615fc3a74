/*
 * Collects a name, email and phone number, checks them in a fixed order, and posts them to a
 * registration endpoint through Volley, together with a random per-launch identifier and the
 * company string resource. signUp is the button handler and fills the static v_ fields that
 * registrar then reads, so it must run first. configurar_unidad splits the server reply on '|'.
 * When the first token is 72, it stores the second token as the 'registrado' setting through
 * SplashActivity's data source and hands control back to SplashActivity. A request error
 * re-enables the button and shows an alert.
 */
package com.dorsaNo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Registro extends AppCompatActivity{

    /**
     * These are static, so the last submitted values outlive this activity instance; signUp
     * overwrites them on every tap.
     */
    public static String v_celular ="" , v_correo ="", v_nombres = "";
    /**
     * onCreate replaces this with a fresh random UUID string, so each opening of this screen sends
     * a different ca_imei value.
     */
    public static String v_imei = "0";
    public static String v_packageName = "";
    /**
     * Opened in onCreate and closed in onDestroy; configurar_unidad writes through
     * SplashActivity.datasource instead of this one.
     */
    public static DBDataSource datasource;

    EditText input_email, input_name, input_phone;

    Context mContext;

    CheckBox cb_tof, cb_tof_correo;
    TextView tv_tof;

    Button account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registro);


        account = (Button) findViewById(R.id.btn_signup);

        input_name = (EditText) findViewById(R.id.input_name);
        input_email = (EditText) findViewById(R.id.input_email);
        input_phone = (EditText) findViewById(R.id.input_phone);

       cb_tof = (CheckBox) findViewById(R.id.cb_tof);
       cb_tof_correo = (CheckBox) findViewById(R.id.cb_tof_correo);
       tv_tof = (TextView) findViewById(R.id.tv_tof);

        mContext = this;

        v_packageName = this.getPackageName();

        log("packageName "+v_packageName);

        input_name.requestFocusFromTouch();

        v_imei = (UUID.randomUUID()).toString();

        datasource = new DBDataSource(this);
        datasource.open();

        tv_tof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The company string resource is appended as the code query parameter of the
                // privacy policy page, which opens in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.policy-site.example/politica_privacidad.php?code="+getResources().getString(R.string.empresa)+"")));
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        datasource.close();
    }



    /**
     * Click handler bound from the layout. The checks run in a fixed order and only the first
     * failing one is shown: an empty name with a bad email reports 'Campos Incompletos'. registrar
     * runs only when all checks pass.
     */
    public void signUp(View v) {



            v_correo = input_email.getText().toString();
            v_nombres = input_name.getText().toString();
            v_celular = input_phone.getText().toString();

            if (v_correo.length() == 0 || v_nombres.length() == 0 || v_celular.length() == 0) {


                showMyAlertBox("Campos Incompletos");
            } else if (!isValidEmail(v_correo)) {

                showMyAlertBox( "Email incorrecto");
            } else if (v_celular.length() < 10) {


                // This code checks only the length: '300123456' (9 characters) fails and
                // '3001234567' (10) passes.
                showMyAlertBox("Número celular incorrecto");
            }else if (!cb_tof.isChecked()) {

                // Both check boxes must be ticked, and either one left unticked gives the same
                // message.
                showMyAlertBox("Términos y Condiciones sin aceptar");
            }else if (!cb_tof_correo.isChecked()) {


                showMyAlertBox("Términos y Condiciones sin aceptar");
            }else{
                registrar();
            }


    }


    boolean isValidEmail(CharSequence target) {
        // Returns false for null or for anything the platform email pattern does not match as a
        // whole string; a match on only part of the text is not enough.
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    void showMyAlertBox(String msg) {
        // Built on mContext, which onCreate sets, so this must not be called before onCreate. The
        // box is not cancelable, so OK is the only way to close it; its listener does nothing
        // beyond the default dismissal.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setCancelable(false);
        alertbox.setMessage(msg);
        alertbox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertbox.show();
    }



    private void registrar(){
        // The button is disabled before the request and is re-enabled only when the request fails,
        // so a rejected request leaves it disabled.
        account.setEnabled(false);
        account.setText("REGISTRANDO...");

        // These form field names are sent to the endpoint, with values taken from the static
        // fields that signUp filled.
        Map<String, String> postParam= new HashMap<String, String>();

        postParam.put("ca_imei", v_imei);
        postParam.put("ca_email", v_correo);
        postParam.put("ca_nombre", v_nombres);
        postParam.put("ca_celular", v_celular);
        postParam.put("ca_empresa", getResources().getString(R.string.empresa));
        postParam.put("ca_os", "android");

        http_request("https://www.registro-host.example/taxis/registro/ingreso_usuarioapp/",postParam);
    }


    private static void log(String text) {
        Log.d(Registro.class.getSimpleName(), "######" + text + "######");
    }

    void configurar_unidad(String response_) {

        // A '|' is appended so the last field is also returned: '72|15' becomes '72|15|', which
        // splits into ['72', '15'].
        String[] arr = splitTotokens(response_ + "|", "|");


        // Only a first token of 72 counts as success; any other reply leaves the screen as it is.
        if (arr[0].trim().equals("72")) {

            // Writes through SplashActivity's static data source, the one SplashActivity opened
            // before starting this screen; SplashActivity reads this key to choose its next step.
            SplashActivity.datasource.createConfiguracion("registrado", arr[1].trim());


            // Restarting SplashActivity and finishing this one sends the user back through the
            // splash flow, now with the stored setting.
            Intent i = new Intent(mContext, SplashActivity.class);
            startActivity(i);
            this.finish();
        }
    }


    void http_request(String url, final Map<String, String> parametros_post) {


        log("http_request "+url);
        // A new request queue is made for each call, and stopped once the reply or error is in.
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        queue.stop();
                        log("http_request Response "+ response);
                        configurar_unidad(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        queue.stop();
                        log("http_request tipo onErrorResponse " + error.toString());
                        account.setEnabled(true);
                        account.setText("Registrarse");
                        showMyAlertBox("Error en el envío");


                    }



                }
        ) {
            // Volley calls this to build the form-encoded body, so the map passed in becomes the
            // POST fields.
            @Override
            protected Map<String, String> getParams() {
                return parametros_post;
            }


        };


        // Each attempt waits up to 50000 ms and uses Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);


    }




    /**
     * First counts the delimiters to size the array, then cuts off each piece that ends at a
     * delimiter. Text after the last delimiter is dropped, so 'a|b' gives ['a'] and 'a||' gives
     * ['a', '']; that is why callers append a trailing delimiter. Input with no delimiter gives an
     * empty array.
     */
    public static String[] splitTotokens(String commandString, String delimeter) {
        String[] parsedArray = new String[]{};
        Integer count = 0;
        String tempString = commandString;

        while (tempString.contains(delimeter)) {
            tempString = tempString.substring(tempString.indexOf(delimeter) + delimeter.length());
            count += 1;
        }
        parsedArray = new String[count];
        count = 0;
        while (commandString.contains(delimeter)) {
            parsedArray[count] = commandString.substring(0, commandString.indexOf(delimeter));
            commandString = commandString.substring(commandString.indexOf(delimeter) + delimeter.length());
            count += 1;
        }
        return parsedArray;
    }




}
