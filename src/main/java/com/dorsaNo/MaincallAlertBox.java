/*
 * Static helpers that show dialogs on the Activity held in the shared static field, so setActivity
 * must run before any show method, because each builder takes that Activity as its context. The
 * three Web variants build a form-encoded body from an oculto code, the Uri-encoded placa and
 * MainActivity.v_empresa, POST it to MainActivity.v_url in a new WebView and show that view in a
 * dialog with a Cerrar button. showMyAlertBox and showMyAlertBoxOK show a plain message instead.
 */
package com.dorsaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

public class MaincallAlertBox {
	/**
	 * Shared by every helper; the last setActivity call decides which screen the next dialog
	 * appears on.
	 */
	private static	Activity activity ;
	static  boolean consulta = false;
	
	
	public static Activity getActivity() {
	        return activity;
	    }

	    public static void setActivity(Activity activity) {
	        MaincallAlertBox.activity = activity;
	    }
	    
	    
	    public static void showMyAlertBoxWeb(String placa) {

		final AlertDialog.Builder myBuilder = new AlertDialog.Builder(activity);
		WebView webview = new WebView(activity);

		// Only placa is encoded: e.g. "ABC 123" is sent as placa=ABC%20123, while empresa is
		// appended as it stands.
		String postData = "oculto=11"+"&placa="+Uri.encode(placa)+"&empresa="+ MainActivity.v_empresa;

		webview.postUrl(MainActivity.v_url, EncodingUtils.getBytes(postData, "UTF-8"));
		

		webview.setWebViewClient(new WebViewClient() {

             // Returning true after loadUrl keeps links followed from the page inside this WebView
             // instead of handing them to another app.
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
             }
        });

	    myBuilder.setView(webview);


	    myBuilder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
	    }
	    });

	    myBuilder.show();

	}
	public static void showMyAlertBoxWebUnico(String placa) {
		 final AlertDialog.Builder myBuilder = new AlertDialog.Builder(activity);
		 WebView webview = new WebView(activity);
			String postData = "oculto=12&placa="+Uri.encode(placa)+"&empresa="+ MainActivity.v_empresa;

			webview.postUrl(MainActivity.v_url, EncodingUtils.getBytes(postData, "UTF-8"));

			webview.setWebViewClient(new WebViewClient() {

                 @Override
                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                 }
            });

		    myBuilder.setView(webview);
		    myBuilder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
				}



		    });

		    myBuilder.show();
		   
	}
	public static void showMyAlertBoxWebDoble(String placa, int oculto) {
		 final AlertDialog.Builder myBuilder = new AlertDialog.Builder(activity);
		 WebView webview = new WebView(activity);
			// Adds os=android ahead of the caller's oculto code, and the body is logged before it
			// is sent.
			String postData = "os=android"+"&oculto="+oculto+"&placa="+Uri.encode(placa)+"&empresa="+ MainActivity.v_empresa;


			Log.i("URL",postData);
			webview.postUrl(MainActivity.v_url, EncodingUtils.getBytes(postData, "UTF-8"));

			webview.setWebViewClient(new WebViewClient() {

                 @Override
                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                 }
            });

		    myBuilder.setView(webview);
		    // An oculto of 12 shows only Cerrar; any other value adds Solicitar, whose click sets
		    // MainActivity.escogido to true.
		    if (oculto!=12) {

			    myBuilder.setPositiveButton("Solicitar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        MainActivity.escogido = true;
                    }
                });
		    }

		    myBuilder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
				}



		    });

		    myBuilder.show();
		   
	}
	public static void showMyAlertBox(String mensaje) {

		// Has no buttons; because it is cancelable, it closes with the back key.
		final AlertDialog alertBox = new AlertDialog.Builder(activity)
		
		.create();

		alertBox.setCancelable(true);

		alertBox.setMessage(mensaje);
		
		
		

	
	alertBox.show();

	}
public static void showMyAlertBoxOK(String mensaje) {
		
	final AlertDialog.Builder myBuilder = new AlertDialog.Builder(activity);

	myBuilder.setCancelable(true);

	//Setting message manually
	myBuilder.setMessage(mensaje);
	    // OK does nothing itself; pressing a dialog button dismisses the dialog.
	    myBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
			}



	    });

	    myBuilder.show();
	    
	}
		
	

}
