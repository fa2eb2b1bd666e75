/*
 * Binds two constants to fixed integer codes 0 and 1; findByValue maps a code back and returns
 * null for any other.
 */
package app.auth;

public enum ServiceProvider{
	GOOGLE(0),
	FACEBOOK(1);
	
	private final int value;
	private ServiceProvider(int value) {
	    this.value = value;
	  }
	public static ServiceProvider findByValue(int value) { 
	    switch (value) {
	      case 0:
	        return GOOGLE;
	      case 1:
	        return FACEBOOK;
	      default:
	        return null;
	    }
	  }
	public int getValue() {
	    return value;
	  }
}
