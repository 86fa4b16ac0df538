/*
 * Builds a JSON request body: an outer object with the current public key, a signature and a body
 * field holding device, app, system and locale details, encrypted with CipherUtil and then
 * encoded. Any exception while building is printed and null is returned instead of a body.
 */
package com.selnotor.other;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 获取PublicKey的请求对象
 */
public class PublicKeyRequest extends BaseRequest
{

    public PublicKeyRequest(Context context)
    {
        super(context);
    }

    @Override
    protected byte[] buildBody()
    {
        JSONObject jsonObject = new JSONObject();

        byte[] body = null;

        try
        {

            Logger.debug("getPublicKey", "buildBody--->PlatformDataHub.sPublicKey="+PlatformDataHub.sPublicKey);
            jsonObject.put("publickey", PlatformDataHub.sPublicKey);

            // The signature depends only on PlatformDataHub.signKey, not on the body, so it is the
            // same for every request with that key.
            jsonObject.put("sign", EncodingUtil.encode(HashUtil.hash(PlatformDataHub.signKey
                                                              .getBytes())));

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("secret_id", PlatformDataHub.sAppId);
            jsonBody.put("secret_key", PlatformDataHub.sAppKey);
            jsonBody.put("sdk_version", "1.14");
            // Device identifiers are read through the context in contextRef and travel only inside
            // the encrypted body.
            jsonBody.put("imsi", DeviceUtil.getSubscriberId(contextRef.get()));
            jsonBody.put("imei", DeviceUtil.getDeviceId(contextRef.get()));
            jsonBody.put("mac", DeviceUtil.getMacAddress(contextRef.get()));
            jsonBody.put("package", AppInstallStates.packageName);
            jsonBody.put("os", 4);
            jsonBody.put("model", Build.MODEL);
            jsonBody.put("version", Build.VERSION.RELEASE);
            jsonBody.put("country", Locale.getDefault().getCountry());
            jsonBody.put("language", Locale.getDefault()
                            .getLanguage());
            jsonBody.put("network", String.valueOf(NetworkUtil
                                                           .getNetworkType(contextRef.get())));
            // The channel key is added only when a channel is set; an empty or null channel leaves
            // it out.
            if (!TextUtils.isEmpty(PlatformDataHub.channel))
            {
                jsonBody.put("dianjin_channel", PlatformDataHub.channel);
            }
            jsonObject.put("body", EncodingUtil.encode(CipherUtil.encrypt(jsonBody.toString()
                                                                 .getBytes())));

            // String.getBytes without a charset uses the platform default encoding.
            body = jsonObject.toString().getBytes();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return body;
    }
}
