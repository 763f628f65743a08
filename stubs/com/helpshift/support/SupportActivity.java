/* Stand-in for Helpshift's support screens (see com.helpshift.Core): says which screen it is. */
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SupportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Helpshift " + getIntent().getStringExtra("screen"));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(title);
        layout.addView(close);
        setContentView(layout);
        if (Support.getDelegate() != null)
            Support.getDelegate().sessionBegan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Support.getDelegate() != null)
            Support.getDelegate().sessionEnded();
    }
}
