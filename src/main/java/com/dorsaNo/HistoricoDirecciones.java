package com.dorsaNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Lists the saved addresses held in MainActivity.direcciones, records separated by "~" and fields
 * by "|"; tapping a row lets the user delete it or load it into the main screen's address field.
 */
public class HistoricoDirecciones extends Activity  {

	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_THUMB_URL = "thumb_url";
	
	
	LazyAdapter adapter;
	ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle("Histórico de Direcciones");
		
		// 	Carga Contenidos de Lista
		
		cargaLista();

	    // cuando el usuario pica en la línea de la Lista, se activa este evento

	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {

	        	// The row id here is the value LazyAdapter reports for the row; the lookup returns
	        	// the stored fields joined with "|".
	        	String st = MainActivity.datasource.selectDirSer(id,"Direccion");

	            AlertDialog.Builder myBuilder = new AlertDialog.Builder(HistoricoDirecciones.this);
	            myBuilder.setCancelable(false);

	            // The appended "|0" gives a record with no indication field, or an empty one, the "0"
	            // that marks an empty field, e.g. "Calle 5" becomes "Calle 5|0", but an empty lookup
	            // result would still throw NoSuchElementException.
	            StringTokenizer tokens1 = new StringTokenizer(st +"|0", "|");
	            final String direccion = tokens1.nextToken();
	            String sDirecc = "Dirección:\n"+direccion+"." ;
	            final String indicacion =  tokens1.nextToken();

	            // "0" marks an empty indication field, so the indication line is shown only when
	            // there is real text.
	            if (!indicacion.equals("0")){
	            	sDirecc = sDirecc+ "\nIndicación:\n" + indicacion;
	            }
	            myBuilder.setMessage(sDirecc);

	            myBuilder.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // Deleting reloads the whole list from the datasource so the cached string
	                    // and the list view stay in step.
	                    MainActivity.datasource.deleteTipoEstado("Direccion",id);
	                    MainActivity.direcciones = MainActivity.datasource.getAllRegs("Direccion");
	                    cargaLista();
	                }
	            });

	            myBuilder.setNeutralButton("Cargar", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    System.out.println("Cargado");
	                    MainActivity.txtDireccion.setText("");
	                    // Clearing then appending replaces the address text while leaving the
	                    // cursor at its end.
	                    MainActivity.txtDireccion.append(direccion);
	                    // The indication is copied as is, so "0" reaches MainActivity when there
	                    // was none.
	                    MainActivity.v_indicacion = indicacion;
	                    HistoricoDirecciones.this.onBackPressed();
	                }
	            });

	            myBuilder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            });

	            myBuilder.show();
	        }



            });

		
	}
	public void cargaLista() {
	    ArrayList<HashMap<String, String>> direccionesList = new ArrayList<HashMap<String, String>>();
	      
		 
		// los campos vacíos se marcan con "0"
		MainActivity.direcciones = MainActivity.direcciones.replace("||", "|0|");
	     StringTokenizer tokens1 = new StringTokenizer(MainActivity.direcciones, "~");
	     final int tokenlarge =tokens1.countTokens();
	     // With no records the screen closes, but the method continues and still binds an empty
	     // adapter.
	     if (tokenlarge<=0) {
	    	 onBackPressed();
	     } 
	     direccionesList.clear();
	      
	     for (int ii=0; ii<tokenlarge ; ii++ )
	     {
	    	 // The appended "|0" keeps the tokenizer from running out on a record whose last
	    	 // field is missing or empty: it gets the "0" that marks an empty field.
	    	 String uno = tokens1.nextToken()+ "|0";
		     StringTokenizer tokens = new StringTokenizer(uno, "|");
		     
		      String NID = tokens.nextToken();
		      
	         HashMap<String, String> map = new HashMap<String, String>();
	         
	         String NDireccion =  tokens.nextToken();
	         String NIndicacion =  tokens.nextToken();
	         // The "0" placeholder is turned back into blank text for display.
	         if (NIndicacion.equals("0")) { 
	        	 NIndicacion = "";
	         } 
	         
	         
	         // adding each child node to HashMap key => value
	         map.put(KEY_ID, NID);
	         map.put(KEY_TITLE, NDireccion);
	         map.put(KEY_ARTIST, NIndicacion);
	         // Shows the 1-based position, e.g. the third record displays "3".
	         map.put(KEY_DURATION, "" +(ii+1));
	         map.put(KEY_THUMB_URL, KEY_THUMB_URL);
	         

	         // adding HashList to ArrayList
	         direccionesList.add(map);
	      	
	      	
	        
	     }
	     // onCreate relies on list being assigned here before it attaches the click listener.
	     list = (ListView) findViewById(R.id.list);
	        
	        // Getting adapter by passing data ArrayList
	        adapter=new LazyAdapter(this, direccionesList);        
	       
	        list.setAdapter(adapter);
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
