/*
 * Shows a modal list of payment choices read from the controller value
 * "mosdk_gppackage_thirdpay_options", a comma-separated string split into one row per entry. The
 * plugin serves as the rows' PayStyleListener. The dialog hands itself to the adapter, so any row
 * click closes it before the plugin's callback runs.
 */
package com.ralnelia.lohsy.ljsomsh.wyzf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.R;

public class SelectPayStyleDialog extends Dialog {


    private Activity activity;
    private Plugin plugin;

    private String title;
    /**
     * requestWindowFeature must run before any content is set, which is why it happens here, ahead
     * of setContentView in onCreate.
     */
    public SelectPayStyleDialog( Activity activity, Plugin plugin, String title ){
        super(activity);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // The back key and outside touches do not close the dialog; only the close button or a row
        // click does.
        setCancelable( false );
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        this.activity = activity;
        this.plugin = plugin;
        this.title = title;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ){

        super.onCreate(savedInstanceState);
        setContentView( R.layout.mosdk_webpay_select_pay_style_form );

        TextView tv = (TextView)findViewById( R.id.mosdk_webpay_select_pay_style_form_title );
        tv.setText( this.title );

        ImageButton imageButton = (ImageButton)findViewById( R.id.mosdk_webpay_select_pay_style_form_colse_btn );
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String options = PTController.instance().getValue("mosdk_gppackage_thirdpay_options");
        // For example, "gp,others" yields two rows, and split drops trailing empty entries, so
        // "gp," yields one row.
        String[] style_strings = options.split("\\,");

        PayStyleAdapter sa = new PayStyleAdapter(activity.getApplicationContext(), style_strings, plugin, this );
        ListView lv = (ListView)findViewById( R.id.mosdk_webpay_select_pay_style_form_content_listview );
        lv.setAdapter( sa );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
