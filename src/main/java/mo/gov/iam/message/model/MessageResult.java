/*
 * Holds two flags, isFinish and isUpdate, which the two-argument constructor sets together and the
 * no-argument constructor leaves false.
 */
package mo.gov.iam.message.model;

import java.io.Serializable;

public class MessageResult implements Serializable {

    public boolean isFinish;

    public boolean isUpdate;

    public MessageResult() {
    }

    public MessageResult(boolean isFinish, boolean isUpdate) {
        this.isFinish = isFinish;
        this.isUpdate = isUpdate;
    }
}
