// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner view that
// stays empty, as high as its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /** Like the SDK, refuses to load before the ad size is set. */
    public void loadAd(AdRequest request) {
        if (adSize == null) {
            throw new IllegalStateException("The ad size must be set before loadAd is called.");
        }
    }
}
