/*
 * Backs the announcement ListView: each row is a button labelled with a title, and the row
 * position is stored in the button's tag. Clicking a button reads that position back, writes the
 * matching content string into the TextView given at construction and moves the highlight to that
 * row. selectedIndex is shared by two methods: getView marks the selected row as rows are bound,
 * and highlightSelected repaints the rows currently on screen.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<String> titles;
    private List<String> contents;
    /**
     * Receives the content text for the clicked row; when it is null, onClick returns before the
     * selection changes.
     */
    private TextView titleView;
    private ListView listView;
    private List<Button> buttons = new ArrayList<>();
    private Button selectedButton;
    private int selectedIndex;

    public AnnouncementListAdapter(Context context,ListView listView,TextView titleView,List<String> titles,List<String> contents)
    {
        this.context = context;
        this.titleView = titleView;
        this.titles = titles;
        this.contents = contents;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null title list yields zero rows, so no row is bound.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int i) {
        return titles == null ? null : titles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Falls back to the parent's context when none was given at construction.
        if (context == null) context = viewGroup.getContext();

        View view;

        if (convertView != null)
        {
           view = convertView;
        }
        else
        {
            // 如果没有废弃的View供使用。从布局加载一个新的
            LayoutInflater inflater =  LayoutInflater.from(viewGroup.getContext());

            // 加载Item
            view = inflater.inflate(R.layout.mosdk_announcement_content_listview_cell,null);
        }

        String title = titles.get(i);
        Button button = (Button)view.findViewById(R.id.announcement_content_button_id);
        button.setText(title);
        // The position is stored under a resource-id key so that onClick can recover it, even when
        // a recycled row's button has been rebound to another position.
        button.setTag(R.id.mosdk_announcement_content_listview_cell_button_id,i);
        button.setOnClickListener(this);
        // The selected row (row 0 until another is clicked) is marked each time it is bound.
        if (i == selectedIndex) {
            selectedButton = button;
            button.setBackgroundResource(R.drawable.mosdk_announcement_form_content_selected_item_bg);
        } else {
            button.setBackgroundResource(R.drawable.mosdk_announcement_form_content_normal_item_bg);
        }
        // A rebound row replaces its button.
        if (i < buttons.size()) buttons.set(i, button); else buttons.add(i, button);
        return view;
    }

    @Override
    public void onClick(View view) {

        if (this.titleView == null) return;

        if (view.getId() == R.id.announcement_content_button_id)
        {
            Object tag = view.getTag(R.id.mosdk_announcement_content_listview_cell_button_id);
            // The tag holds a boxed Integer, and its text form is parsed back: tag 3 gives "3",
            // which selects entry 3 of contents.
            int r = Integer.parseInt(tag.toString());
            String text = contents == null ? null : contents.get(r);
            titleView.setText(text);
            highlightSelected(r);
        }
    }

    private void highlightSelected(int index)
    {
        // Walks the rows on screen; the others are marked when they are bound.
        selectedIndex = index;
        for(int i = 0;i < listView.getChildCount();i++)
        {
            // Child i is adapter position i plus the first visible position; with position 5 at
            // the top, child 2 is row 7 and is highlighted when index is 7.
            View group = listView.getChildAt(i);
            Button b = group.findViewById(R.id.announcement_content_button_id);
            if (i + listView.getFirstVisiblePosition() != index)
            {
                b.setBackgroundResource(R.drawable.mosdk_announcement_form_content_normal_item_bg);
            }
            else
            {
                b.setBackgroundResource(R.drawable.mosdk_announcement_form_content_selected_item_bg);
            }
        }
    }
}
