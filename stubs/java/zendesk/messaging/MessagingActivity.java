// Stand-in for Zendesk's messaging screen (see zendesk.chat.Chat): a plain chat screen that says
// whether agents are shown as available.
package zendesk.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;

public class MessagingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(getIntent().getBooleanExtra("agent_availability", true)
                ? "Chat: an agent will answer you here."
                : "Chat: leave a message and we will answer by email.");
        setContentView(text);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The engines are ignored in this stub; the screen shows one fixed line, while in Zendesk
         * the engines drive the conversation.
         */
        public Builder withEngines(ChatEngine... engines) {
            return this;
        }

        public void show(Context context, ChatConfiguration configuration) {
            context.startActivity(new Intent(context, MessagingActivity.class)
                    .putExtra("agent_availability", configuration.agentAvailabilityEnabled));
        }
    }
}
