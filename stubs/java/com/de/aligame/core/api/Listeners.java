package com.de.aligame.core.api;

/**
 * Stand-in for the Ali TV SDK's callback interfaces (billing is not rebuilt here): the ones the
 * app's AliTVPayService hands to AliTvSdk.
 */
public class Listeners {

    public interface IInitListener {
        void onInitFinish();

        void onInitError(String message);
    }

    /** Marker for the sign-in listener; the stand-in signs no one in, so it is never called. */
    public interface IAuthListener {
    }

    public interface IPayListener {
        void onSuccess(String message, int price);

        void onCancel(String message, int price);

        void onError(String message, int price, String error);
    }
}
