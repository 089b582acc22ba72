// Stand-in for MeiQia's chat screen (com.meiqia.meiqiasdk.activity.MQConversationActivity): a plain screen, built in
// code, with the client's name, the message list (empty: no agent exists here) and a box to send a message, which
// is added to the list.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQConfig;

import java.io.Serializable;
import java.util.Map;

public class MQConversationActivity extends Activity {

    public static final String EXTRA_CLIENT_INFO = "com.meiqia.meiqiasdk.CLIENT_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = "";
        Serializable s = getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        if (s instanceof Map && ((Map<?, ?>) s).get("name") != null) {
            name = String.valueOf(((Map<?, ?>) s).get("name"));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(MQConfig.isShowClientAvatar && !name.isEmpty() ? "客服 - " + name : "客服");
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);

        final ArrayAdapter<String> messages = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("暂无消息");
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty);
        list.setEmptyView(empty);
        list.setAdapter(messages);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    // The message only stays in this local list, unlike MeiQia's screen, which
                    // sends it to the agent of the conversation.
                    messages.add(text);
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
    }
}
