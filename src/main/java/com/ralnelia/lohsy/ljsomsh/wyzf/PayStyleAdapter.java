/*
 * Turns an array of pay-style strings into list rows, each row one ImageButton whose background is
 * picked from the string and whose tag holds that string. The adapter itself is the click listener
 * for every button. A click dismisses the owning dialog, reads the tag back and calls the matching
 * PayStyleListener method. Strings are matched exactly and case-sensitively, so "GP" or " gp" with
 * a leading space count as unknown: they get the gp background but fire onDefaultSelected.
 */
package com.ralnelia.lohsy.ljsomsh.wyzf;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;

public class PayStyleAdapter extends BaseAdapter implements View.OnClickListener,PTConstants {

    private Context context;
    private String[] payStyles;
    /**
     * Gets exactly one callback per click, chosen in onClick; when null, a click only dismisses
     * the dialog and logs.
     */
    private PayStyleListener listener;
    /**
     * Dismissed on every click before any callback runs; when null, nothing is dismissed.
     */
    private Dialog dialog;


    /**
     * One callback per known tag string, plus onDefaultSelected for any string that matches none
     * of them.
     */
    public interface PayStyleListener {
        void onGpSelected();

        void onAliSelected();

        void onMolSelected();

        void onPaypalSelected();

        void onMycardSelected();

        void onDefaultSelected();

        void onPaymentwallSelected();

        void onOthersSelected();

        void onGpExtraSelected();
    }


    public PayStyleAdapter( Context context, String[] styles, PayStyleListener listener, Dialog dialog ){
        this.context = context;
        this.payStyles = styles;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public int getCount( ){
        // A null array gives an empty list instead of a crash, since the list asks for the count
        // before asking for any row.
        return this.payStyles == null ? 0 : this.payStyles.length;
    }

    @Override
    public Object getItem( int position ){
        return payStyles[ position ];
    }

    @Override
    public long getItemId( int position ){
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ){

        if( context == null ){
            context = parent.getContext( );
        }
        // A recycled row already has a button, so the background, tag and listener are reset on
        // every call; skipping any of them would leave the previous item's look or tag on a reused
        // row.
        View view = convertView;
        if(view == null ) {
            view = LayoutInflater.from( parent.getContext( ) ).inflate(R.layout.mosdk_webpay_select_pay_style_listview_cell, null );
        }

        String textTitle = this.payStyles[position];
        ImageButton btn = (ImageButton)view.findViewById( R.id.mosdk_webpay_select_pay_style_listview_cell_btn );
        int id = this.getBackgroundRes( textTitle );

        btn.setBackgroundResource( id );

        // The tag is the only link from a clicked button back to its item; onClick casts it to
        // String and switches on it.
        btn.setTag( textTitle );
        PTLog.info(  "mosdk:SelectPaySytleListViewAdapter.getView : " + textTitle );

        // One listener object serves all rows, so which row was clicked is decided by the tag, not
        // by position.
        btn.setOnClickListener( this );

        return view;

    }

    @Override
    public void onClick( View v ){

        // Dismissing first closes the dialog even when there is no listener or the tag is unknown.
        if( dialog != null ){
            dialog.dismiss( );
        }
        if( listener == null ){
            PTLog.info( "mosdk:select pay style adapterListener 为空" );
            return;
        }
        String selectItem = (String)v.getTag( );
        switch( selectItem ){
            case "gp":
                listener.onGpSelected( );
                break;
            case "ali":
                listener.onAliSelected( );
                break;
            case "mol":
                listener.onMolSelected( );
                break;
            case "paypal":
                listener.onPaypalSelected( );
                break;
            case "mycard":
                listener.onMycardSelected( );
                break;
            case "gpextra":
                listener.onGpExtraSelected( );
                break;

            case "paymentwall":
                listener.onPaymentwallSelected( );
                break;
            case "others":
                listener.onOthersSelected( );
                break;
            default:
                listener.onDefaultSelected( );
                break;
        }
    }


    /**
     * Maps a tag string to a drawable id; only the look is chosen here, while the action is chosen
     * separately in onClick.
     */
    private int getBackgroundRes( String title ){
        int id;
        switch( title ){
            case "gp":
                id = R.drawable.mosdk_webpay_select_pay_style_gp_btn_bg;
                break;
            case "ali":
                id = R.drawable.mosdk_webpay_select_pay_style_ali_btn_bg;
                break;
            case "mol":
                id = R.drawable.mosdk_webpay_select_pay_style_mol_btn_bg;
                break;
            case "paypal":
                id = R.drawable.mosdk_webpay_select_pay_style_paypal_btn_bg;
                break;
            case "mycard":
                id = R.drawable.mosdk_webpay_select_pay_style_mycard_btn_bg;
                break;
            // "gpextra" reuses the gp drawable, so it looks like the gp row while firing a
            // different callback.
            case "gpextra":
                id = R.drawable.mosdk_webpay_select_pay_style_gp_btn_bg;
                break;
            case "paymentwall":
                id = R.drawable.mosdk_webpay_select_pay_style_paymentwall_btn_bg;
                break;
            case "others":
                id = R.drawable.mosdk_webpay_select_pay_style_others_btn_bg;
                break;
            // Unknown strings such as "abc" also show the gp drawable, yet onClick sends them to
            // onDefaultSelected, not onGpSelected.
            default:
                id = R.drawable.mosdk_webpay_select_pay_style_gp_btn_bg;
                break;
        }
        return id;
    }
}
