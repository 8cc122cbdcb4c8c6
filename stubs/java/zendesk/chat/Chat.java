// Stand-in for Zendesk chat (zendesk.chat, zendesk.messaging), which no registry here serves: it
// keeps what the app hands it, and MessagingActivity is a plain chat screen of its own.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private ChatProvidersConfiguration providersConfiguration;

    /**
     * Empty here, unlike the Zendesk SDK.
     */
    public static void init(Context context, String accountKey, String appId) {
    }

    public void setChatProvidersConfiguration(ChatProvidersConfiguration configuration) {
        providersConfiguration = configuration;
    }
}
