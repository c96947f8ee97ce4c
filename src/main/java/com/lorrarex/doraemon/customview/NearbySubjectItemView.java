/*
 * A subject list item that adds a distance label. refresh shows the great-circle distance between
 * the subject's coordinates and the LatLon given through setLatLon, so setLatLon must come before
 * refresh. getContentView inflates the nearby layout into this view.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.LatLon;

import java.text.DecimalFormat;

public class NearbySubjectItemView extends BaseSubjectItemView {
  TextView distance;

  private LatLon latLon;

  public NearbySubjectItemView(Context context) {
    super(context);
  }

  public NearbySubjectItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NearbySubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected View getContentView() {
    return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subject_item_nearby_view, this, true);
  }

  @Override
  protected void refresh() {
    distance.setText(getDistance());
  }

  public void setLatLon(LatLon latLon) {
    this.latLon = latLon;
  }

  /**
   * Haversine formula with an Earth radius of 6371, so distance is in kilometers. Above 1 km it
   * shows one decimal, for example 2.34 shows as "2.3" plus the km string. Under 10 m it shows
   * "<10" plus the m string. Otherwise it shows whole meters, for example 0.4567 km shows as "457"
   * plus the m string.
   */
  private String getDistance() {
    DecimalFormat kilometerFormat = new DecimalFormat("#0.0");
    DecimalFormat meterFormat = new DecimalFormat("#0");
    final double earthRadius = 6371;
    final double dLat = (latLon.latitude - subject.getLat()) * Math.PI / 180;
    final double dLon = (latLon.longitude - subject.getLon()) * Math.PI / 180;
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(subject.getLat() * Math.PI / 180) * Math.cos(latLon.latitude * Math.PI / 180) *
            Math.sin(dLon / 2) * Math.sin(dLon / 2);
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    double distance = earthRadius * c;
    if(distance > 1) {
      return kilometerFormat.format(distance) + getContext().getResources().getString(R.string.km);
    }
    else if(distance * 1000 < 10) {
      return "<10" + getContext().getResources().getString(R.string.m);
    }
    return meterFormat.format(distance * 1000) + getContext().getResources().getString(R.string.m);
  }
}
