/*
 * Shows dialogs on a single static activity set through setActivity. The three web variants post a
 * form body to MainActivity.v_url into a WebView inside an AlertDialog. They differ in the oculto
 * value and in the positive button, while showMyAlertBox shows plain text. Every web dialog has a
 * Cerrar button whose empty handler only lets the dialog dismiss.
 */
package com.dorsaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

public class callAlertBox
{
	private static Activity activity;
	static boolean consulta;

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		callAlertBox.activity = activity;
	}

	public static void showMyAlertBoxWeb(String placa)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
        WebView wv = new WebView(activity);
        String POST_DATA = "oculto=11&placa="+Uri.encode(placa)+"&empresa="+MainActivity.v_empresa;
		// The body is form-encoded text, with the placa value URL-encoded.
		wv.postUrl(MainActivity.v_url, EncodingUtils.getBytes(POST_DATA, "UTF-8"));
        // Links in the page stay in this WebView, because the override loads them itself and
        // returns true.
        wv.setWebViewClient(new WebViewClient()
        {
        	   @Override
        	   public boolean shouldOverrideUrlLoading(WebView view, String url)
        	   {
        	      view.loadUrl(url);
        	      return true;
        	   } 
        	});
		alertbox.setView(wv);
		alertbox.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() 
		{//On click function
			public void onClick(DialogInterface dialog, int which) 
			{ }
		});
		alertbox.show();
	}

	public static void showMyAlertBoxWebUnico(String placa)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
        WebView wv = new WebView(activity);
        // Same as showMyAlertBoxWeb, except with oculto=12. Temporizador calls it when its taxi
        // marker is first created.
        String POST_DATA = "oculto=12&placa="+Uri.encode(placa)+"&empresa="+MainActivity.v_empresa;
		wv.postUrl(MainActivity.v_url, EncodingUtils.getBytes(POST_DATA, "UTF-8"));
        wv.setWebViewClient(new WebViewClient()
        {
        	   @Override
        	   public boolean shouldOverrideUrlLoading(WebView view, String url)
        	   {
        	      view.loadUrl(url);
        	      return true;
        	   }
        	});
		alertbox.setView(wv);
		alertbox.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() 
		{//On click function
			public void onClick(DialogInterface dialog, int which) 
			{ }
		});
		alertbox.show();
	}

	public static void showMyAlertBoxWebDoble(String placa, final int oculto)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
        WebView wv = new WebView(activity);
        String os = "os=android";
        // Also sends os=android. A request for 17 is posted as 16, so 16 and 17 load the same page
        // and differ only in the button.
        String POST_DATA =  os + "&oculto=" + oculto + "&placa=" + Uri.encode(placa) + "&empresa=" + MainActivity.v_empresa;
		if (oculto == 17) POST_DATA =  os + "&oculto=16&placa=" + Uri.encode(placa) + "&empresa=" + MainActivity.v_empresa;
		wv.postUrl(MainActivity.v_url, EncodingUtils.getBytes(POST_DATA, "UTF-8"));
        wv.setWebViewClient(new WebViewClient()
        {
        	   @Override
        	   public boolean shouldOverrideUrlLoading(WebView view, String url)
        	   {
        	      view.loadUrl(url);
        	      return true;
        	   }
        	});
		alertbox.setView(wv);
		// 16 adds Solicitar, which calls pedir2 on a newly built MainActivity with the stored
		// activity. 17 adds Cancelar Servicio, which sets cancelado and finishes
		// Servicios_activos. Any other value gets only Cerrar.
		if (oculto == 16) alertbox.setPositiveButton("Solicitar",new DialogInterface.OnClickListener() 
		{//On click function
			public void onClick(DialogInterface dialog, int which) 
			{
				new MainActivity().pedir2(activity);
			}
		});
		else if (oculto == 17) alertbox.setPositiveButton("Cancelar Servicio",new DialogInterface.OnClickListener() 
		{//On click function
			public void onClick(DialogInterface dialog, int which) 
			{
				MainActivity.cancelado = true;
				MainActivity.Servicios_activos.finish();
			}
		});
		alertbox.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() 
		{//On click function
			public void onClick(DialogInterface dialog, int which) 
			{ }
		});
		alertbox.show();
	}

	public static void showMyAlertBox(String texto)
	{
		     AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		     // This dialog has no buttons, so being cancelable is what lets the back key close it.
		     alertDialog.setCancelable(true); 
		     alertDialog.setMessage(texto); // seteamos nuestro mensaje
		     alertDialog.show();
	}
}
