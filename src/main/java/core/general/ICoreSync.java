/*
 * Sync contract: getters and setters for the web-service and REST URLs, plus application ID and
 * namespace getters.
 */
package core.general;

public interface ICoreSync  extends ICoreModule {

        public String GetWSUrl();
        public void SetWSUrl(String url);
        public String GetRestUrl();
        public void SetRestUrl(String url);
        public int GetApplicationID();
        public String GetNamespace();

}
