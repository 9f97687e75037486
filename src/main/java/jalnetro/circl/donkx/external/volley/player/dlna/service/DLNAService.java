package jalnetro.circl.donkx.external.volley.player.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jalnetro.circl.donkx.external.volley.player.dlna.controller.DLNAManager;

/**
 * The started service that runs beside the players; it resets the DLNA manager's renderer list.
 */
public class DLNAService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        DLNAManager.getInstance().init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
