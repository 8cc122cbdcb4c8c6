// Stand-in for Zendesk chat's engine (see Chat).
package zendesk.chat;

public class ChatEngine {
    public static ChatEngine engine() {
        return new ChatEngine();
    }
}
