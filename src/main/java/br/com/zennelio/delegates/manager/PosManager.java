package br.com.zennelio.delegates.manager;

import android.content.Context;

import br.com.zennelio.delegates.client.HeinClient;
import br.com.zennelio.delegates.client.callback.PosSearchCallback;
import br.com.zennelio.delegates.client.response.PointOfSale;
import br.com.zennelio.delegates.model.Pos;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;

/**
 * {@link br.com.zennelio.delegates.manager.PosManager}
 *
 * <p>
 * Manager class to control requesting POS details
 * </p>
 */
public class PosManager {

    /**
     * Static, so all callers share one tracked search, and starting a new search cancels the
     * previous one.
     */
    private static RequestHandle mCurrentRequest;

    /**
     * Cancel the current http request related to Point of Sale
     */
    public static void cancelCurrentRequest() {
        // A finished request is neither cancelled nor cleared. It stays referenced and the
        // isFinished check skips it on the next call.
        if (mCurrentRequest != null && !mCurrentRequest.isFinished()) {
            mCurrentRequest.cancel(true);
            mCurrentRequest = null;
        }
    }

    /**
     * Search for nearest pos using a callback
     *
     * @param context
     * @param latLong
     * @param name
     * @param address
     * @param callBack
     */
    public static void searchPos(Context context, LatLng latLong, String name, String address, final ManagerCallBack callBack) {
        //Cancel last request
        cancelCurrentRequest();

        //Starts the new request
        mCurrentRequest = HeinClient.posSearch(context, latLong.latitude, latLong.longitude, name, address, new PosSearchCallback() {
            @Override
            public void onSuccess(PointOfSale[] posResult) {
                // A null server result becomes an empty list, so callers always receive a list.
                ArrayList<Pos> posList = new ArrayList<>();
                if (posResult != null) {
                    for (PointOfSale p : posResult) {
                        Pos pos = new Pos();
                        pos.setId(p.pos_id);
                        pos.setName(p.name);
                        pos.setAddress(p.address);
                        pos.setAddressArea(p.address_area);
                        pos.setLatitude(p.latitude);
                        pos.setLongitude(p.longitude);
                        pos.setState(p.state);
                        posList.add(pos);
                    }
                }
                // Search results are always reported as server data, because no cache is used
                // here.
                callBack.onSuccess(posList, true);
            }

            @Override
            public void onError(ManagerError error) {
                // The error is passed through unchanged.
                callBack.onError(error);
            }
        });
    }
}
