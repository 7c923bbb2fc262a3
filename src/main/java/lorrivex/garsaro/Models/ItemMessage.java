/*
 * Serializable message item with an id, content, link, image and quote. fromJson reads each of
 * them from a JSON object, and any of them may be null.
 */
package lorrivex.garsaro.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemMessage implements Serializable {

    public Integer idMessage;
    public String quote;
    public String content;
    public String url;
    public String image;

    /**
     * The parameter order puts quote last, unlike the field order.
     */
    public ItemMessage(Integer idMessage, String content, String url, String image, String quote) {
        this.idMessage = idMessage;
        this.quote = quote;
        this.content = content;
        this.url = url;
        this.image = image;
    }

    public static ItemMessage fromJson(JSONObject item) {
        try {
            // isNull is true both for an absent key and for JSON null, so a missing field becomes
            // null instead of throwing. A non-numeric id still throws, and the method then returns
            // null.
            Integer idMessage = (item.isNull("id")) ? null : item.getInt("id");
            String content = (item.isNull("content")) ? null : item.getString("content");
            String url = (item.isNull("url")) ? null : item.getString("url");
            String image = (item.isNull("image")) ? null : item.getString("image");
            String quote = (item.isNull("quote")) ? null : item.getString("quote");
            return new ItemMessage(idMessage, content, url, image, quote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
