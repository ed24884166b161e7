// Stand-in for Google Play services' AdMobExtras (not served here): extra request settings that no network reads.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
