/*
 * Holds the fields of one advertisement entry as strings: _35, _40, type, focusType, x, link and
 * name. The JSON constructor or initByJSONObject fills them from a JSONObject, and plain getters
 * and setters expose them afterwards.
 */
package com.privetix.android.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ADInfo {
    String _35;
    String _40;
    String type;
    String focusType;
    String x;
    String link;
    String name;
    
    public ADInfo() {
        super();
    }
    
    /**
     * Same as the no-argument constructor followed by initByJSONObject; a null argument leaves
     * every field null.
     */
    public ADInfo(JSONObject json) {
        super();
        initByJSONObject(json);
    }
    
    /**
     * Copies each key that is present and not JSON null into its field through the setter. Absent
     * keys leave the field as it was, so calling this again with a partial object merges into the
     * existing values. A JSONException raised partway stops the remaining keys from being read,
     * and it is only printed.
     */
    public void initByJSONObject(JSONObject json) {
        if (json == null) {
            return;
        }
        
        try {
            if (!json.isNull("_35")) {
                set_35(json.getString("_35"));
            }
            
            if (!json.isNull("_40")) {
                set_40(json.getString("_40"));
            }
            
            if (!json.isNull("type")) {
                setType(json.getString("type"));
            }
            
            if (!json.isNull("focusType")) {
                setFocusType(json.getString("focusType"));
            }
            
            if (!json.isNull("x")) {
                setX(json.getString("x"));
            }
            
            if (!json.isNull("link")) {
                setLink(json.getString("link"));
            }
            
            if (!json.isNull("name")) {
                setName(json.getString("name"));
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String get_35() {
        return _35;
    }

    public void set_35(String _35) {
        this._35 = _35;
    }

    public String get_40() {
        return _40;
    }

    public void set_40(String _40) {
        this._40 = _40;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFocusType() {
        return focusType;
    }

    public void setFocusType(String focusType) {
        this.focusType = focusType;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
