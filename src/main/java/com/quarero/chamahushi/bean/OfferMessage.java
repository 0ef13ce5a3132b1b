/*
 * Rong IM custom message registered under the tag app:custom, whose only payload is the content
 * string. It travels as UTF-8 JSON with a content key through encode and the byte-array
 * constructor. Across processes it travels through writeToParcel and the Parcel constructor,
 * reached via CREATOR. obtain builds an instance for sending.
 */
package com.quarero.chamahushi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息模板
 */
@MessageTag(value = "app:custom", flag = 3)
public class OfferMessage extends MessageContent {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Decodes bytes produced by encode; if the JSON has no content key, or parsing throws and the
     * exception is swallowed, content stays null.
     */
    public OfferMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                this.content = jsonObj.optString("content");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * No-arg constructor used by obtain, which sets content afterwards.
     */
    protected OfferMessage() {

    }

    public static OfferMessage obtain(String content) {
        OfferMessage offerMessage = new OfferMessage();
        offerMessage.setContent(content);
        return offerMessage;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null content encodes as {}
            // and decodes back to null.
            jsonObj.put("content", this.content);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return null;
    }

    public static final Parcelable.Creator<OfferMessage> CREATOR = new Parcelable.Creator<OfferMessage>() {
        @Override
        public OfferMessage createFromParcel(Parcel source) {
            return new OfferMessage(source);
        }

        @Override
        public OfferMessage[] newArray(int size) {
            return new OfferMessage[size];
        }
    };

    /**
     * Must read values in the order writeToParcel writes them; with a single field, that is just
     * content.
     */
    public OfferMessage(Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.content);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
