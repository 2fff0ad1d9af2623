package mo.gov.iam.api.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Serializable wrapper around an {@link HttpCookie}.
 */
public final class SerializableHttpCookie implements Serializable {
    /**
     * Changing this value makes previously stored cookies fail to deserialize.
     */
    public static final long serialVersionUID = 6374381323722046732L;
    /**
     * Both fields are transient, so the cookie travels only through writeObject and readObject.
     * After deserialization cookie is null and restoredCookie holds the copy.
     */
    public final transient HttpCookie cookie;
    public transient HttpCookie restoredCookie;

    /**
     * Instantiates a new Serializable http cookie.
     *
     * @param cookie the cookie
     */
    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Get http cookie.
     *
     * @return the restored cookie if present, otherwise the wrapped cookie
     */
    public HttpCookie getCookie() {
        // Prefers the deserialized copy, so callers get a cookie both before and after a round
        // trip.
        HttpCookie bestCookie = cookie;
        if (restoredCookie != null) {
            bestCookie = restoredCookie;
        }
        return bestCookie;
    }

    /**
     * Writes the cookie fields to the stream.
     *
     * @param out the out
     * @throws IOException the io exception
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Field order and types (long max age, int version) must match readObject exactly.
        // Reordering either side corrupts stored cookies.
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    /**
     * Reads the cookie fields from the stream into a restored cookie.
     *
     * @param in the in
     * @throws IOException            the io exception
     * @throws ClassNotFoundException the class not found exception
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        restoredCookie = new HttpCookie(name, value);
        restoredCookie.setComment((String) in.readObject());
        restoredCookie.setCommentURL((String) in.readObject());
        restoredCookie.setDomain((String) in.readObject());
        restoredCookie.setMaxAge(in.readLong());
        restoredCookie.setPath((String) in.readObject());
        restoredCookie.setPortlist((String) in.readObject());
        restoredCookie.setVersion(in.readInt());
        restoredCookie.setSecure(in.readBoolean());
        restoredCookie.setDiscard(in.readBoolean());
    }
}
