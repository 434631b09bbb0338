/*
 * Handler that applies messages to SmartMapActivity on the thread it was created on, writing
 * straight into the activity's fields. What 1 shows the most recent camera photo in the activity's
 * image view, rotated by 270 degrees. What 999 loads the saved location into the activity's
 * coordinates, starts MainService with command 45, and then draws either the web map or the native
 * map depending on the stored Play services status. While SmartMapActivity.instance is null, every
 * message skips the switch, so no view is touched.
 */
package com.melrelix.easyfinder.smart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.melrelix.easyfinder.camera.CameraManager;
import com.melrelix.easyfinder.location.LocationUtils;
import com.melrelix.easyfinder.service.MainService;

class MapMessageHandler extends Handler {
    
    final SmartMapActivity activity;
    
    MapMessageHandler(SmartMapActivity smartMapActivity) {
        super();
        this.activity = smartMapActivity;
    }
    
    public void handleMessage(Message msg)
    {
        if (SmartMapActivity.instance != null) {
            switch(msg.what) {
            case 1:
                // Show the last captured photo, if one was taken
                if (CameraManager.lastPhotoPath.length() > 0) {
                    Bitmap photo = BitmapFactory.decodeFile(CameraManager.lastPhotoPath);
                    // decodeFile returns null when the file is missing or cannot be decoded; in
                    // that case the view is hidden rather than left showing an older image.
                    if (photo != null) {
                        photo = activity.rotateBitmap(photo, 270);
                        activity.photoImage.setVisibility(View.VISIBLE);
                        activity.photoImage.setImageBitmap(photo);
                    } else {
                        activity.photoImage.setVisibility(View.GONE);
                    }
                }
                
                break;
                
            case 999:
                Location location = LocationUtils.getSavedLocation(activity.context);
                // Without a saved location the activity keeps its previous latitude and longitude.
                if (location!=null) {
                    activity.latitude = location.getLatitude();
                    activity.longitude = location.getLongitude();
                }
                Intent intent = MainService.createIntent(activity, 45);
                activity.startService(intent);
                // Any status other than SUCCESS falls back to the web map.
                if (activity.playServicesStatus != ConnectionResult.SUCCESS){
                    activity.loadWebMap();
                } else {
                    activity.initMap();
                }
                break;
            }
        }
        // The base call runs for every message, including unknown codes and messages skipped
        // because no instance exists.
        super.handleMessage(msg);
    }

}
