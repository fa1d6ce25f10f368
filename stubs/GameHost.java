/**
 * Stand-in for the ad network component's host interface: the MIDlet implements it so that the
 * ad banner (AdBanner, also a stand-in) can call the game back. Only the members it calls.
 */
public interface GameHost {

  void constructorMainApp();

  void startMainApp();
}
