/*
 * Shows a promotional activity dialog whose title, image, button label, link and activity id come
 * either from controller config values picked by an activity type, or straight from constructor
 * arguments. onCreate inflates the layout, loads the image asynchronously through a BitmapLoader
 * and wires two buttons. Close dismisses the dialog and then the object returned by getActivity.
 * Go reports the activity to the server with app, user, role and server ids, then opens the link
 * in MOWebLoaderActivity. Both constructors set the fields that onCreate only reads.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.sdk.facebook.CommonActivityRequest;
import com.caltanix.sdk.facebook.Share;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class DLActivityDialog extends BaseForm {

    private String title;
    private String contentimageUrl;
    private String goBTN_title;
    private String ok_link;
    private String gameRole;
    private String serverID;
    private String activityId;

    private Share mShare;
    private PTUser mUser;
    private PTGameUser mGameUser;
    private PTActivity activity;

    public static final String ARG_AUSER = "arg.sns.user";
    public static final String ARG_AGAMEUSER = "arg.sns.gameuser";
    public static final String ARG_ASHARE = "arg.sns.share";

    public static final String ARG_Activity_type = "arg.sns.ARG_Activity_type";
    public static final String Activity_type_model2 = "Activity_type_model2";
    public static final String Activity_type_model3 = "Activity_type_model3";


    /**
     * Reads share, user and game user from the map, then fills the display fields from config keys
     * chosen by the ARG_Activity_type entry. The type entry must be present, because switching on
     * a null String throws NullPointerException. A type matching neither constant leaves title,
     * image, button text, link and activity id null. The game user entry must also be non-null,
     * because server and role ids are read from it unconditionally.
     */
    public DLActivityDialog(PTActivity activity,HashMap<String, Object> args) {
        super(activity, R.style.mosdk_style_update_tipDialog);
        this.activity =activity;

        this.mShare = (Share) args.get(ARG_ASHARE);
        this.mUser = (PTUser) args.get(ARG_AUSER);
        this.mGameUser = (PTGameUser) args.get(ARG_AGAMEUSER);

        final PTController controller = PTController.instance();
        switch ((String) args.get(ARG_Activity_type)) {
            case Activity_type_model2:
                title = controller.getValue("mosdk_model_model2_title");
                contentimageUrl = controller.getValue("mosdk_model_model2_image ");
                goBTN_title=controller.getValue("mosdk_model_model2_buttonword");
                ok_link= controller.getValue("mosdk_model_model2_link");
                activityId = controller.getValue("mosdk_model_model2_activityId");

                break;
            case Activity_type_model3:
                title = controller.getValue("mosdk_model_model3_title");
                contentimageUrl = controller.getValue("mosdk_model_model3_image ");
                goBTN_title=controller.getValue("mosdk_model_model3_buttonword");
                ok_link= controller.getValue("mosdk_model_model3_link");
                activityId = controller.getValue("mosdk_model_model3_activityId");
                break;
        }
        serverID =mGameUser.getServerId();
        gameRole =mGameUser.getRoleId();

    }

    /**
     * Takes every display value and id directly and reads nothing from config; the share, user and
     * game user fields stay null.
     */
    public DLActivityDialog(@NonNull final PTActivity activity,String title, String contentimageUrl,String goBTN_title,String ok_link, String gameRole,String serverID,String activityId) {
        super(activity, R.style.mosdk_style_update_tipDialog);
        this.activity=activity;
        this.title=title;
        this.contentimageUrl=contentimageUrl;
        this.goBTN_title=goBTN_title;
        this.ok_link=ok_link;

        this.gameRole=gameRole;
        this.serverID=serverID;
        this.activityId=activityId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosdk_activity_form_layout);

        activity.getAssets();

        TextView ev_title = (TextView) findViewById(R.id.mosdk_id_activity_model2_title);
        ev_title.setText(title);

        Button btn_close = (Button) findViewById(R.id.mosdk_id_activity_model2_close_btn);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog first, then calls dismiss on the object returned by
                // getActivity from the base form.
                dismiss();
                getActivity().dismiss();
            }
        });

        final ImageView imageView = (ImageView) findViewById(R.id.mosdk_id_activity_model2_content_imageview);
        BitmapLoader bitmapLoader = new BitmapLoader(activity);
        bitmapLoader.setCallback(new BitmapLoader.BitmapCallback() {
            @Override
            public void onBitmap(int i, Bitmap bitmap) {
                // Only result code 0 sets the bitmap; any other code leaves the image view
                // unchanged.
                if (i == 0) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        bitmapLoader.load(contentimageUrl);

        final PTController controller = PTController.instance();

        Button btn_go = (Button) findViewById(R.id.mosdk_id_activity_model2_go_btn);
        btn_go.setText(goBTN_title);

        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = controller.getValue("mosdk_app_name");
                String activityId=DLActivityDialog.this.activityId;
                String appBundleId = activity.getPackageName();
                // The user id comes from the controller's current user, not from the mUser field
                // taken from the arguments.
                String uid =controller.getUser().getID();
                String roleId=DLActivityDialog.this.gameRole;
                String server_id=DLActivityDialog.this.serverID;

                CommonActivityRequest request = new CommonActivityRequest(activity);
                // The callback only logs the outcome, so success or failure does not change what
                // the button does next.
                request.setCallback(new DataCallback() {
                    @Override
                    public void onResult(int responseCode, Object data) {
                        PTLog.info("onRequestFinish");
                    }

                    @Override
                    public void onError(PTError error) {
                        PTLog.info("onRequestError" + error);
                    }
                });

                request.sendActivityRequest(appId,activityId,appBundleId,uid,roleId,server_id);
                // The link opens right after the request is sent, without waiting for its result.
                openWebWithUrl(ok_link);
            }
        });
    }

   /**
    * Starts MOWebLoaderActivity with the link under the extra key urlforload, which that activity
    * reads back; a null or empty link makes it load its fixed default page.
    */
   private void openWebWithUrl(String ok_link)
    {
        Intent i = new Intent(activity.getApplicationContext(), MOWebLoaderActivity.class);
        Bundle b = new Bundle();
        b.putString("urlforload", ok_link);
        i.putExtras(b);
        activity.startActivity(i);
    }
}
