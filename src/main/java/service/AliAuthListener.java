package service;

import com.de.aligame.core.api.Listeners;

/**
 * Auth listener handed to AliTvSdk.init; the TV's account sign-in is the SDK's own, so nothing is
 * done here.
 */
public class AliAuthListener implements Listeners.IAuthListener {
}
