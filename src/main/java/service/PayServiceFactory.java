/*
 * Chooses a payment service for a channel string; TvPaySdk uses its default service when this
 * returns null.
 */
package service;

public abstract class PayServiceFactory {


    public abstract TvPayService getService(String channel);

}
