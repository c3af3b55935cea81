/*
 * Declares the map-engine contract; most calls take a JSON object and report success as a boolean,
 * while CloseMaps returns nothing.
 */
package core.general;

import org.json.JSONObject;

public interface ICoreMaps  extends ICoreModule {
    boolean ClearMap();
    boolean Show(JSONObject Intent);
    boolean Command(JSONObject obj);
    boolean ShowMarker(JSONObject Intent);
    boolean ShowRouteTo(JSONObject Intent);
    boolean Restart(JSONObject Intent);
    void CloseMaps(JSONObject Intent);
    boolean InitializeMaps(JSONObject Intent);
    boolean NavigateTo(JSONObject Intent);
}
