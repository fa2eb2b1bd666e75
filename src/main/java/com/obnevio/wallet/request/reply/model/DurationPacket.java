package com.obnevio.wallet.request.reply.model;

/**
 * A transcription-time package on sale: its product code (the code an order is created with),
 * name, length in seconds and price in cents.
 */
public class DurationPacket {
    public String productCode;
    public String productName;
    public int duration;
    public int priceInCents;
}
