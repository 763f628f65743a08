/*
 * Builds a modal announcement from settings read through PTController: a title, a comma-separated
 * list of item names and one content string per item index. Each item becomes a row button in the
 * ListView through AnnouncementListAdapter. The adapter is handed the content TextView, so
 * clicking a row writes that item's content there. The close button re-enables the floating window
 * on the host activity before dismissing.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

public class AnnouncementDialog extends Dialog {

    /**
     * Used by the close handler and passed to the adapter; the same activity is also the dialog's
     * context.
     */
    private Activity activity;

    public AnnouncementDialog(@NonNull Activity activity) {
        super(activity,R.style.mosdk_style_update_tipDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosdk_announcement_tip_layout);

        Button button  = findViewById(R.id.mosdk_id_announcement_form_header_close_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PTController.instance().enableFloatWondowToShow(activity);
                AnnouncementDialog.this.dismiss();
            }
        });

        String title = PTController.instance().getValue("mosdk_announcement_title");
        TextView titleView = findViewById(R.id.mosdk_id_announcement_form_headr_title_textview);
        titleView.setText(title);
        String itemStr = PTController.instance().getValue("mosdk_announcement_items");
        // Without a configured list, four placeholder items are shown, each paired with a numbered
        // placeholder content from the loop below.
        if (itemStr == null)
        {
            itemStr = "a,b,c,d";
        }
        String[] items = itemStr.split("\\,");

        String[] contents = new String[items.length];
        for (int i = 0; i < items.length; i++)
        {
            String s = PTController.instance().getValue("mosdk_announcement_content_" + i);
            if (s == null) s = "公告内容 " + i;
            contents[i] = s;
        }

        TextView contentTextView = findViewById(R.id.mosdk_id_announcement_content_texview);
        // A value made only of commas, such as ",", splits to no items, so the first content is
        // shown only when one exists.
        if (contents.length > 0) contentTextView.setText(contents[0]);
        ListView listView = findViewById(R.id.mosdk_id_announcement_content_items_listview);
        listView.setAdapter(new AnnouncementListAdapter(this.activity,listView,contentTextView, Arrays.asList(items),Arrays.asList(contents)));
        titleView.bringToFront();
    }
}
