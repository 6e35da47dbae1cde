/*
 * Integer codes passed to callToApi with each endpoint; APIDelegate uses six of them,
 * GET_CHANNELS, GET_WEB_CONTENT, CHECK_TOKEN, GET_BANKS, DEBUG and GET_MOLWALLET_TRANSACTION.
 */
package com.welrenex.molpaysdk.net;

/**
 * This class holds all type of API.
 *
 */
public class ApiType {
    public final static int GET_CHANNELS = 1;
    public final static int GET_WEB_CONTENT = 2;
    public final static int GET_TRANSACTION_RESULT = 3;
    public final static int CANCEL_PAYMENT = 4;
    public final static int CHECK_TOKEN = 5;
    public final static int GET_BANKS = 6;
    public final static int DEBUG = 7;
    public final static int GET_MOLWALLET_TRANSACTION = 8;
    public final static int GET_RESULT_PAGE = -1;
}
