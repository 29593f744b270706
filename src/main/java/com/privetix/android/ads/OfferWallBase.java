/*
 * Holds the fields that every offer-wall controller inherits: wallName and adName feed the Umeng
 * reports, while task, progress and status track a goal that updateFromJson fills from JSON and
 * clampProgress keeps in range.
 */
package com.privetix.android.ads;

import org.json.JSONObject;

public class OfferWallBase {
    public String wallName = "";
    public int progress = 0;
    public int task = 0;
    public int defaultStatus = 2;
    public int status = 1;
    public int extra = 0;
    public String adName;

    public void updateFromJson(JSONObject json) {
        // A null json leaves every field unchanged. isNull is also true for absent keys, so a
        // missing name gives "", a missing task or status gives 0, and a missing adname gives a
        // single space; progress and extra are never touched.
        if ( json!=null) {

            wallName = json.isNull("name")?"":json.optString("name");

            task = json.isNull("task") ? 0 : json.optInt("task");
            status = json.isNull("status") ? 0 : json.optInt("status");
            adName = json.isNull("adname")?" ":json.optString("adname");
        }
    }

    // Caps progress at the task goal; invalid or reached goals set status to 2
    public void clampProgress() {
        if (status != 0) {

            // With status 1, progress 7 and task 5, the second branch sets progress to 5 and
            // status to 2. Progress 3 with task 5 is left as is, and task 0 with progress 0
            // already counts as reached.
            if ( progress < 0 || task < 0 ) {
                progress = 0;
                task = 0;
                status = 2;
            } else if ( progress >= task ){
                progress = task;
                status = 2;
            }
        }
    }


}
