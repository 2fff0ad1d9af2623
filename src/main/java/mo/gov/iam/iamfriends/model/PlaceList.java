/*
 * Serializable list of Place records together with a cacheDate string, whose toString serialises
 * everything, places included, to JSON through Gson.
 */
package mo.gov.iam.iamfriends.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class PlaceList implements Serializable {

    public String cacheDate;
    public List<Place> list;

    public String getCacheDate() {
        return cacheDate;
    }

    public List<Place> getList() {
        return list;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
