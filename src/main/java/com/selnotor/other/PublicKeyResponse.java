/*
 * Parses the reply: a non-empty sessionid is stored as bytes in PlatformDataHub.sessionId,
 * otherwise the publickey value, empty when absent, replaces PlatformDataHub.sPublicKey; invalid
 * JSON is printed and changes nothing.
 */
package com.selnotor.other;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicKeyResponse extends BaseResponse
{
    @Override
    void parseResponse(String jsonText)
    {
    	Logger.info(PublicKeyResponse.class.getSimpleName(), "response data:" + jsonText);
        try
        {
            JSONObject jsonObject = new JSONObject(jsonText);

            if (!"".equals(jsonObject.optString("sessionid")))
            {
                PlatformDataHub.sessionId = jsonObject.optString("sessionid").getBytes();
            }
            else
            {
                PlatformDataHub.sPublicKey = jsonObject.optString("publickey");
                Logger.debug("getPublicKey", "parseData--->PlatformDataHub.sPublicKey="+PlatformDataHub.sPublicKey);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
