/*
 * Holds which payment kind an order uses; it stays None until a caller sets Card.
 */
package app.payment;

/**
 * How the order is paid; sent by name with the order.
 */
public class PaymentMethod {

    public enum PaymentMethodType { None, Card }

    private PaymentMethodType type = PaymentMethodType.None;

    public PaymentMethodType getType() {
        return type;
    }

    public void setType(PaymentMethodType type) {
        this.type = type;
    }
}
