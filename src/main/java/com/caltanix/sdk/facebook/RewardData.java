/*
 * Holds one reward tier parsed from the server's activity reply: reward entries, participant count
 * and cap, the claimed-reward list and a like flag. parseFromJson appends to the existing lists,
 * so parsing twice into one instance doubles the rewards and ureward entries. The like flag is
 * never read from the tier JSON; callers set it with setFblike.
 */
package com.caltanix.sdk.facebook;

import com.ralnelia.lohsy.ljsomsh.PTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardData {
    /**
     * Each entry is a map with the string keys "title", "content" and "num".
     */
    private List<HashMap<String,String>> rewards = new ArrayList<HashMap<String,String>>(); //奖励内容
    private int num=0; //参加者人数
    private int nmax=0; //参加者人数上限
    private List<Integer> ureward = new ArrayList<Integer>();//领取奖励情况
    private int fblike = 0;//是否like过

    public List<HashMap<String,String>> getRewards() {
        return rewards;
    }
    public int getNum() {
        return num;
    }
    public int getNmax() {
        return nmax;
    }
    public void setFblike(int fblike) {
        this.fblike = fblike;
    }
    public int getFblike() {
        return fblike;
    }

    public List<Integer> getUreward() {
        return ureward;
    }
    /**
     * Replaces the list wholesale, so later parseFromJson calls append to the list passed in here.
     */
    public void setUreward(List<Integer> ureward) {
        this.ureward = ureward;
    }

    public void parseFromJson(JSONObject tier) throws JSONException {

        // Both arrays are fetched before anything is added, so a tier missing "ureward" throws
        // JSONException and leaves rewards unchanged.
        JSONArray awardJson = tier.getJSONArray("reward");
        JSONArray uawardJson = tier.getJSONArray("ureward");
        for (int i = 0; i < awardJson.length(); i++) {
            HashMap<String,String> map=new HashMap<String,String>();
            JSONObject awardJsonObject =awardJson.getJSONObject(i);
            String title=awardJsonObject.getString("title");
            String content=awardJsonObject.getString("content");
            String num=awardJsonObject.getString("num");
            map.put("title", title);
            map.put("content", content);
            map.put("num", num);
            this.rewards.add(map);
        }

        // "num" and "nmax" are read after the rewards loop, so a bad reward entry leaves both at
        // their earlier values.
        this.num = tier.getInt("num");
        this.nmax = tier.getInt("nmax");

        PTLog.info("strNum:========================%d:%d\n", this.num,this.nmax);

        // Claimed-reward entries are kept as ints in server order.
        for (int i = 0; i < uawardJson.length(); i++) {
            this.ureward.add(uawardJson.getInt(i));
        }

    }
}
