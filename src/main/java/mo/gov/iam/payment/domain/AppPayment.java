/*
 * Keeps a local record of one payment: the server payment id, order info, amount and, once a
 * channel is chosen, the channel name and the server's reply. SelectChannelActivity finds a record
 * by payId and fills in payChannel and payInfo. All fields are public, so they can change without
 * going through the setters.
 */
package mo.gov.iam.payment.domain;

import java.io.Serializable;

public class AppPayment implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized records readable across compatible field
     * changes.
     */
    public static final long serialVersionUID = 6591775763886306006L;

    /**
     * A boxed Long, so the local id can be null, unlike a primitive long.
     */
    public Long localId; //本地ID
    public String payId; //支付ID
    public String orderInfo; //订单信息
    /**
     * The amount is kept as text and is not parsed here, so its format is whatever the caller
     * stores.
     */
    public String amount; //支付金额
    public String payChannel; //支付渠道
    /**
     * Holds the raw response from the start-payment request, saved together with payChannel.
     */
    public String payInfo; //支付回应信息

    public AppPayment(Long localId, String payId, String orderInfo,
                      String amount, String payChannel, String payInfo) {
        this.localId = localId;
        this.payId = payId;
        this.orderInfo = orderInfo;
        this.amount = amount;
        this.payChannel = payChannel;
        this.payInfo = payInfo;
    }

    public AppPayment() {
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }


    public Long getLocalId() {
        return localId;
    }


    public String getOrderInfo() {
        return orderInfo;
    }


    public void setPayId(String payId) {
        this.payId = payId;
    }


    public String getPayId() {
        return payId;
    }


    public String getPayInfo() {
        return payInfo;
    }

    public String getAmount() {
        return amount;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
