package app.privilege;

/** Payment channel picked on the tier / payment screens. */
public enum PayChannel {
    ALI_PAY,
    WX_PAY,
    BALANCE_PAY,
    UNKNOWN
}
