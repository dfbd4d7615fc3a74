/*
 * Shows the stored service records as a numbered list and lets the user inspect or delete one.
 * cargaLista turns MainActivity.servicios, with records split by '~' and fields by '|', into row
 * maps for LazyAdapter and assigns the list field, so onCreate must call it before attaching the
 * click listener. A tap fetches the record through MainActivity.datasource by the adapter's row id
 * and shows its fourth field in a dialog. Eliminar deletes the record, reloads
 * MainActivity.servicios from the datasource and calls cargaLista again to rebuild the list.
 */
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

public class HistoricoServicios extends Activity  {

	/**
	 * Keys of each row map passed to LazyAdapter: title holds placa and clave, artist the
	 * assignee, and duration the 1-based row number.
	 */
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
		setTitle("Histórico de Servicios");

        // 	Carga Contenido de Lista

		cargaLista();

	    // cuando al usuario pica en la línea de la Lista, se activa este evento

	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {

	        	String st = MainActivity.datasource.selectDirSer(id,"Servicio");

	            AlertDialog.Builder myBuilder = new AlertDialog.Builder(HistoricoServicios.this);

	            myBuilder.setCancelable(false);

	            // The added "|0" gives an empty or missing description the "0" that marks an empty
	            // field, but a record with fewer than three fields still throws NoSuchElementException.
	            StringTokenizer tokens1 = new StringTokenizer(st +"|0", "|");
	            // se descartan los tres primeros campos; el cuarto es la descripción
	            String     iddesc = tokens1.nextToken();
	              // The fourth field becomes the message, with each ", " turned into a line break,
	              // e.g. "A, B" is shown as "A." and "B" on two lines.
	              iddesc = tokens1.nextToken();
	              iddesc = tokens1.nextToken();
	               iddesc = tokens1.nextToken().replace(", ", ".\n");


	            myBuilder.setMessage(iddesc);

	           myBuilder.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
                        MainActivity.datasource.deleteTipoEstado("Servicio",id);
	                    // The string is reloaded before cargaLista runs, so the rebuilt list no
	                    // longer holds the deleted row.
	                    MainActivity.servicios = MainActivity.datasource.getAllRegs("Servicio");
	                    cargaLista();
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
	    ArrayList<HashMap<String, String>> serviciosList = new ArrayList<HashMap<String, String>>();


		// los campos vacíos se marcan con "0"
		MainActivity.servicios = MainActivity.servicios.replace("||", "|0|");
	     StringTokenizer tokens1 = new StringTokenizer(MainActivity.servicios, "~");


	     final int tokenlarge =tokens1.countTokens();
	     // With no records the activity is closed, but the method goes on and installs an empty
	     // adapter.
	     if (tokenlarge<=0) {
	    	 onBackPressed();
	     } 
	     serviciosList.clear();
	      
	     for (int ii=0; ii<tokenlarge ; ii++ )
	     {
	    	 // Each record needs at least four fields (id, clave, placa, asignado); with fewer,
	    	 // nextToken throws NoSuchElementException.
	    	 String uno = tokens1.nextToken()+ "|";
		     StringTokenizer tokens = new StringTokenizer(uno, "|");
		      String NID = tokens.nextToken();

 	         HashMap<String, String> map = new HashMap<String, String>();
	         
	    
	         String Clave =  tokens.nextToken();
	         String Placa =  tokens.nextToken();

             String Asignado =  tokens.nextToken();
	      
	         
	         // adding each child node to HashMap key => value
	         map.put(KEY_ID, NID);

	         // E.g. the record "7|K1|ABC123|X" gives the title "Placa: ABC123, Clave:K1" and the
	         // artist "Asignado X".
	         map.put(KEY_TITLE, "Placa: " + Placa+", Clave:"+Clave );

            map.put(KEY_ARTIST,"Asignado "+  Asignado);

	         map.put(KEY_DURATION, "" +(ii+1));
	         map.put(KEY_THUMB_URL, KEY_THUMB_URL);



	         serviciosList.add(map);
	      	
	      	
	        
	     }
	     // The view is looked up and given a new adapter on every call, so a rebuild after a
	     // delete replaces all rows.
	     list = (ListView) findViewById(R.id.list);
	        
	        // Getting adapter by passing data ArrayList
	        adapter=new LazyAdapter(this, serviciosList);        
	       
	        list.setAdapter(adapter);
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
