/*
 * Declares keyed access to an extras map plus a way to attach attribution maps.
 */
package app.extras;

import java.util.Map;

public interface ExtrasContainer {
    public Map getExtras();

    public Object getExtra(String key);

    public void putExtra(String key, Object extra);

    public void setAttributions(Map attributions);
}
