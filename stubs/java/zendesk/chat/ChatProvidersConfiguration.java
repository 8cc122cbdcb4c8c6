// Stand-in for Zendesk chat's provider settings (see Chat).
package zendesk.chat;

public class ChatProvidersConfiguration {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ChatProvidersConfiguration build() {
            return new ChatProvidersConfiguration();
        }
    }
}
