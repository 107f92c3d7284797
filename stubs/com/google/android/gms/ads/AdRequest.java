// Stand-in for Google's ad SDK (com.google.android.gms.ads): no ad network here, so it serves no ad.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
