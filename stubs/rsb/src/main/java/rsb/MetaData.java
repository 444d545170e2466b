/* Stand-in for RSB, written for this project: key-value information that travels with an event. */
package rsb;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private final Map<String, String> userInfos = new HashMap<String, String>();

    public void setUserInfo(String key, String value) {
        userInfos.put(key, value);
    }

    public String getUserInfo(String key) {
        return userInfos.get(key);
    }
}
