/*
 * Builds a booking request as JSON from positional string arguments on AsyncTask's worker thread,
 * POSTs it to the newbooking task through GeneralHelper, and maps the reply onto a
 * NewBookingEntity with Jackson. The parsed entity, or null when there is no reply or it cannot be
 * mapped, reaches the delegate in onPostExecute, which AsyncTask runs on the UI thread after
 * doInBackground returns. The caller must assign delegate before calling execute, because
 * onPostExecute calls it directly.
 */
package com.welberio.roader.taxiRideService;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welberio.roader.entities.NewBookingEntity;
import com.welberio.roader.helpers.GeneralHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNewBookingRequestWebService extends  AsyncTask<String,Void,NewBookingEntity> {
	public AsyncSendNewBookingRequestWebService  delegate=null;
	
	 @Override
	 protected NewBookingEntity doInBackground(String... values)
	 {		String jsonString=null;
	        try {
	        
	            JSONObject jsonObject = new JSONObject();
	         
	            // Arguments are positional: values must hold at least 22 strings, indexes 0 to 21,
	            // in exactly the order of the keys below. Fewer throws
	            // ArrayIndexOutOfBoundsException on the worker thread, and a swapped pair sends
	            // data under the wrong key. Coordinates and fares are sent as JSON strings, not
	            // numbers.
	            jsonObject.put("imei", values[0]);
	            jsonObject.put("pickup_addr", values[1]);
	            jsonObject.put("dest_addr", values[2]);
	            jsonObject.put("pickup_lat",values[3]);
	            jsonObject.put("pickup_lng", values[4]);
	            jsonObject.put("note_driver", values[5]);
	            jsonObject.put("booking_tag",values[6]);
	            jsonObject.put("pickup_date",values[7]);
	            jsonObject.put("taxi_type",values[8]);
	            jsonObject.put("tips",values[9]);
	            jsonObject.put("dest_lat",values[10]);
	            jsonObject.put("dest_lng",values[11]);
	            jsonObject.put("time_tag",values[12]);
	            jsonObject.put("est_fare",values[13]);
	            jsonObject.put("est_fare_max",values[14]);
	            jsonObject.put("est_kms",values[15]);
	            jsonObject.put("est_mins",values[16]);
	            jsonObject.put("email",values[17]);
	            jsonObject.put("service_type",values[18]);
	            jsonObject.put("promo_code",values[19]);
	            jsonObject.put("booking_ref", values[20]);
	            jsonObject.put("vcode", values[21]);
	            jsonString = jsonObject.toString();
	  	       Log.i("json string", jsonString);
	  	       
	        } catch (JSONException e) {Log.e("log_tag", e.getMessage());
	
	        }
	       
	    	 String response=null;
	   	     response=GeneralHelper.performWebServiceCall("https://booking-api.example/api-v1/android/customer/module_booking.php?task=newbooking",jsonString,"POST");
	   	     ObjectMapper mapper = new ObjectMapper();
	   	     // When there is no response, parsing is skipped and the task delivers null.
	   	     if(response!=null)
		   	       {      try {
		   	    	    	  Log.d("response", response);
		   	    	    	  // Each catch below only prints the stack trace and falls through to
		   	    	    	  // return null, so the delegate gets the same null for a missing
		   	    	    	  // reply and an unmappable one.
		   	    	    	  return  mapper.readValue(response,NewBookingEntity.class);
		  				     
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
    protected void onPostExecute(NewBookingEntity result) {
    	
            // Runs on the UI thread with whatever doInBackground returned, null included.
            delegate.onProcessFinish(result);
        
      
    }

}
