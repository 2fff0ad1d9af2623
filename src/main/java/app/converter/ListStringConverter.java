/*
 * Stores a list of strings in one greenDAO column as a JSON array and reads it back with Gson. A
 * null column reads as an empty list, and a null or empty list is written as "[]".
 */
package app.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ListStringConverter implements PropertyConverter<List<String>, String> {
    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return new ArrayList<String>();
        }
        // The anonymous TypeToken subclass keeps the List<String> element type that erasure would
        // drop, so Gson builds a list of strings.
        TypeToken<List<String>> listType = new TypeToken<List<String>>() {};
        return new Gson().fromJson(databaseValue, listType.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty == null || entityProperty.size() == 0) {
            return "[]";
        }
        return new Gson().toJson(entityProperty);
    }
}
