/*
 * Screens reach this one instance by casting getApplicationContext(), as checkout does, and pass
 * booking and order details forward through its fields. For example, checkout reads the pickup
 * address and coordinates, order ref, delivery time range, booking tag, note, kitchen order type,
 * pickup time, promo code and grand total that earlier screens stored. The fields are plain and
 * unsynchronized, so they are meant to be used from the UI thread. Only getDefaultTracker guards
 * its state.
 */
package com.welberio.roader.helpers;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object: the booking, cart and service-status state that every screen shares.
 * Strings start as "" (tips as "0") and the service statuses as "0" (not enabled) until the
 * start-up popup promo sets them.
 */
public class MyGlobal extends Application {

    /**
     * Created on the first getDefaultTracker call and reused after that.
     */
    private Tracker mTracker;

    // SERVICE STATUS ("1" = enabled)
    private String rideStatus = "0";
    private String deliveryStatus = "0";
    private String onDemandStatus = "0";

    private String phoneImei = "";

    // TAXI BOOKING
    private double pickUpLatitude;
    private double pickUpLongitude;
    private String pickUpAddress = "";
    private double destinationLatitude;
    private double destinationLongitude;
    private String destinationAddress = "";
    /**
     * Sent as-is with a kitchen order at checkout.
     */
    private String pickupDateTime = "";
    private int timeTag = 1;        // 1: day fare, 0: night fare
    private int taxiType;           // 1: budget, 0: teks1m
    /**
     * Checkout sends this tag, as a string, with kitchen orders too.
     */
    private int bookingTag = 1;     // 1: now, 0: later
    /**
     * Holds the reference of the current taxi booking; it starts as "".
     */
    private String bookingRef = "";
    private String noteToDrive = "";
    /**
     * The exact value "#pointredemption" makes checkout send a point-redemption flag of "1"; any
     * other code sends "0".
     */
    private String promoCode = "";
    private String tips = "0";
    /**
     * These estimate and fare fields hold the server's strings unparsed.
     */
    private String estimatedDuration = "";
    private String estimatedDistance = "";
    private String minFare = "";
    private String maxFare = "";
    private int activity;           // search mode: 4 destination, 5 pickup

    // KITCHEN ORDER
    private String orderRef = "";
    /**
     * The int fields start at 0 until set.
     */
    private int numOfOrderInCart;
    private int kitchenOrderType;
    private String serviceCharge = "";
    private String deliveryFee = "";
    private String totalPrice = "";
    /**
     * Checkout parses this with Double.valueOf before payment, so it must hold a number by then.
     * For example, "12.5" is sent as "12.50", while "" throws NumberFormatException.
     */
    private String grandTotal = "";
    private String amount2Discount = "";
    /**
     * Sent unchanged as the delivery time of a kitchen order.
     */
    private String deliveryTimeRange = "";

    /**
     * Synchronized so that two threads calling it at once for the first time still create only one
     * tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return mTracker;
    }

    public String getRideStatus() { return rideStatus; }
    public void setRideStatus(String rideStatus) { this.rideStatus = rideStatus; }
    public String getDeliveryStatus() { return deliveryStatus; }
    public void setDeliveryStatus(String deliveryStatus) { this.deliveryStatus = deliveryStatus; }
    public String getOnDemandStatus() { return onDemandStatus; }
    public void setOnDemandStatus(String onDemandStatus) { this.onDemandStatus = onDemandStatus; }

    public String getPhoneImei() { return phoneImei; }
    public void setPhoneImei(String phoneImei) { this.phoneImei = phoneImei; }

    public double getPickUpLatitude() { return pickUpLatitude; }
    public void setPickUpLatitude(double pickUpLatitude) { this.pickUpLatitude = pickUpLatitude; }
    public double getPickUpLongitude() { return pickUpLongitude; }
    public void setPickUpLongitude(double pickUpLongitude) { this.pickUpLongitude = pickUpLongitude; }
    public String getPickUpAddress() { return pickUpAddress; }
    public void setPickUpAddress(String pickUpAddress) { this.pickUpAddress = pickUpAddress; }
    public double getDestinationLatitude() { return destinationLatitude; }
    public void setDestinationLatitude(double destinationLatitude) { this.destinationLatitude = destinationLatitude; }
    public double getDestinationLongitude() { return destinationLongitude; }
    public void setDestinationLongitude(double destinationLongitude) { this.destinationLongitude = destinationLongitude; }
    public String getDestinationAddress() { return destinationAddress; }
    public void setDestinationAddress(String destinationAddress) { this.destinationAddress = destinationAddress; }
    public String getPickupDateTime() { return pickupDateTime; }
    public void setPickupDateTime(String pickupDateTime) { this.pickupDateTime = pickupDateTime; }
    public int getTimeTag() { return timeTag; }
    public void setTimeTag(int timeTag) { this.timeTag = timeTag; }
    public int getTaxiType() { return taxiType; }
    public void setTaxiType(int taxiType) { this.taxiType = taxiType; }
    public int getBookingTag() { return bookingTag; }
    public void setBookingTag(int bookingTag) { this.bookingTag = bookingTag; }
    public String getBookingRef() { return bookingRef; }
    public void setBookingRef(String bookingRef) { this.bookingRef = bookingRef; }
    public String getNoteToDrive() { return noteToDrive; }
    public void setNoteToDrive(String noteToDrive) { this.noteToDrive = noteToDrive; }
    public String getPromoCode() { return promoCode; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
    public String getTips() { return tips; }
    public void setTips(String tips) { this.tips = tips; }
    public String getEstimatedDuration() { return estimatedDuration; }
    public void setEstimatedDuration(String estimatedDuration) { this.estimatedDuration = estimatedDuration; }
    public String getEstimatedDistance() { return estimatedDistance; }
    public void setEstimatedDistance(String estimatedDistance) { this.estimatedDistance = estimatedDistance; }
    public String getMinFare() { return minFare; }
    public void setMinFare(String minFare) { this.minFare = minFare; }
    public String getMaxFare() { return maxFare; }
    public void setMaxFare(String maxFare) { this.maxFare = maxFare; }
    public int getactivity() { return activity; }
    public void setactivity(int activity) { this.activity = activity; }

    public String getOrderRef() { return orderRef; }
    public void setOrderRef(String orderRef) { this.orderRef = orderRef; }
    public int getNumOfOrderInCart() { return numOfOrderInCart; }
    public void setNumOfOrderInCart(int numOfOrderInCart) { this.numOfOrderInCart = numOfOrderInCart; }
    public int getKitchenOrderType() { return kitchenOrderType; }
    public void setKitchenOrderType(int kitchenOrderType) { this.kitchenOrderType = kitchenOrderType; }
    public String getServiceCharge() { return serviceCharge; }
    public void setServiceCharge(String serviceCharge) { this.serviceCharge = serviceCharge; }
    public String getDeliveryFee() { return deliveryFee; }
    public void setDeliveryFee(String deliveryFee) { this.deliveryFee = deliveryFee; }
    public void setTotalPrice(String totalPrice) { this.totalPrice = totalPrice; }
    public String getGrandTotal() { return grandTotal; }
    public void setGrandTotal(String grandTotal) { this.grandTotal = grandTotal; }
    public String getAmount2Discount() { return amount2Discount; }
    public void setAmount2Discount(String amount2Discount) { this.amount2Discount = amount2Discount; }
    public String getDeliveryTimeRange() { return deliveryTimeRange; }
    public void setDeliveryTimeRange(String deliveryTimeRange) { this.deliveryTimeRange = deliveryTimeRange; }
}
