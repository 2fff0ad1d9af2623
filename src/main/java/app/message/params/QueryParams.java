/*
 * Declares a class constructed from a map of parameter names to values; the constructor keeps no
 * state.
 */
package app.message.params;

import java.util.Map;

public class QueryParams {

    public QueryParams(Map<String, Object> params) {
    }
}
