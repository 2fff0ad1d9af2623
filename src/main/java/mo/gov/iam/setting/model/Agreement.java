/*
 * Records whether the term identified by euid was agreed to, and the term version that agreement
 * applies to.
 */
package mo.gov.iam.setting.model;

import java.io.Serializable;

/**
 * 条款确认信息
 */
public class Agreement implements Serializable {

    // 关联条款
    public String euid;
    // 确认状态
    public boolean agreed;
    // 版本号
    public int version;

    public String getEuid() {
        return euid;
    }

    public boolean isAgreed() {
        return agreed;
    }
}
