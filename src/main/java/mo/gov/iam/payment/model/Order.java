/*
 * Serializable payment order record: id, BigDecimal amount, subject, status string and supported
 * channel names, all in public fields, with getters for every field except subject.
 */
package mo.gov.iam.payment.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Order implements Serializable {

    public static final long serialVersionUID = 8314167969521160660L;

    public String id;
    public BigDecimal amount;
    public String subject;
    public String status;
    public List<String> supportedChannels;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getSupportedChannels() {
        return supportedChannels;
    }
}
