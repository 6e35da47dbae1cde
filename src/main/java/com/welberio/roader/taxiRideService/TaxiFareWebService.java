/*
 * Requests a fare quote by building a JSON body from seven positional strings, POSTing it to the
 * taxi_fare task on the worker thread and mapping the reply onto a TaxiFareEntity. A missing reply
 * or a Jackson failure yields null. onPostExecute passes that null or the entity to the delegate
 * on the UI thread, so delegate must be set before execute.
 */
package com.welberio.roader.taxiRideService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.TaxiFareEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiFareWebService  extends AsyncTask<String,Void,TaxiFareEntity> {
	public AsyncTaxiFareWebService  delegate=null;
	
	 @Override
	 protected TaxiFareEntity doInBackground(String... values)
	 {		String jsonString=null;
	        try {
	         
	            JSONObject jsonObject = new JSONObject();
	            
	            
	            
	            // values must hold at least 7 strings in this order: taxi type, time tag,
	            // latitude, longitude, then dest_lng before dest_lat. That last pair is the
	            // reverse of the booking request, where dest_lat comes first, so callers must not
	            // reuse that argument order here.
	            jsonObject.put("taxi_type", values[0]);
	            jsonObject.put("time_tag",values[1]);
	            jsonObject.put("latitude", values[2]);
	            jsonObject.put("longitude", values[3]);
	            jsonObject.put("dest_lng",values[4]);
	            jsonObject.put("dest_lat",values[5]);
	            jsonObject.put("vcode",values[6]);
	           

	          
	            jsonString = jsonObject.toString();
	  	       Log.i("json string", jsonString);
	  	       
	        } catch (JSONException e) {Log.e("log_tag", e.getMessage());
	
	        }
	       
	    	 String response=null;
	   	     response=GeneralHelper.performWebServiceCall("https://booking-api.example/api-v1/android/customer/module_booking.php?task=taxi_fare",jsonString,"POST");
	   	     ObjectMapper mapper = new ObjectMapper();
	   	     // A null response skips parsing, so the delegate receives null.
	   	     if(response!=null)
		   	       {      try {
		   	    	    	  Log.d("response", response);
		   	    	    	  return  mapper.readValue(response,TaxiFareEntity.class);
		  				     
		  				} catch (JsonParseException e) {
		  					e.printStackTrace();
		  				} catch (JsonMappingException e) {
		  					e.printStackTrace();
		  				} catch (IOException e) {
		  					e.printStackTrace();
		  				}
		   	    
		   	       }
	   	     return null;
	   	     
		
	}

    @Override
    protected void onPostExecute(TaxiFareEntity result) {
    	
            // Called on the UI thread with the parsed fare or null.
            delegate.onProcessFinish(result);
        
      
    }

}
