// Stand-in for the KsAgent analytics SDK that the host app brings; not the real SDK.
package app.ads.ks.agent;

import android.content.Context;

public class KsAgentConfig {
    private String appId;
    private String appName;
    private String channel;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public static class KsAgentConfigBuilder {
        private final KsAgentConfig config = new KsAgentConfig();

        public static KsAgentConfigBuilder with(Context context) {
            return new KsAgentConfigBuilder();
        }

        public KsAgentConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public KsAgentConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public KsAgentConfigBuilder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public KsAgentConfigBuilder setEnableDebug(boolean enableDebug) {
            return this;
        }

        public KsAgentConfig build() {
            return config;
        }
    }
}
