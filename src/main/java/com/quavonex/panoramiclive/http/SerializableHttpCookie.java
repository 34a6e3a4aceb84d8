/*
 * Wraps an OkHttp Cookie so it can go through Java serialization. writeObject writes the cookie's
 * fields one by one, and readObject rebuilds a new Cookie from them into clientCookies. getCookies
 * returns the rebuilt cookie when there is one, and otherwise the wrapped one.
 */
package com.quavonex.panoramiclive.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableHttpCookie implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are transient. After deserialization the final cookies field is left null, and
     * only clientCookies is set.
     */
    private final transient Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableHttpCookie(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookie = cookies;
        if (clientCookies != null) {
            bestCookie = clientCookies;
        }
        return bestCookie;
    }

    /**
     * The write order must match readObject's read order exactly; expiresAt is the one long,
     * written with writeLong.
     */
    private void writeObject(ObjectOutputStream out) throws IOException{
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // hostOnly selects hostOnlyDomain, so the rebuilt cookie matches only that exact host.
        // Otherwise domain also lets it match subdomains.
        if(hostOnly){
            builder = builder.hostOnlyDomain(domain);
        }else {
            builder = builder.domain(domain);
        }

        builder = builder.path(path);
        if(secure){
            builder = builder.secure();
        }
        if(httpOnly){
            builder = builder.httpOnly();
        }
        clientCookies = builder.build();
    }
}
