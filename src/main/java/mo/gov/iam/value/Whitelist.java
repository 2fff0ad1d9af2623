/*
 * Holds one trusted domain entry from the server: its id and the domain URL, which is read through
 * getUrl.
 */
package mo.gov.iam.value;

import java.io.Serializable;

/**
 * 可信域名白名单
 */
public class Whitelist implements Serializable {

    public static final long serialVersionUID = -7679468221899885088L;

    /**
     * 服务端标识
     */
    public String id;

    /**
     * 可信域名
     */
    public String url;

    public String getUrl() {
        return url;
    }
}
